package com.kk.dict.launch;

import static com.kk.dict.activity.StartTestSupport.copying;
import static com.kk.dict.activity.StartTestSupport.resetData;
import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start, run by hand (see README): plays the device (storage mounted with free space, Wi-Fi
 * on, the stand-in server as proxy), starts the manifest's launcher activity and walks the first
 * start (guide, press, book, home), printing each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storage mounted with room; the data folder where DictApplication puts it.
        resetData(new File(PreferenceHelper.getStoragePath(app), "kkdict_studym"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        StubServer server = new StubServer(new File("stubs/server"));
        server.start();
        server.useAsProxy();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            Activity splash = start(Class.forName(info.activityInfo.name), launch);

            View presses = splash.findViewById(R.id.guide_press_container);
            waitFor(() -> ((ViewGroup) presses).getChildCount() > 0);
            show(splash);
            ((ViewGroup) presses).getChildAt(0).performClick();
            ListView books = (ListView) splash.findViewById(R.id.choose_book_content_listview_id);
            waitFor(() -> books.getAdapter() != null);
            show(splash);
            // The book list opens books once the database copy has finished.
            waitFor(() -> !copying());
            shadowOf(Looper.getMainLooper()).idle();
            books.getAdapter().getView(0, null, books).findViewById(R.id.choose_graded_content_item_button_id).performClick();
            Activity home = start(null, shadowOf(splash).getNextStartedActivity());
            ListView words = (ListView) home.findViewById(R.id.home_word_list);
            waitFor(() -> words.getAdapter().getCount() > 0);
            show(home);
        } finally {
            server.stop();
        }
    }

    private static Activity start(Class<?> type, Intent intent) throws Exception {
        if (type == null) {
            type = Class.forName(intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /** Prints the activity and the texts it shows, after a layout pass. */
    private static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
