/*
 * Shows a centered popup where the user picks recommended users from a three-column grid and
 * greets all picked users with one request. On creation it builds the grid, then starts two
 * independent requests. One fills the adapter with recommended users and the other fills the
 * remaining-times label. Tapping a cell flips that user's isSelect flag and redraws only that
 * cell. The greet button joins the selected ids into one comma-separated string and sends it, and
 * it stays disabled until the request fails in a way that keeps the popup open.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.entity.user.OneKeyTimesInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showVipRechargePopup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.layout_onekey_call.view.*

import org.greenrobot.eventbus.EventBus

class OneKeyHelloPopup(context: Context) : CenterPopupView(context) {

    /**
     * Created in onCreate before any request or listener that reads it, so no callback can see it
     * uninitialized.
     */
    private lateinit var mOneKeyAdapter: OneKeyAdapter
    private var mCanBuy = false

    override fun onCreate() {
        super.onCreate()
        (rv_recommend_onekey.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_recommend_onekey.layoutManager = GridLayoutManager(context, 3)
        mOneKeyAdapter = OneKeyAdapter()
        rv_recommend_onekey.adapter = mOneKeyAdapter
        rv_recommend_onekey.addItemDecoration(CommonItemDecoration(0, 20, 16, 16))

        loadRecommendData()

        loadOnekeyTimes()
        mOneKeyAdapter.setOnItemClickListener { _, _, position ->
            val info = mOneKeyAdapter.data[position]
            // Toggles the flag in place on the adapter's own list, which loadSelectData reads
            // later; tapping the same cell twice leaves it unselected.
            info.isSelect = !mOneKeyAdapter.data[position].isSelect
            mOneKeyAdapter.notifyItemChanged(position)
        }

        tv_say_hello.setOnClickListener {
            val selectDatas = mOneKeyAdapter.loadSelectData()
            // loadSelectData returns an empty string when nothing is selected, so this guard stops
            // a request with no ids.
            if (TextUtils.isEmpty(selectDatas)) {
                showCenterToast("请选择您要打招呼得用户!")
                return@setOnClickListener
            }
            // Disabled before sending to block repeated taps; oneKeySayHello re-enables it only on
            // the paths that keep the popup open.
            tv_say_hello.isEnabled = false
            oneKeySayHello(selectDatas)
        }
    }

    /**
     * 获取推荐用户数据
     */
    private fun loadRecommendData() {
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().getConcernRecommend(),
            object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>() {
                override fun onNext(baseResponse: BaseResponse<BasePageResponse<AnchorInfo>>) {
                    if (baseResponse.isOk && baseResponse.data != null) {
                        // Replaces any previous list; a non-OK response or null data leaves the
                        // grid unchanged, while a request error closes the popup.
                        mOneKeyAdapter.setNewData(baseResponse.data!!.records)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    dismiss()
                }
            })
    }

    private fun oneKeySayHello(userIds: String) {
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().sendOneKey(userIds),
            object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>() {
                override fun onNext(baseResponse: BaseResponse<BasePageResponse<AnchorInfo>>) {
                    // On success it posts EventUpdateUserInfo(true) on the default EventBus so
                    // subscribers can refresh user info, then closes.
                    if (baseResponse.isOk) {
                        EventBus.getDefault().post(EventUpdateUserInfo(true))
                        dismiss()
                    } else {
                        // Code 10221 hands off to the VIP recharge popup and closes this one;
                        // full-width commas in the server message become line breaks there.
                        if (baseResponse.code == 10221) {
                            showVipRechargePopup(
                                context,
                                baseResponse.message.replace("，", "\n"),
                                0
                            )
                            dismiss()
                        } else {
                            tv_say_hello.isEnabled = true
                            showCenterToast(baseResponse.message)
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    // On a request error the button is restored so the user can retry with the
                    // same selection.
                    tv_say_hello.isEnabled = true
                    showCenterToast("打招呼失败,请重试")
                }
            })
    }

    /**
     * 获取一键打招呼剩余次数及是否可购买
     */
    private fun loadOnekeyTimes() {
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().loadOneKeyTimes(),
            object : ObserverResponseListener<BaseResponse<OneKeyTimesInfo>>() {
                override fun onNext(t: BaseResponse<OneKeyTimesInfo>) {
                    if (t.isOk && t.data != null) {
                        mCanBuy = t.data!!.isCan_buy
                        // Girls and VIP users see remaining times plus the per-use coin cost once
                        // those run out; every other user sees only the trial count.
                        if (UserDao.isGirl()) {
                            tv_next_time.text = "剩余${t.data!!.times}次，使用完${t.data!!.amount}金币/次"
                        } else {
                            if (UserDao.isVip()) {
                                tv_next_time.text = "剩余${t.data!!.times}次，使用完${t.data!!.amount}金币/次"
                            } else {
                                tv_next_time.text = "试用${t.data!!.times}次"
                            }
                        }

                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                }
            }
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_onekey_call
    }

    private inner class OneKeyAdapter :
        BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_concern_recommend) {
        /**
         * Binds the nickname, a circular avatar whose placeholder follows the item's gender, and
         * the select marker, whose selected state mirrors item.isSelect.
         */
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            helper.setText(R.id.tv_nick_name, item.nick_name)

            ImageLoaderUtil.loadCircleImgWithPlaceholder(
                mContext,
                helper.getView(R.id.iv_user_avatar),
                item.avatar,
                if (UserDao.isGirlByGender(item.gender!!.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
            )

            val imgSelect = helper.getView<ImageView>(R.id.img_select)
            imgSelect.isSelected = item.isSelect

        }

        /**
         * Appends each selected id followed by a comma, then cuts at the last comma: ids 5 and 9
         * give "5,9," and then "5,9". With nothing selected the builder is empty, and
         * substringBeforeLast returns that empty string unchanged.
         */
        fun loadSelectData(): String {
            val selectBuilder = StringBuilder()
            for (data in data) {
                if (data.isSelect) {
                    selectBuilder.append(data.id).append(",")
                }
            }
            return selectBuilder.toString().substringBeforeLast(",")
        }

    }

}
