/*
 * Shows an update description and, when update is tapped, downloads the new APK through OkUtils
 * into Constant.UPDATE_FILE_DIR, shows percent progress, then opens the installer and dismisses.
 * The file name is fixed in the constructor from the update URL and edition id. After a successful
 * download that name is stored with CommonUtils.setAppFile, and the next update passes it to
 * deleteOldUpdateFile before downloading again.
 */
package com.dorlebex.wld.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlebex.wld.R;
import com.dorlebex.wld.base.Constant;
import com.dorlebex.wld.bean.UpdateInfo;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.ReqProgressCallBack;
import com.dorlebex.wld.utils.CommonUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Description:更新弹出框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private TextView content, updateBtn, cancelBtn;
    private LinearLayout llProgress;
    private TextView progressTv;
    private final String updateUrl;
    private final String fileName;

    public UpdateDialog(Context context, UpdateInfo updateInfo, int isUpdate) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_update);
        this.mContext = context;
        // initView must run before setText below, since it assigns the content view.
        initView();
        this.content.setText(updateInfo.getUpdescribe());
        // An isUpdate of 2 removes the cancel button and leaves update as the only button; any
        // other value keeps both.
        if (isUpdate == 2) {
            cancelBtn.setVisibility(View.GONE);
        }
        this.updateUrl = updateInfo.getUpurl();
        this.fileName = getApkFileName(updateUrl, updateInfo.getEdition_id());
    }

    private void initView() {
        content = (TextView) findViewById(R.id.content);
        updateBtn = (TextView) findViewById(R.id.updateBtn);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        updateBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        llProgress = (LinearLayout) findViewById(R.id.llProgress);
        progressTv = (TextView) findViewById(R.id.progressTv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateBtn:
                // Hiding both buttons stops a second tap from starting another download or closing
                // the dialog mid-download.
                updateBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                // Removes the file recorded by the last successful download before fetching the
                // new one.
                CommonUtils.deleteOldUpdateFile(CommonUtils.getAppFile());
                startUpdate();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
        }
    }

    public void install(Context context, File file) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The Android package MIME type makes the system open its installer for this file.
        installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    public void startUpdate() {
        llProgress.setVisibility(View.VISIBLE);
        OkUtils.getInstances().downLoadFile(updateUrl, fileName, Constant.UPDATE_FILE_DIR, new ReqProgressCallBack<File>() {
            @Override
            public void onProgress(float fraction, long total) {
                // fraction runs from 0 to 1: 0.4567 becomes 45.67, which rounds half-up to one
                // decimal as 45.7 and shows as "45.7%".
                BigDecimal percent = new BigDecimal(fraction * 100);
                float rounded = percent.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                progressTv.setText(rounded + "%");
            }

            @Override
            public void onFailure(String code, String msg) {
                // On failure the message is shown and the dialog closes, with no retry button
                // left.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onSuccess(File file) {
                // The name is recorded before installing, so a later update can find and delete
                // this file.
                CommonUtils.setAppFile(fileName);
                install(mContext, file);
                dismiss();
            }
        });
    }

    /**
     * Keeps the text after the last slash, cuts it at the first ".apk" if present, then appends
     * the version and ".apk". For ".../app-release.apk" and "1.2" it returns "app-release1.2.apk".
     * A URL without a slash is used whole.
     */
    public static String getApkFileName(String apkUrl, String versionName) {
        String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        int subIndex = apkName.indexOf(".apk");
        if (subIndex > -1) {
            apkName = apkName.substring(0, subIndex);
        }
        return apkName + versionName + ".apk";
    }
}
