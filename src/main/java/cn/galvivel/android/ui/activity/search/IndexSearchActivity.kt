/*
 * Runs a user search screen that shows stored search history and a recommendation grid until a
 * query is submitted, then swaps to a paged, pull-to-refresh result grid. Submitting from the
 * keyboard, tapping a history chip, pulling to refresh or applying the filter popup all go through
 * searchResult, which builds the query map and hands it to loadSearch. The shared mPage counter,
 * the filter fields and the visibility of the two panels carry state between these callbacks.
 * Search history persists through UserDao as a JSON string array and is reloaded after every
 * change. Location is started in initView and stopped in onDestroy.
 */
package cn.galvivel.android.ui.activity.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.popup.SearchFilterPopup
import cn.galvivel.android.ui.view.BaseTextWatcher
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.loadMoreFailed
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.LocationUtil
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showVipRechargePopup

import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import kotlinx.android.synthetic.main.activity_search.*

/**
 * 搜索首页
 */
class IndexSearchActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Starts this screen from any Context; no extras are passed, so the screen always opens
         * with empty text and no filters.
         */
        fun actionIndexSearch(activity: Context) {
            activity.startActivity(Intent(activity, IndexSearchActivity::class.java))
        }
    }

    // The three adapters are created in initView before any callback that uses them can fire.
    private lateinit var mHistoryAdapter: HistoryAdapter
    private lateinit var mRecommendAdapter: SearchRecommendAdapter
    private lateinit var mResultAdapter: SearchResultAdapter
    // In-memory copy of the saved history, kept in insertion order with no duplicates; it is
    // replaced wholesale whenever loadSearchHistory finds saved data.
    private var mSearchList: MutableList<String> = mutableListOf()
    // Page number sent with the next request: reset to 1 on a fresh search and bumped before each
    // load-more call.
    private var mPage: Int = 1
    // Filter values chosen in SearchFilterPopup; an empty string means the key is left out of the
    // request map.
    private var age: String = ""
    private var gender: String = ""
    private var zone: String = ""
    private lateinit var mLocationUtil: LocationUtil
    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        // Location is requested first so that a province string can be stored in UserDao while the
        // rest of the screen loads.
        initLocation()
        iv_back.setOnClickListener(this)
        tv_screen.setOnClickListener(this)
        iv_clear_history.setOnClickListener(this)
        tv_for_another_batch.setOnClickListener(this)
        val recommendEmptyView = EmptyView(this)
        recommendEmptyView.setEmptyText("暂无数据")
        mHistoryAdapter = HistoryAdapter()
        // Wrapping flexbox rows let history chips of any length flow onto as many lines as needed.
        val flex = FlexboxLayoutManager(this, FlexDirection.ROW)
        flex.flexWrap = FlexWrap.WRAP
        rv_history.layoutManager = flex
        rv_history.adapter = mHistoryAdapter
        mHistoryAdapter.setOnItemClickListener { adapter, view, position ->
            edt_search.setText(mHistoryAdapter.data[position])
            edt_search.setSelection(edt_search.length())
            edt_search.requestFocus()
            searchResult(true)
        }
        // Four columns; SearchRecommendAdapter shows at most eight items, which is two full rows.
        rv_recommend.layoutManager = GridLayoutManager(this, 4)
        mRecommendAdapter = SearchRecommendAdapter()
        mRecommendAdapter.setEmptyView(recommendEmptyView)
        rv_recommend.adapter = mRecommendAdapter
        loadSearchRecommend()
        loadSearchHistory()

        rv_search_result.layoutManager = GridLayoutManager(this, 2)
        rv_search_result.addItemDecoration(CommonItemDecoration(20, 0, 10, 10))
        mResultAdapter = SearchResultAdapter()
        val resultEmptyView = EmptyView(this)
        resultEmptyView.setEmptyText("暂无数据")
        mResultAdapter.setEmptyView(resultEmptyView)
        rv_search_result.adapter = mResultAdapter

        // Only the follow icon registers a child click in SearchRecommendAdapter.convert, so this
        // is the only id handled here.
        mRecommendAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_add_concern -> {
                    val item = mRecommendAdapter.data[position]
                    follow(item.id, item)
                }
            }
        }

        mResultAdapter.setOnItemClickListener { adapter, view, position ->
            PersonCenterActivity.actionPersonCenter(this, mResultAdapter.data[position].id)
        }
        mRecommendAdapter.setOnItemClickListener { adapter, view, position ->
            PersonCenterActivity.actionPersonCenter(this, mRecommendAdapter.data[position].id)
        }

        refresh_search_result.setOnRefreshListener { searchResult(true) }
        // The page is advanced before the request; if the request fails, onError in loadSearch
        // writes the value returned by loadMoreFailed back into mPage.
        mResultAdapter.setOnLoadMoreListener({
            mPage++
            searchResult(false)
        }, rv_search_result)
        edt_search.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (s == null) {
                    return
                }
                // Clearing the text switches back from results to the recommendation panel, but
                // only when the results panel is the one showing.
                if (s.isEmpty()) {
                    if (ll_search_recommend.visibility == View.GONE && refresh_search_result.visibility == View.VISIBLE) {
                        ll_search_recommend.visibility = View.VISIBLE
                        refresh_search_result.visibility = View.GONE
                    }
                }
            }
        })

        edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, action: Int, event: KeyEvent?): Boolean {
                // Only the IME search action triggers a search; empty text shows the hint message
                // and nothing is sent.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    val text = edt_search.text.toString()
                    if (TextUtils.isEmpty(text)) {
                        showMessage(R.string.search_hint)
                        return false
                    }
                    // A term is saved only the first time it is used, so repeated searches keep
                    // its original place in the history list.
                    if (!mSearchList.contains(text)) {
                        mSearchList.add(text)
                        UserDao.saveSearchData(GsonUtils.toJson(mSearchList))
                    }
                    loadSearchHistory()
                    KeyboardUtils.hideSoftInput(edt_search)
                    searchResult(true)
                }
                // Returns false in every case, so the editor's default handling of the action
                // still runs.
                return false
            }

        })
    }

    private fun initLocation() {
        mLocationUtil = LocationUtil()
        mLocationUtil.startLocate(this)
        mLocationUtil.setLocationCallBack(object : LocationUtil.ILocationCallBack {
            override fun onSuccess(
                address: String?,
                lat: Double,
                lgt: Double,
                aMapLocation: AMapLocation?
            ) {
                // Stores the province, or the failure text when no location object or province is
                // given; onFailed stores the same failure text.
                UserDao.userLocationStr = aMapLocation?.province?:"定位失败"
            }

            override fun onFailed(errorCode: Int, errorInfo: String?) {
                UserDao.userLocationStr = "定位失败"
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location updates started in initLocation; mLocationUtil is always set by then
        // because initLocation runs first in initView.
        mLocationUtil.stopLocation()
    }

    private fun loadSearchRecommend() {
        Api.getBaseModel().subscribe(this, Api.getApiService().getSearchRecommend(),
            object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>() {
                override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                    // A successful response replaces the whole grid; a failed or empty one hides
                    // the "another batch" button instead of keeping it, leaving the current items
                    // in place.
                    if (t.isOk() && t.data != null) {
                        mRecommendAdapter.setNewData(t.data.records)
                    } else {
                        tv_for_another_batch.visibility = View.GONE
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    tv_for_another_batch.visibility = View.GONE
                }

            })
    }

    private fun loadSearchHistory() {
        val history = UserDao.getSearchData()
        // When nothing is saved, mSearchList keeps its current contents, which is why the
        // clear-history handler empties the list itself before calling this.
        if (history != null) {
            mSearchList = GsonUtils.fromJson(history, Array<String>::class.java).toMutableList()
        }
        // The history panel is hidden while the list is empty and shown with the current list
        // otherwise.
        if (mSearchList.isNotEmpty()) {
            rl_history.visibility = View.VISIBLE
            mHistoryAdapter.setNewData(mSearchList)
        } else {
            rl_history.visibility = View.GONE
        }
    }

    private fun searchResult(refresh: Boolean) {
        // A refresh always restarts at page 1; load-more keeps the page already incremented by the
        // load-more listener.
        if (refresh) {
            mPage = 1
        }
        val params = hashMapOf<String, Any>()
        params["page"] = mPage
        val text = edt_search.text.toString()
        // Each optional key is added only when non-empty; for example, word "abc" with only gender
        // set sends page, word and gender.
        if (!TextUtils.isEmpty(text)) {
            params["word"] = text
        }
        if (!TextUtils.isEmpty(age)) {
            params["age"] = age
        }
        if (!TextUtils.isEmpty(gender)) {
            params["gender"] = gender
        }
        if (!TextUtils.isEmpty(zone)) {
            params["zone"] = zone
        }
        loadSearch(params, refresh)
    }

    private fun loadSearch(params: HashMap<String, Any>, refresh: Boolean) {
        Api.getBaseModel().subscribe(this, Api.getApiService().getSearch(params),
            object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>() {
                override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                    // Stops the pull-to-refresh spinner whether this call came from refresh or
                    // load-more.
                    refresh_search_result.isRefreshing = false
                    // A fresh search swaps the recommendation panel for the results panel;
                    // load-more pages leave the panels as they are.
                    if (refresh) {
                        if (ll_search_recommend.visibility == View.VISIBLE) {
                            ll_search_recommend.visibility = View.GONE
                        }
                        if (refresh_search_result.visibility == View.GONE) {
                            refresh_search_result.visibility = View.VISIBLE
                        }
                    }
                    if (t.isOk()) {
                        // Page 1 replaces the list, later pages append; a null record list on a
                        // later page appends nothing.
                        if (mPage == 1) {
                            mResultAdapter.setNewData(t.data?.records)
                        } else {
                            val records = t.data?.records?:mutableListOf()
                            mResultAdapter.addData(records)
                        }
                        mResultAdapter.loadMoreComplete()
                        // The last page ends load-more.
                        if (t.data?.isHas_more != true) {
                            mResultAdapter.loadMoreEnd(true)
                        }
                    } else {
                        // A failed first page clears old results so the empty view shows; any
                        // failure stops further load-more.
                        if (mPage == 1) {
                            mResultAdapter.setNewData(mutableListOf())
                        }
                        mResultAdapter.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    refresh_search_result.isRefreshing = false
                    mPage = loadMoreFailed(mResultAdapter, mPage)
                }

            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                KeyboardUtils.hideSoftInput(edt_search)
                finish()
            }
            R.id.iv_clear_history -> {
                // Clears the saved value and the in-memory list, then redraws, which hides the
                // history panel.
                UserDao.saveSearchData(null)
                mSearchList.clear()
                loadSearchHistory()
            }
            R.id.tv_screen -> {
                UmengEvent.eventSearchScreen()
                KeyboardUtils.hideSoftInput(this)
                // Non-VIP users who are not girls get the level 0 recharge popup; VIPs whose level
                // value (0 when unknown) is below 2 get the level 1 popup; everyone else may
                // filter.
                if (!UserDao.isVip() && !UserDao.isGirl()) {
                    showVipRechargePopup(this, "立即成为VIP\n只有VIP才能筛选用户", 0)
                } else if (UserDao.isVip() && UserDao.userVipInfo()?.current?.value?:0 < 2 && !UserDao.isGirl()) {
                    showVipRechargePopup(this, "尊贵的${UserDao.userVipInfo()?.current?.text}VIP用户\n黄金及其以上用户才能筛选用户", 1)
                } else {
                    // The popup is built once and reused with toggle; its callback stores the
                    // chosen labels and reruns the search from page 1.
                    if (mPopupView == null) {
                        mPopupView = XPopup.Builder(this)
                            .atView(ll_title)
                            .watchView(ll_title)
                            .asCustom(SearchFilterPopup(this) { ageLabel, genderLabel, areaLabel ->
                                age = ageLabel
                                gender = genderLabel
                                zone = areaLabel
                                searchResult(true)
                            }).show()
                    } else {
                        mPopupView?.toggle()
                    }
                }
            }
            // Requests a new set of recommendations, which replaces the grid on success.
            R.id.tv_for_another_batch -> {
                loadSearchRecommend()
            }
        }
    }

    // Holds the filter popup after its first creation; null until the filter is first opened.
    private var mPopupView: BasePopupView? = null

    // Sends the follow request for a recommended user and updates the item in place only when the
    // server reports success.
    private fun follow(userId: Int, anchorInfo: AnchorInfo) {
        Api.getBaseModel().subscribe(this, Api.getApiService().concernUser(userId),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    if (t.isOk()) {
                        // The follow icon is shown only while the item is unfollowed, so this flip
                        // normally sets it to followed and hides the icon on redraw.
                        anchorInfo.isIs_followed = !anchorInfo.isIs_followed
                        // Redraws the whole recommendation grid because only the item object, not
                        // its position, is at hand here.
                        mRecommendAdapter.notifyDataSetChanged()
                    }
                }

                // Errors are ignored, so the item and its icon stay unchanged.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }

            })
    }

    // Name used to identify this screen, such as in page statistics.
    override fun getPageName(): String {
        return "搜索页"
    }
    private inner class HistoryAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.tv_history_name, item)
        }

    }

    private inner class SearchRecommendAdapter: BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_search_recommend) {
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            helper.setText(R.id.tv_charging_name, item.nick_name)
            // The placeholder avatar is picked from the user's gender until the remote image
            // loads.
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView(R.id.iv_search_avatar), item.avatar, if (UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
            )
            helper.setVisible(R.id.img_add_concern, !item.isIs_followed)
            // Registers the follow icon so that taps reach the item child click listener set in
            // initView.
            helper.addOnClickListener(R.id.img_add_concern)
        }

        override fun getItemCount(): Int {
            // Caps the grid at eight items: with twelve records loaded, eight are shown; with
            // five, the adapter's own count is used.
            return if (data.size <= 8) super.getItemCount() else 8
        }

    }

    private inner class SearchResultAdapter: BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_anchor_layout) {
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            helper.setText(R.id.tv_username, item.nick_name)
            // Users for whom UserDao.nickNameRed returns true for their VIP value get a red name;
            // all others get white.
            if (UserDao.nickNameRed(item.vip?.value)) {
                helper.setTextColor(R.id.tv_username, mContext.resources.getColor(
                                R.color.red_stroke))
                } else {
                    helper.setTextColor(
                            R.id.tv_username, mContext.resources.getColor(
                            R.color.color_white))
            }
            helper.setText(R.id.tv_gender, item.age.toString())
            ImageLoaderUtil.loadImgWithPlaceholder(mContext, helper.getView(R.id.img_cover), item.avatar, if (UserDao.isGirlByGender(item.gender.value))R.mipmap.img_placehold_female else R.mipmap.img_placehold_male
            )
            // Girls show their glamour level icon and everyone else their rich level icon, in the
            // same image view.
            if (UserDao.isGirlByGender(item.gender.value)) {
                ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.img_glamour), item.stats.glamour.icon)
            } else {
                ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.img_glamour), item.stats.rich.icon)
            }
            // Styles the age view by gender after its text is set above.
            UserConfig.getGenderResourceId(helper.getView(R.id.tv_gender), item.gender.value)
        }

    }
}
