package com.dorlebex.wld;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.ui.MainActivity;
import com.dorlebex.wld.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import shopbackend.ShopBackend;

/**
 * Starts the backend stand-in on this machine for each test and points the app at it.
 */
public abstract class AppTestBase {
    /**
     * The phone number every test logs in as. sentCode is looked up by it.
     */
    protected static final String DRIVER = "13800138000";
    protected ShopBackend backend;

    @Before
    public void startBackend() throws Exception {
        // screens of earlier tests are never destroyed: new buses, so they hear nothing
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The same for the broadcast manager's singleton. getInstance builds a fresh one on the
        // next call.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // A new backend for each test, from the default data.
        backend = new ShopBackend(new File(ShopBackend.DEFAULT_DATA)).start(0);
        // Must be set before any screen opens, so that the app's requests go to this backend.
        System.setProperty(OkUtils.BACKEND_PROPERTY, backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Robolectric's own TabHost shadow keeps the tabs out of the TabWidget; a test that opens
     * MainActivity names these two in @Config(shadows) so that the real TabHost runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The main screen as login opens it, once its first requests have come back. */
    protected MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first idle runs posted work, the sleep lets requests on other threads come back, and
        // the second idle delivers their replies.
        waitFor(() -> true);
        Thread.sleep(300);
        waitFor(() -> true);
        return main;
    }

    /** Runs the main looper until condition holds, while the app's requests come back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10 seconds. A condition that is still false then fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so replies that network threads posted to the main looper
            // have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the driver in at the backend, as the login screen does, and stores the token. */
    protected void login() throws Exception {
        get("op=getRevampSns&mobile=" + DRIVER);
        // sentCode gives the code the backend made for the request above, so that request must
        // come first.
        String reply = get("op=getUserLogin&mobile=" + DRIVER + "&code=" + backend.sentCode(DRIVER));
        JsonObject login = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("responseBody");
        // Stored as the login screen stores it, so later requests and screens carry it.
        CommonUtils.putToken(login.get("token").getAsString());
        CommonUtils.putJPushAlias(login.get("jpush_name").getAsString());
    }

    protected String get(String query) throws Exception {
        // The token is read at call time. Query values are appended as they are, without URL
        // encoding.
        URL url = new URL(backend.url() + "?act=mobilewaterplayer&token=" + CommonUtils.getToken() + "&" + query);
        try (Scanner in = new Scanner(url.openStream(), StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter makes the whole body one token. An empty body throws
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The texts a view shows, in screen order: a text, or the hint of an empty field. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops out together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and EditTexts are TextViews too, so their text or hint is counted.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
