/*
 * Stand-in for the push core's service starter (not served by any registry); see README.md. After
 * its delay it starts the services that ServiceHelper.getServiceComponents finds.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.c.d;

import java.util.List;

public class m implements Runnable {
    private final long delay;
    private final Context context;

    public m(long delay, Context context) {
        this.delay = delay;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        List<ComponentName> services = ServiceHelper.getServiceComponents(context);
        if (services == null) {
            return;
        }
        for (ComponentName service : services) {
            try {
                context.startService(new Intent().setComponent(service));
            } catch (RuntimeException e) {
                d.g("m", "can't start " + service + ": " + e);
            }
        }
    }
}
