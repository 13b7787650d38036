package cn.galvivel.android.utils.progress;

import cn.galvivel.android.utils.ExceptionHandle;

/**
 * Receives every value the observer gets; failures arrive only as ResponeThrowable.
 */
public interface ObserverResponseListener<T> {
    void onNext(T t);
    void onError(ExceptionHandle.ResponeThrowable e);
}
