/*
 * Attached popup showing a fixed vertical list of gift quantities, each paired with a label.
 * loadData builds the rows once in onCreate, and GiftNumAdapter renders each row's label and
 * number. Tapping a row sends that row's GiftNumInfo to the callback and closes the popup.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivel.android.R
import cn.galvivel.android.entity.chat.GiftNumInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.AttachPopupView

/**
 * 功能描述：选择礼物数量
 */
class GiftNumPopup : AttachPopupView {
    /**
     * Defaults to a no-op, so without a callback a tap only closes the popup.
     */
    private var mCallBack: (GiftNumInfo) -> Unit = {}

    constructor(context: Context) : super(context)
    constructor(context: Context, callBack: (GiftNumInfo) -> Unit) : this(context) {
        this.mCallBack = callBack
    }

    override fun getImplLayoutId(): Int = R.layout.layout_gift_num

    override fun onCreate() {
        super.onCreate()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_gift_num)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = GiftNumAdapter()
        recyclerView.adapter = adapter
        adapter.setNewData(loadData())
        adapter.setOnItemClickListener { _, _, position ->
            val giftNum = adapter.data[position]
            mCallBack(giftNum)
            dismiss()
        }
    }

    private fun loadData(): List<GiftNumInfo> {
        // The two lists are paired by index, so index 0 gives num 1314 with the first label.
        // titleList is read with intList's indices, so both lists must stay the same length.
        val intList = mutableListOf(1314, 520, 188, 66, 33, 1)
        val titleList = mutableListOf("一生一世", "我爱你", "要抱抱", "祝好运", "想你", "一心一意")

        return mutableListOf<GiftNumInfo>().apply {
            for (i in intList.indices) {
                val info = GiftNumInfo()
                info.num = intList[i]
                info.content = titleList[i]
                add(info)
            }
        }
    }

    inner class GiftNumAdapter() :
        BaseQuickAdapter<GiftNumInfo, BaseViewHolder>(R.layout.item_gift_num) {
        override fun convert(helper: BaseViewHolder, item: GiftNumInfo) {
            helper.setText(R.id.tv_gift_content, item.content)
            // The Int is converted to text because an Int passed to setText would select the
            // string-resource overload instead.
            helper.setText(R.id.tv_gift_num, item.num.toString())
        }

    }
}
