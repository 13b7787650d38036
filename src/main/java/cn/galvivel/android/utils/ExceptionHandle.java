package cn.galvivel.android.utils;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * 网络异常处理：把请求过程中的异常统一成带错误码与提示文字的 ResponeThrowable。
 */
public class ExceptionHandle {

    /** 未知错误 */
    public static final int UNKNOWN = 1000;
    /** 解析错误 */
    public static final int PARSE_ERROR = 1001;
    /** 网络错误（无法解析主机） */
    public static final int NETWORK_ERROR = 1002;
    /** 协议错误（HTTP 状态码非 2xx） */
    public static final int HTTP_ERROR = 1003;
    /** 证书出错 */
    public static final int SSL_ERROR = 1005;
    /** 连接超时 */
    public static final int TIMEOUT_ERROR = 1006;
    /** 连接失败 */
    public static final int CONNECT_ERROR = 1007;

    /**
     * Maps any throwable to a ResponeThrowable with a code and a user-readable message; a
     * ResponeThrowable is returned as it is.
     */
    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof ResponeThrowable) {
            return (ResponeThrowable) e;
        }
        ResponeThrowable ex;
        if (e instanceof HttpException) {
            ex = new ResponeThrowable(e, HTTP_ERROR);
            ex.message = "网络错误(" + ((HttpException) e).code() + ")";
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            ex = new ResponeThrowable(e, PARSE_ERROR);
            ex.message = "解析错误";
        } else if (e instanceof SocketTimeoutException) {
            ex = new ResponeThrowable(e, TIMEOUT_ERROR);
            ex.message = "连接超时";
        } else if (e instanceof ConnectException) {
            ex = new ResponeThrowable(e, CONNECT_ERROR);
            ex.message = "连接失败";
        } else if (e instanceof UnknownHostException) {
            ex = new ResponeThrowable(e, NETWORK_ERROR);
            ex.message = "网络异常";
        } else if (e instanceof SSLException) {
            ex = new ResponeThrowable(e, SSL_ERROR);
            ex.message = "证书验证失败";
        } else {
            ex = new ResponeThrowable(e, UNKNOWN);
            ex.message = "未知错误";
        }
        return ex;
    }

    /**
     * A failed request as the listeners see it: code (HTTP status or one of the codes above) and
     * message (shown to the user; getMessage()/getLocalizedMessage() return it too).
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        /**
         * The message starts as the cause's own message (or its class name when it has none).
         */
        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
            if (throwable != null) {
                this.message = throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getSimpleName();
            }
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
