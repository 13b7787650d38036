/*
 * Shows one user's gifts as a paged four-column grid, with pull-to-refresh and load-more on
 * scroll. initView sets up the grid and adapter, then initData reads the user id from the
 * launching intent, sets the title and makes the first request. Every request goes through
 * loadGiftData, which sends the shared mUserId and mPage. Its callback replaces the list when
 * mPage is 1 and appends otherwise, so refresh and load-more differ only in how they set mPage
 * first. actionPersonGift is the entry point that puts the user id on the intent.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.home.AnchorGiftInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.activity_anchor_gift.*

/**
 * @description: 礼物列表
 */
class PersonGiftActivity : BaseActivity() {

    /**
     * 用户id
     */
    private var mUserId = 0

    /**
     * 分页
     */
    private var mPage = 1

    /**
     * 礼物列表适配器
     */
    private lateinit var mGiftAdapter: GiftListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_anchor_gift
    }

    override fun initView() {
        refresh_gift.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))

        rv_gift.layoutManager = GridLayoutManager(this, 4)
        rv_gift.setHasFixedSize(true)
        (rv_gift.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        mGiftAdapter = GiftListAdapter()

        val emptyView = EmptyView(this)
        emptyView.setEmptyText("暂无数据")
        mGiftAdapter.emptyView = emptyView

        rv_gift.addItemDecoration(CommonItemDecoration(16, 0, 16, 16))
        rv_gift.adapter = mGiftAdapter

        // initData has to run after the adapter is created, because it attaches listeners to
        // mGiftAdapter and the first response is written into it.
        initData()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // If the extra is missing this gives 0, and 0 is then sent as user_id unchanged.
        mUserId = intent.getIntExtra(EXTRA_USER_ID, 0)
        title_bar_gift.titleTextView.text = if (UserDao.isUserSelf(mUserId)) "我的礼物" else "她的礼物"

        loadGiftData()

        mGiftAdapter.setOnLoadMoreListener({
            // The counter is raised before the request so the callback appends. For example, after
            // page 1 has loaded, scrolling to the end requests page 2 and adds its items to the
            // existing ones.
            mPage++
            loadGiftData()
        }, rv_gift)

        refresh_gift.setOnRefreshListener {
            // Setting the page back to 1 makes the callback replace the list instead of appending
            // to it.
            mPage = 1
            loadGiftData()
        }
    }

    private fun loadGiftData() {
        val params = hashMapOf<String, Any>()
        params["user_id"] = mUserId
        params["page"] = mPage

        Api.getBaseModel()
            .subscribe(
                this@PersonGiftActivity,
                Api.getApiService().getAnchorGift(params),
                object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorGiftInfo>>>() {
                    override fun onNext(t: BaseResponse<BasePageResponse<AnchorGiftInfo>>) {
                        // This is cleared on every response, so the spinner stops whether the
                        // request came from a refresh or from load-more.
                        refresh_gift.isRefreshing = false
                        if (t.isOk) {
                            if (mPage == 1) {
                                // Null records become an empty list, so a first page with no
                                // records shows the empty view.
                                mGiftAdapter.setNewData(t.data.records ?: arrayListOf())
                            } else {
                                mGiftAdapter.addData(t.data.records ?: arrayListOf())
                            }
                            // Load-more is reset to idle first, so the next scroll to the end can
                            // trigger another page.
                            mGiftAdapter.loadMoreComplete()

                            // When the server reports no further pages, load-more is ended so no
                            // more page requests are made.
                            if (!(t.data as BasePageResponse<AnchorGiftInfo>).isHas_more) {
                                mGiftAdapter.loadMoreEnd(true)
                            }
                        } else {
                            // On a non-ok status only a first-page request clears the list. A
                            // failed later page keeps the items already loaded, and load-more is
                            // ended in both cases.
                            if (mPage == 1) {
                                mGiftAdapter.setNewData(arrayListOf())
                            }
                            mGiftAdapter.loadMoreEnd(true)
                        }
                    }

                    // On a request error the spinner stops and load-more ends, and the current
                    // list is left as it was.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        refresh_gift.isRefreshing = false
                        mGiftAdapter.loadMoreEnd(true)
                    }
                },
                true,
                false
            )
    }

    override fun getPageName(): String = "我的礼物页"

    /**
     * 礼物列表适配器
     */
    private inner class GiftListAdapter :
        BaseQuickAdapter<AnchorGiftInfo, BaseViewHolder>(R.layout.item_anchor_gift) {
        override fun convert(helper: BaseViewHolder, item: AnchorGiftInfo) {
            ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.img_gift), item.gift.icon)

            helper.setText(R.id.tv_gift_name, item.gift.name)
            // The quantity is shown with an X prefix, so a qty of 3 displays as "X3".
            helper.setText(R.id.tv_gift_num, "X${item.qty}")
        }
    }

    companion object {

        private const val EXTRA_USER_ID = "extra_user_id"

        /**
         * This is the only place in the file that sets EXTRA_USER_ID, which initData reads back.
         */
        fun actionPersonGift(activity: Activity, userId: Int) {
            val intent = Intent(activity, PersonGiftActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            activity.startActivity(intent)
        }
    }

}
