/*
 * Shows a swipe-refreshable list of CheckBean rows fetched for the device's longitude and
 * latitude, with a text box that turns the list into a server search. Typing and resuming go
 * through loadData, and pulling or scrolling call requestData directly. Either request's reply
 * clears and refills the shared data list and notifies the adapter built over it. Each reply first
 * stops the refresh spinner, then drops itself if the box no longer matches what it was asked for.
 * Tapping a row opens GoodsActivity with that row's member id.
 */
package com.dorlebex.wld.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.CheckAdapter;
import com.dorlebex.wld.bean.CheckBean;
import com.dorlebex.wld.http.EntityObject;
import com.dorlebex.wld.http.OkUtils;
import com.dorlebex.wld.http.PhpParamsUtils;
import com.dorlebex.wld.http.ResultCallBackListener;
import com.dorlebex.wld.ui.GoodsActivity;
import com.dorlebex.wld.utils.CommonUtils;
import com.dorlebex.wld.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CheckFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CheckAdapter.OrderItemClickListener {


    private EditText edit;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;

    /**
     * The same list object is given to CheckAdapter at creation; replies change it in place rather
     * than replacing it, and onItemClick indexes into it by position.
     */
    private List<CheckBean> data = new ArrayList<>();
    private CheckAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * Guards the scroll-to-bottom load; the scroll listener sets it true before raising
     * currentPage.
     */
    private boolean isLoading = false;

    private int currentPage = 1;


    /**
     * Upper bound for currentPage in the scroll listener; it starts at 0, and onRefresh raises it
     * to Integer.MAX_VALUE.
     */
    private int totalPage = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_check, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        edit = (EditText) root.findViewById(R.id.edit);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This fires on every keystroke, so each character sends its own request.
                loadData();
            }
        });


        mSwipeRefreshWidget = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorScheme(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipeRefreshWidget.setOnRefreshListener(this);


        manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);//如果你能够确定每个item的高度是固定的，设置这个选项可以提高性能
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(1));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = manager.findLastVisibleItemPosition();

                // Fires only when scrolling down with the last item in view: with 10 items, last
                // visible position 9 gives 9 + 1 == 10.
                if (dy > 0 && lastVisibleItemPosition + 1 == manager.getItemCount() && !isLoading) {//如果RecyclerView处于刷新的状态，就不让它上拉加载
                    boolean isRefreshing = mSwipeRefreshWidget.isRefreshing();
                    if (isRefreshing) {
                        // While the spinner runs, no page is requested; only notifyItemRemoved is
                        // sent, at a position equal to the current item count.
                        adapter.notifyItemRemoved(adapter.getItemCount());
                    } else {//如果RecyclerView不是刷新状态，则加载下一页
                        if (!isLoading) {
                            isLoading = true;
                            // The page rises before the bound check, so with currentPage 3 and
                            // totalPage 3 it becomes 4 and nothing is sent.
                            currentPage++;
                            if (currentPage <= totalPage) {
                                requestData();
                            }
                        }

                    }
                }
            }
        });
        // The fragment is passed as the adapter's click listener, so taps arrive in onItemClick
        // below.
        adapter = new CheckAdapter(getActivity(), data, this);
        mRecyclerView.setAdapter(adapter);
    }

    private void requestData() {
        // Longitude and latitude are read from CommonUtils when each request is built.
        OkUtils.getInstances().httpPhpGet(getContext(), PhpParamsUtils.getInstances().getCheckOrderParams(CommonUtils.getLongitude(), CommonUtils.getLatitude()), new TypeToken<EntityObject<ArrayList<CheckBean>>>() {
        }.getType(), new ResultCallBackListener<ArrayList<CheckBean>>() {
            @Override
            public void onFailure(int errorId, String msg) {
                // A failure only stops the spinner; the rows already shown stay as they are.
                completeSwipeRefresh();
            }

            @Override
            public void onSuccess(EntityObject<ArrayList<CheckBean>> response) {
                completeSwipeRefresh();
                // Not shown once a key has been typed: the list is then the search's.
                if (!TextUtils.isEmpty(edit.getText())) {
                    return;
                }
                // Clearing and then adding keeps the list object the adapter was given; the whole
                // list is replaced, not appended to.
                data.clear();
                data.addAll(response.getResponseBody());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void searchData(final String key) {
        OkUtils.getInstances().httpPhpGet(getContext(), PhpParamsUtils.getInstances().getCheckOrderSearchParams(key, CommonUtils.getLongitude(), CommonUtils.getLatitude()), new TypeToken<EntityObject<ArrayList<CheckBean>>>() {
        }.getType(), new ResultCallBackListener<ArrayList<CheckBean>>() {
            @Override
            public void onFailure(int errorId, String msg) {
                completeSwipeRefresh();
            }

            @Override
            public void onSuccess(EntityObject<ArrayList<CheckBean>> response) {
                completeSwipeRefresh();
                // A reply for text since changed is not shown.
                if (!key.equals(edit.getText().toString())) {
                    return;
                }
                data.clear();
                data.addAll(response.getResponseBody());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to page 1 and reloading on every resume means returning from GoodsActivity
        // shows fresh data, searched again while the box holds a key.
        currentPage = 1;
        loadData();
    }

    /**
     * An empty box loads the full nearby list. Any other text runs a server search.
     */
    private void loadData() {
        String key = edit.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            searchData(key);
        } else {
            requestData();
        }
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshWidget.setRefreshing(true);
        // After a one-second pause on a worker thread, paging resets and requestData runs from
        // that thread. A pull refresh goes through requestData, not loadData, so while the box
        // holds text its reply is dropped in onSuccess after the spinner stops.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    currentPage = 1;
                    // Lifts the page bound so the scroll listener's check against totalPage no
                    // longer stops a request.
                    totalPage = Integer.MAX_VALUE;
                    requestData();
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }

    private void completeSwipeRefresh() {
        // Called first in every reply, success or failure, so the spinner stops even when the
        // reply is then discarded.
        mSwipeRefreshWidget.setRefreshing(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent gotoDetail = new Intent(getActivity(), GoodsActivity.class);
        // position indexes data directly, so it must match the order of the rows the adapter shows
        // from that list.
        gotoDetail.putExtra("id", data.get(position).getMember_id());
        startActivity(gotoDetail);
    }
}
