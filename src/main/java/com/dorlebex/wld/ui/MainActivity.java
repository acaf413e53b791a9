/*
 * Hosts the main tab screen and ties together location tracking, push messages, the version check
 * and runtime permissions. onCreate builds the tabs, asks for permissions, starts location
 * updates, registers the push receiver and sets the push alias, then checks for an update.
 * Incoming push broadcasts either open the payment-finished screen or play a sound and light a red
 * dot on the first tab. The alias and tag requests go through mHandler, whose callbacks re-post
 * them after a timeout, and onDestroy undoes what onCreate and play() started.
 */
package com.dorlebex.wld.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.base.JPushLocalBroadcastManager;
import com.dorlebex.wld.bean.MainTabDb;
import com.dorlebex.wld.bean.MessageBean;
import com.dorlebex.wld.bean.UpdateInfo;
import com.dorlebex.wld.event.OrderFinishRefreshEvent;
import com.dorlebex.wld.event.RedPointHintEvent;
import com.dorlebex.wld.event.RefreshTitleEvent;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.utils.CommonUtils;
import com.dorlebex.wld.utils.PermissionsUtils;
import com.dorlebex.wld.widget.UpdateDialog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Set;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, TencentLocationListener, PermissionsUtils.PermissionGrant {

    private FragmentTabHost mTabHost;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long firstTime;
    /**
     * Both set by play(); they stay null until the first notification sound, which is why
     * onDestroy checks them before use.
     */
    private Ringtone ringtone;
    private AudioManager audioManager;
    //定位
    private TencentLocationRequest locationRequest;
    //实例化定位类；
    private TencentLocationManager locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setNoTitleBar();
        initHost();
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        initPermission();
        initLocation();
        registerMessageReceiver();
        checkVersion();
    }

    private void initHost() {
        mTabHost = (FragmentTabHost) findViewById(R.id.main_tab);
        // Fragments for the tabs are placed into the R.id.main_view container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.main_view);
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.setOnTabChangedListener(this);
        initTab();
        // Runs the host's own tab-change handling with the first tab's name, so the first tab is
        // shown and styled before the user taps anything.
        mTabHost.onTabChanged(MainTabDb.getTabsTxt()[0]);
    }

    /**
     * Relies on MainTabDb's text, image and fragment arrays sharing one order and length, since
     * index i is used across all three.
     */
    private void initTab() {
        String[] tabs = MainTabDb.getTabsTxt();
        for (int i = 0; i < tabs.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabs[i]);
            View view = LayoutInflater.from(this).inflate(R.layout.main_tab, null);
            ((TextView) view.findViewById(R.id.foot_tv)).setText(tabs[i]);
            ((ImageView) view.findViewById(R.id.foot_iv)).setImageResource(MainTabDb.getTabsImg()[i]);
            tabSpec.setIndicator(view);
            mTabHost.addTab(tabSpec, MainTabDb.getFramgent()[i], null);
        }
    }

    /**
     * Shows or hides the red dot on the first tab's indicator only; the receiver passes true, and
     * a RefreshTitleEvent passes whether its count is above zero.
     */
    private void setRedHint(boolean flag) {
        ImageView hint = (ImageView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.hint);
        hint.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * The name argument is ignored; the highlight follows getCurrentTab(), so each indicator is
     * repainted, with the current index getting the highlight colour and lit image and every other
     * index the plain ones.
     */
    @Override
    public void onTabChanged(String name) {
        TabWidget tabw = mTabHost.getTabWidget();
        for (int i = 0; i < tabw.getChildCount(); i++) {
            View v = tabw.getChildAt(i);
            TextView tv = (TextView) v.findViewById(R.id.foot_tv);
            ImageView iv = (ImageView) v.findViewById(R.id.foot_iv);
            if (i == mTabHost.getCurrentTab()) {
                tv.setTextColor(getResources().getColor(R.color.color_6bb7f8));
                iv.setImageResource(MainTabDb.getTabsImgLight()[i]);
            } else {
                tv.setTextColor(getResources().getColor(R.color.color_666666));
                iv.setImageResource(MainTabDb.getTabsImg()[i]);
            }
        }
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int errorCode, String reason) {
        Log.i("TencentLocation", "location :" + tencentLocation.toString() + "  error:" + errorCode + "  reason:" + reason);
        if (errorCode == TencentLocation.ERROR_OK) {
            CommonUtils.putLongitude(tencentLocation.getLongitude() + "");
            CommonUtils.putLatitude(tencentLocation.getLatitude() + "");
        }
    }

    private void initLocation() {
        //构造定位request对象；
        locationRequest = TencentLocationRequest.create();
        // 1000 * 60 * 10 = 600000 ms, so updates are asked for every ten minutes.
        locationRequest.setInterval(1000 * 60 * 10);
        locationRequest.setRequestLevel(1);
        locationRequest.setAllowCache(true);
        //构造定位manager对象；
        locationManager = TencentLocationManager.getInstance(this);
        //确定定位请求的级别后注册位置更新回调
        int error = locationManager.requestLocationUpdates(locationRequest, this);
        Log.i("TencentLocation", "init state:" + error);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * Action and extra keys that a sender must use for MessageReceiver to act on a broadcast;
     * KEY_MESSAGE carries the JSON body.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "MESSAGE_RECEIVED_ACTION";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * The what codes for mHandler; MSG_SET_ALIAS carries a String alias and MSG_SET_TAGS a Set of
     * tags in msg.obj.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered with the app's JPushLocalBroadcastManager rather than the system, so it only
        // hears broadcasts sent through that manager; onDestroy unregisters it there.
        JPushLocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        //设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, CommonUtils.getJPushAlias()));
    }

    /**
     * Parses the message extra as a MessageBean; type 2 opens PayFinishActivity with the order
     * number and paid amount, and any other type plays the notice sound, lights the first tab's
     * dot and posts a RedPointHintEvent.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                //跳转
                Gson gson = new Gson();
                MessageBean messageBean = gson.fromJson(message, MessageBean.class);
                if (messageBean.getType() == 2) {//支付结束 跳转支付结束页面
                    PayFinishActivity.startAct(MainActivity.this, messageBean.getOrder_sn(), messageBean.getOrder_pay());
                } else {
                    play();
                    //小红点提示
                    setRedHint(true);
                    EventBus.getDefault().post(new RedPointHintEvent());
                }
            }
        }
    }

    /**
     * Builds an android.resource URI to the raw notice sound from the package name, switches audio
     * to ringtone mode with the speaker on, and plays a newly created Ringtone; onDestroy resets
     * the mode and speaker.
     */
    private void play() {
        Uri ringUri = Uri.parse("android.resource://" + CommonUtils.getAppPackageName(this) + "/" + R.raw.notice);
        if (ringUri == null) {
            ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //设置播放状态
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        //打开扬声器
        audioManager.setSpeakerphoneOn(true);
        // Each call replaces the ringtone field, so onDestroy can only stop the most recent one.
        ringtone = RingtoneManager.getRingtone(this, ringUri);
        // 播放铃声
        if (!ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    /**
     * Serialises the push alias and tag requests on the main thread; the callbacks below post the
     * same what code back here to retry.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("jpush", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    Log.d("jpush", "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
                    Log.d("jpush", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * On code 6002, which the log treats as a timeout, the same alias is re-sent after 60000 ms
     * while a connection exists, so retries repeat until another code comes back or the device is
     * offline; other codes are only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            String logs;
            switch (responseCode) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.d("jpush", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.d("jpush", logs);
                    if (CommonUtils.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.d("jpush", "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + responseCode;
                    Log.d("jpush", logs);
            }
        }

    };

    /**
     * Same retry rule as mAliasCallback, but it re-posts the returned tag set with MSG_SET_TAGS.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            String logs;
            switch (responseCode) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.d("jpush", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.d("jpush", logs);
                    if (CommonUtils.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Log.d("jpush", "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + responseCode;
                    Log.d("jpush", logs);
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with JPushInterface.onPause in onPause; resumePush restarts push delivery in case
        // it was stopped.
        JPushInterface.onResume(this);
        JPushInterface.resumePush(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates asked for in initLocation.
        locationManager.removeUpdates(this);
        locationRequest = null;
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        // Resets the audio mode and the speakerphone that play() changed.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMicrophoneMute(false);

        }
        JPushLocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Pending alias and tag retries end with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出水店宝物流端", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {
                    moveTaskToBack(false);
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    //检测版本更新
    private void checkVersion() {
        // Failures are ignored. The update level starts at -1 for no dialog and becomes 1 when
        // CommonUtils.isUpdate returns true for edition_id against the installed version name. It
        // becomes 2, labelled forced, when isUpdate returns true for oldedition_id; the second
        // check runs last, so 2 wins over 1.
        OkUtils.getInstances().httpPhpGet(this, PhpParamsUtils.getInstances().getUpdateParams(), new TypeToken<EntityObject<UpdateInfo>>() {
        }.getType(), new ResultCallBackListener<UpdateInfo>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
            }

            @Override
            public void onSuccess(EntityObject<UpdateInfo> response) {
                UpdateInfo updateInfo = response.getResponseBody();
                if (updateInfo == null) {
                    return;
                }
                int isUpdate = -1;//不更新
                if (CommonUtils.isUpdate(updateInfo.getEdition_id(), CommonUtils.getAppVersionName(MainActivity.this))) {
                    isUpdate = 1;//更新
                }
                if (CommonUtils.isUpdate(updateInfo.getOldedition_id(), CommonUtils.getAppVersionName(MainActivity.this))) {
                    isUpdate = 2;//强制更新
                }
                if (isUpdate != -1) {
                    UpdateDialog updatingDialog = new UpdateDialog(MainActivity.this, updateInfo, isUpdate);
                    updatingDialog.show();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(OrderFinishRefreshEvent event) {
        if (event.refresh) {
        }
    }

    /**
     * A count above zero keeps the first tab's dot on, and zero or less hides it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(RefreshTitleEvent event) {
        setRedHint(event.count > 0);
    }

    private void initPermission() {
        PermissionsUtils.requestMultiPermissions(this, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the results to PermissionsUtils with this activity as the PermissionGrant
        // listener, which is how onPermissionGranted is reached.
        PermissionsUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Each request code is used as an index into R.array.permissions, so those codes must be
        // valid positions in that array; only the five listed codes show a toast.
        String[] permissionsHint = getResources().getStringArray(R.array.permissions);
        switch (requestCode) {
            case PermissionsUtils.CODE_ACCESS_FINE_LOCATION:
                Toast.makeText(this, permissionsHint[requestCode], Toast.LENGTH_SHORT).show();
                break;
            case PermissionsUtils.CODE_ACCESS_COARSE_LOCATION:
                Toast.makeText(this, permissionsHint[requestCode], Toast.LENGTH_SHORT).show();
                break;
            case PermissionsUtils.CODE_CALL_PHONE:
                Toast.makeText(this, permissionsHint[requestCode], Toast.LENGTH_SHORT).show();
                break;
            case PermissionsUtils.CODE_READ_EXTERNAL_STORAGE:
                Toast.makeText(this, permissionsHint[requestCode], Toast.LENGTH_SHORT).show();
                break;
            case PermissionsUtils.CODE_WRITE_EXTERNAL_STORAGE:
                Toast.makeText(this, permissionsHint[requestCode], Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
