/*
 * Builds the comet channel name from the launch prefix and the current user id, joined by an
 * underscore.
 */
package cn.galvivel.android.common

import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.LitePalUtils
import com.melbedor.comet.Channel
import com.melbedor.comet.IChannelAllocator

class MyChannelAllocator(private val token: String = "") : IChannelAllocator {
    /**
     * With prefix "abc" and user id 42 the name is "abc_42"; with no launch info it becomes "_42".
     */
    override fun allocate(): Channel {
        //获取渠道信息类
        val launchInfo = LitePalUtils.loadLaunchInfo()
        //构建channel，将用户的id与渠道信息
        return Channel((launchInfo?.prefix ?: "") + "_" + UserDao.userId, token, 0)
    }
}
