package cn.galvivel.android.ui.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

/**
 * 心跳服务入口
 *
 * Started (again) by MainActivity while the user is offline. Its work starts the push chain through
 * JobManager: fetch the push token, then (re)schedule the unique "jobWorker" that holds the comet
 * connection.
 */
class BaseJobIntentService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        JobManager.INSTANCE.startWork()
    }

    companion object {
        private const val JOB_ID = 10001

        @JvmStatic
        fun enqueueJobService(context: Context) {
            JobIntentService.enqueueWork(context, BaseJobIntentService::class.java, JOB_ID, Intent())
        }
    }
}
