/*
 * Walks the app's first start in Robolectric. It wipes the app's data folder, reports a connected
 * Wi-Fi network, routes HTTP through the stub server, and launches the launcher activity. It then
 * waits for the press buttons, clicks the first press, waits for that press's book list and for
 * the database copy to end, opens the first book, and waits for the home word list to fill. Each
 * stage prints what texts gives for the screen instead of asserting, and the finally block stops
 * the server even when a wait fails.
 */
package com.kk.dict.launch;

import static com.kk.dict.activity.StartTestSupport.copying;
import static com.kk.dict.activity.StartTestSupport.resetData;
import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

/** The start (README): plays the device, starts the launcher activity, walks the first start. */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        resetData(new File(PreferenceHelper.getStoragePath(app), "kkdict_studym")); // where DictApplication puts it
        // The connectivity service reports an active, connected Wi-Fi network for the whole run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        StubServer server = new StubServer(new File("stubs/server"));
        server.start();
        server.useAsProxy();
        try {
            // The launch intent resolves to the activity the manifest marks as the launcher.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = start(launch);
            ViewGroup presses = (ViewGroup) splash.findViewById(R.id.guide_press_container);
            waitFor(() -> presses.getChildCount() > 0);
            show(splash, "guide", splash.getWindow().getDecorView());

            // Clicking the first press button fills the book list for that press.
            presses.getChildAt(0).performClick();
            ListView books = (ListView) splash.findViewById(R.id.choose_book_content_listview_id);
            waitFor(() -> books.getAdapter() != null);
            show(splash, "books of the first press", splash.findViewById(R.id.guide_graded_view));

            waitFor(() -> !copying()); // books open once the databases are copied
            // Idling the main looper runs the work posted when the copy ended before the book is
            // clicked.
            shadowOf(Looper.getMainLooper()).idle();
            // getView builds a fresh row for position 0, and clicking its button starts the home
            // activity. Robolectric records that start instead of running it.
            books.getAdapter().getView(0, null, books).findViewById(R.id.choose_graded_content_item_button_id).performClick();
            // The recorded intent is built into a running activity by the start helper.
            Activity home = start(shadowOf(splash).getNextStartedActivity());
            ListView words = (ListView) home.findViewById(R.id.home_word_list);
            waitFor(() -> words.getAdapter().getCount() > 0);
            show(home, "first book", home.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // Loads the activity class named by the intent's component, then setup() takes it through
        // create, start, resume and visible.
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity, String what, View root) {
        // Idling 100 ms of looper time lets delayed posts run before the screen's text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + what + "): " + texts(root));
    }
}
