/*
 * Shows a list of entries and their total for a chosen date range, counting money received by
 * default and goods delivered when a subclass returns true from isWaterCount(). Both ends of the
 * range start at today, so the first fetch covers one day. Picking a date clears the list, and the
 * data is fetched again only if the end date is not before the start. The reply fills the shared
 * data list and is summed into the total label.
 */
package com.dorlebex.wld.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.CountAdapter;
import com.dorlebex.wld.bean.CountBean;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.utils.CalculateUtils;
import com.dorlebex.wld.utils.DateUtils;
import com.dorlebex.wld.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;

public class MoneyCountActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private CountAdapter adapter;
    /**
     * Filled in place and followed by notifyDataSetChanged, so the adapter built in initView keeps
     * showing this same list.
     */
    private ArrayList<CountBean> data = new ArrayList<>();
    private TextView start, startBtn, end, endBtn, total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_count);
        setTitle(isWaterCount() ? "送水数量统计" : "收款金额统计");
        initView();
        getDataFromNet();
    }

    private void initView() {
        start = (TextView) findViewById(R.id.start);
        startBtn = (TextView) findViewById(R.id.startBtn);
        end = (TextView) findViewById(R.id.end);
        endBtn = (TextView) findViewById(R.id.endBtn);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        total = (TextView) findViewById(R.id.total);
        start.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        end.setOnClickListener(this);
        endBtn.setOnClickListener(this);

        start.setText(DateUtils.getCurrentDate());
        end.setText(DateUtils.getCurrentDate());
        // startTime and endTime are the strings sent to the server, and the date pickers and the
        // reply check in getDataFromNet both read them.
        startTime = DateUtils.getCurrentDate();
        endTime = DateUtils.getCurrentDate();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(LinearLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CountAdapter(this, data, isWaterCount());
        mRecyclerView.setAdapter(adapter);
    }

    private void getDataFromNet() {
        // Captures the range at request time so onSuccess can compare it with the current fields.
        final String from = startTime, to = endTime;
        OkUtils.getInstances().httpPhpGet(this, isWaterCount() ? PhpParamsUtils.getInstances().getCountWaterParams(from, to)
                : PhpParamsUtils.getInstances().getCountMoneyParams(from, to), new TypeToken<EntityObject<ArrayList<CountBean>>>() {
        }.getType(), new ResultCallBackListener<ArrayList<CountBean>>() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                Toast.makeText(MoneyCountActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(EntityObject<ArrayList<CountBean>> response) {
                // A reply for a range that has since been changed is not shown.
                if (!from.equals(startTime) || !to.equals(endTime)) {
                    return;
                }
                ArrayList<CountBean> beans = response.getResponseBody();
                // Replaces data, so a reply for a range picked twice does not show its rows twice.
                data.clear();
                data.addAll(beans);
                adapter.notifyDataSetChanged();
                double num = 0;
                for (int i = 0; i < data.size(); i++) {
                    CountBean bean = data.get(i);
                    // Adds goods_num or order_amount through CalculateUtils.add. Example: money
                    // rows of 12.5 and 7.5 give 20.0, and goods rows of 3 and 4 give 7.
                    num = CalculateUtils.add(num, isWaterCount() ? bean.getGoods_num() : bean.getOrder_amount());
                }
                showTotal(num);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The date label and its button open the same picker.
        switch (v.getId()) {
            case R.id.start:
            case R.id.startBtn:
                selectTime(true);
                break;
            case R.id.end:
            case R.id.endBtn:
                selectTime(false);
                break;
        }
    }

    private void selectTime(boolean isStart) {
        // Marks the side being edited as selected and the other side as not, so the pair is styled
        // together.
        start.setSelected(isStart);
        startBtn.setSelected(isStart);
        end.setSelected(!isStart);
        endBtn.setSelected(!isStart);
        datePickerDialog(isStart);
    }

    private void datePickerDialog(final boolean isStart) {
        // The dialog always opens on today's date, not on the date already chosen; month is
        // zero-based, as Calendar uses it.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year,
                                          int month, int dayOfMonth) {
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.set(year, month, dayOfMonth);
                        String time = DateUtils.getFormatDateTime(mCalendar.getTime());
                        if (isStart) {
                            start.setText(time);
                            startTime = time;
                        } else {
                            end.setText(time);
                            endTime = time;
                        }
                        // The list and total are cleared even when the range is rejected or the
                        // fetch fails.
                        data.clear();
                        adapter.notifyDataSetChanged();
                        showTotal(0);
                        // Only an end before the start is rejected; equal dates pass, and that one
                        // day is fetched.
                        if (DateUtils.getTime(endTime) - DateUtils.getTime(startTime) < 0) {
                            Toast.makeText(MoneyCountActivity.this, "结束时间比开始时间晚", Toast.LENGTH_SHORT).show();
                        } else {
                            getDataFromNet();
                        }
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private String startTime, endTime;

    /**
     * num is a double, so a money total of 30 is shown as "￥30.0"; a goods count
     * (WaterCountActivity) as a whole number.
     */
    private void showTotal(double num) {
        // The int cast truncates any fraction of a goods total, for example 7.9 is shown as "7".
        total.setText(isWaterCount() ? (int) num + "" : "￥" + num);
    }

    /**
     * True for WaterCountActivity, which counts the goods delivered instead of the money.
     */
    protected boolean isWaterCount() {
        return false;
    }


}
