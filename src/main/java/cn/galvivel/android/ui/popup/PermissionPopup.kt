/*
 * Shows a centered, height-limited popup that lists five permission explanations, each an icon
 * with text, and reports the user's choice through a callback. The allow button logs an analytics
 * event, calls back with true and closes, while the close icon calls back with false and closes.
 */
package cn.galvivel.android.ui.popup

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.entity.launch.PermissionInfo
import cn.galvivel.android.utils.UmengEvent

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.layout_request_permissions.view.*

class PermissionPopup : CenterPopupView {

    constructor(context: Context) : super(context)

    // Defaults to a no-op so the one-argument constructor works and the buttons then only close
    // the popup.
    private var mCallBack: (Boolean) -> Unit = {}

    constructor(context: Context, callBack: (Boolean) -> Unit) : super(context) {
        mCallBack = callBack
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_request_permissions
    }

    override fun getMaxHeight(): Int {
        // Multiplying before dividing keeps integer math exact enough: a 1920 px screen gives 1344
        // px, whereas 7 / 10 alone would truncate to 0. Rows beyond this height scroll inside the
        // list.
        return ScreenUtils.getScreenHeight() * 7 / 10
    }

    override fun onCreate() {
        super.onCreate()
        recycler_permission.layoutManager = LinearLayoutManager(context)
        val adapter = object : BaseQuickAdapter<PermissionInfo, BaseViewHolder>(R.layout.item_permission) {
            override fun convert(helper: BaseViewHolder, item: PermissionInfo) {
                helper.setText(R.id.tv_permission_des, item.des)
                helper.setImageResource(R.id.iv_permission_icon, item.icon)
            }
        }
        recycler_permission.adapter = adapter
        val data = mutableListOf<PermissionInfo>()
        data.add(PermissionInfo(R.mipmap.img_permission_camera, "打开相机才能使用视频通话"))
        data.add(PermissionInfo(R.mipmap.img_permission_audio, "打开麦克风才能语音"))
        data.add(PermissionInfo(R.mipmap.img_permission_storage, "打开相册才能使用照片"))
        data.add(PermissionInfo(R.mipmap.img_permission_read_phone, "打开手机信息权限才能绑定ID"))
        data.add(PermissionInfo(R.mipmap.img_permission_location, "打开地理位置就知道定位哦"))
        adapter.setNewData(data)

        tv_allow.setOnClickListener {
            UmengEvent.eventPermission()
            mCallBack(true)
            dismiss()
        }
        iv_permission_close.setOnClickListener {
            mCallBack(false)
            dismiss()
        }
    }


}
