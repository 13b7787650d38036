/*
 * Shows one leaderboard, whose rank type comes from the fragment arguments. On lazy load it binds
 * three podium slots and a RecyclerView, then requests both the ranking list and the user's own
 * rank for the current period. A ranking response is split: the first three entries fill the
 * podium views, and the rest go to the adapter, whose rows are numbered from 4. mRankType and
 * mPeriodType are shared by both requests and by the icon choice in the podium, the rows and the
 * own-rank card. Checking week or month changes mPeriodType and sends both requests again.
 */
package cn.galvivel.android.ui.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseLazyFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.res.ResourceUtil
import cn.galvivel.android.entity.home.MyRankInfo
import cn.galvivel.android.entity.home.RankInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RankListFragment : BaseLazyFragment() {

    /**
     * Replaced in loadData by the argument value, or "" when it is missing, so this default
     * matters only before loadData runs.
     */
    private var mRankType = "rich"
    /**
     * These three arrays hold podium places 1 to 3 at indices 0 to 2. They stay null until
     * initView fills them.
     */
    private val usernameTextView = arrayOfNulls<TextView>(3)
    private val headImage = arrayOfNulls<ImageView>(3)
    private val numberTextView = arrayOfNulls<TextView>(3)
    /**
     * Sent as period_type in both requests. Only the radio group changes it, to "week" or "month".
     */
    private var mPeriodType: String = "week"

    /**
     * Assigned in initView. Any response that arrives before initView runs would hit an
     * uninitialized adapter.
     */
    private lateinit var mRankAdapter: RankAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_list
    }

    override fun init() {
    }

    /**
     * initView must come before both requests, because their callbacks write into the arrays and
     * adapter it sets up.
     */
    override fun loadData() {
        super.loadData()
        // An empty type matches no icon branch and passes both gender guards in loadMyRank.
        mRankType = arguments?.getString(EXTRA_RANK_TYPE) ?: ""
        initView()
        loadRankList()
        loadMyRank()
    }

    private fun initView() {
        numberTextView[0] = requireView().findViewById(R.id.tv_number_one)
        numberTextView[1] = requireView().findViewById(R.id.tv_number_two)
        numberTextView[2] = requireView().findViewById(R.id.tv_number_three)

        usernameTextView[0] = requireView().findViewById(R.id.tv_username_one)
        usernameTextView[1] = requireView().findViewById(R.id.tv_username_two)
        usernameTextView[2] = requireView().findViewById(R.id.tv_username_three)

        headImage[0] = requireView().findViewById(R.id.img_head_one)
        headImage[1] = requireView().findViewById(R.id.img_head_two)
        headImage[2] = requireView().findViewById(R.id.img_head_three)

        requireView().findViewById<RecyclerView>(R.id.recycler_rank).layoutManager = LinearLayoutManager(mActivity)
        mRankAdapter = RankAdapter()
        mRankAdapter.setHeaderAndEmpty(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_rank).adapter = mRankAdapter
        // position indexes the adapter's data, so a tap opens the person center of that row's
        // user.
        mRankAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            PersonCenterActivity.actionPersonCenter(mActivity, mRankAdapter.data[position].user.id)
        }

        // Only the week and month IDs trigger a reload, and any other checked ID is ignored. Each
        // reload overwrites the podium, the list and the own-rank card when the responses succeed.
        requireView().findViewById<RadioGroup>(R.id.rg_rank_period).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_week_rank -> {
                    mPeriodType = "week"
                    loadRankList()
                    loadMyRank()
                }
                R.id.rb_month_rank -> {
                    mPeriodType = "month"
                    loadRankList()
                    loadMyRank()
                }
            }
        }
    }

    /**
     * Errors and non-ok responses are ignored, so the podium and list keep whatever they showed
     * before.
     */
    private fun loadRankList() {
        val map = HashMap<String, Any?>()
        map["rank_type"] = mRankType
        map["period_type"] = mPeriodType
        Api.getBaseModel()
                .subscribe(mActivity, Api.getApiService().getRank(map), object : ObserverResponseListener<BaseResponse<List<RankInfo>>>() {
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    }

                    override fun onNext(response: BaseResponse<List<RankInfo>>) {
                        if (response.isOk) {
                            handleRankData(response.data)
                        }
                    }
                })
    }

    /**
     * All three slots are cleared first, so a shorter list never leaves entries from the previous
     * period. For example, with 2 entries, slots 0 and 1 are filled, slot 2 stays blank and the
     * adapter is empty. With 10 entries, the first three fill the podium and the adapter gets 7,
     * labeled 4 to 10.
     */
    private fun handleRankData(rankList: List<RankInfo>?) {
        for (i in 0..2) {
            loadHeadRank(null, i)
        }
        if (rankList.isNullOrEmpty()) {
            mRankAdapter.setNewData(ArrayList<RankInfo>())
        } else {
            if (rankList.size <= 3) {
                rankList.forEachIndexed { index, rankInfo ->
                    loadHeadRank(rankInfo, index)
                }
                mRankAdapter.setNewData(ArrayList<RankInfo>())
            } else {
                rankList.slice(0..2).forEachIndexed { index, rankInfo ->
                    loadHeadRank(rankInfo, index)
                }

                mRankAdapter.setNewData(rankList.drop(3))
            }
        }
    }

    /**
     * A null rankInfo blanks the slot: empty avatar URL with a placeholder, empty name and empty
     * number. The type icon is still set, and the click does nothing.
     */
    private fun loadHeadRank(rankInfo: RankInfo?, position: Int) {
        val userInfo = rankInfo?.user
        activity?.let {
            // Image loading is skipped while the fragment has no activity. The !! throws if
            // initView has not filled the slot.
            ImageLoaderUtil.loadCircleImgWithPlaceholder(it, headImage[position]!!, userInfo?.avatar ?: "", if (UserDao.isGirlByGender(userInfo?.gender?.value ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
        }

        usernameTextView[position]?.text = userInfo?.nick_name ?: ""
        // With no entry the elvis gives "", so the number text is blank rather than "null".
        numberTextView[position]?.text = (rankInfo?.rank_value ?: "").toString()
        when (mRankType) {
            "rich" -> {
                numberTextView[position]?.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_fortune_rank_one, 0, 0, 0)
            }
            "diligence" -> {
                numberTextView[position]?.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_diligence_rank_one, 0, 0, 0)
            }
            "glamour" -> {
                numberTextView[position]?.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_charm_rank_one, 0, 0, 0)
            }
        }

        // The listener is replaced on every call, so it always captures the entry currently shown
        // in that slot.
        headImage[position]?.setOnClickListener {
            rankInfo?.user?.let {
                PersonCenterActivity.actionPersonCenter(mActivity, it.id)
            }
        }
    }

    /**
     * Declared inner so that convert can read the fragment's mRankType when picking the row icon.
     */
    private inner class RankAdapter : BaseQuickAdapter<RankInfo, BaseViewHolder>(R.layout.item_rank_layout) {
        /**
         * Since the adapter holds entries from the fourth place on, the row at layoutPosition 0 is
         * labeled "4" and the row at position 6 is labeled "10".
         */
        override fun convert(helper: BaseViewHolder, item: RankInfo) {
            // The first three places are shown separately above the list
            helper.setText(R.id.tv_rank, (helper.layoutPosition + 4).toString())
            helper.setText(R.id.tv_username, item.user.nick_name)
            helper.setText(R.id.tv_number, item.rank_value.toString())
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView<ImageView>(R.id.iv_rank_avatar), item.user.avatar, if (UserDao.isGirlByGender(item.user.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)

            val tvNumber = helper.getView<TextView>(R.id.tv_number)
            // Rows use the plain icons, while the podium uses the "_one" variants.
            when (mRankType) {
                "rich" -> {
                    tvNumber.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_fortune_rank, 0, 0, 0)
                }
                "diligence" -> {
                    tvNumber.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_diligence_rank, 0, 0, 0)
                }
                "glamour" -> {
                    tvNumber.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_charm_rank, 0, 0, 0)
                }
            }

        }
    }

    private fun loadMyRank() {
        // The own rank is not requested for a list that does not match the user's gender
        if (mRankType == "rich" && UserDao.isGirl()) {
            return
        }

        if (mRankType == "glamour" && !UserDao.isGirl()) {
            return
        }

        // Unlike the list request, this one also sends user_id so the server can return the
        // caller's own entry.
        val map = HashMap<String, Any?>()
        map["rank_type"] = mRankType
        map["period_type"] = mPeriodType
        map["user_id"] = UserDao.userId
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().getMyRank(map), object : ObserverResponseListener<BaseResponse<MyRankInfo>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }

            override fun onNext(baseResponse: BaseResponse<MyRankInfo>) {
                // The card is updated only for an ok response with data. Errors leave it
                // unchanged.
                if (baseResponse.isOk && null != baseResponse.data) {
                    val myRankInfo = baseResponse.data
                    ImageLoaderUtil.loadCircleImgWithPlaceholder(mActivity, requireView().findViewById<ImageView>(R.id.iv_user_avatar),
                            myRankInfo.user.avatar, if (UserDao.isGirl()) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
                    requireView().findViewById<TextView>(R.id.tv_mine_username).text = myRankInfo.user.nick_name
                    // Only "rich" gets the fortune icon here. Every other type, diligence
                    // included, gets the charm icon.
                    if (mRankType == "rich") {
                        requireView().findViewById<TextView>(R.id.tv_mine_number).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_fortune_rank_one, 0, 0, 0)
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_mine_number).setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_charm_rank_one, 0, 0, 0)
                    }
                    requireView().findViewById<TextView>(R.id.tv_mine_number).text = myRankInfo.rank_value.toString()
                    // A ranking of -1 shows the not_rank string instead of a number.
                    requireView().findViewById<TextView>(R.id.tv_user_rank).text = if (myRankInfo.ranking == -1) ResourceUtil.getString(mActivity, R.string.not_rank) else myRankInfo.ranking.toString()
                }
            }
        })
    }

    companion object {
        private const val EXTRA_RANK_TYPE = "extra_rank_type"

        /**
         * The type is put in the arguments Bundle, which the framework restores when it recreates
         * the fragment. The values this code handles are "rich", "diligence" and "glamour".
         */
        fun getInstance(rankType: String): RankListFragment {
            val rankListFragment = RankListFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_RANK_TYPE, rankType)
            rankListFragment.arguments = bundle
            return rankListFragment
        }
    }
}
