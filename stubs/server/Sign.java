// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: the check of the request
// signature that the app's HeaderInterceptor adds (X-Mac, made by SignUtils with GetAesKeyUtil and Crypt).
package server;

import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * X-Mac = urlEncode(Base64(IV + AES-128-CBC(key, src))), where unixTime = X-Time - X-Secs,
 * key = the first 16 hex digits of MD5(X-Request-ID + unixTime), and src = MD5 of the sorted "k=v&..." of the query
 * parameters (decoded), the urlencoded form fields (as sent) and SESSION_ID = the Session-Id header, then unixTime.
 * X-Time is the client's clock corrected by the offset it keeps from the answers' "time": it must be within
 * WINDOW_SECONDS of the server's.
 */
final class Sign {
    static final int WINDOW_SECONDS = 300;

    private Sign() {
    }

    /** null when the request is signed right; otherwise the refusal's message. */
    static String check(Headers h, String rawQuery, String contentType, byte[] body, long now) {
        String mac = h.getFirst("X-Mac");
        String id = h.getFirst("X-Request-ID");
        String secs = h.getFirst("X-Secs");
        String time = h.getFirst("X-Time");
        String session = h.getFirst("Session-Id");
        if (mac == null || id == null || secs == null || time == null || session == null) {
            return "请求未签名";
        }
        long unix;
        try {
            long xTime = Long.parseLong(time.trim());
            if (Math.abs(xTime - now) > WINDOW_SECONDS) {
                return "请求时间已过期，请校准时间";
            }
            unix = xTime - Integer.parseInt(secs.trim());
        } catch (NumberFormatException e) {
            return "签名错误";
        }
        Map<String, String> query = new LinkedHashMap<>();
        BackendServer.parseQuery(rawQuery, query);
        TreeMap<String, String> signed = new TreeMap<>(query);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") && body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    signed.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
        }
        signed.put("SESSION_ID", session);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String src = md5(sb.toString()) + unix;
        try {
            byte[] all = Base64.getDecoder().decode(URLDecoder.decode(mac, "UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(md5(id + unix).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(all, 16)));
            String plain = new String(cipher.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8);
            return src.equals(plain) ? null : "签名错误";
        } catch (Exception e) {
            return "签名错误";
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
