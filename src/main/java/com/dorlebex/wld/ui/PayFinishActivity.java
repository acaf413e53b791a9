/*
 * Shows a paid order's number and amount, passed in by startAct under the keys order_sn and
 * order_pay.
 */
package com.dorlebex.wld.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorlebex.wld.R;

/**
 * Tells the driver that an order was paid.
 */
public class PayFinishActivity extends BaseActivity {
    /**
     * Both values are shown as given, so orderPay should already be the amount text; it appears
     * after a yuan sign.
     */
    public static void startAct(Context context, String orderSn, String orderPay) {
        Intent intent = new Intent(context, PayFinishActivity.class);
        intent.putExtra("order_sn", orderSn);
        intent.putExtra("order_pay", orderPay);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity places this layout under its title bar.
        setContentView(R.layout.pay_result);
        setTitle("支付结果");
        ((TextView) findViewById(R.id.res)).setText("支付成功\n订单号: " + getIntent().getStringExtra("order_sn")
                + "\n金额: ￥" + getIntent().getStringExtra("order_pay"));
    }
}
