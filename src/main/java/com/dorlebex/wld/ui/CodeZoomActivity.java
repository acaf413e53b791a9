/*
 * Shows a screen titled as a payment QR code. It reads the "code" intent extra and draws it with
 * EncodingUtils.createQRCode as a 350 dp square, converted to pixels for this device's density,
 * with null as the last argument.
 */
package com.dorlebex.wld.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.dorlebex.wld.R;
import com.dorlebex.wld.utils.DensityUtils;
import com.dorlebex.wld.utils.EncodingUtils;

public class CodeZoomActivity extends BaseActivity {
    private ImageView code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_zoom);
        setTitle("支付二维码");

        String codeStr = getIntent().getStringExtra("code");
        code = (ImageView) findViewById(R.id.code);
        code.setImageBitmap(EncodingUtils.createQRCode(codeStr,
                DensityUtils.dp2px(this, 350),
                DensityUtils.dp2px(this, 350),
                null));
    }
}
