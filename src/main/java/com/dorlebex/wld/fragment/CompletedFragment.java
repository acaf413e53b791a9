/*
 * Shows a paged list of orders fetched with the fixed state 40, in a swipe-refreshable
 * RecyclerView that loads the next page when scrolled to the bottom. requestData asks for
 * currentPage. A page-1 reply clears orderbeans and sets totalPage from the total count and page
 * size, and every reply appends its rows and notifies the adapter. isLoading, currentPage and
 * totalPage are shared by the scroll listener, onRefresh, onResume and the reply handlers. Tapping
 * a row opens OrderDetailActivity with that row's OrderBean.
 */
package com.dorlebex.wld.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.OrderAdapter;
import com.dorlebex.wld.bean.OrderBean;
import com.dorlebex.wld.bean.OrderListBean;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.ui.OrderDetailActivity;
import com.dorlebex.wld.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class CompletedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    private OrderAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * The same value goes into every list request's parameters and to OrderAdapter.
     */
    private int state = 40;
    private int currentPage = 1;


    /**
     * It holds 1 until a page-1 reply recomputes it from the count and page size.
     */
    private int totalPage = 1;

    private ArrayList<OrderBean> orderbeans = new ArrayList<>();

    /**
     * When true, it blocks scroll loads. It is set before a next-page request and stays true once
     * the last page has arrived.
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

        mRecyclerView.setHasFixedSize(true);//如果你能够确定每个item的高度是固定的，设置这个选项可以提高性能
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
                if (dy > 0 && lastVisibleItemPosition + 1 == manager.getItemCount() && !isLoading) {
                    //如果RecyclerView处于刷新的状态，就不让它上拉加载
                    boolean isRefreshing = mSwipeRefreshWidget.isRefreshing();
                    if (isRefreshing) {
                        adapter.notifyItemRemoved(adapter.getItemCount());
                    } else {//如果RecyclerView不是刷新状态，则加载下一页
                        if (!isLoading) {
                            isLoading = true;
                            // Raised before the bound check; a failed request lowers it again in
                            // onFailure.
                            currentPage++;
                            if (currentPage <= totalPage) {
                                requestData();
                            }
                        }

                    }
                }
            }
        });
        adapter = new OrderAdapter(getActivity(), state, orderbeans, null);
        adapter.setItemClickListener(new OrderAdapter.OrderItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent gotoDetail = new Intent(getActivity(), OrderDetailActivity.class);
                // The OrderBean object itself goes as the extra, looked up by position in the list
                // the adapter shows.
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
        // Each return to this screen reloads from page 1, which also clears the list and
        // recomputes totalPage.
        currentPage = 1;
        requestData();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshWidget.setRefreshing(true);
        // After a one-second pause on a worker thread, paging restarts at page 1. totalPage is
        // lifted to Integer.MAX_VALUE until the page-1 reply sets it again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    currentPage = 1;
                    totalPage = Integer.MAX_VALUE;
                    requestData();
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }

    private void completeSwipeRefresh() {
        mSwipeRefreshWidget.setRefreshing(false);
    }

    public void requestData() {
        OkUtils.getInstances().httpPhpGet(getActivity(), PhpParamsUtils.getInstances().getOrderListParams(currentPage, state), new TypeToken<EntityObject<OrderListBean>>() {
        }.getType(), new ResultCallBackListener<OrderListBean>() {
            @Override
            public void onFailure(int errorId, String msg) {
                completeSwipeRefresh();
                // A failed next page can be asked for again.
                if (currentPage > 1) {
                    currentPage--;
                    isLoading = false;
                }
            }

            @Override
            public void onSuccess(EntityObject<OrderListBean> response) {
                completeSwipeRefresh();
                OrderListBean data = response.getResponseBody();
                // Only page 1 clears the rows and sets totalPage, so later pages add to what is
                // already there.
                if (currentPage == 1) {
                    orderbeans.clear();
                    // Multiplying by 1.0 forces floating-point division before rounding up: a
                    // count of 45 with a page size of 20 gives 2.25, so totalPage is 3, and a
                    // count of 0 gives 0.
                    totalPage = (int) Math.ceil(data.getCount() * 1.0 / data.getPageSize());
                }
                // On the last page isLoading stays true, so the scroll listener stops asking. For
                // example, page 3 of 3 sets it true, while page 2 of 3 clears it.
                if (currentPage < totalPage) {
                    isLoading = false;
                } else {
                    isLoading = true;
                }
                // Rows are appended after any clearing above, so page 2 adds to page 1's rows.
                orderbeans.addAll(data.getList());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
