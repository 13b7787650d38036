/*
 * Runs a caller-built Observable on an IO thread and delivers its results on the Android main
 * thread to a ProgressObserver. That observer wraps the listener together with the dialog and
 * cancelable flags, and the shorter overload passes false for both flags.
 */
package cn.galvivel.android.model.api

import android.content.Context

import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.progress.ProgressObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * SimpleDescription:请求数据的模型基类
 */
class ApiModel<T> {

    /**
     * 返回数据
     */
    fun subscribe(context: Context?, observable: Observable<T>, listener: ObserverResponseListener<T>,
                      isDialog: Boolean, cancelable: Boolean) {
        // A new observer is built on each call, so every request carries its own listener and
        // flags.
        val observer = ProgressObserver<T>(context, listener, isDialog, cancelable)
        // Both the work and the unsubscription run on IO threads. Because observeOn comes after
        // them, the observer's callbacks run on the main thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    /**
     * 返回数据
     */
    fun subscribe(context: Context?, observable: Observable<T>, listener: ObserverResponseListener<T>) = subscribe(context, observable, listener, false, false)
}
