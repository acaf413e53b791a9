/*
 * Carries one public int count, set by its only constructor.
 */
package com.dorlebex.wld.event;

public class RefreshTitleEvent {
    public int count;

    public RefreshTitleEvent(int count) {
        this.count = count;
    }
}
