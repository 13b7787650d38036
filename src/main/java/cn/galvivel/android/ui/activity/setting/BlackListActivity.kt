/*
 * Lists the users the current user has blocked, page by page, and lets each one be unblocked.
 * mPage holds the page to fetch: pull-to-refresh resets it to 1, load-more increments it, and
 * loadRechargeData requests that page. Page 1 replaces the list, and later pages are appended.
 * Each row's remove button calls removeBlackList, which deletes the block on the server and then
 * drops the row. initView must create the adapter before calling initData, because initData
 * registers listeners on it and starts the first load.
 */
package cn.galvivel.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.BlackListInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.ui.view.TitleBarView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BlackListActivity : BaseActivity() {
    /**
     * 1-based page number sent to getBlackList. It is not rolled back when a request fails, so the
     * next load-more asks for the page after it.
     */
    private var mPage = 1
    private lateinit var mBlackListAdapter: BlackListAdapter

    companion object {
        fun actionBlackList(activity: Activity) =
            activity.startActivity(Intent(activity, BlackListActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_anchor_gift
    }

    override fun getPageName(): String {
        return "黑名单页"
    }

    override fun initView() {
        var swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_gift)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        val recyclerView = findViewById<RecyclerView>(R.id.rv_gift)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_gift).setHasFixedSize(true)
        // The adapter shows this view with "暂无数据" whenever it holds no rows.
        val emptyView = EmptyView(this)
        emptyView.setEmptyText("暂无数据")
        mBlackListAdapter = BlackListAdapter()
        mBlackListAdapter.setEmptyView(emptyView)
        findViewById<RecyclerView>(R.id.rv_gift).adapter = mBlackListAdapter
        initData()
        // A refresh sets mPage back to 1, so the response replaces the rows instead of being
        // appended.
        findViewById<SwipeRefreshLayout>(R.id.refresh_gift).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPage = 1
                loadRechargeData()
            }
        })
    }

    private fun loadRechargeData() {
        Api.getBaseModel().subscribe(this, Api.getApiService().getBlackList(mPage),
            object : ObserverResponseListener<BaseResponse<BlackListInfo>>() {
                override fun onNext(response: BaseResponse<BlackListInfo>) {
                    // The spinner is cleared for refresh and load-more responses alike, whatever
                    // the result.
                    findViewById<SwipeRefreshLayout>(R.id.refresh_gift).isRefreshing = false
                    if (response.isOk() && response.data != null) {
                        // For example, a refresh loads page 1, and setNewData shows its records. A
                        // later load-more with mPage 2 appends that page's records below them.
                        if (mPage == 1) {
                            mBlackListAdapter.setNewData(response.data!!.records);
                        } else {
                            mBlackListAdapter.addData(response.data!!.records);
                        }
                        mBlackListAdapter.loadMoreComplete();
                    } else {
                        // Any response that is not ok or has no data empties the list, whatever
                        // the page.
                        mBlackListAdapter.setNewData(ArrayList());
                    }
                    // A page without records, or a failed one, ends load-more.
                    if (response.data?.records.isNullOrEmpty()) {
                        mBlackListAdapter.loadMoreEnd(true)
                    }
                }

                // Errors only stop the refresh spinner; the rows and mPage stay as they are.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_gift).isRefreshing = false
                }
            })
    }

    private fun initData() {
        findViewById<TitleBarView>(R.id.title_bar_gift).run {
            titleTextView.text = resources.getString(R.string.txt_black_list)
        }
        loadRechargeData()
        // Load-more is tied to rv_gift. It increments mPage before the request, so page 2 follows
        // page 1.
        mBlackListAdapter.setOnLoadMoreListener({
            mPage++
            loadRechargeData()
        }, findViewById(R.id.rv_gift))
        // The row's user id is read when it is tapped, and removeBlackList looks the row up again
        // by that id when the response arrives.
        mBlackListAdapter.setOnItemChildClickListener { adapter, v, position ->
            if (v.id == R.id.tv_remove) {
                removeBlackList(
                    mBlackListAdapter.data[position].user.id,
                    position
                )
            }
        }
    }

    /**
     * Binds each blocked user's name, age, gender styling and round avatar, with a placeholder
     * image chosen by gender.
     */
    private inner class BlackListAdapter :
        BaseQuickAdapter<BlackListInfo.RecordsBean, BaseViewHolder>(R.layout.item_black_list) {

        override fun convert(helper: BaseViewHolder, item: BlackListInfo.RecordsBean) {
            helper.setText(R.id.tv_user_name, item.user.nick_name)
            helper.setText(R.id.tv_age, item.user.age.toString())
            // getGenderResourceId receives the age TextView, so the gender styling is applied to
            // that same view.
            UserConfig.getGenderResourceId(helper.getView<TextView>(R.id.tv_age), item.user.gender.value)
            ImageLoaderUtil.loadCircleImgWithPlaceholder(
                mContext,
                helper.getView<ImageView>(R.id.iv_user_avatar),
                item.user.avatar,
                if (UserDao.isGirlByGender(item.user.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
            )
            // This registration routes taps on tv_remove to the item-child click listener set in
            // initData.
            helper.addOnClickListener(R.id.tv_remove)
        }
    }

    private fun removeBlackList(userId: Int, position: Int) {
        Api.getBaseModel().subscribe(this, Api.getApiService().deleteBlackList(userId),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    if (t.isOk()) {
                        // The row is removed only after the server confirms the delete, found by the
                        // user it blocks, since the list may have changed since the tap. A failed
                        // response shows the server message, and an error leaves the row in place.
                        val index = mBlackListAdapter.data.indexOfFirst { it.user.id == userId }
                        // If a refresh has already replaced the list without this user,
                        // indexOfFirst returns -1 and nothing is removed.
                        if (index >= 0) mBlackListAdapter.remove(index)
                    } else {
                        showMessage(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }
}
