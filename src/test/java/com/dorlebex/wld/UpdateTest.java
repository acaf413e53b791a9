/*
 * Checks the update offer that MainActivity makes on start, depending on the app's running
 * version. updateOffered sets the package versionName through Robolectric's package manager
 * shadow, clears earlier dialogs, logs in and opens the main screen. It returns the latest dialog
 * only when that dialog has an update button. One test follows a download to the saved APK and the
 * install intent; the other covers a forced offer, no offer, and a download that fails because the
 * server has stopped.
 */
package com.dorlebex.wld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.wld.base.Constant;
import com.dorlebex.wld.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public class UpdateTest extends AppTestBase {

    /** The update dialog MainActivity shows on start for this running version, or null. */
    private Dialog updateOffered(String runningVersion) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = runningVersion;
        // Reset, so that a dialog from an earlier call in the same test is not taken for this one.
        ShadowDialog.reset();
        login();
        openMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(R.id.updateBtn) != null ? dialog : null;
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // A leftover APK, recorded through setAppFile, must be deleted as soon as the update
        // starts.
        File old = new File(Constant.UPDATE_FILE_DIR, "wld-update1.0.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        CommonUtils.setAppFile(old.getName());

        Dialog dialog = updateOffered("1.0");
        assertEquals("1. 订单列表加载更快\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancelBtn).getVisibility());
        dialog.findViewById(R.id.updateBtn).performClick();
        assertFalse(old.exists());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llProgress).getVisibility());

        // The dialog closes when the download ends. Progress then reads 100.0%, the new APK is
        // saved and recorded, and an ACTION_VIEW intent of the package-archive type asks to
        // install it.
        waitFor(() -> !dialog.isShowing());
        assertEquals("100.0%", ((TextView) dialog.findViewById(R.id.progressTv)).getText().toString());
        File apk = new File(Constant.UPDATE_FILE_DIR, "wld-update1.1.apk");
        assertTrue(apk.length() > 0);
        assertEquals(apk.getName(), CommonUtils.getAppFile());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void forcedNoneAndFailedUpdates() throws Exception {
        // Version 0.8 gets an offer without a cancel button, 1.10 gets no offer, and 1.0.9 gets an
        // optional one.
        assertEquals(View.GONE, updateOffered("0.8").findViewById(R.id.cancelBtn).getVisibility());
        assertNull(updateOffered("1.10"));

        Dialog dialog = updateOffered("1.0.9");
        // With the server stopped, the download fails, the dialog still closes, and no APK name is
        // recorded.
        backend.stop();
        dialog.findViewById(R.id.updateBtn).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("", CommonUtils.getAppFile());
    }
}
