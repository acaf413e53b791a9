/*
 * Tests the main screen: tab colours and icons as tabs switch, back pressed twice, logout and
 * expired-token handling, which permissions are requested and which grants are announced, and
 * storing location fixes. Each test logs in against the backend from AppTestBase, except the
 * expired case, which stores a token the backend refuses. loginScreensStarted drains the
 * application's queue of started intents and counts LoginActivity starts. That proves logout and
 * expiry each open exactly one login screen.
 */
package com.dorlebex.wld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorlebex.wld.fragment.CountFragment;
import com.dorlebex.wld.ui.LoginActivity;
import com.dorlebex.wld.ui.MainActivity;
import com.dorlebex.wld.ui.SettingActivity;
import com.dorlebex.wld.utils.CommonUtils;
import com.dorlebex.wld.utils.PermissionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public class MainScreenTest extends AppTestBase {

    // Checks tab i's label colour and icon resource, which show whether the tab is selected.
    private void assertTab(TabWidget tabs, int i, int color, int icon) {
        TextView text = tabs.getChildAt(i).findViewById(R.id.foot_tv);
        ImageView image = tabs.getChildAt(i).findViewById(R.id.foot_iv);
        assertEquals(RuntimeEnvironment.getApplication().getColor(color), text.getCurrentTextColor());
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Login requests each LoginActivity start; returns how many there were. */
    private int loginScreensStarted() {
        int count = 0;
        Intent started;
        // getNextStartedActivity removes each intent it returns and gives null once the queue is
        // empty, so a second call counts only newer starts.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() throws Exception {
        login();
        MainActivity main = openMain();
        TabWidget tabs = ((FragmentTabHost) main.findViewById(R.id.main_tab)).getTabWidget();
        // Three tabs, with the first selected at start.
        assertEquals(3, tabs.getChildCount());
        assertEquals("代下单", ((TextView) tabs.getChildAt(1).findViewById(R.id.foot_tv)).getText().toString());
        assertTab(tabs, 0, R.color.color_6bb7f8, R.drawable.order_press);
        assertTab(tabs, 2, R.color.color_666666, R.drawable.count_normal);

        // The looper is idled after the tap so the fragment switch runs before the colours and
        // fragment are checked.
        tabs.getChildAt(2).performClick();
        waitFor(() -> true);
        assertTab(tabs, 0, R.color.color_666666, R.drawable.order_normal);
        assertTab(tabs, 2, R.color.color_6bb7f8, R.drawable.count_press);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof CountFragment);

        // The first back press only toasts. The second sends the task to the background without
        // finishing the screen.
        pressBack(main);
        assertEquals("再按一次退出水店宝物流端", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        pressBack(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    /** A back press as the system sends it: a key-down, then a key-up. */
    private void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void logoutLeavesOnlyTheLoginScreen() throws Exception {
        login();
        MainActivity main = openMain();
        main.findViewById(R.id.setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();

        setting.findViewById(R.id.logout).performClick();
        assertEquals("", CommonUtils.getToken());
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(1, loginScreensStarted());
    }

    @Test
    public void expiredUserIsLoggedOut() throws Exception {
        // The backend refuses this token, so the main screen logs out by itself, clears the token
        // and opens one login screen.
        CommonUtils.putToken("expired");
        MainActivity main = openMain();
        waitFor(main::isFinishing);
        assertEquals("", CommonUtils.getToken());
        assertEquals(1, loginScreensStarted());
    }

    @Test
    public void grantedPermissionsAreNamed() throws Exception {
        login();
        MainActivity main = openMain();
        // On opening, the main screen asks with the multi-permission code for all five
        // permissions, since none is granted yet.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(PermissionsUtils.CODE_MULTI_PERMISSION, request.requestCode);
        assertEquals(5, request.requestedPermissions.length);

        int toasts = ShadowToast.shownToastCount();
        // The answer has one denial and one grant. Only the grant toasts, with entry 5 of
        // R.array.permissions, the code of WRITE_EXTERNAL_STORAGE.
        main.onRequestPermissionsResult(request.requestCode,
                new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(main.getResources().getStringArray(R.array.permissions)[5], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationFixesAreStoredAndFailuresKeepTheLastOne() throws Exception {
        login();
        // The stored longitude must survive an opening with no fix.
        CommonUtils.putLongitude("100.5");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        assertEquals("100.5", CommonUtils.getLongitude());

        // Fine location is granted before the fix is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager platform = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.26);
        fix.setLatitude(23.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf(platform).simulateLocation(fix);
        // Advancing the looper clock ten minutes runs any delayed main-thread work due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The fix is stored as decimal strings.
        assertEquals("113.26", CommonUtils.getLongitude());
        assertEquals("23.13", CommonUtils.getLatitude());

        // Once destroyed, the screen must have no location listener left registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(platform).getRequestLocationUpdateListeners().isEmpty());
    }
}
