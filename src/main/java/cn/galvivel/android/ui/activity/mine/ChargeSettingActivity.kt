/*
 * Lets the user pick a per-minute video price from a list of levels, each needing a minimum
 * glamour score. Setup chains two requests: the glamour score is fetched and written to the cached
 * login user, and only then are the levels loaded and the one matching the current video_price
 * marked. Rows read that cached glamour when bound, which is why the score comes first. Tapping a
 * level sends its price to the server; on success the price is saved on the login user and the
 * screen closes.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.ChargingInfo
import cn.galvivel.android.entity.user.UserRatingInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_charge_setting.*

/**
 * 收费设置
 */
class ChargeSettingActivity : BaseActivity() {

    // Created in initView but attached to the RecyclerView only once the levels arrive in
    // loadChargeSetting.
    private lateinit var mSettingAdapter: ChargeSettingAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_charge_setting
    }

    override fun initView() {
        recycler_charging_info.layoutManager = LinearLayoutManager(this)
        mSettingAdapter = ChargeSettingAdapter()
        loadUserGlamour()
        mSettingAdapter.setOnItemClickListener { _, _, position ->
            val levelsBean = mSettingAdapter.data[position]
            // The tapped level's max_video_price is what gets sent; the position is kept so the
            // row can be marked after the server accepts it.
            chargeVideoPrice(levelsBean.max_video_price, position)
        }
    }

    private fun loadUserGlamour() {
        Api.getBaseModel().subscribe(this, Api.getApiService().loadUserGlamour(UserDao.userId),
                object : ObserverResponseListener<BaseResponse<UserRatingInfo>>() {
                    override fun onNext(t: BaseResponse<UserRatingInfo>?) {
                        val loginUserInfo = UserDao.loginUserInfo()
                        // A missing response or score is stored as 0, which places the user below
                        // any level with a positive score. If this request fails, onError does
                        // nothing and the level list is never requested.
                        loginUserInfo?.glamour = (if (t?.data?.score == null) 0 else t?.data?.score)!!
                        loadChargeSetting()
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    }
                })
    }

    private fun chargeVideoPrice(videoPrice: Int, position: Int) {
        Api.getBaseModel().subscribe(this, Api.getApiService().chargeVideo(videoPrice),
                object : ObserverResponseListener<BaseResponse<Any>>() {
                    override fun onNext(t: BaseResponse<Any>?) {
                        // On success the new price is written to the cached login user and
                        // persisted with saveOrUpdate before the screen closes; otherwise the
                        // server's message is shown and the selection is left as it was.
                        if (t != null && t.isOk()) {
                            mSettingAdapter.setSelectPosition(position)
                            val userInfo = UserDao.loginUserInfo()
                            userInfo?.video_price = videoPrice
                            userInfo?.saveOrUpdate()
                            finish()
                        } else {
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        showMessage("修改设置失败:${e?.localizedMessage}");
                    }

                })
    }

    private fun loadChargeSetting() {
        Api.getBaseModel().subscribe(this, Api.getApiService().chargingInfo(),
                object : ObserverResponseListener<BaseResponse<ChargingInfo>>() {

                    override fun onNext(t: BaseResponse<ChargingInfo>) {
                        if (t.isOk() && t.data != null) {
                            val data = t.data
                            mSettingAdapter.setNewData(data!!.levels)
                            recycler_charging_info.adapter = mSettingAdapter
                            val listDatas = data.levels
                            // The first level whose price equals the server's current video_price
                            // is selected, and the return exits onNext at once. With prices 0, 10,
                            // 20 and a current price of 10, index 1 is selected. If none match, no
                            // row is marked.
                            listDatas.forEachIndexed { index, bean ->
                                if (bean.max_video_price == data.settings.video_price) {
                                    mSettingAdapter.setSelectPosition(index)
                                    return
                                }
                            }
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    }
                }, true, false)
    }

    private inner class ChargeSettingAdapter : BaseQuickAdapter<ChargingInfo.LevelsBean, BaseViewHolder>(R.layout.item_charging_level) {

        /**
         * 选择位置
         */
        private var selectPosition: Int = -1

        fun setSelectPosition(position: Int) {
            this.selectPosition = position
            notifyDataSetChanged()
        }

        override fun convert(helper: BaseViewHolder, item: ChargingInfo.LevelsBean) {
            // A price of 0 or less shows as 免费; any positive price shows as that many coins per
            // minute.
            helper.setText(R.id.tv_charging_name, if (item.max_video_price > 0) "${item.max_video_price}金币/分钟" else "免费")
            val tv_select = helper.getView<TextView>(R.id.tv_select)
            // The level is locked when the cached glamour (0 without a login user or value) is
            // below its score. The row is then disabled, its indicator drawable removed and the
            // required level name shown. For example, glamour 50 against a score of 100 is locked,
            // while 100 or more unlocks it.
            if ((UserDao.loginUserInfo()?.glamour?:0) < item.score) {
                tv_select.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tv_select.text = "魅力值等级${item.name}可选"
                helper.itemView.isEnabled = false
            } else {
                helper.itemView.isEnabled = true
                tv_select.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_gender_boy_selector, 0)
                tv_select.text = null
            }
            // Recomputed on every bind, so a recycled view never keeps a selected state from
            // another row.
            tv_select.isSelected = helper.adapterPosition == selectPosition
        }
    }

    override fun getPageName(): String {
        return "收费设置页"
    }

    companion object {
        /**
         * 打开收费设置
         *
         * @param activity 上下文
         */
        fun actionChargeSetting(activity: Activity) {
            val intent = Intent(activity, ChargeSettingActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
