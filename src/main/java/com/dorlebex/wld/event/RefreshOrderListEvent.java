/*
 * Wraps one public boolean refresh flag, set by the constructor.
 */
package com.dorlebex.wld.event;

public class RefreshOrderListEvent {
    public RefreshOrderListEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean refresh;
}
