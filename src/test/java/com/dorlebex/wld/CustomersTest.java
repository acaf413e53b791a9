/*
 * Tests the customer tab of the main screen and the goods screen against the backend started by
 * AppTestBase, so the expected names, counts and prices are those of its data file. The first test
 * lists nearby customers, filters them by a search text and opens the goods of one. The second
 * chooses goods, checks the count and total shown, places an order, finds it at the backend, then
 * stops the backend to see the failure.
 */
package com.dorlebex.wld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlebex.wld.adapter.GoodsAdapter;
import com.dorlebex.wld.ui.GoodsActivity;
import com.dorlebex.wld.ui.MainActivity;
import com.dorlebex.wld.ui.PayCodeActivity;
import com.dorlebex.wld.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class})
public class CustomersTest extends AppTestBase {

    // Rows off screen have no view holder, so the list is scrolled to the position and the looper
    // run until it binds one.
    private View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyCustomersAndSearch() throws Exception {
        login();
        // A stored position is set before the main screen opens and reads it.
        CommonUtils.putLongitude("113.27");
        CommonUtils.putLatitude("23.13");
        MainActivity main = openMain();
        ((FragmentTabHost) main.findViewById(R.id.main_tab)).getTabWidget().getChildAt(1).performClick();
        // The search field appears only once that tab's fragment has its view.
        waitFor(() -> main.findViewById(R.id.edit) != null);
        RecyclerView list = main.findViewById(R.id.main_view).findViewById(R.id.recyclerView);
        // The list loads its rows asynchronously, so the test waits for all four.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("越秀清泉水站", text(row(list, 0), R.id.shopName));
        assertEquals("101", text(row(list, 0), R.id.distance));
        assertEquals("白云嘉禾水店", text(row(list, 3), R.id.shopName));

        EditText edit = main.findViewById(R.id.edit);
        // Typing filters the list down to the single customer whose address matches. Clearing the
        // text brings back all four.
        edit.setText("天河");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("广州市天河区天河东路12号", text(row(list, 0), R.id.address));
        edit.setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // Tapping a row starts GoodsActivity and passes that customer's id as the "id" extra.
        row(list, 1).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("103", goods.getStringExtra("id"));
    }

    @Test
    public void goodsAreChosenAndOrdered() throws Exception {
        login();
        GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class,
                new Intent().putExtra("id", "102")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // With nothing chosen, ordering only toasts and sends nothing.
        activity.findViewById(R.id.payBtn).performClick();
        assertEquals("请选择需下单的商品！", ShadowToast.getTextOfLatestToast());

        View first = row(list, 0);
        assertEquals("0", text(first, R.id.editNum));
        // Two taps on add raise the count from 0 to 2 and check the row. One kind is chosen and
        // the total is 25.0, so the unit price is 12.5.
        first.findViewById(R.id.addBtn).performClick();
        first.findViewById(R.id.addBtn).performClick();
        assertEquals("2", text(first, R.id.editNum));
        assertEquals("结算(1)", text(activity.getWindow().getDecorView(), R.id.payBtn));
        assertEquals("合计: 25.0", text(activity.getWindow().getDecorView(), R.id.money));
        // a row bound again shows the count and the check of its goods
        GoodsAdapter adapter = (GoodsAdapter) list.getAdapter();
        // A freshly made holder bound to position 0 still shows 2 and a tick, so the count and
        // check live in the adapter, not in the row's views.
        GoodsAdapter.ViewHolder again = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(again, 0);
        assertEquals("2", text(again.itemView, R.id.editNum));
        assertTrue(((CheckBox) again.itemView.findViewById(R.id.check)).isChecked());

        View second = row(list, 1);
        // The count can't go below its floor, so cutting a count of 0 only toasts.
        second.findViewById(R.id.cutBtn).performClick();
        assertEquals("订单量不能少于1!", ShadowToast.getTextOfLatestToast());
        CheckBox check = second.findViewById(R.id.check);
        // Ticking the second row with a count of 0 adds nothing. Cutting the first row to 1 leaves
        // one kind and a total of 1 × 12.5 = 12.5.
        check.performClick();
        first.findViewById(R.id.cutBtn).performClick();
        assertEquals("结算(1)", text(activity.getWindow().getDecorView(), R.id.payBtn));
        assertEquals("合计: 12.5", text(activity.getWindow().getDecorView(), R.id.money));

        // A successful order toasts and opens PayCodeActivity with the total and the order number
        // as extras.
        activity.findViewById(R.id.payBtn).performClick();
        waitForToast("创建订单成功！");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayCodeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("12.5", pay.getStringExtra("money"));
        // The new order number must appear in the backend's order list for state 30.
        assertFalse(get("op=getUserOrderList&state=30&page=1").indexOf(pay.getStringExtra("orderSn")) < 0);

        // With the backend stopped, the same tap must end in the failure toast instead of an
        // exception.
        backend.stop();
        activity.findViewById(R.id.payBtn).performClick();
        waitForToast("创建订单失败！");
    }
}
