/*
 * Shows one order passed in as the Serializable extra "orderBean": its status, receiver, store,
 * goods list and the summed goods price. The pay button is hidden once the order is finished or
 * paid. The call button opens the dialer with the receiver's number, and the pay button hands the
 * order number and the summed total to PayCodeActivity.
 */
package com.dorlebex.wld.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.ProductAdapter;
import com.dorlebex.wld.bean.GoodsBean;
import com.dorlebex.wld.bean.OrderBean;
import com.dorlebex.wld.utils.CalculateUtils;
import com.dorlebex.wld.widget.SpaceItemDecoration;

import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private TextView contact, phone, address;
    private TextView shopName, totalNum, totalMoney, orderNum, payType, date;
    private TextView type;
    /**
     * Sum of the goods pay prices, built once in initData and sent to PayCodeActivity as a string.
     */
    private double total;
    private OrderBean orderBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle("订单详情");
        // The extra must be present, since initData reads orderBean without a null check.
        orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.callBtn).setOnClickListener(this);
        findViewById(R.id.payBtn).setOnClickListener(this);
        type = (TextView) findViewById(R.id.type);

        contact = (TextView) findViewById(R.id.contact);
        phone = (TextView) findViewById(R.id.phone);
        address = (TextView) findViewById(R.id.address);

        shopName = (TextView) findViewById(R.id.shopName);
        totalNum = (TextView) findViewById(R.id.totalNum);
        totalMoney = (TextView) findViewById(R.id.totalMoney);
        orderNum = (TextView) findViewById(R.id.orderNum);
        payType = (TextView) findViewById(R.id.payType);
        date = (TextView) findViewById(R.id.date);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initData() {
        String state = orderBean.getOrder_state();
        // Status code "40" is shown as finished; any other code gets the in-delivery label.
        if (state.equals("40")) {
            type.setText("已完成");
        } else {
            type.setText("配送中");
        }
        // A finished order, or if_payment of "1", hides the pay button.
        if (state.equals("40") || orderBean.getIf_payment().equals("1")) {//订单完成 or 已付款
            findViewById(R.id.payBtn).setVisibility(View.GONE);
        }

        contact.setText(orderBean.getReciver_name());
        phone.setText(orderBean.getReciver_tell());
        address.setText(orderBean.getReciver_address());
        shopName.setText(orderBean.getStore_name());
        List<GoodsBean> goodsBeanList = orderBean.getGoods_info();
        for (int i = 0; i < goodsBeanList.size(); i++) {
            GoodsBean bean = goodsBeanList.get(i);
            // Each price must parse as a double, or parseDouble throws NumberFormatException.
            // Example: 15.0 and 10.5 give a total of 25.5, shown as "￥25.5".
            double one = Double.parseDouble(bean.getGoods_pay_price());
            total = CalculateUtils.add(total, one);
        }
        // Counts goods lines, not the quantity of each item.
        totalNum.setText("共" + goodsBeanList.size());
        totalMoney.setText("￥" + total);
        orderNum.setText(orderBean.getOrder_sn());
        mRecyclerView.setAdapter(new ProductAdapter(this, goodsBeanList));
        payType.setText(orderBean.getPayment_code_CN());
        date.setText(orderBean.getAdd_time());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.callBtn:
                // ACTION_DIAL only fills in the dialer and does not place the call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + orderBean.getReciver_tell());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.payBtn:
                // The total is passed as its double string, for example "25.5".
                PayCodeActivity.startAct(this, orderBean.getOrder_sn(), total + "");
                break;
        }
    }
}
