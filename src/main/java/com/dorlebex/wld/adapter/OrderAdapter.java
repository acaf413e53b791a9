/*
 * Renders OrderBean rows in a RecyclerView: order number, time, buyer details, payment type and a
 * nested ListView of the order's goods built by OrderItemAdapter. The state given at construction
 * decides in every ViewHolder whether the button bar is shown, and only value 30 shows it. Button
 * taps go to an OrderClickListener, with the row position for count and pay and the order number
 * for finish, while the call button opens a CallDialog with the buyer's phone number. Taps on the
 * whole row go to an OrderItemClickListener, which each holder captures when it is created.
 */
package com.dorlebex.wld.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlebex.wld.R;
import com.dorlebex.wld.bean.OrderBean;
import com.dorlebex.wld.widget.CallDialog;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Fixed per adapter, so every row shows or hides the button bar the same way.
     */
    private final int state;
    private ArrayList<OrderBean> data;

    private OrderClickListener orderClickListener;

    public OrderAdapter(Context context, int state, ArrayList<OrderBean> orderBean, OrderClickListener clickListener) {
        mContext = context;
        this.state = state;
        data = orderBean;

        orderClickListener = clickListener;
    }

    /**
     * Stays null unless setItemClickListener is called before holders are created; rows built
     * earlier never see it.
     */
    private OrderItemClickListener mItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.order_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, mItemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Handlers are replaced on every bind and capture this position, so the adapter must be
        // notified when the list changes or taps reach the wrong order.
        holder.count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderClickListener.onOrderCountClick(position);
            }
        });

        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone number when tapped, using the position captured at bind time.
                new CallDialog(mContext, data.get(position).getReciver_tell()).show();
            }
        });

        // A new goods adapter is built on each bind, so the nested list always matches this order.
        OrderBean currentOrderBean = data.get(position);

        // "2" with an empty payment label wires the button to pay, "1" wires it to finish, and any
        // other value leaves it with no click handler.
        String ifPayment = currentOrderBean.getIf_payment();

        // A recycled row keeps no click of the order it showed before
        holder.finish.setOnClickListener(null);
        //未支付
        if (ifPayment.equals("2") && currentOrderBean.getPayment_code_CN().equals("")) {
            holder.finish.setText("");
            holder.finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClickListener.onOrderPayClick(position);
                }
            });
        } else if (ifPayment.equals("1")) {//已支付
            holder.finish.setText("");
            holder.finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the order number rather than the position, reading it from the list
                    // at tap time.
                    orderClickListener.onOrderFinishClick(data.get(position).getOrder_sn());
                }
            });
        }

        //设置订单号
        holder.orderId.setText(currentOrderBean.getOrder_sn() + "");
        //设置订单时间
        holder.handleTime.setText(currentOrderBean.getAdd_time() + "");
        //设置商品详情
        holder.orderList.setAdapter(new OrderItemAdapter(mContext, currentOrderBean.getGoods_info()));

        //设置买家信息
        holder.buyer.setText(currentOrderBean.getReciver_name());
        holder.buyerPhone.setText(currentOrderBean.getReciver_tell());
        holder.address.setText(currentOrderBean.getReciver_address());

        // Shows the same label that the unpaid check above compares with an empty string.
        holder.payType.setText(currentOrderBean.getPayment_code_CN());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return data == null ? 0 : data.size();
    }

    public void setItemClickListener(OrderItemClickListener myItemClickListener) {
        this.mItemClickListener = myItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView orderId;
        public TextView handleTime;
        private ListView orderList;
        public TextView buyer;
        public TextView buyerPhone;
        public TextView address;
        private LinearLayout llBtn;
        public TextView payType;
        public TextView count;
        public TextView call;
        public TextView finish;

        private OrderItemClickListener mListener;

        public ViewHolder(View itemView, OrderItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            orderId = (TextView) itemView.findViewById(R.id.orderId);
            handleTime = (TextView) itemView.findViewById(R.id.handleTime);
            orderList = (ListView) itemView.findViewById(R.id.orderList);
            buyer = (TextView) itemView.findViewById(R.id.buyer);
            buyerPhone = (TextView) itemView.findViewById(R.id.buyerPhone);
            address = (TextView) itemView.findViewById(R.id.address);
            llBtn = (LinearLayout) itemView.findViewById(R.id.llBtn);
            payType = (TextView) itemView.findViewById(R.id.payType);
            count = (TextView) itemView.findViewById(R.id.count);
            call = (TextView) itemView.findViewById(R.id.call);
            finish = (TextView) itemView.findViewById(R.id.finish);

            itemView.setOnClickListener(this);
            // Runs once per holder; since state is final, every holder of this adapter takes the
            // same branch.
            if (state == 30) {
                llBtn.setVisibility(View.VISIBLE);
                count.setSelected(true);
                call.setSelected(true);
                finish.setSelected(true);
            } else {
                llBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Whole-row taps are dropped when no row listener was set before this holder was
                // made.
                mListener.onItemClick(v, getPosition());
            }
        }

    }

    public interface OrderItemClickListener {
        void onItemClick(View view, int position);
    }


    public interface OrderClickListener {

        void onOrderCountClick(int position);//点击数量

        void onOrderPayClick(int position);//点击支付

        void onOrderFinishClick(String orderSn);//完成订单
    }
}
