/*
 * Carries one public exit flag, set by the only constructor.
 */
package com.dorlebex.wld.event;

public class ExitEvent {
    public ExitEvent(boolean exit) {
        this.exit = exit;
    }

    public boolean exit;

}
