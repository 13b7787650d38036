/*
 * Integer codes shared by the call and telephony callback classes: the CALL_BACK_ON_ values tag
 * each broadcast event record in mJniType, while separate groups number call types, call messages
 * and order events. Values repeat across groups, for example CALL_TYPE_AUDIO and
 * CALL_MESSAGE_CALLIN are both 2, so a code only has meaning together with the field it is read
 * from.
 */
package cn.galvivel.android.common.tttcallback;

public class LocalConstans {

    /**
     * All 25 CALL_BACK_ON_ codes, including CALL_BACK_ON_ACCEPT_ORDER, differ from each other, so
     * one switch on mJniType can tell them apart.
     */
    public static final int CALL_BACK_ON_ENTER_ROOM = 16; // 进入频道
    public static final int CALL_BACK_ON_ERROR = 10; // SDK运行时错误通知事件
    public static final int CALL_BACK_ON_USER_JOIN = 11; // 有新用户加入频道的事件通知
    public static final int CALL_BACK_ON_USER_OFFLINE = 12; // 某个用户离开频道事件通知
    public static final int CALL_BACK_ON_AUDIO_ROUTE = 27; // 当前系统音频输出设备变化的回调
    public static final int CALL_BACK_ON_RECONNECT_FAILED = 17; // 重连服务器失败
    public static final int CALL_BACK_ON_PHONE_LISTENER_COME = 19; // 电话来了
    public static final int CALL_BACK_ON_PHONE_LISTENER_IDLE = 20; // 电话走了
    public static final int CALL_BACK_ON_FIRST_FRAME_DECODED = 32; // 已成功地收到和解码第一帧远程视频数据
    /**
     * Sent by MyTTTRtcEngineEventHandler when a kick arrives with reason 109, not from a
     * token-expiry callback.
     */
    public static final int CALL_BACK_ON_TOKEN_OFFLINE = 33; // Token过期
    public static final int CALL_BACK_ON_LEAVE_CHANNEL = 36; // 退出房间
    public static final int CALL_BACK_ON_SPEAK_MUTE_AUDIO = 28; // 静音
    public static final int CALL_BACK_ON_MUTE_AUDIO = 26; // 静音
    public static final int CALL_BACK_ON_LOCAL_VIDEO_STATE = 22; // 本地视频状态改变
    public static final int CALL_BACK_ON_LOCAL_AUDIO_STATE = 24; // 本地音频状态改变
    public static final int CALL_BACK_ON_USER_ROLE_CHANGED = 29; // 房间内用户角色被更改

    public static final int CALL_BACK_ON_AUDIO_VOLUME_INDICATION = 14; // 提示谁在说话及说话者的音量
    public static final int CALL_BACK_ON_SEI = 15; // Timed metadata 的更改
    /**
     * Sent for a kick with reason 101, whereas CALL_BACK_ON_USER_TOKEN below is sent when the
     * token is about to expire.
     */
    public static final int CALL_BACK_ON_USER_KICK = 30;
    public static final int CALL_BACK_ON_USER_TOKEN = 31;
    public static final int CALL_BACK_ON_USER_MUTE_VIDEO = 13; // 某个用户暂停/重启视频事件通知
    public static final int CALL_BACK_ON_REMOTE_VIDEO_STATE = 21; // 远程视频状态改变
    public static final int CALL_BACK_ON_REMOTE_AUDIO_STATE = 23; // 远程音频状态改变
    public static final int CALL_BACK_ON_CONNECT_STATUS = 35; // 服务器连接状况

    //call type
    public static final int CALL_TYPE_VIDEO = 1;  //视频
    public static final int CALL_TYPE_AUDIO = 2;  //音频
    public static final int CALL_TYPE_HEART = 3;  //心跳

    //call callback
    public static final int CALL_MESSAGE_CALLIN = 2;  //有电话
    public static final int CALL_MESSAGE_ACCEPT_CALLIN = 3; // 接电话
    public static final int CALL_MESSAGE_HANGUP_CALLIN = 4; // 结束电话


    public static final int GIFT_SEND_ON_ACCEPT_ORDER = 1; // 收到礼物
    public static final int VIP_ONLINE_ORDER = 7; // 上线 vip 开始计费
    public static final int GUIDE_VIDEO_RECALL = 8; // 撩援掉线后回拨
    public static final int VIP_LEVEL_CHANGE = 9; // vip 等级变化了
    public static final int CALL_BACK_ON_ACCEPT_ORDER = 6; // 接单


}
