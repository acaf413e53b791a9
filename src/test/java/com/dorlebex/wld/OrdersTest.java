/*
 * Drives the delivery-order screens of MainActivity under Robolectric against the ShopBackend held
 * in backend, after each test logs in and opens the main screen. Small helpers reach into the view
 * pager: list finds the RecyclerView of page 0 or page 1, holder scrolls to a position and waits
 * until that row is bound, and row and text read its views. The tests cover paging of the delivery
 * list, the finish confirmation and the pay-code branch, count editing with its lower bound and
 * failure path, dialing, the completed tab and the order detail screen. Several tests change
 * server state part way through with get calls or by stopping and restarting backend, so their
 * order of steps matters.
 */
package com.dorlebex.wld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlebex.wld.adapter.OrderAdapter;
import com.dorlebex.wld.bean.OrderBean;
import com.dorlebex.wld.ui.MainActivity;
import com.dorlebex.wld.ui.OrderDetailActivity;
import com.dorlebex.wld.ui.PayCodeActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import shopbackend.ShopBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public class OrdersTest extends AppTestBase {
    // Set again for each test by openOrders; every helper reaches the pager through it.
    private MainActivity main;

    @Before
    public void openOrders() throws Exception {
        // Logging in comes first, so that the screen openMain returns loads this user's orders.
        login();
        main = openMain();
    }

    private ViewPager pager() {
        return main.findViewById(R.id.viewPager);
    }

    /** The list of page 0 (deliveries) or 1 (completed). */
    private RecyclerView list(int page) {
        // The casts assume the pager's adapter is a FragmentPagerAdapter whose getItem returns the
        // fragment shown for that page, with its view already created; otherwise getView is null
        // and this throws.
        return ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter())
                .getItem(page)).getView().findViewById(R.id.recyclerView);
    }

    private View row(int page, int position) throws InterruptedException {
        return holder(page, position).itemView;
    }

    /** Its controls by the holder: the goods rows inside hold a "count" too. */
    private OrderAdapter.ViewHolder holder(int page, int position) throws InterruptedException {
        // Scrolling first makes RecyclerView lay the row out, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out; the wait
        // repeats until the holder exists.
        RecyclerView list = list(page);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (OrderAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    // Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
    // if the view has no such child.
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void deliveriesShowTheirCountAndLoadPageByPage() throws Exception {
        // The first page holds 5 rows, while the radio label shows the server's total of 7
        // deliveries, not the number loaded so far.
        waitFor(() -> list(0).getAdapter().getItemCount() == 5);
        assertEquals("待配送(7)", ((RadioButton) main.findViewById(R.id.completing)).getText().toString());
        // The hint view on the first tab is expected to show while deliveries are waiting.
        View hint = ((FragmentTabHost) main.findViewById(R.id.main_tab)).getTabWidget().getChildAt(0).findViewById(R.id.hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        View first = row(0, 0);
        assertEquals("WLD2026120507", text(first, R.id.orderId));
        assertEquals("2026-12-11 11:45:00", text(first, R.id.handleTime));
        assertEquals("海珠江南水站", text(first, R.id.buyer));
        assertEquals("支付宝", text(first, R.id.payType));
        // Order 507 carries a single goods line in its inner ListView.
        assertEquals(1, ((ListView) first.findViewById(R.id.orderList)).getAdapter().getCount());

        // Scrolling far past the end triggers the next page, which takes the adapter from 5 rows
        // to 7.
        list(0).scrollBy(0, 100000);
        waitFor(() -> list(0).getAdapter().getItemCount() == 7);
        // Scrolling up and back to the end must not request another page once all 7 are loaded.
        // The sleep and the waitFor that returns at once give such a request time to show before
        // the count is checked.
        list(0).scrollBy(0, -100);
        list(0).scrollBy(0, 100000);
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(7, list(0).getAdapter().getItemCount());
    }

    @Test
    public void finishingAsksFirstAndUnpaidOrdersAreCollected() throws Exception {
        waitFor(() -> list(0).getAdapter().getItemCount() == 5);
        row(0, 0).findViewById(R.id.finish).performClick();
        // The latest dialog is the confirmation that the finish click has just shown.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定完成配送吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining only shows a toast and leaves the list as it was, so the same row can be
        // finished straight after.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("取消操作");

        // Order 507 is paid, so accepting the confirmation finishes it: the label drops from 7 to
        // 6 and order 506 moves to the top.
        row(0, 0).findViewById(R.id.finish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("完成配送");
        waitFor(() -> ((RadioButton) main.findViewById(R.id.completing)).getText().toString().equals("待配送(6)"));
        assertEquals("WLD2026120506", text(row(0, 0), R.id.orderId));

        // finished elsewhere in between: the server's message
        row(0, 1).findViewById(R.id.finish).performClick();
        get("op=getUserOrderReceive&osn=WLD2026120505");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The get call marks 505 received on the server before the confirmation is accepted, so
        // the app's finish request fails and the toast carries the server's reason.
        waitForToast("订单不在配送中");

        // Clearing started activities ensures that getNextStartedActivity below returns the
        // activity this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Order 506 is unpaid, so finish starts PayCodeActivity with its order sn and its amount
        // of 55.0.
        row(0, 0).findViewById(R.id.finish).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayCodeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("WLD2026120506", pay.getStringExtra("orderSn"));
        assertEquals("55.0", pay.getStringExtra("money"));
    }

    @Test
    public void reboundRowDropsTheFinishOfItsLastOrder() {
        // Two orders built straight from JSON, so the adapter is exercised without the server.
        ArrayList<OrderBean> orders = new ArrayList<>();
        orders.add(new Gson().fromJson("{\"order_sn\":\"A\",\"if_payment\":\"1\",\"payment_code_CN\":\"微信支付\",\"goods_info\":[]}", OrderBean.class));
        orders.add(new Gson().fromJson("{\"order_sn\":\"B\",\"if_payment\":\"2\",\"payment_code_CN\":\"现金\",\"goods_info\":[]}", OrderBean.class));
        List<String> clicks = new ArrayList<>();
        OrderAdapter adapter = new OrderAdapter(main, 30, orders, new OrderAdapter.OrderClickListener() {
            public void onOrderCountClick(int position) {
            }

            public void onOrderPayClick(int position) {
                clicks.add("pay " + position);
            }

            public void onOrderFinishClick(String orderSn) {
                clicks.add("finish " + orderSn);
            }
        });
        // The holder is created on a bare FrameLayout parent, outside any RecyclerView, and bound
        // by hand.
        OrderAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(main), 0);
        adapter.bindViewHolder(holder, 0);
        // Rebinding the same holder to order B must replace the click handling that was set up for
        // A. The empty clicks list shows that the click reached neither the finish callback nor
        // the pay callback for either position.
        adapter.bindViewHolder(holder, 1);
        holder.finish.performClick();
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void countsAreAdjustedButNotBelowOne() throws Exception {
        waitFor(() -> list(0).getAdapter().getItemCount() == 5);
        // Opens the count dialog for order 507; the wait is for the dialog's ListView of goods
        // lines.
        holder(0, 0).count.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lines = dialog.findViewById(R.id.listView);
        // Reads the count field of the first goods line through the dialog's adapter; the order's
        // only line starts at 1.
        EditText count = lines.getAdapter().getView(0, null, lines).findViewById(R.id.editNum);
        assertEquals("1", count.getText().toString());

        count.setText("");
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals("订单量至少为1!", ShadowToast.getTextOfLatestToast());
        // Reset, so that the check after entering 0 cannot pass on the toast left by the empty
        // entry.
        ShadowToast.reset();
        count.setText("0");
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals("订单量至少为1!", ShadowToast.getTextOfLatestToast());
        // Both an empty field and 0 are refused with the same toast, and the dialog stays open.
        assertTrue(dialog.isShowing());

        // A valid count of 3 closes the dialog, and the row's goods list shows 3 at once.
        count.setText("3");
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertTrue(!dialog.isShowing());
        View goods = ((ListView) row(0, 0).findViewById(R.id.orderList)).getAdapter().getView(0, null, null);
        assertEquals("3", text(goods, R.id.count));
        // The server's delivery display for order id 507 must then report goods_num 3, which shows
        // that the update reached it. Any request failure ends the test as an AssertionError.
        waitFor(() -> {
            try {
                return get("op=getUserOrderDeliveryMunDisplay&order_id=507").contains("\"goods_num\":\"3\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // a later count below 1 changes no goods of the order, so its pay amount stays
        holder(0, 1).count.performClick();
        // Waits until a new dialog replaces the first one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog two = ShadowDialog.getLatestDialog();
        ListView twoLines = two.findViewById(R.id.listView);
        ((EditText) twoLines.getAdapter().getView(0, null, twoLines).findViewById(R.id.editNum)).setText("3");
        ((EditText) twoLines.getAdapter().getView(1, null, twoLines).findViewById(R.id.editNum)).setText("0");
        // Order 506 has two goods lines. The first is set to 3 and the second to 0, so this
        // confirm is refused.
        two.findViewById(R.id.confirmBtn).performClick();
        // Closed by hand, because the refused confirm leaves the dialog open.
        two.dismiss();
        // Row 1 is order 506, which is unpaid, so finish starts PayCodeActivity, and its money
        // extra reveals the amount the order now has.
        holder(0, 1).finish.performClick();
        assertEquals("55.0", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("money"));

        // a failed update is told, and the list shows the server's counts again
        holder(0, 0).count.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != two);
        Dialog three = ShadowDialog.getLatestDialog();
        ListView threeLines = three.findViewById(R.id.listView);
        ((EditText) threeLines.getAdapter().getView(0, null, threeLines).findViewById(R.id.editNum)).setText("5");
        // The port is kept so that a fresh backend can start on the address the app already uses.
        int port = new java.net.URL(backend.url()).getPort();
        // Stopping the server before confirm makes the count update fail, which shows the network
        // toast.
        backend.stop();
        three.findViewById(R.id.confirmBtn).performClick();
        waitForToast("网络连接失败");
        // The new server starts from the default data, so after logging in again the first order's
        // line shows 1. It shows neither the 5 typed here nor the 3 stored earlier.
        backend = new ShopBackend(new File(ShopBackend.DEFAULT_DATA)).start(port);
        login();
        waitFor(() -> {
            try {
                return text(((ListView) row(0, 0).findViewById(R.id.orderList)).getAdapter().getView(0, null, null), R.id.count).equals("1");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void callControlDialsTheBuyer() throws Exception {
        waitFor(() -> list(0).getAdapter().getItemCount() == 5);
        // The call dialog shows the phone number of order 507's buyer. Its call button starts
        // ACTION_DIAL with a tel: URI, which opens the dialer rather than placing the call.
        row(0, 0).findViewById(R.id.call).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("13711110003", ((TextView) call.findViewById(R.id.content)).getText().toString());
        call.findViewById(R.id.callBtn).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13711110003", dial.getDataString());
    }

    @Test
    public void completedOrdersHaveNoControls() throws Exception {
        RadioButton completing = main.findViewById(R.id.completing);
        RadioButton completed = main.findViewById(R.id.completed);
        // Clicking the completed radio button moves the pager to page 1 and highlights that button
        // in color_6bb7f8.
        completed.performClick();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(main.getColor(R.color.color_6bb7f8), completed.getCurrentTextColor());
        waitFor(() -> list(1).getAdapter().getItemCount() == 3);
        assertEquals("WLD2026120510", text(row(1, 0), R.id.orderId));
        // Rows on the completed page hide their button bar, llBtn.
        assertEquals(View.GONE, row(1, 0).findViewById(R.id.llBtn).getVisibility());

        // Changing the page on the pager directly, not through a radio button, must still move the
        // highlight back to completing.
        pager().setCurrentItem(0);
        assertEquals(main.getColor(R.color.color_6bb7f8), completing.getCurrentTextColor());
        assertEquals(main.getColor(R.color.color_666666), completed.getCurrentTextColor());
        // swiped back: the done tab switches again
        completed.performClick();
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void orderDetailShowsTheOrder() throws Exception {
        waitFor(() -> list(0).getAdapter().getItemCount() == 5);
        // Clicking the body of a row starts OrderDetailActivity with the whole OrderBean as a
        // Serializable extra. The detail activity is then built from that same intent.
        row(0, 1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("WLD2026120506", ((OrderBean) open.getSerializableExtra("orderBean")).getOrder_sn());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        View screen = detail.getWindow().getDecorView();
        // texts collects the text shown on the screen; the expected strings are order 506's state,
        // buyer, phone, goods total, amount, sn and time.
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("订单详情", "配送中", "越秀清泉水站", "13711110002",
                "共2", "￥55.0", "WLD2026120506", "2026-12-11 11:00:00")));

        // Order 506 is unpaid, so the pay button starts PayCodeActivity with its amount.
        detail.findViewById(R.id.payBtn).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayCodeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("55.0", pay.getStringExtra("money"));
        detail.findViewById(R.id.callBtn).performClick();
        assertEquals("tel:13711110002", shadowOf(detail).getNextStartedActivity().getDataString());
        // The back button only finishes the detail activity.
        detail.findViewById(R.id.backBtn).performClick();
        assertTrue(detail.isFinishing());

        // Order 507 is paid, so its detail screen hides the pay button.
        row(0, 0).performClick();
        OrderDetailActivity paid = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, paid.findViewById(R.id.payBtn).getVisibility());
    }
}
