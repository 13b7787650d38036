package cn.galvivel.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivel.android.BaseApplication;
import cn.galvivel.android.entity.event.EventWxPaySuccess;
import cn.galvivel.android.utils.EXTKt;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果页
 * <p>
 * WeChat returns the result of a payment started by WxPayProxy to this activity (the SDK looks it up
 * by the name &lt;package&gt;.wxapi.WXPayEntryActivity). The result is posted as EventWxPaySuccess
 * (status true only for a successful payment), and the activity closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = BaseApplication.getInstance() != null ? BaseApplication.getInstance().mWxApi : null;
        // An intent that does not come from WeChat carries no result: just close.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
            if (!success) {
                EXTKt.showCenterToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
            }
            EventBus.getDefault().post(new EventWxPaySuccess(success, false));
        }
        finish();
    }
}
