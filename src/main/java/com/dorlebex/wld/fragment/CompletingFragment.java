/*
 * Shows a paged, swipe-to-refresh list of orders for one order state and handles the buttons on
 * each row. requestData fetches currentPage. onResume and onRefresh restart from page 1, and
 * scrolling to the bottom asks for the next page; currentPage, totalPage and isLoading are shared
 * by the scroll listener and the request callbacks. A page-1 reply replaces the list, sets the
 * page count and posts the order total for the tab title. Row buttons confirm delivery, open the
 * pay code with the summed price, or let the goods counts be edited and sent, each through OkUtils
 * and its callbacks.
 */
package com.dorlebex.wld.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.OrderAdapter;
import com.dorlebex.wld.bean.CountConfirmBean;
import com.dorlebex.wld.bean.GoodsBean;
import com.dorlebex.wld.bean.OrderBean;
import com.dorlebex.wld.bean.OrderListBean;
import com.dorlebex.wld.event.ExitEvent;
import com.dorlebex.wld.event.RefreshTitleEvent;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.ui.OrderDetailActivity;
import com.dorlebex.wld.ui.PayCodeActivity;
import com.dorlebex.wld.utils.CalculateUtils;
import com.dorlebex.wld.widget.CountDialog;
import com.dorlebex.wld.widget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CompletingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OrderAdapter.OrderClickListener{

    /**
     * Order-state value sent with every list request and given to the adapter; nothing in this
     * class changes it.
     */
    private int state = 30;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    /**
     * 1-based page that requestData fetches; the scroll listener advances it, and it is reset to 1
     * or stepped back after a failed later page.
     */
    private int currentPage = 1;
    /**
     * Page count from the page-1 reply; 1 until that reply arrives.
     */
    private int totalPage = 1;
    private OrderAdapter adapter;
    /**
     * Handed to the adapter at creation and changed only in place, with notifyDataSetChanged after
     * each change.
     */
    private ArrayList<OrderBean> orderbeans = new ArrayList<>();
    private LinearLayoutManager manager;
    /**
     * True while a next page is pending or once the last page has arrived, which stops the scroll
     * listener from asking for more.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorScheme(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipeRefreshWidget.setOnRefreshListener(this);

        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(20));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                // Load more only while scrolling down, with the last row visible and no page
                // pending.
                if (dy > 0 && lastVisibleItemPosition + 1 == manager.getItemCount() && !isLoading){
                    boolean isRefreshing = mSwipeRefreshWidget.isRefreshing();
                    // A refresh in progress will reload page 1, so no next page is requested now.
                    if (isRefreshing){
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        return;
                    }
                    if (!isLoading) {
                        isLoading = true;
                        // The page is advanced before the request so that requestData sends it;
                        // past totalPage nothing is sent and isLoading stays true.
                        currentPage ++;

                        if (currentPage <= totalPage)
                            requestData();
                    }

                }
            }
        });

        // The adapter gets this fragment as its OrderClickListener, which is how the onOrder
        // methods below are reached.
        adapter = new OrderAdapter(getActivity(), state, orderbeans, this);
        adapter.setItemClickListener(new OrderAdapter.OrderItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent gotoDetail = new Intent(getActivity(), OrderDetailActivity.class);
                // position indexes orderbeans directly, so the row and the list must stay in the
                // same order.
                gotoDetail.putExtra("orderBean", orderbeans.get(position));
                startActivity(gotoDetail);
            }
        });
        mRecyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1, and that reply clears the old rows.
        currentPage = 1;
        requestData();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshWidget.setRefreshing(true);

        // The reload runs on a new thread after a one-second pause; an interrupted sleep sends no
        // request and leaves the indicator showing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    currentPage = 1;
                    // Lifts the page limit until the page-1 reply sets the real count.
                    totalPage = Integer.MAX_VALUE;
                    requestData();
                } catch (InterruptedException e) {

                }

            }
        }).start();
    }


    private void completeSwipeRefresh(){
        mSwipeRefreshWidget.setRefreshing(false);
    }

    /**
     * Fetches currentPage for this state; callers set currentPage first, and the callbacks set
     * isLoading and the list from it.
     */
    public void requestData() {
        OkUtils.getInstances().httpPhpGet(getActivity(), PhpParamsUtils.getInstances().getOrderListParams(currentPage, state), new TypeToken<EntityObject<OrderListBean>>() {
        }.getType(), new ResultCallBackListener<OrderListBean>() {
            @Override
            public void onFailure(int errorId, String msg) {
                // The refresh indicator is turned off on failure as on success.
                completeSwipeRefresh();
                // A failed next page can be asked for again.
                if (currentPage > 1) {
                    currentPage--;
                    isLoading = false;
                }
                // Error 3000 also posts an ExitEvent.
                if (errorId == 3000){
                    EventBus.getDefault().post(new ExitEvent(true));
                }
            }

            @Override
            public void onSuccess(EntityObject<OrderListBean> response) {
                completeSwipeRefresh();
                OrderListBean data = response.getResponseBody();

                // Page 1 starts a fresh list and is the only reply that sets totalPage and the
                // title count.
                if (currentPage == 1) {
                    orderbeans.clear();
                    // Rounds up: count 45 with page size 20 gives 2.25, so 3 pages.
                    totalPage = (int) Math.ceil((double)data.getCount()/ (double)data.getPageSize());
                    EventBus.getDefault().post(new RefreshTitleEvent(data.getCount()));
                }

                // On page 3 of 3 isLoading becomes true, so the scroll listener asks for nothing
                // more until a reset.
                if (currentPage < totalPage) {
                    isLoading = false;
                } else {
                    isLoading = true;
                }
                // Later pages are appended after the rows already shown.
                orderbeans.addAll(data.getList());
                // Redraws every row, since a page-1 reply may have cleared them.
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onOrderFinishClick(final String orderSn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定完成配送吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), "取消操作", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                OkUtils.getInstances().httpPhpGet(getActivity(), PhpParamsUtils.getInstances().updateOrderStateParams(orderSn), new TypeToken<EntityObject<String>>() {
                }.getType(), new ResultCallBackListener<String>() {
                    @Override
                    public void onFailure(int errorId, String msg) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(EntityObject<String> response) {
                        Toast.makeText(getActivity(), "完成配送", Toast.LENGTH_SHORT).show();
                        // On success the list reloads from page 1 to show the server's list after
                        // the update.
                        onRefresh();
                        dialog.dismiss();
                    }
                });
            }
        });
        builder.show();
    }

    @Override
    public void onOrderPayClick(int position) {
        OrderBean orderBean = orderbeans.get(position);

        List<GoodsBean> goodsInfo = orderBean.getGoods_info();
        double total = 0.00;
        for (int i=0; i<goodsInfo.size(); i++){
            GoodsBean bean = goodsInfo.get(i);
            double val = Double.parseDouble(bean.getGoods_pay_price());
            total = CalculateUtils.add(total, val);
        }

        PayCodeActivity.startAct(getActivity(), orderBean.getOrder_sn(), total + "");
    }

    @Override
    public void onOrderCountClick(final int position) {
        // orderBean is captured now, so the edits made on confirm apply to the row at this
        // position.
        final OrderBean orderBean = orderbeans.get(position);
        // First fetches the editable counts for the order; a failed fetch does nothing, so no
        // dialog appears.
        OkUtils.getInstances().httpPhpGet(getActivity(),
                PhpParamsUtils.getInstances().updateOrderInfoBeforeParams(orderBean.getOrder_id()),
                new TypeToken<EntityObject<ArrayList<CountConfirmBean>>>() {
        }.getType(), new ResultCallBackListener<ArrayList<CountConfirmBean>>() {
            @Override
            public void onFailure(int errorId, String msg) {

            }

            @Override
            public void onSuccess(EntityObject<ArrayList<CountConfirmBean>> response) {
                CountDialog countDialog = new CountDialog(getActivity(),
                        response.getResponseBody(), new CountDialog.CountDialogConfirmListener() {
                    @Override
                    public void onConfirm(CountDialog dialog, List<CountConfirmBean> goodsBeen) {
                        // recId and num are built in step as comma-joined lists: rec ids 11 and 12
                        // with counts 2 and 3 give "11,12" and "2,3".
                        String recId = "";
                        String num = "";
                        List<GoodsBean> mGoodsList = orderBean.getGoods_info();
                        // Any count below 1, or none, stops the whole confirm before any goods is
                        // changed.
                        for (int i=0; i<goodsBeen.size(); i++){
                            String count = goodsBeen.get(i).getNew_goods_num();
                            // parseInt throws on text that is not a whole number, such as "1.5".
                            if (TextUtils.isEmpty(count) || Integer.parseInt(count) < 1){
                                Toast.makeText(getActivity(), "订单量至少为1!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        for (int i=0; i<goodsBeen.size(); i++){
                            CountConfirmBean bean = goodsBeen.get(i);
                            String count = bean.getNew_goods_num();

                            // Entries are matched to the order's goods by index, so both lists
                            // must have the same order and length.
                            //需要提交
                            mGoodsList.get(i).setGoods_num(count);
                            double countVal = Double.parseDouble(count);
                            double priceVal = Double.parseDouble(mGoodsList.get(i).getGoods_price());
                            // Pay price becomes count times unit price: 3 at 4.5 gives 13.5,
                            // stored as "13.5".
                            mGoodsList.get(i).setGoods_pay_price(CalculateUtils.mul(countVal, priceVal) + "");
                            if (!TextUtils.isEmpty(recId)){
                                recId += "," + bean.getRec_id();
                            } else {
                                recId = bean.getRec_id();
                            }

                            if (!TextUtils.isEmpty(num)){
                                num += "," + count;
                            } else {
                                num = count;
                            }

                            // The update is sent once, on the last index, with every entry's count.
                            if (i == mGoodsList.size()-1 && !TextUtils.isEmpty(num) && !TextUtils.isEmpty(recId)){
                                OkUtils.getInstances().httpPhpGet(getActivity(),
                                        PhpParamsUtils.getInstances().updateOrderInfoParams(orderBean.getOrder_id(), recId ,num),
                                        new TypeToken<EntityObject<String>>() {
                                        }.getType(), new ResultCallBackListener<String>() {
                                    @Override
                                    public void onFailure(int errorId, String msg) {
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        // The list is reloaded so it shows the server's counts again.
                                        onRefresh();
                                    }
                                    // Nothing more on success: the local list already holds the
                                    // counts that were sent.
                                    @Override
                                    public void onSuccess(EntityObject<String> response) {

                                    }
                                });
                            }
                        }

                        // The local goods list is already changed in place; the list is redrawn
                        // without waiting for the server reply, and reloaded if the update fails.
                        orderbeans.get(position).setGoods_info(mGoodsList);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                countDialog.show();
            }
        });
    }
}
