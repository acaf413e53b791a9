package com.dorlebex.wld.ui;

/**
 * MoneyCountActivity's twin for the goods delivered over a date range.
 */
public class WaterCountActivity extends MoneyCountActivity {
    @Override
    protected boolean isWaterCount() {
        // Switches the parent's statistics from amounts to goods counts.
        return true;
    }
}
