package cn.galvivel.android.common.res;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * 资源读取工具
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The string resource, formatted with the given arguments when there are any
     * (e.g. "%1$d/%2$d" with 0, 2 gives "0/2").
     */
    public static String getString(Context context, @StringRes int resId, Object... formatArgs) {
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getString(resId);
        }
        return context.getString(resId, formatArgs);
    }

    public static int getColor(Context context, @ColorRes int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
