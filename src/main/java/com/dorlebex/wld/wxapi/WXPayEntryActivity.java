/*
 * Receives WeChat payment results. IWXAPI parses the intent that started or reused the activity
 * and calls back onResp. onResp turns a payment response into a PayResultBean, posts it on the
 * default EventBus for subscribers, and then closes the activity. Responses of other types are
 * ignored.
 */
package com.dorlebex.wld.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.wld.R;
import com.dorlebex.wld.pay.PayResultBean;
import com.dorlebex.wld.ui.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Description:微信支付结果页
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg WXPayEntryActivity";
    private IWXAPI api;
    private TextView res;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        res = (TextView) findViewById(R.id.res);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused,
        // and handleIntent routes that intent to onResp again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Only payment responses are handled here; other response types neither post an event nor
        // finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 means paid and posts true, while -2 (user cancelled) and -1 (error) both
            // post false. Any other code posts nothing, but the activity still finishes.
            if (resp.errCode == 0) {
                EventBus.getDefault().post(new PayResultBean(PayResultBean.type_WeChat, true));
            } else if (resp.errCode == -2) {
                EventBus.getDefault().post(new PayResultBean(PayResultBean.type_WeChat, false));
            } else if (resp.errCode == -1) {
                EventBus.getDefault().post(new PayResultBean(PayResultBean.type_WeChat, false));
            }
            this.finish();
        }
    }

    private void hint(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
