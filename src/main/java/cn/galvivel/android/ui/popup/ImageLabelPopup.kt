/*
 * Shows a centered popup that loads image labels from the API into a two-column grid, lets the
 * user check at most two of them, and passes the checked ones to a callback on confirm. The
 * selection is kept only in each ImageLabelInfo's isCheck flag inside the adapter's data.
 * loadCheckData reads those flags both for the two-label limit on item clicks and for the confirm
 * result. The adapter is assigned in onCreate before loadData starts, because the response handler
 * writes into it.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.ImageLabelInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView

class ImageLabelPopup(context: Context) : CenterPopupView(context) {

    private lateinit var mLabelAdapter: LabelAdapter

    /**
     * The default does nothing, so a popup built with only a context just dismisses once labels
     * are confirmed.
     */
    private var mCallBack: (List<ImageLabelInfo>) -> Unit = {}

    constructor(context: Context, callBack: (List<ImageLabelInfo>) -> Unit) : this(context) {
        mCallBack = callBack
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_label_close).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.recycler_image_label).run {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = GridLayoutManager(this@ImageLabelPopup.context, 2)
            addItemDecoration(CommonItemDecoration(0, 30, 20, 20))
            mLabelAdapter = LabelAdapter()
            adapter = mLabelAdapter
        }
        loadData()
        // When two labels are already checked (size 2 > 1), tapping a third, unchecked label shows
        // a toast and stops here. Tapping one of the checked two falls through and unchecks it, so
        // the count never goes above two.
        mLabelAdapter.setOnItemClickListener { adapter, view, position ->
            if (mLabelAdapter.loadCheckData().size > 1) { //已经选择了两个标签的情况
                if (!mLabelAdapter.data[position].isCheck) { //未选中 则提示
                    showCenterToast("最多只能选择2个标签")
                    return@setOnItemClickListener
                }
            }
            // The flag is flipped in place, and notifyItemChanged re-runs convert for that row
            // only, so it picks up the new colors.
            mLabelAdapter.data[position].isCheck = !mLabelAdapter.data[position].isCheck
            mLabelAdapter.notifyItemChanged(position)
        }

        findViewById<TextView>(R.id.tv_confirm_label).setOnClickListener {
            val labels = mLabelAdapter.loadCheckData()
            // If nothing is checked, a toast is shown and the popup stays open.
            if (labels.isNotEmpty()) {
                mCallBack(labels)
                dismiss()
            } else {
                showCenterToast("请至少选择一个形象标签")
            }
        }
    }

    private fun loadData() {
        Api.getBaseModel().subscribe(context,
            Api.getApiService().loadBeautyLabel(),
            object : ObserverResponseListener<BaseResponse<MutableList<ImageLabelInfo>>>() {
                override fun onNext(t: BaseResponse<MutableList<ImageLabelInfo>>) {
                    // A response that is not ok, or has null data, leaves the grid empty, and
                    // onError shows nothing, so a failed load just shows no labels.
                    if (t.isOk && t.data != null) {
                        mLabelAdapter.setNewData(t.data)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_imgage_label_popup
    }

    inner class LabelAdapter : BaseQuickAdapter<ImageLabelInfo, BaseViewHolder>(R.layout.item_image_label) {
        override fun convert(helper: BaseViewHolder, item: ImageLabelInfo) {
            helper.setText(R.id.tv_image_label, item.text)
            // Both branches set the background and the text color, because a recycled view holder
            // would otherwise keep the style of the item it showed before.
            if (item.isCheck) {
                helper.setBackgroundRes(R.id.tv_image_label, R.drawable.shape_label_selected)
                helper.setTextColor(R.id.tv_image_label, ContextCompat.getColor(mContext, R.color.color_white))
            } else {
                helper.setTextColor(R.id.tv_image_label, ContextCompat.getColor(mContext, R.color.color666666))
                helper.setBackgroundRes(R.id.tv_image_label, R.drawable.shape_label_normal)
            }
        }

        fun loadCheckData(): MutableList<ImageLabelInfo> {
            // Returns a new list of the checked items in adapter order. The items are the same
            // objects the adapter holds.
            return data.filterTo(mutableListOf()) { it.isCheck }
        }
    }
}
