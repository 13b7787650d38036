/*
 * Watches telephony call state and reports ringing and idle as broadcast events, using the engine
 * handler's action and extra key so one receiver sees both sources. Only these two states produce
 * a broadcast. Off-hook and any other state fall to the default case and are ignored.
 */
package cn.galvivel.android.common.tttcallback;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneListener extends PhoneStateListener {

    private Context mContext;

    public PhoneListener(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // RINGING mutes the call, IDLE restores it; both go out on the same action and extra key as
        // MyTTTRtcEngineEventHandler, so the same receiver handles them.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                sendPhoneEvent(LocalConstans.CALL_BACK_ON_PHONE_LISTENER_IDLE);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                sendPhoneEvent(LocalConstans.CALL_BACK_ON_PHONE_LISTENER_COME);
                break;
            default:
                break;
        }
    }

    private void sendPhoneEvent(int type) {
        // An IllegalStateException from building or sending the broadcast is printed and the event
        // is dropped, so onCallStateChanged still returns normally.
        try {
            JniObjs mJniObj = new JniObjs();
            mJniObj.mJniType = type;
            Intent intent = new Intent();
            intent.setAction(MyTTTRtcEngineEventHandler.TAG);
            intent.putExtra(MyTTTRtcEngineEventHandler.MSG_TAG, mJniObj);
            mContext.sendBroadcast(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
