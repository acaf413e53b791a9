/*
 * Shows a list of CheckBean shops in a RecyclerView, binding each row's name, load value, address
 * and image, and forwards taps on a whole row to an OrderItemClickListener. Each ViewHolder
 * captures the listener the adapter holds when that holder is created, so a listener swapped in
 * later reaches only rows built afterwards.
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
import com.dorlebex.wld.bean.CheckBean;

import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and as Glide's lifecycle owner for image loads.
     */
    private Context mContext;
    private List<CheckBean> data;

    private OrderItemClickListener orderItemClickListener;

    /**
     * The list is kept by reference, so changes the caller makes to it show only after the adapter
     * is notified.
     */
    public CheckAdapter(Context context, List<CheckBean> data, OrderItemClickListener listener) {
        mContext = context;
        this.data = data;
        orderItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.check_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, orderItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CheckBean currentBean = data.get(position);

        holder.shopName.setText(currentBean.getMember_name());
        // Appending "" turns the load value into text, so setText never treats a number as a
        // resource id.
        holder.distance.setText(currentBean.getLoad() + "");
        holder.address.setText(currentBean.getMember_address());

        // The placeholder colour shows while the image loads and is replaced on recycled rows.
        Glide.with(mContext)
                .load(currentBean.getMember_img())
                .placeholder(R.color.color_cccccc)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return data == null ? 0 : data.size();
    }

    /**
     * Holders already created keep the listener they were built with; only new holders pick up
     * this one.
     */
    public void setItemClickListener(OrderItemClickListener myItemClickListener) {
        this.orderItemClickListener = myItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView shopName;
        private TextView distance;
        private TextView address;

        private OrderItemClickListener mListener;

        public ViewHolder(View itemView, OrderItemClickListener listener) {
            super(itemView);
            this.mListener = listener;

            image = (ImageView) itemView.findViewById(R.id.image);

            shopName = (TextView) itemView.findViewById(R.id.shopName);
            distance = (TextView) itemView.findViewById(R.id.distance);
            address = (TextView) itemView.findViewById(R.id.address);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition gives the row's position at tap time, not the one it had when bound.
                mListener.onItemClick(v, getPosition());
            }
        }

    }

    public interface OrderItemClickListener {
        void onItemClick(View view, int position);
    }
}
