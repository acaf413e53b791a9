/*
 * Tests the login screen against the backend started by AppTestBase. The launch intent must open
 * it. Requesting a code starts a countdown on the code control, and the code the backend recorded
 * logs the driver in and stores the token and push alias. Input mistakes and backend refusals show
 * toasts and store nothing. Setting the countdown field through reflection shows that the control
 * becomes tappable again when the count ends.
 */
package com.dorlebex.wld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.wld.ui.LoginActivity;
import com.dorlebex.wld.ui.MainActivity;
import com.dorlebex.wld.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * setup() creates, starts and resumes the screen, so its views can be read at once.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields. An empty string clears a field.
     */
    private void type(LoginActivity activity, String phone, String code) {
        ((EditText) activity.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.editCode)).setText(code);
    }

    @Test
    public void launcherOpensTheLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be the login screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.editPhone));
        assertNotNull(activity.findViewById(R.id.editCode));
    }

    @Test
    public void smsCodeLogsTheDriverIn() throws Exception {
        LoginActivity activity = open();
        TextView codeBtn = activity.findViewById(R.id.codeBtn);
        type(activity, DRIVER, "");
        // The control is disabled at the tap itself, before the backend replies.
        codeBtn.performClick();
        assertFalse(codeBtn.isClickable());
        waitForToast("获取验证码成功!");
        // The countdown text ends with the same suffix on every tick, so only the suffix is
        // checked.
        waitFor(() -> codeBtn.getText().toString().endsWith("秒后重新发送"));

        // Uses the code the backend recorded as sent to this number.
        type(activity, DRIVER, backend.sentCode(DRIVER));
        activity.findViewById(R.id.loginBtn).performClick();
        // A successful login finishes this screen and starts MainActivity. The push alias is the
        // number with a "driver_" prefix.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CommonUtils.getToken().isEmpty());
        assertEquals("driver_13800138000", CommonUtils.getJPushAlias());
    }

    @Test
    public void mistakesAreShownAndNothingIsStored() throws Exception {
        LoginActivity activity = open();
        TextView codeBtn = activity.findViewById(R.id.codeBtn);
        // These three checks toast at once, with no waiting: a blank number, a number rejected by
        // the format check, and a login without a code.
        codeBtn.performClick();
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        type(activity, "23800138000", "");
        codeBtn.performClick();
        assertEquals("手机号码格式有误!", ShadowToast.getTextOfLatestToast());
        type(activity, DRIVER, "");
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());

        type(activity, "13600136000", "");
        // A well-formed number the backend doesn't know only fails in the reply, so the test waits
        // for the toast.
        codeBtn.performClick();
        waitForToast("用户失效!");

        // A wrong code keeps the screen open and leaves the token empty.
        type(activity, DRIVER, "000000x");
        activity.findViewById(R.id.loginBtn).performClick();
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());
        assertEquals("", CommonUtils.getToken());
    }

    @Test
    public void codeControlTakesTapsAgainWhenTheCountdownEnds() throws Exception {
        LoginActivity activity = open();
        TextView codeBtn = activity.findViewById(R.id.codeBtn);
        type(activity, DRIVER, "");
        codeBtn.performClick();
        // 59 is the first tick after the tap.
        waitFor(() -> codeBtn.getText().toString().equals("59秒后重新发送"));
        Field time = LoginActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        // Setting the private countdown field to 1 ends the count without waiting it out.
        time.setInt(activity, 1);
        waitFor(() -> codeBtn.getText().toString().equals("获取验证码"));
        assertTrue(codeBtn.isClickable());
    }
}
