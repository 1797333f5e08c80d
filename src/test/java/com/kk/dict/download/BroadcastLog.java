package com.kk.dict.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Test helper: records the broadcasts of the given actions as the main looper delivers them. */
public class BroadcastLog extends BroadcastReceiver {

    public final List<Intent> intents = new ArrayList<Intent>();

    public static BroadcastLog listen(Context context, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastLog log = new BroadcastLog();
        context.registerReceiver(log, filter);
        return log;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intents.add(intent);
    }

    /** Runs the main looper until a broadcast of the action arrives, and returns it. */
    public Intent await(String action) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : intents) {
                if (intent.getAction().equals(action)) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        fail("no broadcast " + action + " in " + actions());
        return null;
    }

    /** The actions received, each without its common prefix. */
    public List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : intents) {
            actions.add(intent.getAction().replace("com.kk.dict.studym.action.broadcast_", ""));
        }
        return actions;
    }
}
