/*
 * Carries one public refresh flag, set by the only constructor.
 */
package com.dorlebex.wld.event;

public class OrderFinishRefreshEvent {
    public OrderFinishRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean refresh;
}
