/*
 * Robolectric tests for TradeActivity's app list, served by a StubServer over a temporary folder
 * whose apps.example subfolder holds the list JSON and one icon. Each test writes apps.json first,
 * then opens the activity and waits until either the list container or the error view shows. The
 * list has a header and a footer around the apps, so app i sits at adapter position i + 1. Tests
 * cover the first page, bad responses with retry, pull to refresh, loading the next page and
 * opening an app's link.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.studym.R;
import com.kk.dict.view.PullRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TradeActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private File site;
    private TradeActivity activity;
    private ListView list;

    @Before
    public void startServer() throws Exception {
        site = new File(tmp.getRoot(), "apps.example");
        new File(site, "appRecommend").mkdirs();
        new File(site, "icons").mkdirs();
        // The icon is copied from the shared stub folder so the icon URL in every entry resolves.
        Files.copy(new File("stubs/server/apps.example/icons/1.png").toPath(), new File(site, "icons/1.png").toPath());
        server = new StubServer(tmp.getRoot());
        server.start();
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void writeApps(int n, String name) throws Exception {
        String data = "";
        for (int i = 0; i < n; i++) {
            // Entries use single quotes; writeApps(2, "app") writes objects named app0 and app1
            // with slogans slogan0 and slogan1, wrapped with status 200.
            data += (i == 0 ? "" : ",") + "{'appName':'" + name + i + "','iconUrl':'http://apps.example/icons/1.png','slogan':'slogan" + i
                    + "','url':'http://apps.example/app/" + i + "'}";
        }
        writeFile("{'status':200,'data':[" + data + "]}");
    }

    private void writeFile(String text) throws Exception {
        Files.write(new File(site, "appRecommend/apps.json").toPath(), text.getBytes("UTF-8"));
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(TradeActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.list_app);
        // Loading is asynchronous, and whichever of the two views shows first ends the wait.
        waitFor(() -> shown(R.id.linear_container) || shown(R.id.linear_error));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.text_app_name)).getText().toString();
    }

    private void pull() {
        // A 290 px drag from y 10 to y 300 over 20 ms, which the list takes as a pull.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    private void networkOff() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void firstPageShowsApps() throws Exception {
        writeApps(3, "app");
        open();
        assertEquals(5, list.getAdapter().getCount()); // header, 3 apps, footer
        View row = row(2);
        assertEquals("app1", ((TextView) row.findViewById(R.id.text_app_name)).getText().toString());
        assertEquals("slogan1", ((TextView) row.findViewById(R.id.text_app_explanation)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.image_app_icon);
        // The icon loads in the background, so the test waits for a bitmap.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void errorViewAndRetry() throws Exception {
        // Unparsable text, a non-200 status and an empty data list each show the error view.
        String[] bad = { "not json", "{'status':500,'data':[]}", "{'status':200,'data':[]}" };
        for (String text : bad) {
            writeFile(text);
            open();
            assertTrue(text, shown(R.id.linear_error));
        }
        writeApps(2, "app");
        // Retry fetches again and shows the list once the file is valid.
        activity.findViewById(R.id.button_retry).performClick();
        waitFor(() -> shown(R.id.linear_container));
        assertEquals("app0", name(1));
    }

    @Test
    public void pullToRefresh() throws Exception {
        writeApps(3, "app");
        open();
        writeApps(3, "new");
        pull();
        // The success toast arrives after the background fetch, and the list then starts at new0.
        waitFor(() -> activity.getString(R.string.refresh_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new0", name(1));
        networkOff();
        pull();
        // With no network the pull toasts at once, without waiting.
        assertEquals(activity.getString(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadMore() throws Exception {
        writeApps(15, "app");
        open();
        ListAdapter adapter = list.getAdapter();
        TextView more = (TextView) row(adapter.getCount() - 1).findViewById(R.id.pull_refresh_footer_text);
        // Fifteen apps fill a page, so the footer offers more.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        activity.onRefresh((PullRefreshListView) list); // declined while the next page loads
        // 17 is the header, 15 apps and the footer.
        waitFor(() -> adapter.getCount() == 17);
        assertEquals("app14", name(15));
        // After the load the footer text is hidden, and the declined refresh left no toast.
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensUrl() throws Exception {
        writeApps(3, "app");
        open();
        // Row 2 is app1, so the tap views its URL.
        list.performItemClick(row(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://apps.example/app/1", intent.getDataString());
        networkOff();
        // Offline, the same tap toasts the no-network message.
        list.performItemClick(row(2), 2, 2);
        assertEquals(activity.getString(R.string.trade_download_without_network), ShadowToast.getTextOfLatestToast());
    }
}
