/*
 * Lists the cities returned for the id passed in the launch intent and hands the tapped one back
 * through EventBus. The adapter is attached empty and filled when the loadCityData reply arrives.
 * A non-OK or empty reply shows the server's message, and a request failure shows the handled
 * exception's message. Tapping a row posts EventUpdateLocation with that CityInfo and closes the
 * screen, so the choice reaches subscribers through the event rather than an activity result.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventUpdateLocation
import cn.galvivel.android.entity.location.CityInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_province.*
import org.greenrobot.eventbus.EventBus

/**
 * 城市
 */
class CityActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_province
    }

    override fun initView() {
        recycler_province.layoutManager = LinearLayoutManager(this)
        val cityAdapter = CityAdapter()
        recycler_province.adapter = cityAdapter
        // The id is read from the extra set by actionCity; without that extra, getStringExtra
        // gives null and that is what gets sent.
        Api.getBaseModel().subscribe(this, Api.getApiService().loadCityData(intent.getStringExtra(EXTRA_CITY_ID)), object : ObserverResponseListener<BaseResponse<List<CityInfo>>>() {
            override fun onNext(t: BaseResponse<List<CityInfo>>) {
                if (t.isOk() && t.data != null) {
                    cityAdapter.setNewData(t.data)
                } else {
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(ExceptionHandle.handleException(e).localizedMessage)
            }
        })
        // Rows exist only after a successful reply has filled the adapter, so the position always
        // indexes that latest list.
        cityAdapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().post(EventUpdateLocation(cityAdapter.data[position]))
            finish()
        }
    }

    inner class CityAdapter : BaseQuickAdapter<CityInfo, BaseViewHolder>(R.layout.item_province) {
        override fun convert(helper: BaseViewHolder, item: CityInfo) {
            helper.setText(R.id.tv_province, item.name)
        }
    }

    override fun getPageName(): String {
        return "城市页"
    }

    companion object {
        /**
         * Key used both by actionCity to store the id and by initView to read it back.
         */
        private const val EXTRA_CITY_ID = "extra_city_id" //城市ID
        /**
         * 打开启动
         *
         * @param activity 上下文
         */
        fun actionCity(activity: Activity, id: String) {
            val intent = Intent(activity, CityActivity::class.java)
            intent.putExtra(EXTRA_CITY_ID, id)
            activity.startActivity(intent)
        }
    }
}
