/*
 * Keeps one shared list of open activities for the whole app, filled and emptied one call at a
 * time, so that finishAll can call finish on each one still listed.
 */
package cn.galvivel.android.utils

import android.app.Activity

class ActivityUtil {

    private val mActivityList: MutableList<Activity> = mutableListOf()

    companion object {

        val INSTANCE: ActivityUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ActivityUtil() }

    }

    fun getActivityList(): List<Activity> {
        // The list handed out is the backing list itself, so later add and remove calls show
        // through it.
        return mActivityList
    }

    fun addActivity(activity: Activity) {
        // The contains check makes a second add of the same activity do nothing, so each activity
        // is listed at most once.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity)
        }
    }

    fun finishAll() {
        for (activity in mActivityList) {
            activity.finish()
        }
    }

}
