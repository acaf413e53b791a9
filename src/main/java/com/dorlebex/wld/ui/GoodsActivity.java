/*
 * Lists the goods for the member whose id arrives in the "id" extra, lets the user tick items and
 * change quantities, and creates an order from that selection. The adapter calls back into
 * checkGroup, doIncrease and doDecrease. Each of these updates the item in data and then calls
 * check, which rebuilds the comma-joined quantity and id strings, the checked count and the total
 * price from every checked item. The pay button reads only those rebuilt strings. After a
 * successful order, the returned body and the total go to PayCodeActivity.
 */
package com.dorlebex.wld.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.GoodsAdapter;
import com.dorlebex.wld.bean.GoodsListBean;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.utils.CalculateUtils;
import com.dorlebex.wld.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class GoodsActivity extends BaseActivity implements GoodsAdapter.CheckInterface, GoodsAdapter.ModifyCountInterface {
    private RecyclerView mRecyclerView;
    private GoodsAdapter goodsAdapter;
    private LinearLayoutManager manager;
    private TextView money, payBtn;

    /**
     * Filled by getDataFromNet and read by check; the adapter callbacks change each item's checked
     * flag and count in place.
     */
    private ArrayList<GoodsListBean> data = new ArrayList<>();

    private String memberId;
    private int checkNum; //记录选中的条目数量
    private double totalMoney;// 订单总金额

    /**
     * Comma-joined quantities and goods ids of the checked items, in list order, so the nth
     * quantity belongs to the nth id. Both stay empty while nothing is checked, and onClick relies
     * on that to block ordering.
     */
    private String num = "";
    private String ids = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        setTitle("商品");

        // The same member id is used by the goods list request and by order creation.
        memberId = getIntent().getStringExtra("id");

        initView();
        getDataFromNet();
    }

    private void initView() {
        money = (TextView) findViewById(R.id.money);

        payBtn = (TextView) findViewById(R.id.payBtn);
        payBtn.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(20));
        goodsAdapter = new GoodsAdapter(this, data);
        goodsAdapter.setCheckInterfaceListener(this);
        goodsAdapter.setModifyCountInterfaceListener(this);
        mRecyclerView.setAdapter(goodsAdapter);
    }

    private void getDataFromNet() {
        OkUtils.getInstances().httpPhpGet(this, PhpParamsUtils.getInstances().getGoodsListParams(memberId), new TypeToken<EntityObject<ArrayList<GoodsListBean>>>() {
        }.getType(), new ResultCallBackListener<ArrayList<GoodsListBean>>() {
            @Override
            public void onSuccess(EntityObject<ArrayList<GoodsListBean>> response) {
                // Appends to the list, which is still empty at this point because the request runs
                // once from onCreate.
                data.addAll(response.getResponseBody());
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorId, String msg) {
                showHint(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.payBtn:
                // ids is empty until check has counted at least one checked item, so no order can
                // be sent without goods.
                if (!TextUtils.isEmpty(ids)) {
                    payOrder(num, ids);
                } else {
                    showHint("请选择需下单的商品！");
                }
                break;
        }
    }

    /**
     * Sends the strings built by check. On success, the response body and totalMoney as text (for
     * example "17.5") are passed to PayCodeActivity.
     */
    private void payOrder(String num, String ids) {
        OkUtils.getInstances().httpPhpGet(this, PhpParamsUtils.getInstances().createOrderParams(memberId, num, ids), new TypeToken<EntityObject<String>>() {
        }.getType(), new ResultCallBackListener<String>() {

            @Override
            public void onFailure(int errorId, String msg) {
                showHint("创建订单失败！");
            }

            @Override
            public void onSuccess(EntityObject<String> response) {
                showHint("创建订单成功！");
                PayCodeActivity.startAct(GoodsActivity.this, response.getResponseBody(),
                        totalMoney + "");
            }
        });
    }

    @Override
    public void checkGroup(int position, boolean isChecked) {
        GoodsListBean bean = data.get(position);
        // Only items with a count of at least 1 can change their checked state; for other items
        // the tap is ignored and the totals stay as they were.
        if (bean.getGoods_count() >= 1) {
            bean.setChecked(isChecked);
            check();
        }
    }

    /**
     * 增加操作
     */
    @Override
    public void doIncrease(int position, EditText showCountView, CheckBox check) {
        GoodsListBean bean = data.get(position);
        String str = showCountView.getText().toString();
        // The current count is read from the visible field, not from the bean, so the field text
        // counts as the true value; text that is not a number makes parseInt throw
        // NumberFormatException.
        int num = Integer.parseInt(str);
        // Changing a quantity also checks the item, so the new count goes into the totals at once.
        bean.setChecked(true);
        bean.setGoods_count(num + 1);
        showCountView.setText((num + 1) + "");
        check.setChecked(true);
        check();
    }

    /**
     * 删减操作
     */
    @Override
    public void doDecrease(int position, EditText showCountView, CheckBox check) {
        GoodsListBean bean = data.get(position);
        String str = showCountView.getText().toString();
        int num = Integer.parseInt(str);
        // Counts stop at 1. When 1 is shown, a decrease only shows the hint and leaves the item,
        // the text and the totals unchanged.
        if (num < 2) {
            showHint("订单量不能少于1!");
            return;
        }
        bean.setChecked(true);
        bean.setGoods_count(num - 1);
        showCountView.setText((num - 1) + "");
        check.setChecked(true);
        check();
    }

    private void showHint(String hint) {
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds all four totals from scratch on each call instead of adjusting them, so the order
     * of edits does not matter. Example: checked items priced 2.5 with count 3 and 10 with count 1
     * give num "3,1", checkNum 2 and totalMoney 17.5, with CalculateUtils doing the multiply and
     * the add.
     */
    private void check() {
        // 重新统计选中的条目、数量和总金额
        num = "";
        ids = "";
        totalMoney = 0;
        checkNum = 0;
        for (int i = 0; i < data.size(); i++) {
            GoodsListBean bean = data.get(i);
            if (bean.isChecked()) {
                // The first value is added without a comma and later ones with a leading comma, so
                // neither string starts with a comma.
                if (TextUtils.isEmpty(num)) {
                    num += bean.getGoods_count();
                } else {
                    num += "," + bean.getGoods_count();
                }

                if (TextUtils.isEmpty(ids)) {
                    ids += bean.getGoods_id();
                } else {
                    ids += "," + bean.getGoods_id();
                }

                checkNum++;
                double mul = CalculateUtils.mul(bean.getGoods_price(), bean.getGoods_count());
                totalMoney = CalculateUtils.add(totalMoney, mul);
            }
            // The labels are set only on the last pass, after every item has been counted; with an
            // empty list the loop never runs and the labels keep their old text.
            if (i + 1 == data.size()) {
                payBtn.setText("结算(" + checkNum + ")");
                money.setText("合计: " + totalMoney);
            }
        }
    }
}
