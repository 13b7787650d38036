/*
 * Collects a star rating and up to two tags after a call, then posts them with the user id and
 * call duration. On creation it fetches tag groups from the server, one list per star level, and
 * shows the fifth group to match the default of five stars. Moving the rating bar swaps in the
 * group for the new star count. Taps toggle tags in LabelAdapter, and the score button needs at
 * least one selected tag whenever tags are shown. The callback runs after the rating request
 * returns, on success or error, but the popup does not dismiss itself.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.RatingLabelInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.core.CenterPopupView

class CallScorePopup : CenterPopupView {
    constructor(context: Context) : super(context)

    /**
     * Backgrounds for selected tags; one is picked at random each time a selected tag is bound, so
     * a tag may change color when redrawn.
     */
    private var colorDrawableList =
        mutableListOf(
            R.drawable.shape_color_1, R.drawable.shape_color_2, R.drawable.shape_color_3,
            R.drawable.shape_color_4, R.drawable.shape_color_5, R.drawable.shape_color_6
        )


    private lateinit var mLabelAdapter: LabelAdapter
    private var mCallBack: (() -> Unit) = {}
    /**
     * Tag groups from the server; stays empty until loadRatingScore succeeds, and while it is
     * empty, rating changes leave the shown tags untouched.
     */
    private var mLabelList: List<List<String>> = listOf()
    private var mUserId: Int = 0
    private var mDuration: Long = 0

    constructor(
        context: Context,
        userId: Int,
        duration: Long,
        callBack: () -> Unit
    ) : this(context) {
        mCallBack = callBack
        mUserId = userId
        mDuration = duration
    }

    override fun getImplLayoutId() = R.layout.layout_call_score

    override fun onCreate() {
        super.onCreate()
        // Starts at 5 to match the fifth group loaded first; the rating bar updates it and
        // callScore sends it. toInt truncates a fractional rating, so 3.5 becomes 3.
        var ratingNum: Int = 5
        val rvUserInfoTags = findViewById<RecyclerView>(R.id.rv_user_info_tags)
        val ratScore = findViewById<AppCompatRatingBar>(R.id.rat_score)
        ratScore.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            ratingNum = rating.toInt()

            if (mLabelList.isNotEmpty()) {
                val label: MutableList<RatingLabelInfo> = mutableListOf()
                // Groups are indexed by star count minus one, so three stars shows mLabelList[2];
                // under one star shows the first group. Changing the group swaps in fresh items
                // and clears any selection.
                for (s in mLabelList[(ratingNum - 1).coerceAtLeast(0)]) {
                    label.add(RatingLabelInfo(s))
                }
                mLabelAdapter.setNewData(label)
            }
        }

        // Row direction with wrapping lets tags of different widths flow onto several lines.
        val flexManager = FlexboxLayoutManager(context, FlexDirection.ROW)
        flexManager.flexWrap = FlexWrap.WRAP
        (rvUserInfoTags.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvUserInfoTags.layoutManager = flexManager
        mLabelAdapter = LabelAdapter()
        rvUserInfoTags.addItemDecoration(CommonItemDecoration(0, 40, 20, 0))
        rvUserInfoTags.adapter = mLabelAdapter

        // The adapter must already be assigned here, because the response handler writes into
        // mLabelAdapter.
        loadRatingScore()

        // A new selection is refused once two tags are checked, but unchecking always works
        // because the test also looks at the tapped item's current state.
        mLabelAdapter.setOnItemClickListener { adapter, _, position ->
            if (mLabelAdapter.loadCheckData().size >= 2 && !mLabelAdapter.data[position].check) {
                showCenterToast("最多选择2个标签")
                return@setOnItemClickListener
            }

            mLabelAdapter.data[position].check = !mLabelAdapter.data[position].check
            mLabelAdapter.notifyItemChanged(position)
        }

        val tvScore = findViewById<TextView>(R.id.tv_score)
        tvScore.setOnClickListener {
            // When the current group has no tags, the rating is sent with no tags.
            if (mLabelAdapter.loadCheckData().size < 1 && mLabelAdapter.data.size > 0) {
                showCenterToast("至少选择1个标签")
                return@setOnClickListener
            }

            callScore(ratingNum)
        }
    }

    override fun getMaxWidth(): Int {
        // Limits the dialog to four fifths of the screen width, so a 1080 px screen gives 864 px.
        return ScreenUtils.getScreenWidth() * 4 / 5
    }

    /**
     * 加载评价分数及标签
     */
    private fun loadRatingScore() {
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().loadRatingScore(), object :
                ObserverResponseListener<BaseResponse<List<List<String>>>>() {
                override fun onNext(t: BaseResponse<List<List<String>>>) {
                    if (t.isOk()) {
                        mLabelList = t.data

                        val label: MutableList<RatingLabelInfo> = mutableListOf()
                        // The fifth group belongs to five stars, the starting value of ratingNum
                        // in onCreate.
                        for (s in mLabelList[4]) {
                            label.add(RatingLabelInfo(s))
                        }
                        mLabelAdapter.setNewData(label)
                    }
                }

                // Load failures are ignored, so the label list stays empty and rating changes show
                // no tags.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                }
            }
        )
    }

    /**
     * 通话评价
     */
    private fun callScore(score: Int) {
        val map = hashMapOf<String, Any>()
        map["user_id"] = mUserId
        map["stars"] = score
        // Joins the checked labels with commas, then drops the trailing comma, so ["a","b"]
        // becomes "a,b"; with nothing checked the value is empty.
        map["tags"] = buildString {
            for (s in mLabelAdapter.loadCheckData()) {
                append(s)
                append(",")
            }
        }.substringBeforeLast(",")
        map["duration"] = mDuration

        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().callRating(map),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                // A non-ok response shows the server's message instead of the success toast; the
                // callback runs in both cases.
                override fun onNext(response: BaseResponse<Any>) {
                    if (response.isOk()) {
                        showCenterToast("评分成功")
                    } else {
                        showCenterToast(response.message)
                    }
                    mCallBack()
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    mCallBack()
                }
            }
        )
    }

    /**
     * Declared inner so that convert can reach colorDrawableList in the popup.
     */
    private inner class LabelAdapter :
        BaseQuickAdapter<RatingLabelInfo, BaseViewHolder>(R.layout.item_user_tag) {
        override fun convert(helper: BaseViewHolder, item: RatingLabelInfo) {
            helper.setText(R.id.tv_user_tag, item.label)

            if (item.check) {
                helper.setTextColor(
                    R.id.tv_user_tag,
                    mContext.resources.getColor(R.color.color_white)
                )
                // The range 0..5 covers all six drawables in colorDrawableList.
                helper.setBackgroundRes(
                    R.id.tv_user_tag,
                    colorDrawableList[(0..5).random()]
                )
            } else {
                helper.setTextColor(
                    R.id.tv_user_tag,
                    mContext.resources.getColor(R.color.color666666)
                )
                helper.setBackgroundRes(
                    R.id.tv_user_tag,
                    R.drawable.shape_user_tag
                )
            }
        }

        /**
         * 获取选中数据
         */
        fun loadCheckData(): List<String> {
            // Collects the labels of checked items in list order; the click limits and the tags
            // field of the request both use this result.
            val list = mutableListOf<String>()
            data.forEach {
                if (it.check) {
                    list.add(it.label)
                }
            }
            return list
        }
    }
}
