/*
 * Shows a paged list of the users who viewed the current user, with pull-to-refresh and load-more,
 * and hides their identities unless the viewer may see them. initView sets the shared mVisible
 * flag once: girls always see identities, and others see them only as VIP. It then sets up the
 * adapter and starts the first load. Refresh sets mPage to 1 and load-more increments it, so
 * loadSeenData replaces the list for page 1 and appends for any later page. The adapter reads
 * mVisible on every bind, which decides names, avatars, the user block and whether rows respond to
 * taps.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.res.ResourceUtil
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.popup.NobleChargePopup
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

import kotlinx.android.synthetic.main.activity_seen_me.*

/**
 * des:说看过我页
 */
class WhoSeeMeActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_seen_me
    }

    override fun getPageName(): String {
        return "说看过我页"
    }

    companion object {
        private const val EXTRA_SEE_NUM = "extra_see_num"

        /**
         * Opens this screen with the viewer count, which initView shows only when it is above
         * zero.
         */
        fun actionSeeMe(activity: Activity, seeNum: Int) {
            val intent = Intent(activity, WhoSeeMeActivity::class.java)
            intent.putExtra(EXTRA_SEE_NUM, seeNum)
            activity.startActivity(intent)
        }
    }

    /**
     * 用户是否可见
     */
    private var mVisible = false
    private lateinit var mSeeMeAdapter: SeeMeAdapter
    private var mPage = 1

    override fun initView() {
        refresh_seen_me.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        // A missing extra reads as 0, which hides the count label.
        val seenNum = intent.getIntExtra(EXTRA_SEE_NUM, 0)
        if (seenNum > 0) {
            tv_seen_me_num.visibility = View.VISIBLE
            tv_seen_me_num.text = String.format(ResourceUtil.getString(this, R.string.seen_me_num), seenNum)
        } else {
            tv_seen_me_num.visibility = View.GONE
        }
        // Read only here, so a change in VIP status takes effect only when initView runs again.
        mVisible = if (UserDao.isGirl()) {
            true
        } else {
            UserDao.isVip()
        }
        tv_open_privileges.visibility = if (mVisible) View.GONE else View.VISIBLE
        mSeeMeAdapter = SeeMeAdapter()
        rv_seen_me.layoutManager = LinearLayoutManager(this)
        val emptyView = EmptyView(this)
        emptyView.setEmptyText("暂无数据")
        mSeeMeAdapter.emptyView = emptyView
        rv_seen_me.adapter = mSeeMeAdapter
        loadSeenData()
        // Resetting to page 1 makes the next response replace the list instead of appending to it.
        refresh_seen_me.setOnRefreshListener {
            mPage = 1
            loadSeenData()
        }
        // The button is shown only when identities are hidden, so only those users can open the
        // VIP charge popup.
        tv_open_privileges.setOnClickListener {
            XPopup.Builder(this)
                    .enableDrag(false)
                    .popupAnimation(PopupAnimation.TranslateFromBottom)
                    .asCustom(NobleChargePopup(0,"立即成为VIP\n只有VIP才能查看神秘人", this) {
                    }).show()
        }
        // The page is bumped before loading, so loadSeenData sees a page above 1 and appends.
        mSeeMeAdapter.setOnLoadMoreListener({
            mPage++
            loadSeenData()
        }, rv_seen_me)
        // Rows are disabled in convert when identities are hidden, so taps reach this listener
        // only for visible viewers, which opens that viewer's profile by id.
        mSeeMeAdapter.setOnItemClickListener { _, _, position ->
            val info = mSeeMeAdapter.data[position]
            PersonCenterActivity.actionPersonCenter(this@WhoSeeMeActivity, info.id)
        }
    }

    private fun loadSeenData() {
        Api.getBaseModel().subscribe(this, Api.getApiService().getSeenMe(mPage),object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>() {
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                // The spinner stops on every successful reply, whether it is OK or not.
                refresh_seen_me.isRefreshing = false
                if (t.isOk() && t.data != null) {
                    if (mPage == 1) {
                        // Null records become an empty list, so an empty first page shows the
                        // "暂无数据" empty view.
                        mSeeMeAdapter.setNewData(t.data?.records?:ArrayList())
                    } else {
                        mSeeMeAdapter.addData(t.data?.records?:ArrayList())
                    }
                    mSeeMeAdapter.loadMoreComplete()
                    // The last page ends load-more.
                    if (t.data?.isHas_more != true) {
                        // Passing true hides the load-more footer instead of showing a
                        // no-more-data row.
                        mSeeMeAdapter.loadMoreEnd(true)
                    }
                } else {
                    // A non-OK reply or missing data stops further paging, the same as reaching
                    // the last page.
                    mSeeMeAdapter.loadMoreEnd(true)
                }
            }

            // Errors also stop paging, and a pull-to-refresh starts again from page 1.
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                refresh_seen_me.isRefreshing = false
                mSeeMeAdapter.loadMoreEnd(true)

            }

        })

    }

    private inner class SeeMeAdapter :
            BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_seen_me) {

        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            // Hidden viewers show the mystery-man string instead of a nickname.
            helper.setText(R.id.tv_see_people_name, if (mVisible) item.nick_name else ResourceUtil.getString(mContext,R.string.mystery_man))
            helper.getView<View>(R.id.ll_user).visibility = if (mVisible) View.VISIBLE else View.GONE
            helper.setText(R.id.tv_person_age, item.age.toString())
            if (mVisible) {
                ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView<ImageView>(R.id.iv_see_avatar), item.avatar, if (UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
            } else {
                // Hidden viewers get only the gender default image, so their avatar URL is never
                // loaded.
                helper.setImageResource(R.id.iv_see_avatar, if (UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
            }
            // Girls show the glamour icon and others the rich icon, and missing stats give an
            // empty path.
            ImageLoaderUtil.loadImg(mContext, helper.getView<ImageView>(R.id.img_glamour),
                    if (UserDao.isGirlByGender(item.gender.value)) item.stats?.glamour?.icon ?: "" else item.stats?.rich?.icon ?: "")

            // time_visitted is in seconds and is multiplied by 1000 for milliseconds, so 86400
            // becomes 86,400,000 ms, shown as month-day in local time.
            helper.setText(R.id.tv_time_up, TimeUtils.millis2String(item.time_visitted.toLong() * 1000, "MM-dd"))
            UserConfig.getGenderResourceId(helper.getView(R.id.tv_person_age), item.gender.value)

            // New visits get the highlight color and older ones a white background.
            helper.itemView.setBackgroundColor(
                    if (item.isIs_new)
                        ResourceUtil.getColor(mContext, R.color.seen_me_list_bg)
                    else
                        ResourceUtil.getColor(mContext, R.color.text_white))
            // Disabled rows do not register clicks, which blocks opening profiles of hidden
            // viewers.
            helper.itemView.isEnabled = mVisible
        }
    }
}
