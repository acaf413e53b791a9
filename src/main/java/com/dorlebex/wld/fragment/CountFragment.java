/*
 * Shows two totals for the current date, fetched again on each resume: the summed order amount and
 * the summed goods count, each from its own request. currentTime is taken when the view is created
 * and sent as both start and end of each range. Tapping either panel opens the matching detail
 * screen.
 */
package com.dorlebex.wld.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.CountBean;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.ui.MoneyCountActivity;
import com.dorlebex.wld.ui.WaterCountActivity;
import com.dorlebex.wld.utils.CalculateUtils;
import com.dorlebex.wld.utils.DateUtils;

import java.util.ArrayList;

public class CountFragment extends BaseFragment implements View.OnClickListener{

    private TextView count;
    private TextView money;
    /**
     * Set only in onCreateView, so every resume of the same view reuses the value taken when the
     * view was created.
     */
    private String currentTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_count, container, false);
        initView(root);
        currentTime = DateUtils.getCurrentDate();
        return root;
    }


    private void initView(View root){
        root.findViewById(R.id.llCount).setOnClickListener(this);
        root.findViewById(R.id.llMoney).setOnClickListener(this);

        count = (TextView) root.findViewById(R.id.count);
        money = (TextView) root.findViewById(R.id.money);
    }

    @Override
    public void onResume() {
        // Both totals are fetched again on every resume; the two requests are independent and may
        // finish in either order.
        super.onResume();
        getMoneyData();
        getWaterData();
    }

    private void getMoneyData(){
        OkUtils.getInstances().httpPhpGet(getActivity(),
                PhpParamsUtils.getInstances().getCountMoneyParams(currentTime, currentTime),
                new TypeToken<EntityObject<ArrayList<CountBean>>>(){}.getType(),
                new ResultCallBackListener<ArrayList<CountBean>>() {
            // A failed request leaves the earlier text in place; the goods-count request below
            // does the same.
            @Override
            public void onFailure(int errorId, String msg) {

            }

            @Override
            public void onSuccess(EntityObject<ArrayList<CountBean>> response) {
                ArrayList<CountBean> data = response.getResponseBody();
                // Adds each row's order_amount with CalculateUtils.add; an empty list shows "0.0".
                double num = 0.00;
                for (int i=0; i<data.size(); i++){
                    CountBean bean = data.get(i);
                    num = CalculateUtils.add(num, bean.getOrder_amount());
                }

                money.setText(num + "");
            }
        });
    }

    private void getWaterData(){
        OkUtils.getInstances().httpPhpGet(getActivity(),
                PhpParamsUtils.getInstances().getCountWaterParams(currentTime, currentTime),
                new TypeToken<EntityObject<ArrayList<CountBean>>>(){}.getType(),
                new ResultCallBackListener<ArrayList<CountBean>>() {
            @Override
            public void onFailure(int errorId, String msg) {

            }

            @Override
            public void onSuccess(EntityObject<ArrayList<CountBean>> response) {
                ArrayList<CountBean> data = response.getResponseBody();
                // Goods counts are whole numbers, so a plain int sum is used; an empty list shows
                // "0".
                int num = 0;
                for (int i=0; i<data.size(); i++){
                    CountBean bean = data.get(i);
                    num += bean.getGoods_num();
                }

                count.setText(num + "");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each panel opens its own detail screen; other ids are ignored.
        switch (view.getId()){
            case R.id.llCount:
                startActivity(new Intent(getActivity(), WaterCountActivity.class));
                break;
            case R.id.llMoney:
                startActivity(new Intent(getActivity(), MoneyCountActivity.class));
                break;
        }
    }
}
