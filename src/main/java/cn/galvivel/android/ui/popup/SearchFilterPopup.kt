/*
 * Drop-down filter panel with three wrapping chip lists (age, gender, area), each backed by its
 * own single-select adapter. Tapping a chip stores its position in that list's adapter and redraws
 * the list so only that chip shows as selected. On confirm, each list's selected label is passed
 * to the callback in age, gender, area order, with an empty string for any list left untouched,
 * and the panel closes. The area list gets the user's stored location appended when one is set.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import cn.galvivel.android.R
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.weight.CommonItemDecoration
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.impl.PartShadowPopupView
import kotlinx.android.synthetic.main.layout_search_filter.view.*

class SearchFilterPopup : PartShadowPopupView {

    constructor(context: Context) : super(context)

    // The callback receives the three chosen labels; the one-argument constructor keeps the no-op
    // default instead.
    constructor(context: Context, callBack: (ageLabel: String, genderLabel: String, areaLabel: String) -> Unit) : this(context) {
        mCallBack = callBack
    }

    private var mCallBack: (ageLabel: String, genderLabel: String, areaLabel: String) -> Unit = { _, _, _ -> }
    private lateinit var mAgeLabelAdapter: SearchLabelAdapter
    private lateinit var mGenderLabelAdapter: SearchLabelAdapter
    private lateinit var mAreaLabelAdapter: SearchLabelAdapter

    private var ageList = mutableListOf("不限", "18-22", "22-30", "18-30", "30以上")
    private var genderList = mutableListOf("不限", "男", "女")
    private var areaList = mutableListOf("不限", "全国")

    override fun onCreate() {
        super.onCreate()

        // FlexboxLayoutManager in ROW direction with WRAP lays the chips out left to right and
        // starts a new row when one fills up.
        recycler_age.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW).apply {
            flexWrap = FlexWrap.WRAP
        }
        recycler_age.addItemDecoration(CommonItemDecoration(0, 20, 0, 20))

        mAgeLabelAdapter = SearchLabelAdapter().apply { setNewData(ageList) }
        recycler_age.adapter = mAgeLabelAdapter

        recycler_gender.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW).apply {
            flexWrap = FlexWrap.WRAP
        }
        recycler_gender.addItemDecoration(CommonItemDecoration(0, 20, 0, 20))

        mGenderLabelAdapter = SearchLabelAdapter().apply { setNewData(genderList) }
        recycler_gender.adapter = mGenderLabelAdapter

        recycler_area.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW).apply {
            flexWrap = FlexWrap.WRAP
        }
        recycler_area.addItemDecoration(CommonItemDecoration(0, 20, 0, 20))

        mAreaLabelAdapter = SearchLabelAdapter()
        // The location label is appended only when it is non-empty, so the area list then has
        // three entries instead of two.
        if (!TextUtils.isEmpty(UserDao.userLocationStr)) {
            areaList.add(UserDao.userLocationStr)
        }
        mAreaLabelAdapter.setNewData(areaList)
        recycler_area.adapter = mAreaLabelAdapter

        mAgeLabelAdapter.setOnItemClickListener { _, _, position ->
            mAgeLabelAdapter.setSelectIndex(position)
        }

        mGenderLabelAdapter.setOnItemClickListener { _, _, position ->
            mGenderLabelAdapter.setSelectIndex(position)
        }

        mAreaLabelAdapter.setOnItemClickListener { _, _, position ->
            mAreaLabelAdapter.setSelectIndex(position)
        }

        tv_filter_confirm.setOnClickListener {
            val ageLabel: String = mAgeLabelAdapter.loadSelectLabel()
            val genderLabel: String = mGenderLabelAdapter.loadSelectLabel()
            val areaLabel: String = mAreaLabelAdapter.loadSelectLabel()

            mCallBack(ageLabel, genderLabel, areaLabel)

            dismiss()
        }
    }

    // Full screen width, so the panel spans edge to edge.
    override fun getMaxWidth() = ScreenUtils.getScreenWidth()

    override fun getImplLayoutId(): Int {
        return R.layout.layout_search_filter
    }

    // Adapter for one chip list that tracks a single selected position, where -1 means nothing has
    // been chosen yet.
    private inner class SearchLabelAdapter :
            BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_label) {

        private var selectIndex = -1

        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.tv_search_label, item)
            val tvLabel = helper.getView<TextView>(R.id.tv_search_label)
            // Each rebind recomputes the selected state from selectIndex, so at most one chip per
            // list is marked.
            tvLabel.isSelected = selectIndex == helper.adapterPosition
        }

        fun setSelectIndex(selectIndex: Int) {
            this.selectIndex = selectIndex
            // A full refresh is needed because the previously selected row must also be rebound to
            // clear its state.
            notifyDataSetChanged()
        }

        fun loadSelectLabel(): String {
            return if (selectIndex == -1) {
                ""
            } else {
                // Indexes the adapter's data list: selectIndex 2 in the gender list returns its
                // third label.
                data[selectIndex]
            }
        }
    }
}
