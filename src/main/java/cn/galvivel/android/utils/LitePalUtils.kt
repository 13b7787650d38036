/*
 * Reads and writes locally stored login, launch, heartbeat, push and tag records through LitePal's
 * static API. The single-record loaders return the first matching row, or null when there is none.
 * saveLaunchInfo writes the nested records before their parent, and clear deletes every login
 * record.
 */
package cn.galvivel.android.utils

import cn.galvivel.android.entity.launch.HeartbeatBean
import cn.galvivel.android.entity.launch.LaunchInfo
import cn.galvivel.android.entity.launch.PushBean
import cn.galvivel.android.entity.user.BeautyBean
import cn.galvivel.android.entity.user.LoginUserInfo
import cn.galvivel.android.model.user.UserDao
import org.litepal.LitePal

object LitePalUtils {

    fun query(userId: Int): LoginUserInfo? {
        // The id is bound as a string argument to the ? placeholder rather than joined into the
        // condition text.
        return LitePal.where("userId = ?", userId.toString()).findFirst(LoginUserInfo::class.java)
    }

    fun loadLaunchInfo(): LaunchInfo? {
        return LitePal.findFirst(LaunchInfo::class.java)
    }

    fun loadHeartBeat(): HeartbeatBean? {
        return LitePal.findFirst(HeartbeatBean::class.java)
    }

    fun loadPush(): PushBean? {
        return LitePal.findFirst(PushBean::class.java)
    }

    fun saveLaunchInfo(launchInfo: LaunchInfo) {
        // The heartbeat and push records are saved first, so they hold row ids before the launch
        // record that refers to them is saved. A null child is skipped by the safe call.
        launchInfo.heartbeat?.saveOrUpdate()
        launchInfo.push?.saveOrUpdate()
        launchInfo.saveOrUpdate()
    }

    fun loadBeautyTags(): MutableList<BeautyBean> {
        return LitePal.findAll(BeautyBean::class.java)
    }

    fun updateUserAvatar(avatar: String, status: String = "") {
        // Finds the row of the current user through UserDao.userId and changes only the two avatar
        // fields. When no status is passed it is set to an empty string.
        val info = LitePal.where("userId = ?", UserDao.userId.toString()).findFirst(LoginUserInfo::class.java)
        info.headimg = avatar
        info.avatarStatus = status
        info.saveOrUpdate()
    }

    fun clear() {
        LitePal.deleteAll(LoginUserInfo::class.java)
    }
}
