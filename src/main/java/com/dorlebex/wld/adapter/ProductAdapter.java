/*
 * Binds GoodsBean lines to order_goods_item rows. Each row loads the goods picture through Glide
 * and shows the name, the count and the paid price, all as the server's text.
 */
package com.dorlebex.wld.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.GoodsBean;

import java.util.List;

/**
 * An order's goods lines on the order detail screen.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private Context mContext;
    private List<GoodsBean> data;

    public ProductAdapter(Context context, List<GoodsBean> data) {
        mContext = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodsBean item = data.get(position);
        // Glide fetches the image off the main thread and shows the grey placeholder colour until
        // it arrives; with(mContext) ties the load to that context's lifecycle.
        Glide.with(mContext)
                .load(item.getGoods_image())
                .placeholder(R.color.color_cccccc)
                .into(holder.image);
        holder.name.setText(item.getGoods_name());
        // Count and price are strings, so they show unchanged: goods_num "2" becomes "x2" and
        // goods_pay_price "12.50" becomes "￥12.50".
        holder.count.setText("x" + item.getGoods_num());
        holder.price.setText("￥" + item.getGoods_pay_price());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView count;
        private TextView price;

        /**
         * Views are looked up once per holder, not on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
            price = (TextView) itemView.findViewById(R.id.price);
        }
    }
}
