package cn.galvivel.android.base;

/**
 * 接口返回的统一外层：{"code":200,"message":"","time":秒,"data":{...}}
 * data and message are public fields because the pay proxies read them directly
 * (baseResponse.data / baseResponse.message).
 */
public class BaseResponse<T> {

    /**
     * 200 is success; other values are error codes (401 login expired, 404 nothing found,
     * 90001/10164 balance too low, 10130/10166/10167/10221 VIP needed...).
     */
    private int code;
    public String message;
    /**
     * Server time in seconds; ProgressObserver stores the difference to the local clock.
     */
    private int time;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isOk() {
        return code == 200;
    }
}
