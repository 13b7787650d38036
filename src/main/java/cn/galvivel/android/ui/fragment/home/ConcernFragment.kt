/*
 * Shows a paged, pull-to-refresh list of anchor profiles for one of five list types, fixed when
 * the fragment is created through getInstance. init reads the type, sets up the adapter, empty
 * view and listeners, and makes the first request. loadConcernData chooses an API call from mType
 * and mPage, then replaces the adapter data on page 1 or appends to it on later pages. mPage is
 * shared state: load-more, pull-to-refresh, the two EventBus handlers and the error path all
 * change it before or after a request.
 */
package cn.galvivel.android.ui.fragment.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventRefreshFollow
import cn.galvivel.android.entity.event.EventScrollTop
import cn.galvivel.android.entity.event.EventSelectIndex
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.index.TikTokActivity
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.loadMoreFailed
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.scrollToTop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observable

import kotlinx.android.synthetic.main.fragment_concern.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConcernFragment : BaseFragment() {


    /**
     * Holds one of the TYPE_ constants and selects both the empty view and the API call; init
     * overwrites this default.
     */
    private var mType = TYPE_CONCERN
    /**
     * One-based page index; the value 1 tells onNext to replace the list instead of appending to
     * it.
     */
    private var mPage =1
    private lateinit var mConcernAdapter: ConcernAdapter
    /**
     * Written by the scroll listener and read only by onEventScrollTop.
     */
    private var mFirstVisibleItemPosition = 0



    override fun init() {
        // With no arguments this becomes 0. Bundle.getInt also returns 0 when the key is absent.
        // The value 0 matches no constant, so loadConcernData takes its else branch with the tag
        // "高颜值", and the generic empty view is used.
        mType = arguments?.getInt(EXTRA_TYPE) ?: 0
        refresh_concern?.apply {
            setColorSchemeColors(
                ContextCompat.getColor(
                    mActivity,
                    R.color.colorAccent
                )
            )
        }
        mConcernAdapter = ConcernAdapter()
        val linearLayoutManager = LinearLayoutManager(mActivity)
        recycler_concern.apply {
            layoutManager = linearLayoutManager
            addItemDecoration(
                CommonItemDecoration(
                    30,
                    0,
                    30,
                    30
                )
            )
            // Only the followed list gets the empty view with two buttons, and both buttons post
            // the same EventSelectIndex(1).
            if (mType != TYPE_CONCERN){
                mConcernAdapter.setEmptyView(R.layout.layout_empty_view,recycler_concern)
            }else{
                mConcernAdapter.setEmptyView(R.layout.concern_empty,recycler_concern)
                mConcernAdapter.emptyView.findViewById<TextView>(R.id.tv_recommend_for_me).setOnClickListener {
                    EventBus.getDefault().post(EventSelectIndex(1))
                }
                mConcernAdapter.emptyView.findViewById<TextView>(R.id.tv_oneself_choose).setOnClickListener {
                    EventBus.getDefault().post(EventSelectIndex(1))
                }
            }
            adapter = mConcernAdapter
            // The first load starts only after the adapter is attached, so the results fill a list
            // that is already bound.
            loadConcernData()

        }
        mConcernAdapter.run {

            // Increments the page before requesting it; if the request fails, onError replaces
            // mPage with whatever loadMoreFailed returns.
            setOnLoadMoreListener({
                mPage+=1
                loadConcernData()
            }, recycler_concern)
        }
        refresh_concern?.apply{

            // Resetting to page 1 makes onNext call setNewData, so stale pages are dropped instead
            // of being appended to.
            setOnRefreshListener{ mPage = 1
                loadConcernData()
            }
        }
        recycler_concern?.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                //获取首个可见item
                mFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            }
        })
        // A profile with a video opens the video screen with the whole item; any other profile
        // opens the person center using only its id.
        mConcernAdapter.setOnItemClickListener { _, _, position ->
            var item = mConcernAdapter.data[position]
            if (item.isHas_video){
                TikTokActivity.actionTiktokVideo(mActivity,item)
            }else{
                PersonCenterActivity.actionPersonCenter(mActivity,mConcernAdapter.data[position].id)
            }

        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_concern
    override fun useEventBus(): Boolean  = true



    /**
     * Types 2, 4, 5 and any unknown value all use getRecommendData with a parameter map, while
     * types 1 and 3 pass the page directly. For example, with mType 4 and mPage 3 the map is
     * page=3, tag="清纯", and mType 5 gives the same page with tag "高颜值".
     */
    private fun loadConcernData(){
        var observable: Observable<BaseResponse<BasePageResponse<AnchorInfo>>>
        when(mType){
            TYPE_CONCERN->{
                observable =
                    Api.getApiService()
                        .getConcernData(mPage)
            }
            TYPE_RECOMMEND->{
                val params: HashMap<String, Any> =
                    HashMap()
                params["page"] = mPage

                observable =
                    Api.getApiService()
                        .getRecommendData(params)

            }
            TYPE_NEWEST->{
                observable =
                    Api.getApiService()
                        .getNewestData(mPage)
            }
            else -> {
                val params: HashMap<String, Any> =
                    HashMap()
                params["page"] = mPage
                params["tag"] = if (mType == TYPE_PURE) "清纯" else "高颜值"
                observable =
                    Api.getApiService()
                        .getRecommendData(params)
            }
        }
        // The response is handled in the listener below. The refresh spinner is cleared on both
        // success and error so it cannot stay stuck on.
        Api.getBaseModel().subscribe(mActivity,observable,
            object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>(){
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>?) {
                refresh_concern?.isRefreshing = false
                val data = t?.data
                // A null response only clears the spinner and leaves the load-more state
                // untouched.
                if (t != null) {
                    // A successful response with data either replaces the list (page 1) or appends
                    // records, then marks load-more complete. A failed status or missing data ends
                    // load-more with true passed to loadMoreEnd.
                    if (t.isOk() && data != null){
                        if (mPage == 1){
                            mConcernAdapter.setNewData(data.records)
                        }else{
                            mConcernAdapter.addData(data.records)
                        }
                        mConcernAdapter.loadMoreComplete()
                    }else{
                        mConcernAdapter.loadMoreEnd(true)
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                refresh_concern?.isRefreshing = false
                // mPage takes the value computed by loadMoreFailed from the adapter and the
                // current page, so the next load-more works from that value.
                mPage = loadMoreFailed(mConcernAdapter, mPage)
            }
        })



    }
    /**
     * Reloads from page 1 with the spinner shown, but only in the followed-list instance; other
     * instances ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFollowData(event:EventRefreshFollow){
        if (mType == TYPE_CONCERN){
            refresh_concern?.isRefreshing = true
            mPage = 1
            loadConcernData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventScrollTop(event: EventScrollTop) {
        // Reacts only to index 0 and only while this fragment is visible to the user, so hidden
        // sibling instances do nothing.
        if (event.index == 0 && userVisibleHint) {
            if (scrollToTop(
                    mFirstVisibleItemPosition,
                    recycler_concern
                )
            ) {
                // Reloads page 1 only when scrollToTop, given the last recorded first visible
                // position, returns true.
                mPage = 1
                refresh_concern?.isRefreshing = true
                loadConcernData()
            }
        }
    }
    /**
     * Binds one anchor row: name colour from VIP level, age, avatar with a placeholder chosen by
     * gender, status badge, and a gender-dependent stat icon.
     */
    inner class ConcernAdapter : BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_anchor_layout) {
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            helper.setText( R.id.tv_username, item.nick_name)
            if (UserDao.nickNameRed(item.vip?.value)) {
                helper.setTextColor(R.id.tv_username,mContext.resources.getColor(R.color.red_stroke))
            } else {
                helper.setTextColor(R.id.tv_username,mContext.resources.getColor(R.color.color_white))
            }
            helper.setText( R.id.tv_age, item.age.toString())
            ImageLoaderUtil.loadImgWithPlaceholder(mContext,
                    helper.getView<ImageView>(R.id.img_cover), item.avatar,
                    if (UserDao.isGirlByGender(item.gender.value))
                        R.mipmap.img_placehold_female
                    else R.mipmap.img_placehold_male)
            // The status shown depends on the current user's VIP state: VIP viewers see vstatus,
            // all others see status.
            val status = if (UserDao.isVip()) item.vstatus else item.status
            helper.setText( R.id.tv_status, status.text)

            // Status values 0, 10 and 5 map to their own drawables, and any other value falls back
            // to the same drawable used for 0.
            when(status.value) {
                0 -> helper.setBackgroundRes( R.id.tv_status, R.drawable.shape_on_online_status) //离线
                10 -> helper.setBackgroundRes( R.id.tv_status, R.drawable.shape_online_status) //空闲
                5 -> helper.setBackgroundRes( R.id.tv_status, R.drawable.shape_call_status) //繁忙
                else -> helper.setBackgroundRes( R.id.tv_status, R.drawable.shape_on_online_status)
            }

            //女士魅力、男士财富
            if (UserDao.isGirlByGender(item.gender.value)) {
                // Girls show the glamour stat icon and everyone else shows the rich stat icon,
                // both in the same img_glamour view.
                ImageLoaderUtil.loadImg(mContext,
                        helper.getView<ImageView>(R.id.img_glamour),
                        item.stats.glamour.icon)
            } else {
                ImageLoaderUtil.loadImg(mContext,
                        helper.getView<ImageView>(R.id.img_glamour),
                        item.stats.rich.icon)
            }
            // Applies the gender resource to the age TextView after its text has been set.
            UserConfig.getGenderResourceId(helper.getView<TextView>(R.id.tv_age),item.gender.value)
        }
    }
    companion object {
        private const val EXTRA_TYPE = "extra_type"
        const val TYPE_CONCERN = 1 //关注
        const val TYPE_RECOMMEND = 2 //推荐
        const val TYPE_NEWEST = 3 //最新
        const val TYPE_PURE = 4 //清纯
        const val TYPE_BEAUTY = 5 //美艳

        /**
         * Stores the type under EXTRA_TYPE in the arguments bundle, which init reads back into
         * mType.
         */
        fun getInstance(type: Int): ConcernFragment {
            val fragment = ConcernFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }

    }


}
