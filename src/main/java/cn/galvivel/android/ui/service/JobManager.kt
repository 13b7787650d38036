/*
 * Schedules a single network-constrained background job that carries a push token, for logged-in
 * users only. startWork first checks login, and if the user is logged out it cancels all
 * WorkManager work. Otherwise it requests the token from the API. On a successful response with
 * data, it enqueues a one-time JobWorker request under a fixed unique name, replacing any earlier
 * one. INSTANCE is a lazily created singleton, guarded by synchronization.
 */
package cn.galvivel.android.ui.service

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import cn.galvivel.android.BaseApplication
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.launch.UserTokenInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener
import kotlin.LazyThreadSafetyMode

class JobManager {

    companion object {
        val INSTANCE by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            JobManager()
        }
    }

    /**
     * 开启定时任务
     */
    fun startWork() {
        //只在登录状态下才行
        if (!UserDao.isLogin()) {
            // stopWork cancels every unfinished WorkManager request of the app, not only the
            // jobWorker chain.
            stopWork()
            return
        }
        Api.getBaseModel().subscribe(
            BaseApplication.getInstance(), Api.getApiService().loadPushToken()
            , object : ObserverResponseListener<BaseResponse<UserTokenInfo>>() {
                override fun onNext(t: BaseResponse<UserTokenInfo>?) {
                    // A null, failed or data-less response schedules nothing, and onError is
                    // empty, so a failed token request leaves existing work as it was.
                    if (t != null && t.isOk() && t.data != null) {
                        val work: WorkRequest =
                            OneTimeWorkRequest.Builder(JobWorker::class.java)
                                .setInputData(
                                    Data.Builder().putString(
                                        "token"
                                        , t.data?.token
                                    ).build()
                                )
                                .setConstraints(
                                    Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.CONNECTED) //需要连接网络
                                        .build()
                                )
                                .build()

                        // REPLACE under the fixed name means calling startWork twice leaves only
                        // the newer request queued.
                        WorkManager.getInstance()
                            .beginUniqueWork(
                                "jobWorker", //任务名称，只要名称一样，就会是同一个任务
                                ExistingWorkPolicy.REPLACE, //已有同名任务时替换
                                work as OneTimeWorkRequest
                            )
                            .enqueue()
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }

    /**
     * 停止定时任务
     */
    fun stopWork() {
        WorkManager.getInstance().cancelAllWork()
    }
}
