/*
 * Runs a beauty-effects panel over a local camera preview in a video-talk screen. initMhData
 * builds the panel inside mBeautyContainer and sends its slider and filter events to
 * mhBeautyManager. It then hooks the preview surface so that the manager is created along with the
 * surface and destroyed with it. The chosen settings are saved as strings in UserDao when the
 * surface is destroyed, and restored from there on the next surface creation. mBeautyContainer
 * must be set before initMhData is called, and mSurfaceViewMine must exist by then for the surface
 * hook to be added.
 */
package cn.galvivel.android.ui.beauty

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.R
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.video.BaseVideoTalkActivity

import com.meihu.beautylibrary.manager.MHBeautyManager
import com.meihu.phonebeautyui.ui.enums.FilterEnum
import com.meihu.phonebeautyui.ui.interfaces.DefaultBeautyEffectListener
import com.meihu.phonebeautyui.ui.views.BaseBeautyViewHolder
import com.meihu.phonebeautyui.ui.views.BeautyDataModel
import com.meihu.phonebeautyui.ui.views.BeautyViewHolderFactory

import org.json.JSONArray

abstract class BaseMhActivity : BaseVideoTalkActivity() {


    /**
     * Replaced on each surfaceCreated and destroyed on surfaceDestroyed, so it is null until the
     * preview surface first exists.
     */
    private var mhBeautyManager: MHBeautyManager? = null

    /**
     * Holds the shared BeautyDataModel instance between surfaceCreated and surfaceDestroyed, and
     * is read to save the settings.
     */
    private var mBeautyDataModel: BeautyDataModel? = null

    private var mBeautyViewHolder: BaseBeautyViewHolder? = null

    var mBeautyContainer: RelativeLayout? = null

    var mOperationContainer: LinearLayout? = null

