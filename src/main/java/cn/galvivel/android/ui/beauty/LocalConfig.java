/*
 * Process-wide mutable static settings for local video capture and encoding, plus a shared beauty
 * manager; each field is public and stays at zero or null until a caller assigns it.
 */
package cn.galvivel.android.ui.beauty;

import com.meihu.beautylibrary.manager.MHBeautyManager;

public class LocalConfig {
    /**
     * 用户角色
     */
    public static int mLocalRole;

    public static int mLocalVideoProfile;

    /**
     * 采集帧率
     */
    public static int mLocalFrameRate;
    /**
     * 美颜管理类
     */

    public static MHBeautyManager mMHBeautyManager;
    /**
     * 编码宽
     */

    public static int mLocalWidth;

    /**
     * 编码高
     */

    public static int mLocalHeight;
    /**
     * 码率
     */
    public static int mLocalBitRate;

    public static long mLocalUserID;
}
