/*
 * Provides a transformer that runs subscription and disposal on the IO scheduler and delivers
 * results on the Android main thread.
 */
package cn.galvivel.android.utils

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Rx线程切换：work on the IO scheduler, results on the main thread.
 */
object RxSchedulers {

    fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
