/*
 * A centered dialog that shows guide users (AnchorInfo) in a two-column grid; tapping one starts a
 * call through TTTEngineInit and closes the popup. The list given to the constructor fills the
 * adapter in onCreate. The switch button reloads the list from loadGuideUsers and replaces the
 * adapter data only on a successful, non-empty reply. The close icon records an event and sends
 * guideCallUnknown before dismissing.
 */
package cn.galvivel.android.ui.popup

import android.annotation.SuppressLint
import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.common.tttcallback.TTTEngineInit
import cn.galvivel.android.entity.GuideUserInfo
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.layout_today_fate_popup.view.*

@SuppressLint("ViewConstructor")
class TodayFatePopup : CenterPopupView {

    private lateinit var mTodayFateAdapter: TodayFateAdapter

    // Only the two-argument constructor sets this. onCreate reads it, so a popup built with the
    // context-only constructor fails there on the uninitialised lateinit property.
    private lateinit var mGuideUserList: List<AnchorInfo>

    constructor(context: Context) : super(context)

    constructor(context: Context, guideUsers: List<AnchorInfo>):this(context){
        mGuideUserList = guideUsers
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_today_fate_popup
    }

    override fun onCreate() {
        super.onCreate()
        val recyclerView = this.recycler_today_fate
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false //解决闪烁问题
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(CommonItemDecoration(30))
        mTodayFateAdapter = TodayFateAdapter()
        mTodayFateAdapter.setNewData(mGuideUserList)
        recyclerView.adapter = mTodayFateAdapter

        iv_close_popup.setOnClickListener {
            UmengEvent.eventCloseHeart()
            guideCallUnknown()
            dismiss()
        }

        tv_switch_batch.setOnClickListener {
            exchangeData()//换一批
        }

        mTodayFateAdapter.setOnItemClickListener { adapter, view, position ->
            UmengEvent.eventHeartChoice()
            // The id is read from the adapter's current data, so after a batch swap the tapped
            // position maps into the new list.
            TTTEngineInit.callUser(context, mTodayFateAdapter.data[position].id, LocalConstans.CALL_TYPE_HEART)
            dismiss()
        }
    }

    /**
     * 换一批
     */
    private fun exchangeData() {
        Api.getBaseModel().subscribe(context,
            Api.getApiService().loadGuideUsers(true),
            object : ObserverResponseListener<BaseResponse<GuideUserInfo>>() {
                override fun onNext(t: BaseResponse<GuideUserInfo>?) {
                    // A successful reply with a non-empty users list swaps the adapter data and
                    // returns early. A failed reply, a null response or an empty list falls
                    // through to a toast of the response message, which may itself be null.
                    if (t?.isOk() == true) {
                        t.data.users?.apply {
                            if (isNotEmpty()) {
                                mTodayFateAdapter.setNewData(t.data.users)
                                return
                            }
                        }
                    }
                    showCenterToast(t?.message)
                }

                // Request errors are ignored, so the current batch stays on screen.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }
            })
    }

    private fun guideCallUnknown() {
        // Both callbacks are empty, so the outcome of this request has no effect on the popup.
        Api.getBaseModel().subscribe(context,Api.getApiService().guideCallUnknown(), object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }
            override fun onNext(t: BaseResponse<Any>?) {
            }
        })
    }

    inner class TodayFateAdapter :
        BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_today_fate) {
        /**
         * Binds the avatar with a rectangular placeholder, then the nickname and age. The gender
         * lookup then styles the same age TextView.
         */
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            ImageLoaderUtil.loadImgWithPlaceholder(
                mContext,
                helper.getView(R.id.iv_user_thumb),
                item.avatar,
                R.drawable.shape_default_rect_header
            )
            helper.setText(R.id.tv_user_name, item.nick_name)
            helper.setText(R.id.tv_user_age, item.age.toString())
            UserConfig.getGenderResourceId(helper.getView(R.id.tv_user_age),item.getGender().getValue())
        }
    }

}
