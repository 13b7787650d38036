package cn.galvivel.android.base

/**
 * 懒加载Fragment基类
 *
 * loadData() runs once, the first time the page is both resumed and visible to the user (a
 * ViewPager page gets setUserVisibleHint(true) when it is selected; a hidden fragment waits until
 * it is shown).
 */
abstract class BaseLazyFragment : BaseFragment() {

    private var mLoaded = false

    /**
     * 首次可见时加载数据
     */
    open fun loadData() {
        mLoaded = true
    }

    override fun onResume() {
        super.onResume()
        tryLoad()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        tryLoad()
    }

    @Suppress("DEPRECATION")
    private fun tryLoad() {
        if (!mLoaded && isResumed && view != null && userVisibleHint && !isHidden) {
            mLoaded = true
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view loads again on its next first visibility.
        mLoaded = false
    }
}
