/*
 * Checks today's delivery totals on the statistics tab, and the money and goods screens that take
 * a date range. Before each test, the setup logs in and marks two orders received on the server.
 * pick clicks a date button, then calls the date-set listener of the DatePickerDialog that the
 * click opened, as a user choosing that date would. Month arguments are zero-based, as in
 * DatePickerDialog, so 11 is December.
 */
package com.dorlebex.wld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlebex.wld.ui.MainActivity;
import com.dorlebex.wld.ui.MoneyCountActivity;
import com.dorlebex.wld.ui.WaterCountActivity;
import com.dorlebex.wld.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public class StatisticsTest extends AppTestBase {

    /** Two deliveries done today: 1 x 8.0 and 4 x 12.5. */
    @Before
    public void deliverToday() throws Exception {
        login();
        get("op=getUserOrderReceive&osn=WLD2026120507");
        get("op=getUserOrderReceive&osn=WLD2026120505");
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pick(android.app.Activity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        // The cast fails unless the latest dialog is the DatePickerDialog the button just opened.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ((ShadowDatePickerDialog) shadowOf(dialog)).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(), year, month, day);
    }

    @Test
    public void todaysCountAndMoneyOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        ((FragmentTabHost) main.findViewById(R.id.main_tab)).getTabWidget().getChildAt(2).performClick();
        // The two deliveries give 1 + 4 = 5 goods and 8.0 + 4 × 12.5 = 58.0 in money.
        waitFor(() -> main.findViewById(R.id.count) != null && text(main, R.id.count).equals("5") && text(main, R.id.money).equals("58.0"));

        main.findViewById(R.id.llCount).performClick();
        assertEquals(WaterCountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.llMoney).performClick();
        assertEquals(MoneyCountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moneyOverDates() throws Exception {
        MoneyCountActivity money = Robolectric.buildActivity(MoneyCountActivity.class).setup().get();
        RecyclerView rows = money.findViewById(R.id.recyclerView);
        // Both ends of the range start at today, so only today's two deliveries appear, one row
        // each.
        assertEquals(DateUtils.getCurrentDate(), text(money, R.id.start));
        assertEquals(DateUtils.getCurrentDate(), text(money, R.id.end));
        waitFor(() -> text(money, R.id.total).equals("￥58.0"));
        assertEquals(2, rows.getAdapter().getItemCount());

        // picked twice before the first reply: its rows once
        pick(money, R.id.startBtn, 2026, 11, 8);
        // Picking the same start twice must not add its rows twice: after the wait there are 5
        // rows and ￥154.0, not more.
        pick(money, R.id.startBtn, 2026, 11, 8);
        assertEquals("2026-12-08", text(money, R.id.start));
        waitFor(() -> text(money, R.id.total).equals("￥154.0"));
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("￥154.0", text(money, R.id.total));

        // An end date before the start is refused with a toast, and the list and total then drop
        // to zero.
        pick(money, R.id.endBtn, 2026, 11, 1);
        assertEquals("结束时间比开始时间晚", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(0, rows.getAdapter().getItemCount());
        // A child count of 0 checks that the RecyclerView has removed its row views, not just that
        // the adapter is empty.
        assertEquals(0, rows.getChildCount());
        assertEquals("￥0.0", text(money, R.id.total));
    }

    @Test
    public void goodsOverDates() throws Exception {
        WaterCountActivity water = Robolectric.buildActivity(WaterCountActivity.class).setup().get();
        assertTrue(texts(water.getWindow().getDecorView()).contains("送水数量统计"));
        waitFor(() -> text(water, R.id.total).equals("5"));
        // On this screen the start date is picked by clicking R.id.start itself; the money screen
        // uses startBtn instead. From the 9th on, the total is 9 over 4 rows.
        pick(water, R.id.start, 2026, 11, 9);
        waitFor(() -> text(water, R.id.total).equals("9"));
        assertEquals(4, ((RecyclerView) water.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
