/*
 * Lets the user pick a nearby place, or none, and returns it to the caller as a LocationEntity.
 * initView fills the list with two fixed rows and starts locating; a fix triggers a search for
 * points of interest around the device, and each edit of the search box resets the list to those
 * rows and searches with the typed text. Results are appended after the fixed rows, a tap turns a
 * row into mLocationEntity, and the complete button returns it with RESULT_CODE.
 */
package cn.galvivel.android.ui.activity.dynamic

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.entity.dynamic.LocationEntity
import cn.galvivel.android.ui.adapter.location.LocationAdapter
import cn.galvivel.android.ui.view.BaseTextWatcher
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.LocationUtil
import cn.galvivel.android.utils.loge
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

/**
 *  Description:选择位置
 */
class LocationMapActivity : BaseActivity(), View.OnClickListener,
    PoiSearch.OnPoiSearchListener {

    private lateinit var mLocationUtil: LocationUtil
    private lateinit var mLocationAdapter: LocationAdapter
    /**
     * Null until the first location fix arrives; later searches are bounded around this point.
     */
    private var mCenterPoint: LatLonPoint? = null
    /**
     * City code from the fix, passed as the city of every PoiSearch.Query.
     */
    private var mCity: String? = null
    private var mKeyWord: String = ""
    /**
     * Replaced by every doSearchQuery call and read in onPoiSearched to tell the latest search
     * from older ones.
     */
    private var mQuery: PoiSearch.Query? = null
    private lateinit var mLocationEntity: LocationEntity

    override fun getLayoutId() = R.layout.activity_location
    override fun getPageName() = "动态位置选择页"
    override fun initView() {
        findViewById<ImageView>(R.id.iv_location_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_location_complete).setOnClickListener(this)
        // Zero coordinates and the placeholder title, so completing without a tap returns the same
        // entity as tapping the first fixed row.
        mLocationEntity = LocationEntity(0.0, 0.0, "不显示位置", "不显示位置")
        findViewById<EditText>(R.id.ed_search_location).addTextChangedListener(object :
            BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Each edit clears the list and re-adds the two fixed rows before searching, which
                // keeps them at positions 0 and 1 for the click handler.
                mLocationAdapter.setNewData(ArrayList())
                mLocationAdapter.addData(PoiItem("", null, "不显示位置", ""))
                mLocationAdapter.addData(PoiItem("", null, "重庆市", ""))
                doSearchQuery(s.toString())
            }
        })
        findViewById<RecyclerView>(R.id.recycler_location).layoutManager =
            LinearLayoutManager(this)
        mLocationAdapter =
            LocationAdapter()
        findViewById<RecyclerView>(R.id.recycler_location).adapter = mLocationAdapter
        mLocationAdapter.addData(PoiItem("", null, "不显示位置", ""))
        mLocationAdapter.addData(PoiItem("", null, "重庆市", ""))
        mLocationAdapter.setOnItemClickListener { _, _, i ->
            val item = mLocationAdapter.data[i]
            mLocationAdapter.selectPosition(i)
            // Positions 0 and 1 are the fixed rows and carry no coordinates, so only their title
            // is kept; any other row is a search result.
            mLocationEntity = when (i) {
                in 0..1 -> {
                    LocationEntity(0.0, 0.0, item.title, item.title)
                }
                else -> {
                    // A missing point yields 0.0 for both coordinates; the address joins province,
                    // city, adName and snippet with no separator, e.g. A, B, C and D give "ABCD".
                    LocationEntity(
                        item.latLonPoint?.latitude ?: 0.0,
                        item.latLonPoint?.longitude ?: 0.0,
                        item.cityName,
                        "${item.provinceName}${item.cityName}${item.adName}${item.snippet}"
                    )
                }
            }

        }
        initLocation()
    }

    /**
     * 定位
     */
    private fun initLocation() {
        mLocationUtil = LocationUtil()
        // Each success replaces the center and city and runs a new search with the default
        // keyword; a failure is only logged.
        mLocationUtil.startLocate(applicationContext)
        mLocationUtil.setLocationCallBack(object : LocationUtil.ILocationCallBack {
            override fun onSuccess(
                address: String?,
                lat: Double,
                lgt: Double,
                amapLocation: AMapLocation?
            ) {
                mCenterPoint = LatLonPoint(lat, lgt)
                mCity = amapLocation?.cityCode
                doSearchQuery()
            }

            override fun onFailed(errorCode: Int, errorInfo: String?) {
                loge("定位失败")
            }

        })
    }

    /**
     * 附近地点列表查询
     */
    private fun doSearchQuery(content: String = mKeyWord) {
        val query =
            PoiSearch.Query(
                content,
                "",
                mCity
            )
        query.pageSize = 50 //每页50条
        query.pageNum = 0 //查询第一页
        mQuery = query
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        // Limits results to a radius of 1000 * 10 = 10000 meters around the fix, with true asking
        // for distance order.
        poiSearch.bound = PoiSearch.SearchBound(
            mCenterPoint,
            1000 * 10,
            true
        )
        poiSearch.searchPOIAsyn()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_location_back -> finish()
            // Hands the chosen entity back under KEY_LOCATION_ENTITY; the caller started this page
            // with REQUEST_CODE.
            R.id.tv_location_complete -> {
                val i = Intent(this, PublishDynamicActivity::class.java)
                i.putExtra(KEY_LOCATION_ENTITY, mLocationEntity)
                setResult(RESULT_CODE, i)
                finish()
            }
        }
    }

    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
        // Only the latest search fills the list; an earlier keyword's late result is dropped.
        if (poiResult != null && poiResult.query?.queryString != mQuery?.queryString) return
        when (resultCode) {
            // In the 1000 branch found points are appended after the fixed rows; an empty result
            // or any other code only sets an EmptyView.
            1000 -> {
                if (poiResult != null && poiResult.pois.size > 0) {
                    mLocationAdapter.addData(poiResult.pois)
                } else {
                    mLocationAdapter.setEmptyView(
                        EmptyView(
                            this
                        )
                    )
                }
            }
            else -> {
                mLocationAdapter.setEmptyView(
                    EmptyView(
                        this
                    )
                )

            }
        }


    }

    override fun onPoiItemSearched(poiItem: PoiItem?, resultCode: Int) {
    }

    override fun onDestroy() {
        // Ends the locating started in initLocation.
        mLocationUtil.stopLocation()
        super.onDestroy()

    }

    companion object {
        const val KEY_LOCATION_ENTITY = "key_location_entity"
        const val REQUEST_CODE = 6580

        const val RESULT_CODE = 6731

        /**
         * 跳转选择地址页
         */
        fun actionLocation(activity: Activity) {
            val intent = Intent(activity, LocationMapActivity::class.java)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
