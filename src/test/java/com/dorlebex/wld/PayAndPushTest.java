/*
 * Covers the payment-code screen, the pay SDK's reply path, push messages and push alias
 * registration, and each test starts with a login. openPayment calls PayCodeActivity.startAct from
 * a plain created Activity, then builds PayCodeActivity from the intent that call started.
 * replyFromPayApp builds a PayResp intent for WXPayEntryActivity, so the result reaches the
 * payment screen through the app's entry point. The push tests feed messages through
 * JPushInterface.deliverMessage, then check the screens, sound and list reloads that follow.
 */
package com.dorlebex.wld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dorlebex.wld.ui.CodeZoomActivity;
import com.dorlebex.wld.ui.MainActivity;
import com.dorlebex.wld.ui.PayCodeActivity;
import com.dorlebex.wld.ui.PayFinishActivity;
import com.dorlebex.wld.utils.CommonUtils;
import com.dorlebex.wld.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public class PayAndPushTest extends AppTestBase {
    // The application context, used to build intents and to reach system services.
    private final Context app = RuntimeEnvironment.getApplication();

    private PayCodeActivity openPayment(String orderSn, String money) {
        PayCodeActivity.startAct(Robolectric.buildActivity(android.app.Activity.class).create().get(), orderSn, money);
        // The screen is built from the exact intent that startAct produced, so the extras it reads
        // are the ones under test.
        return Robolectric.buildActivity(PayCodeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void payCodeShowsAsQrAndZooms() throws Exception {
        login();
        PayCodeActivity pay = openPayment("WLD2026120506", "55.0");
        assertTrue(texts(pay.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("￥55.0", "订单号: WLD2026120506")));
        ImageView code = pay.findViewById(R.id.code);
        // The wx button requests a code from the server and draws it as an image once the reply
        // arrives.
        pay.findViewById(R.id.wxBtn).performClick();
        waitFor(() -> code.getDrawable() != null);

        // Tapping the code starts CodeZoomActivity with the code string itself, which that
        // activity draws again.
        code.performClick();
        Intent zoom = shadowOf(pay).getNextStartedActivity();
        assertEquals(CodeZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("weixin://wxpay/?order_sn=WLD2026120506&amount=55", zoom.getStringExtra("code"));
        CodeZoomActivity zoomed = Robolectric.buildActivity(CodeZoomActivity.class, zoom).setup().get();
        assertNotNull(((ImageView) zoomed.findViewById(R.id.code)).getDrawable());

        // Once the server marks the order paid, the next code request fails, and the toast carries
        // the server's reason after a fixed prefix.
        backend.markPaid("WLD2026120506", "支付宝");
        pay.findViewById(R.id.aliBtn).performClick();
        waitForToast("获取收款码失败: 订单已支付");
    }

    private void replyFromPayApp(int errCode) {
        PayResp resp = new PayResp();
        // In these tests, -2 leads to the not-completed toast and 0 leads to PayFinishActivity.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields as extras, from which the entry activity can read
        // the PayResp back.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        // The extra names, package and checksum make the intent look like a message from the pay
        // app, which the SDK handler in the entry activity accepts.
        Intent reply = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // The entry activity is expected to pass the reply on and finish at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, reply).setup().get().isFinishing());
    }

    @Test
    public void payAppReplyReachesThePaymentScreen() throws Exception {
        login();
        PayCodeActivity pay = openPayment("WLD2026120504", "24.0");
        replyFromPayApp(-2);
        waitForToast("支付未完成");
        // A cancelled reply leaves the payment screen open.
        assertFalse(pay.isFinishing());

        replyFromPayApp(0);
        // A successful reply finishes the payment screen and starts PayFinishActivity for the same
        // order sn.
        waitFor(pay::isFinishing);
        Intent finished = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayFinishActivity.class.getName(), finished.getComponent().getClassName());
        assertEquals("WLD2026120504", finished.getStringExtra("order_sn"));
    }

    @Test
    public void pushNoticesOpenThePaidOrderOrRingAndReload() throws Exception {
        login();
        MainActivity main = openMain();
        // A type 2 message to the driver's alias reports a payment, and MainActivity then starts
        // PayFinishActivity with the sn and amount from the message.
        assertTrue(JPushInterface.deliverMessage(app, "driver_13800138000", "{\"type\":2,\"order_sn\":\"WLD2026120503\",\"order_pay\":\"30.0\"}"));
        waitFor(() -> true);
        Intent paid = shadowOf(main).getNextStartedActivity();
        PayFinishActivity finish = Robolectric.buildActivity(PayFinishActivity.class, paid).setup().get();
        assertTrue(texts(finish.getWindow().getDecorView()).contains("支付成功\n订单号: WLD2026120503\n金额: ￥30.0"));

        Uri notice = Uri.parse("android.resource://com.dorlebex.wld/" + R.raw.notice);
        // Registers the raw notice sound with ShadowMediaPlayer, with a 200 ms duration and no
        // prepare delay, so that it can play. The ring volume is set above zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, notice), new ShadowMediaPlayer.MediaInfo(200, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        View hint = ((FragmentTabHost) main.findViewById(R.id.main_tab)).getTabWidget().getChildAt(0).findViewById(R.id.hint);
        // The hint is hidden first, so the VISIBLE check below proves that the type 1 message
        // showed it.
        hint.setVisibility(View.GONE);
        get("op=getUserOrderReceive&osn=WLD2026120507");
        // With 507 already marked received on the server, a type 1 message shows the hint,
        // switches the audio mode to ringtone and reloads the list, whose label then reads 6.
        JPushInterface.deliverMessage(app, "driver_13800138000", "{\"type\":1}");
        waitFor(() -> true);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        waitFor(() -> ((RadioButton) main.findViewById(R.id.completing)).getText().toString().equals("待配送(6)"));
    }

    @Test
    public void aliasIsRegisteredAndRetriedAfterATimeout() throws Exception {
        login();
        // Stores the alias before MainActivity opens.
        CommonUtils.putJPushAlias("driver_retry");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // There is no active network while MainActivity starts, and then it comes back. After 10
        // seconds of main-looper time, messages to the alias are still not delivered; after 60
        // more, a retry has registered it.
        shadowOf(network).setActiveNetworkInfo(null);
        openMain();
        shadowOf(network).setActiveNetworkInfo(connected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(JPushInterface.deliverMessage(app, "driver_retry", "{\"type\":1}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(JPushInterface.deliverMessage(app, "driver_retry", "{\"type\":3}"));
    }
}
