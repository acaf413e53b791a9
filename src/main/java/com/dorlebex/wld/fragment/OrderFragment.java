/*
 * Hosts two order lists in a ViewPager, page 0 a CompletingFragment and page 1 a
 * CompletedFragment, with a radio group as tabs. Checking a tab moves the pager and refreshes that
 * list; swiping only moves the pager and recolours the tab text. The view is inflated once and
 * reused. Two bus events update the first tab's count label and reload the first list.
 */
package com.dorlebex.wld.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.dorlebex.wld.R;
import com.dorlebex.wld.adapter.OrderFmAdapter;
import com.dorlebex.wld.event.RedPointHintEvent;
import com.dorlebex.wld.event.RefreshTitleEvent;
import com.dorlebex.wld.widget.NestRadioGroup;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class OrderFragment extends BaseFragment implements ViewPager.OnPageChangeListener {


    private ViewPager mViewPager;
    private RadioButton completing;
    private RadioButton completed;
    private NestRadioGroup mRadioGroup;
    private OrderFmAdapter adapter;
    private HorizontalScrollView mHorizontalScrollView;
    private CompletingFragment completingFragment;
    private CompletedFragment completedFragment;
    private ArrayList<Fragment> orderFmList;

    /**
     * Cached view, built on the first onCreateView and returned again by later calls.
     */
    private View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only for the first view; later calls reuse the same widgets and fragments.
        if (root == null){
            root = inflater.inflate(R.layout.fragment_order, container, false);

            mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
            mRadioGroup = (NestRadioGroup) root.findViewById(R.id.radioGroup);
            completing = (RadioButton) root.findViewById(R.id.completing);
            completed = (RadioButton) root.findViewById(R.id.completed);
            mHorizontalScrollView = (HorizontalScrollView) root.findViewById(R.id.one_hv);

            // A limit of 2 keeps both pages alive, so neither list is destroyed while the other is
            // shown.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setOnPageChangeListener(this);
            mRadioGroup.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                    if (checkedId == R.id.completed){
                        mViewPager.setCurrentItem(1);
                        // Checking a tab reloads that list from page 1 through its onRefresh.
                        completedFragment.onRefresh();
                    } else if (checkedId == R.id.completing){
                        mViewPager.setCurrentItem(0);
                        completingFragment.onRefresh();
                    }

                    // Any id other than completed colours the first tab as active.
                    setColor(checkedId != R.id.completed);
                }
            });
            mRadioGroup.check(0);
            initView();
        }

        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    /**
     * true highlights the first tab and greys the second; false does the reverse.
     */
    private void setColor(boolean flag) {
        if (flag) {// 待配送选中
            completed.setTextColor(getResources().getColor(R.color.color_666666));
            completing.setTextColor(getResources().getColor(R.color.color_6bb7f8));
        } else {// 已完成选中
            completed.setTextColor(getResources().getColor(R.color.color_6bb7f8));
            completing.setTextColor(getResources().getColor(R.color.color_666666));
        }
    }


    private void initView() {
        // List order gives page order: index 0 is the CompletingFragment and index 1 the
        // CompletedFragment, matching the tab handling above.
        orderFmList = new ArrayList<>();
        if (completingFragment == null) {
            completingFragment = new CompletingFragment();
            orderFmList.add(completingFragment);
        }
        if (completedFragment == null) {
            completedFragment = new CompletedFragment();
            orderFmList.add(completedFragment);
        }
        adapter = new OrderFmAdapter(getActivity().getSupportFragmentManager(), orderFmList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping changes the text colours only; it does not refresh the list. Swiping away from
        // the checked tab unchecks it, so tapping that tab switches back.
        if ((position == 0 ? completed : completing).isChecked()) {
            mRadioGroup.check(View.NO_ID);
        }
        setColor(position == 0);
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(RefreshTitleEvent event){
        // completing exists only once the view is built; an event before that is ignored. A count
        // of 7 gives the label 待配送(7).
        if (completing != null){
            completing.setText("待配送(" + event.count + ")");
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(RedPointHintEvent event){
        // A red-point hint reloads the first list from page 1, whichever tab is showing.
        completingFragment.onRefresh();
    }
}
