/*
 * Supplies the main screen's tabs as four parallel arrays: labels, fragment classes, normal icons
 * and pressed icons. Index i in each array describes the same tab, so index 0 pairs the order
 * icons with OrderFragment, 1 the check icons with CheckFragment and 2 the count icons with
 * CountFragment. Reordering one array means reordering all four.
 */
package com.dorlebex.wld.bean;

import com.dorlebex.wld.R;
import com.dorlebex.wld.fragment.CheckFragment;
import com.dorlebex.wld.fragment.CountFragment;
import com.dorlebex.wld.fragment.OrderFragment;

public class MainTabDb {
    /**
     * 获取标签文字
     */
    public static String[] getTabsTxt() {
        // Each call builds a new array, so a caller that changes it affects no other caller.
        String[] tabs = {"订单管理", "代下单", "统计"};
        return tabs;
    }

    /**
     * 获取fragment
     */
    public static Class[] getFramgent() {
        Class[] cls = {OrderFragment.class, CheckFragment.class, CountFragment.class};
        return cls;
    }

    /**
     * 获取未选中状态时图标
     */
    public static int[] getTabsImg() {
        int[] ids = {R.drawable.order_normal, R.drawable.check_normal,
                R.drawable.count_normal};
        return ids;
    }

    /**
     * 获取选中状态图标
     */
    public static int[] getTabsImgLight() {
        int[] ids = {R.drawable.order_press, R.drawable.check_press,
                R.drawable.count_press};
        return ids;
    }
}
