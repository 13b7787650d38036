/*
 * Shows one VIP plan's badge and privileges next to the current user's VIP standing. getInstance
 * packs a plan and the full privilege list into the fragment arguments. loadData reads them back
 * and fills the level texts and progress bar from UserDao.userVipInfo(). It then flags each
 * privilege that the plan includes and hands the list to a three-column grid. init is empty, so
 * all view work happens in loadData, which needs the view to exist because every lookup goes
 * through requireView().
 */
package cn.galvivel.android.ui.fragment.recharge

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseLazyFragment
import cn.galvivel.android.entity.wallet.recharge.VipInfo
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.adapter.NobleAdapter
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.loadSvg

import com.opensource.svgaplayer.SVGAImageView

/**
 * 贵族等级Fragment
 *
 */
class NobleFragment : BaseLazyFragment() {

    companion object {
        private const val EXTRA_NOBLE_LEVEL = "extra_noble_level"
        private const val EXTRA_NOBLE_PRIVILEGES = "extra_noble_privileges"

        /**
         * Both values travel in a Bundle as Parcelables, so the arguments can be restored when the
         * system recreates the fragment.
         */
        fun getInstance(
                data: VipInfo.PlanBean,
                privileges: ArrayList<VipInfo.PrivilegesBean>
        ): NobleFragment {
            val f = NobleFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_NOBLE_LEVEL, data)
            bundle.putParcelableArrayList(EXTRA_NOBLE_PRIVILEGES, privileges)
            f.arguments = bundle
            return f
        }
    }

    override fun getLayoutId() = R.layout.fragment_noble

    override fun init() {

    }

    override fun loadData() {
        super.loadData()
        val level: VipInfo.PlanBean? = arguments?.getParcelable(EXTRA_NOBLE_LEVEL)
        val privileges: List<VipInfo.PrivilegesBean>? =
                arguments?.getParcelableArrayList(EXTRA_NOBLE_PRIVILEGES)
        // If either argument is missing, nothing is filled in and the views keep their layout
        // defaults.
        if (privileges != null && level != null) {
            // A null result from UserDao.userVipInfo() fails the assertion and throws.
            val userVipInfo = UserDao.userVipInfo()!!
            requireView().findViewById<TextView>(R.id.tv_noble_level).text =
                    "当前VIP等级：" + userVipInfo.current.text
            requireView().findViewById<TextView>(R.id.tv_current_score).text =
                    "当前财富值:" + userVipInfo.score
            requireView().findViewById<TextView>(R.id.tv_current_level).text =
                    "${if (userVipInfo.current.score_level?.name != null) userVipInfo.current.score_level?.name else "未知"}"
            // Progress is the current score level's score as a percentage of the next level's
            // score, truncated by toInt, so current 300 and next 1200 gives 300/1200*100 = 25. It
            // shows 100 when there is no current score level, no next score level, or the next
            // score is 0.
            if (userVipInfo.current.score_level != null) {
                if (userVipInfo.next?.score_level != null) {
                    if (userVipInfo.next?.score_level?.score == 0) {
                        requireView().findViewById<ProgressBar>(R.id.progress_bar_level).progress = 100
                    } else {
                        val progress =
                            (userVipInfo.current.score_level!!.score.toFloat() / userVipInfo.next?.score_level!!.score.toFloat() * 100).toInt()
                        requireView().findViewById<ProgressBar>(R.id.progress_bar_level).progress =
                            progress
                    }
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar_level).progress =
                        100
                }
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar_level).progress = 100
            }
            // With a next level, the text is its name (or "未知") followed by its score (or 0) in
            // parentheses. Without one, the text is the fixed "LV 40".
            if (userVipInfo.next != null) {
                requireView().findViewById<TextView>(R.id.tv_total_level).text =
                    "${if (userVipInfo.next?.score_level?.name != null) userVipInfo.next?.score_level?.name else "未知"}(${if (userVipInfo.next?.score_level?.score != null) userVipInfo.next?.score_level?.score else 0})"
            } else {
                requireView().findViewById<TextView>(R.id.tv_total_level).text = "LV 40"
            }

            val info = level.level
            val usePrivileges = info.privileges

            // The header shows how many privileges the plan has out of all privileges, so 5 of 12
            // reads "专属特权(5/12)".
            requireView().findViewById<TextView>(R.id.tv_noble_level_num).text =
                    "专属特权(${usePrivileges.size}/${privileges.size})"
            val svgImage = requireView().findViewById<SVGAImageView>(R.id.noble_svgImage)
            val context = mActivity
            loadSvg(context, svgImage, info.badge)

            // This changes the passed-in privilege objects in place. enable is true only when the
            // plan's privilege list contains the item's value, and it must be set before
            // loadNobleBenefits so the adapter sees the flags.
            for (i in privileges) i.enable = usePrivileges.contains(i.value)

            loadNobleBenefits(privileges)
        }
    }

    /**
     * The grid lays out three items per row with nested scrolling turned off. The adapter receives
     * the list only after the layout manager and decoration are in place.
     */
    private fun loadNobleBenefits(privilegeList: List<VipInfo.PrivilegesBean>) {
        val adapter = NobleAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_noble_benefits).layoutManager =
                GridLayoutManager(mActivity, 3)
        requireView().findViewById<RecyclerView>(R.id.recycler_noble_benefits).isNestedScrollingEnabled =
                false
        requireView().findViewById<RecyclerView>(R.id.recycler_noble_benefits)
                .addItemDecoration(CommonItemDecoration(60))
        requireView().findViewById<RecyclerView>(R.id.recycler_noble_benefits).adapter = adapter
        adapter.setNewData(privilegeList)
    }
}
