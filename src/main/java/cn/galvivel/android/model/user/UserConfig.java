/*
 * Holds integer codes for gender, verification status, follow relation, gift source and charging
 * type, plus two helpers that turn a gender code into either a TextView style or a display label.
 */
package cn.galvivel.android.model.user;

import android.widget.TextView;

import cn.galvivel.android.R;

public class UserConfig {

    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;

    /**
     * 未认证
     */
    public static final int VERIFY_STATUS_NO = 0;

    /**
     * 认证中
     */
    public static final int VERIFY_STATUS_APPROVING = 1;

    /**
     * 认证成功
     */
    public static final int VERIFY_STATUS_APPROVED = 2;

    /**
     * 认证失败
     */
    public static final int VERIFY_STATUS_NOT_APPROVED = 3;

    public static final int FOLLOW_ALL     = 2;

    public static final int FOLLOW_OTHER   = 0;

    /**
     * 关注我的人
     */
    public static final int FOLLOW_ME      = 1;

    /**
     * 没有
     */
    public static final int FOLLOW_NONE    = -1;

    /**
     * 视频聊天打赏
     */
    public static final int GIFT_VIDEO_SOURCE  = 2;

    /**
     * 正常聊天打赏
     */
    public static final int GIFT_CHAT_SOURCE   = 1;

    /**
     * 语音聊天打赏
     */
    public static final int GIFT_AUDIO_SOURCE  = 3;

    /**
     * 首页的列表打赏
     */
    public static final int GIFT_HOME_SOURCE   = 4;

    /**
     * CHARGING_IMG and CHARGING_VIDEO use 1 and 3; no code for 2 is defined here.
     */
    public static final int CHARGING_IMG = 1;

    public static final int CHARGING_VIDEO = 3;

    /**
     * Any value other than GENDER_MALE, including unknown codes, gets the female background and
     * icon; the icon is set on the start side only.
     */
    public static void getGenderResourceId(TextView textView, int gender){
        if (gender == GENDER_MALE) {
            textView.setBackgroundResource(R.drawable.shape_man_gender_bg);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_man_gender,0,0,0);
        } else {
            textView.setBackgroundResource(R.drawable.shape_women_gender_bg);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_women_gender,0,0,0);
        }

    }

    /**
     * Unlike the styling helper, codes other than 0 and 1 keep the default 未知 label, so -1 returns
     * 未知.
     */
    public static String getGender(int sex) {
        String gender = "未知";
        if (sex == GENDER_MALE) {
            gender = "男";
        } else if (sex == GENDER_FEMALE) {
            gender = "女";
        }
        return gender;
    }
}
