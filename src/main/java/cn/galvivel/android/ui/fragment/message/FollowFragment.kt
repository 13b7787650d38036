/*
 * Shows two lists: the people the user follows and recommended people, each loaded through Api on
 * init. Tapping a row's button calls follow or unfollow. On success a recommended row is removed
 * and the follow list is reloaded from page 1, while a followed row just flips its state in place.
 * The "view all" click and an EventRefreshFollow event both drive loadFollowData through the
 * shared mFollowPage counter, which decides whether a response replaces or appends to the follow
 * adapter.
 */
package cn.galvivel.android.ui.fragment.message

import android.view.View
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventRefreshFollow
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.adapter.message.FollowAdapter
import cn.galvivel.android.ui.adapter.message.RecommendFollowAdapter
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.fragment_follow.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowFragment : BaseFragment(), View.OnClickListener {

    /**
     * Page passed to getConcernData; 1 means the response replaces the follow list, and higher
     * values append. Reset to 1 by a successful follow or unfollow on a recommended row and by
     * refreshFollowData, and incremented by the view-all click.
     */
    private var mFollowPage = 1
    /**
     * Only read in this class, so every recommend load asks for page 1 and replaces the list.
     */
    private var mRecommendPage = 1

    private lateinit var mFollowAdapter: FollowAdapter

    private lateinit var mRecommendFollowAdapter: RecommendFollowAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    override fun init() {
        initView()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    private fun initView() {
        fl_view_all_follow.setOnClickListener(this)
        mFollowAdapter = FollowAdapter()
        recycler_follow.layoutManager = LinearLayoutManager(mActivity)
        (recycler_follow.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mFollowAdapter.bindToRecyclerView(recycler_follow)
        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyImg(R.mipmap.icon_friends_empty)
        emptyView.setEmptyText("你还没有关注的人")
        emptyView.setEmptySubText("快去寻找你喜欢的人吧")
        // Shown when the follow adapter has no data, for example after a failed page-1 load sets
        // an empty list.
        mFollowAdapter.setEmptyView(emptyView)
        recycler_follow.adapter = mFollowAdapter

        recycler_recommend_follow.layoutManager = LinearLayoutManager(mActivity)
        (recycler_recommend_follow.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecommendFollowAdapter = RecommendFollowAdapter()
        recycler_recommend_follow.adapter = mRecommendFollowAdapter

        // Both requests start together, and their callbacks run independently in whichever order
        // responses arrive.
        loadFollowData()
        loadRecommendFollow()


        mFollowAdapter.setOnItemChildClickListener { _, view, position ->

            val bean = mFollowAdapter.data[position]
            when (view.id) {
                R.id.cl_friends_container -> {
                    PersonCenterActivity.actionPersonCenter(mActivity, bean.id)
                }
                R.id.tv_followed_state -> {
                    // The current flag picks the call; the last argument 0 marks the follow list,
                    // so the callback toggles in place instead of removing.
                    if (bean.isIs_followed) {
                        unfollow(bean.id, position, bean, 0)
                    } else {
                        follow(bean.id, position, bean, 0)
                    }
                }
            }

        }
        mRecommendFollowAdapter.setOnItemChildClickListener { _, view, position ->

            val bean = mRecommendFollowAdapter.data[position]
            when (view.id) {
                R.id.cl_friends_container -> {
                    PersonCenterActivity.actionPersonCenter(mActivity, bean.id)
                }
                R.id.tv_followed_state -> {
                    // Same dispatch as the follow list, but type 1 makes a success remove this row
                    // and reload the follow list.
                    if (bean.isIs_followed) {
                        unfollow(bean.id, position, bean, 1)
                    } else {
                        follow(bean.id, position, bean, 1)
                    }
                }
            }

        }
    }

    // type: 0 = item of the follow list, otherwise item of the recommend list
    private fun follow(userId: Int, position: Int, data: AnchorInfo, type: Int) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().follow(userId.toString()), object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {

                    // A recommended person who was acted on leaves the recommend list, and the
                    // title is hidden once the list is empty. The follow list restarts at page 1
                    // so it picks up the change, replacing rather than appending.
                    if (type != 0) {
                        mRecommendFollowAdapter.remove(position)
                        if (mRecommendFollowAdapter.data.isEmpty()) {
                            tv_recommend_title.visibility = View.GONE
                        }
                        mFollowPage=1
                        loadFollowData()

                    } else {
                        // The bean is mutated and only its row rebound, so the list keeps its
                        // order and page position.
                        data.isIs_followed = !data.isIs_followed
                        mFollowAdapter.notifyItemChanged(position)
                    }

                } else {
                    // A null response reaches showMessage with a null message.
                    showMessage(t?.message)
                }
            }

            // Network errors are ignored, so the button keeps its old state.
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        })
    }

    /**
     * Same flow as follow, except the id is sent as an Int instead of a string.
     */
    private fun unfollow(userId: Int, position: Int, data: AnchorInfo, type: Int) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().unfollow(userId), object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {

                    if (type != 0) {
                        mRecommendFollowAdapter.remove(position)
                        if (mRecommendFollowAdapter.data.isEmpty()) {
                            tv_recommend_title.visibility = View.GONE
                        }
                        mFollowPage=1
                        loadFollowData()

                    } else {
                        data.isIs_followed = !data.isIs_followed
                        mFollowAdapter.notifyItemChanged(position)
                    }

                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        })
    }

    private fun loadFollowData() {
        // mFollowPage is read when the request is built, so a click that increments it must come
        // before the call.
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().getConcernData(mFollowPage), object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>() {
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>?) {
                if (t != null && t.isOk() && t.data != null) {
                    if (t.data.records != null && t.data.records.isNotEmpty()) {
                        // HTML is used so only the total count is coloured; the text is updated
                        // only when the page has records.
                        tv_follow_person_num.text = HtmlCompat.fromHtml("您一共关注了<font color='#D14836'>${t.data.total_records}</font>人", HtmlCompat.FROM_HTML_MODE_LEGACY)

                    }
                    // Hides the view-all button once the server reports no further pages.
                    if (t.data != null && !t.data.isHas_more) {
                        fl_view_all_follow.visibility=View.GONE
                    }
                    // Page 1 replaces the data, so a refresh drops earlier pages; page 2 after a
                    // view-all click appends.
                    if (mFollowPage == 1) {
                        mFollowAdapter.setNewData(t.data.records)
                    } else {
                        mFollowAdapter.addData(t.data.records)
                    }
                    mFollowAdapter.loadMoreComplete()

                } else {
                    // On failure or missing data, page 1 clears the list, which shows the empty
                    // view, and hides the count. Any page hides the view-all button.
                    if (mFollowPage == 1) {
                        mFollowAdapter.setNewData(arrayListOf())
                        tv_follow_person_num.visibility = View.GONE
                    }
                    mFollowAdapter.loadMoreEnd(true)
                    fl_view_all_follow.visibility = View.GONE
                }

            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        })
    }

    private fun loadRecommendFollow() {
        // The request parameters are sent as a map holding the current page and the exclude_follow
        // flag.
        val map: HashMap<String, Any> = hashMapOf()
        map["page"] = mRecommendPage
        map["exclude_follow"] = true
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().getRecommendData(map), object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>() {
            // Unlike the other callbacks, t is non-nullable here.
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                if (t.isOk() && t.data != null) {
                    if (mRecommendPage == 1) {
                        mRecommendFollowAdapter.setNewData(t.data.records)
                    } else {
                        mRecommendFollowAdapter.addData(t.data.records)
                    }
                    mRecommendFollowAdapter.loadMoreComplete()
                } else {
                    // Any failure clears the recommend list, whatever the page.
                    mRecommendFollowAdapter.setNewData(arrayListOf())
                }

                // Missing or empty data on page 1 hides the whole recommend section. Both branches
                // call loadMoreEnd(true), so the adapter never asks for more.
                if (t.data == null || t.data?.records?.isEmpty() == true) {
                    if (mRecommendPage == 1) {
                        tv_recommend_title.visibility = View.GONE
                        recycler_recommend_follow.visibility = View.GONE
                    }
                    mRecommendFollowAdapter.loadMoreEnd(true)

                } else {
                    mRecommendFollowAdapter.loadMoreEnd(true)

                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }
        })
    }

    /**
     * Delivered on the main thread because it touches views. Only refresh == true restarts the
     * follow list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFollowData(event: EventRefreshFollow) {
        if (event.refresh) {
            mFollowPage = 1
            loadFollowData()
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.fl_view_all_follow -> {
                    // Moves to the next follow page; loadFollowData then appends it because the
                    // page is no longer 1.
                    mFollowPage += 1
                    loadFollowData()
                }

            }
        }
    }
}
