/*
 * Abstract callback pair receiving each emitted value or a wrapped response error.
 */
package cn.galvivel.android.utils.progress;

import cn.galvivel.android.utils.ExceptionHandle;

public abstract class ObserverResponseListener<T> {
    public abstract void onNext(T t);
    public abstract void onError(ExceptionHandle.ResponeThrowable e);
}
