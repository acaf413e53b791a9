/*
 * Shows the phone number in a styled dialog. The call button hands the number to the system
 * dialer, and both buttons close the dialog.
 */
package com.dorlebex.wld.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.wld.R;

/**
 * Offers to dial a customer's number.
 */
public class CallDialog extends Dialog implements View.OnClickListener {
    private final String phone;

    public CallDialog(Context context, String phone) {
        // The dialog style is applied before the layout is set.
        super(context, R.style.MyDialogStyle);
        this.phone = phone;
        setContentView(R.layout.dialog_call);
        ((TextView) findViewById(R.id.content)).setText(phone);
        findViewById(R.id.callBtn).setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.callBtn) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
            // permission is needed here.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            getContext().startActivity(intent);
        }
        // Runs for either button, so cancel and call both close the dialog.
        dismiss();
    }
}
