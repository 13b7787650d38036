package cn.galvivel.android.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * 高德单次定位
 *
 * startLocate asks the AMap location client for one fix with address; the result goes to the
 * callback, which may be set after startLocate (it is read when the result arrives, on the main
 * thread).
 */
class LocationUtil {

    interface ILocationCallBack {
        fun onSuccess(address: String?, lat: Double, lgt: Double, aMapLocation: AMapLocation?)

        fun onFailed(errorCode: Int, errorInfo: String?)
    }

    private var mClient: AMapLocationClient? = null
    private var mCallBack: ILocationCallBack? = null
    private val mHandler = Handler(Looper.getMainLooper())

    private val mListener = AMapLocationListener { location ->
        if (location != null && location.errorCode == AMapLocation.LOCATION_SUCCESS) {
            mCallBack?.onSuccess(location.address, location.latitude, location.longitude, location)
        } else {
            mCallBack?.onFailed(location?.errorCode ?: -1, location?.errorInfo ?: "定位失败")
        }
        // One fix is all the callers need.
        stopLocation()
    }

    fun setLocationCallBack(callBack: ILocationCallBack) {
        mCallBack = callBack
    }

    fun startLocate(context: Context) {
        stopLocation()
        try {
            val option = AMapLocationClientOption()
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                .setOnceLocation(true)
                .setNeedAddress(true)
                .setHttpTimeOut(20000)
            val client = AMapLocationClient(context.applicationContext)
            client.setLocationOption(option)
            client.setLocationListener(mListener)
            mClient = client
            client.startLocation()
        } catch (e: Exception) {
            // Reported through the main thread, so a callback set right after startLocate gets it.
            mHandler.post { mCallBack?.onFailed(-1, e.message ?: "定位失败") }
        }
    }

    fun stopLocation() {
        val client = mClient ?: return
        mClient = null
        client.unRegisterLocationListener(mListener)
        client.stopLocation()
        client.onDestroy()
    }
}
