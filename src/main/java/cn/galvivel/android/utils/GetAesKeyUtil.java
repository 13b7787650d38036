package cn.galvivel.android.utils;

/**
 * Key derivation of the request signature (header X-Mac, see SignUtils and HeaderInterceptor).
 * <ul>
 * <li>unixTime = X-Time - X-Secs (X-Time: client seconds corrected by the server offset; X-Secs: a
 * random 0..29 sent with the request);</li>
 * <li>aesKey = the first 16 hex digits of MD5(X-Request-ID + unixTime), used as the 16 ASCII bytes of
 * an AES-128 key.</li>
 * </ul>
 * The server gets every input from the request headers, so it derives the same key.
 */
public final class GetAesKeyUtil {

    private static final GetAesKeyUtil INSTANCE = new GetAesKeyUtil();

    private GetAesKeyUtil() {
    }

    public static GetAesKeyUtil getInstance() {
        return INSTANCE;
    }

    /**
     * e.g. sec 7 and xTime 1700000000 give 1699999993.
     */
    public long getUnixTime(int sec, long xTime) {
        return xTime - sec;
    }

    public String getAesKey(String requestId, long unixTime) {
        return MD5Util.getMD5String(requestId + unixTime).substring(0, 16);
    }
}
