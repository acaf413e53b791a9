package com.dorlebex.wld.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * The tabs' fragments; one with @Subscribe methods (OrderFragment) hears its events while it
 * lives.
 */
public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // EventBus throws when the class has no @Subscribe method, and that case is swallowed
            // below.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // no @Subscribe methods: this fragment hears no events
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fragment is unregistered only if its registration above succeeded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
