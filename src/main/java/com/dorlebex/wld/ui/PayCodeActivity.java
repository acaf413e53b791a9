/*
 * Shows an order's number and amount. When the driver taps the WeChat or Alipay button it fetches
 * a pay code and draws it as a 200dp QR image. Tapping the image, once a code has loaded, opens it
 * enlarged in CodeZoomActivity. A PayResultBean on the EventBus, where BaseActivity registers this
 * screen, decides the outcome: success opens PayFinishActivity with the same order number and
 * amount and closes this screen, anything else shows a toast.
 */
package com.dorlebex.wld.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.wld.R;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.pay.PayResultBean;
import com.dorlebex.wld.utils.DensityUtils;
import com.dorlebex.wld.utils.EncodingUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Collects an order's money: the pay code of the chosen pay type, from the server, as a QR image
 * that the customer scans.
 */
public class PayCodeActivity extends BaseActivity {
    /**
     * Operation names sent to the backend; each picks the pay type whose code the server returns.
     */
    private static final String OP_WECHAT = "getUserOrderWxPay";
    private static final String OP_ALIPAY = "getUserOrderAliPay";

    private String orderSn, money, payCode;
    private ImageView code;

    /**
     * These extra keys must match the ones onCreate reads.
     */
    public static void startAct(Context context, String orderSn, String money) {
        Intent intent = new Intent(context, PayCodeActivity.class);
        intent.putExtra("orderSn", orderSn);
        intent.putExtra("money", money);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_code);
        setTitle("收款");
        orderSn = getIntent().getStringExtra("orderSn");
        money = getIntent().getStringExtra("money");
        ((TextView) findViewById(R.id.money)).setText("￥" + money);
        ((TextView) findViewById(R.id.orderSn)).setText("订单号: " + orderSn);
        code = (ImageView) findViewById(R.id.code);
        code.setOnClickListener(this);
        findViewById(R.id.wxBtn).setOnClickListener(this);
        findViewById(R.id.aliBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle the back button first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.wxBtn:
                getPayCode(OP_WECHAT);
                break;
            case R.id.aliBtn:
                getPayCode(OP_ALIPAY);
                break;
            case R.id.code:
                // Null until a fetch has succeeded, so tapping a blank image does nothing.
                if (payCode != null) {
                    startActivity(new Intent(this, CodeZoomActivity.class).putExtra("code", payCode));
                }
                break;
        }
    }

    private void getPayCode(String op) {
        // The TypeToken tells OkUtils to parse the reply body as a plain string, the pay code
        // text.
        OkUtils.getInstances().httpPhpGet(this, PhpParamsUtils.getInstances().payOrderParams(op, orderSn), new TypeToken<EntityObject<String>>() {
        }.getType(), new ResultCallBackListener<String>() {
            @Override
            public void onSuccess(EntityObject<String> response) {
                // A later tap on the other button replaces both the stored code and the image.
                payCode = response.getResponseBody();
                // dp2px turns 200dp into pixels for this screen's density, giving a square bitmap.
                code.setImageBitmap(EncodingUtils.createQRCode(payCode,
                        DensityUtils.dp2px(PayCodeActivity.this, 200),
                        DensityUtils.dp2px(PayCodeActivity.this, 200),
                        null));
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // strMsg is either the server's message or OkUtils' own network or parse text.
                Toast.makeText(PayCodeActivity.this, "获取收款码失败: " + strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The pay app's reply (WXPayEntryActivity). */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(PayResultBean result) {
        if (result.isSucc) {
            PayFinishActivity.startAct(this, orderSn, money);
            finish();
        } else {
            Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
        }
    }
}
