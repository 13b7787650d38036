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
        // Only RINGING sends a broadcast. IDLE does nothing, so CALL_BACK_ON_PHONE_LISTENER_IDLE
        // is never sent from here.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                try {
                    // Same action and extra key as MyTTTRtcEngineEventHandler, so the same
                    // receiver handles it.
                    JniObjs mJniObj = new JniObjs();
                    mJniObj.mJniType = LocalConstans.CALL_BACK_ON_PHONE_LISTENER_COME;
                    Intent intent = new Intent();
                    intent.setAction(MyTTTRtcEngineEventHandler.TAG);
                    intent.putExtra(MyTTTRtcEngineEventHandler.MSG_TAG, mJniObj);
                    mContext.sendBroadcast(intent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
