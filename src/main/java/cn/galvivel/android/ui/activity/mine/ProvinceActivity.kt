/*
 * Lists provinces loaded once from the server. When a province is tapped, this screen opens the
 * city screen for that province's id and closes itself. initView builds the list, starts the
 * request and registers the click listener. The response either fills the adapter or shows the
 * server's message, and a request error does nothing, so the list stays empty.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.location.ProvinceInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.activity_province.*

/**
 * @description: 省份
 */
class ProvinceActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_province
    }

    override fun initView() {
        recycler_province.layoutManager = LinearLayoutManager(this)

        val provinceAdapter = ProvinceAdapter()
        recycler_province.adapter = provinceAdapter

        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().loadProvinceData(),
            object : ObserverResponseListener<BaseResponse<List<ProvinceInfo>>>() {
                override fun onNext(t: BaseResponse<List<ProvinceInfo>>) {
                    // An ok status with null data is handled like a failure and shows the message.
                    if (t.isOk && t.data != null) {
                        provinceAdapter.setNewData(t.data)
                    } else {
                        showMessage(t.message)
                    }
                }

                // Errors are ignored, so the screen shows an empty list with no notice.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                }
            }
        )

        provinceAdapter.setOnItemClickListener { adapter, view, position ->
            CityActivity.actionCity(this@ProvinceActivity, provinceAdapter.data[position].id)
            // Finishing removes this screen from the back stack, so going back from the city
            // screen does not return to the province list.
            finish()
        }
    }


    override fun getPageName(): String = "省份页"

    inner class ProvinceAdapter :
        BaseQuickAdapter<ProvinceInfo, BaseViewHolder>(R.layout.item_province) {
        override fun convert(helper: BaseViewHolder, item: ProvinceInfo) {
            helper.setText(R.id.tv_province, item.name)
        }
    }

    companion object {
        /**
         * No extras are passed, because the province list does not depend on the caller.
         */
        fun actionProvince(activity: Activity) {
            val intent = Intent(activity, ProvinceActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