    /**
     * Does nothing when mBeautyContainer is null, apart from releasing an existing panel. Any
     * earlier panel is released first, so calling this again leaves one live panel.
     */
    open fun initMhData() {

            mBeautyViewHolder?.release()

            mBeautyContainer?.let {
                mOpenMhSdk = true
                mBeautyViewHolder = BeautyViewHolderFactory.getBeautyViewHolder(BaseApplication.getInstance(), it)
                mBeautyViewHolder?.setVisibleBack(true)
                mBeautyViewHolder?.show()
                mBeautyViewHolder?.setOnBackListener(object : BaseBeautyViewHolder.OnBackListener {
                    override fun onBack() {
                        handleBeautyStatus(false)
                    }
                })

                // Each slider callback passes its integer value straight to the manager. With the
                // `?.` calls, events that arrive before the surface exists are dropped.
                mBeautyViewHolder?.setEffectListener(object : DefaultBeautyEffectListener {
                    override fun onFilterChanged(fe: FilterEnum?) {
                        var bitmap: Bitmap? = null
                        // A value with no branch here, including null, leaves bitmap null, and
                        // setFilter(null) is then called. For example, PINK_FILTER decodes
                        // filter_fennen, but any other value is passed on as null.
                        when (fe) {
                            FilterEnum.ROMANTIC_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_langman)
                            FilterEnum.FRESH_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_qingxin)
                            FilterEnum.BEAUTIFUL_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_weimei)
                            FilterEnum.PINK_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_fennen)
                            FilterEnum.NOSTALGIC_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_huaijiu)
                            FilterEnum.COOL_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_qingliang)
                            FilterEnum.BLUES_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_landiao)
                            FilterEnum.JAPANESE_FILTER-> bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_rixi)
                        }
                        mhBeautyManager?.setFilter(bitmap)
                    }

                    override fun onMeiBaiChanged(i: Int) {
                        mhBeautyManager?.setSkinWhiting(i)
                    }

                    override fun onMoPiChanged(i: Int) {
                        mhBeautyManager?.setSkinSmooth(i)
                    }

                    override fun onFengNenChanged(i: Int) {
                        mhBeautyManager?.setSkinTenderness(i)
                    }

                    // Resets only whitening, smoothing and tenderness to 0. The current filter is
                    // left unchanged.
                    override fun onBeautyOrigin() {
                        mhBeautyManager?.setSkinWhiting(0)
                        mhBeautyManager?.setSkinSmooth(0)
                        mhBeautyManager?.setSkinTenderness(0)
                    }
                })
                // Passes whatever manager exists right now, which is null on a first run.
                // surfaceCreated passes the new manager to the panel again.
                mBeautyViewHolder?.setMhBeautyManager(mhBeautyManager)
                initCallBack()
            }
    }

    private fun initCallBack() {
        if (mSurfaceViewMine != null) {
            val surfaceHolder = mSurfaceViewMine!!.holder
            surfaceHolder?.addCallback(object : SurfaceHolder.Callback {
                // Saves the settings before the model and manager are torn down. The destroy calls
                // must come after these reads, or the data would already be gone.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // 获取美颜映射关系
                    val map = mBeautyDataModel?.getCurrentBeautyMap()
                    // 转换关系数组转字符串
                    val list = JSONArray()
                    // Turns the array into JSON text in index order. For example, entries 40, 60,
                    // 0 become "[40,60,0]", and a null map is saved as "[]".
                    if (map != null) {
                        for (i in map.indices) {
                            list.put(map[i])
                        }
                    }
                    UserDao.beautyInfoStr = list.toString()
                    // 获取装饰的映射关系
                    UserDao.beautySpeciallyStr = mBeautyDataModel?.getSpeciallyName()
                    // 获取哈哈镜的映射关系
                    UserDao.beautyDistortionStr = mBeautyDataModel?.getDistortionName()
                    mBeautyDataModel?.destroyData()
                    mhBeautyManager?.destroy()
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    // Destroys any manager left from an earlier surface before making a new one,
                    // so only one manager is tied to the preview.
                    mhBeautyManager?.destroy()
                    mhBeautyManager = MHBeautyManager(this@BaseMhActivity, true)
                    mBeautyDataModel = BeautyDataModel.getInstance()
                    // 重新绑定美颜数据
                    if (!TextUtils.isEmpty(UserDao.beautyInfoStr)) {
                        // Parses the saved JSON text back into an IntArray of the same length and
                        // order. For example, "[40,60,0]" gives intArrayOf(40, 60, 0).
                        val json: String = UserDao.beautyInfoStr ?: ""
                        val arr = JSONArray(json)
                        val arrayData = IntArray(arr.length())
                        for (i in 0 until arr.length()) {
                            arrayData[i] = arr.getInt(i)
                        }
                        mBeautyDataModel?.setBeautyDataMap(arrayData)
                    }
                    // 重新绑定装饰数据
                    if (!TextUtils.isEmpty(UserDao.beautySpeciallyStr)) {
                        mBeautyDataModel?.setSpeciallyName(UserDao.beautySpeciallyStr)
                    }
                    // 重新绑定哈哈镜数据
                    if (!TextUtils.isEmpty(UserDao.beautyDistortionStr)) {
                        mBeautyDataModel?.setDistortionName(UserDao.beautyDistortionStr)
                    }
                    // 通知美颜SDK初始化数据
                    mhBeautyManager?.setBeautyDataModel(mBeautyDataModel)
                    // Passes the new manager to the panel and to LocalConfig so that later slider
                    // events reach it.
                    mBeautyViewHolder?.setMhBeautyManager(mhBeautyManager)
                    LocalConfig.mMHBeautyManager = mhBeautyManager
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }
            })
        }
    }

    /**
     * show=true makes the panel visible and hides the operation bar as INVISIBLE, which keeps its
     * space in the layout. show=false removes the panel with GONE and brings the operation bar
     * back.
     */
    open fun handleBeautyStatus(show: Boolean) {
        if (mBeautyContainer != null) {
            mBeautyContainer!!.visibility = if (show) View.VISIBLE else View.GONE
        }
        if (mOperationContainer != null) {
            mOperationContainer!!.visibility = if (show) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the panel after the base teardown. The manager itself is destroyed only through
        // surfaceDestroyed.
        mBeautyViewHolder?.release()
    }

}
