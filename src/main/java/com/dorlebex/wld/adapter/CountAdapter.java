/*
 * Shows a list of CountBean rows, each as an order number and one value; the water flag, fixed
 * when the adapter is made, picks for every row either the goods count or the amount in yuan.
 */
package com.dorlebex.wld.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.CountBean;

import java.util.ArrayList;

/**
 * The done orders of a statistics range, each with its goods count (water) or its amount.
 */
public class CountAdapter extends RecyclerView.Adapter<CountAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<CountBean> data;
    /**
     * True shows goods_num as plain text; false shows order_amount after a yuan sign.
     */
    private final boolean water;

    public CountAdapter(Context context, ArrayList<CountBean> data, boolean water) {
        mContext = context;
        this.data = data;
        this.water = water;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.count_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CountBean bean = data.get(position);
        holder.name.setText(bean.getOrder_sn());
        // Concatenation turns the numbers into text: goods_num 3 shows "3", order_amount 25.0
        // shows "￥25.0" and 12.5 shows "￥12.5".
        holder.value.setText(water ? bean.getGoods_num() + "" : "￥" + bean.getOrder_amount());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for one.
        return data == null ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            value = (TextView) itemView.findViewById(R.id.value);
        }
    }
}
