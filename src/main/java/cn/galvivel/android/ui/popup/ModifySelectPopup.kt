/*
 * Shows a centered single-choice popup that fetches the user tag data and lists either the
 * constellations or the jobs, depending on the type passed in. The type also sets the title text.
 * Tapping an entry passes that BeautyBean to the callback and closes the popup.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.BeautyBean
import cn.galvivel.android.entity.user.UserTagInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView

class ModifySelectPopup(context: Context) : CenterPopupView(context) {

    private lateinit var mLabelAdapter: LabelAdapter

    private var mCallBack: (BeautyBean) -> Unit = {}
    /**
     * Defaults to the constellation list when only the plain constructor is used.
     */
    private var mType: Int = TYPE_CONSTELLATION

    constructor(context: Context, type: Int, callBack: (BeautyBean) -> Unit) : this(context) {
        mCallBack = callBack
        mType = type
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<RecyclerView>(R.id.recycler_label).layoutManager = GridLayoutManager(context, 2)
        findViewById<RecyclerView>(R.id.recycler_label).addItemDecoration(CommonItemDecoration(0, 30, 20, 20))
        mLabelAdapter = LabelAdapter()
        findViewById<RecyclerView>(R.id.recycler_label).adapter = mLabelAdapter
        loadData()
        // Picking an item hands it back and closes at once, so only one choice is made per popup.
        mLabelAdapter.setOnItemClickListener { adapter, view, position ->
            mCallBack(mLabelAdapter.data[position])
            dismiss()
        }
    }

    private fun loadData() {
        Api.getBaseModel().subscribe(context,
            Api.getApiService().loadUserTag(),
            object : ObserverResponseListener<BaseResponse<UserTagInfo?>>() {
                override fun onNext(t: BaseResponse<UserTagInfo?>) {
                    if (t.isOk && t.data != null) {
                        // A type other than TYPE_CONSTELLATION or TYPE_JOB matches no branch, so
                        // the title is left unchanged and the list stays empty.
                        when (mType) {
                            TYPE_CONSTELLATION -> {
                                findViewById<TextView>(R.id.tv_label_title).text = "请选择星座"
                                // addData appends to the adapter's list. With loadData called once
                                // from onCreate, the list holds exactly the fetched entries. The
                                // !! follows the null check on t.data just above.
                                mLabelAdapter.addData(t.data!!.constellation)
                            }
                            TYPE_JOB -> {
                                findViewById<TextView>(R.id.tv_label_title).text = "请选择职业"
                                mLabelAdapter.addData(t.data!!.job)
                            }
                        }
                    }
                }

                // Errors are ignored, so a failed request leaves an empty list.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }

    override fun getImplLayoutId(): Int = R.layout.layout_select_popup

    private inner class LabelAdapter : BaseQuickAdapter<BeautyBean, BaseViewHolder>(R.layout.item_select_label) {
        /**
         * A null item passes a null text to setText.
         */
        override fun convert(helper: BaseViewHolder, item: BeautyBean?) {
            helper.setText(R.id.tv_label, item?.text)
        }
    }

    companion object {
        const val TYPE_CONSTELLATION = 11
        const val TYPE_JOB = 12
    }
}
