/*
 * Checks under Robolectric that DatabaseManager's favorite, history and book calls change the user
 * database and report their outcome to one shared Recorder, and that LaunchProvider reads back the
 * newest saved book. Each await is given a running count of the results expected so far. The
 * history adds take no Recorder, so the test polls the table's row count instead. The database is
 * closed before and after every test.
 */
package com.kk.dict.studym.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.data.TestData.Recorder;
import com.kk.dict.studym.provider.BookTable.BookRecord;
import com.kk.dict.studym.provider.FavoriteTable.FavoriteWord;
import com.kk.dict.studym.provider.HistoryTable.HistoryWord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseManager and LaunchProvider over the user database. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseManager manager = DatabaseManager.getInstance(app);
    private final Recorder recorder = new Recorder();

    /**
     * Runs both before and after each test, so no test reuses a database handle left open by
     * another.
     */
    @Before
    @After
    public void closeUserDatabase() {
        DatabaseHelper.close();
    }

    @Test
    public void favoritesAddedFoundAndDeleted() throws Exception {
        // The leading number is a request id; the last assertion expects the Recorder to have seen
        // the ids in call order.
        manager.addFavorite(1004, app, new FavoriteWord("明", "míng"), recorder);
        assertEquals(true, recorder.await(1));
        manager.queryFavorite(1005, app, "明", recorder);
        assertEquals("míng", ((FavoriteWord) recorder.await(2)).pinyin);
        // Adding a word that is already stored is expected to report false.
        manager.addFavorite(1004, app, new FavoriteWord("明", "míng"), recorder);
        assertEquals(false, recorder.await(3));
        manager.deleteFavorite(1006, app, "明", recorder);
        assertEquals(true, recorder.await(4));
        manager.queryFavorite(1005, app, "明", recorder);
        assertNull(recorder.await(5));
        // Deleting a word that is no longer stored reports false rather than failing.
        manager.deleteFavorite(1006, app, "明", recorder);
        assertEquals(false, recorder.await(6));
        assertEquals("[1004, 1005, 1004, 1006, 1005, 1006]", recorder.ids.toString());
    }

    @Test
    public void historyAddedAndUpdatedOnTheNewestRow() throws Exception {
        // With no history row yet there is no newest row to update, so this reports false.
        manager.updateHistory(0, app, 1, "识字一", recorder);
        assertEquals(false, recorder.await(1));
        // addHistory takes no listener, so awaitRows waits until the insert shows up in the table.
        manager.addHistory(app, new HistoryWord("天", "tiān"));
        awaitRows(1);
        manager.addHistory(app, new HistoryWord("地", "dì"));
        awaitRows(2);
        // Only the newest row should change: 地 gets list index 1 and this line, while the older 天
        // row keeps a null line.
        manager.updateHistory(0, app, 1, "识字一 天地人", recorder);
        assertEquals(true, recorder.await(2));
        // Selecting timestamp > 0 gives 1 or 0, so the test can check that a timestamp was set
        // without knowing its value.
        Cursor cursor = DatabaseHelper.getDatabase(app).rawQuery(
                "SELECT word, list_index, line, timestamp > 0 FROM history ORDER BY _id", null);
        assertTrue(cursor.moveToLast());
        assertEquals("地 1 识字一 天地人 1", cursor.getString(0) + " " + cursor.getInt(1) + " " + cursor.getString(2)
                + " " + cursor.getInt(3));
        assertTrue(cursor.moveToFirst());
        assertNull(cursor.getString(2));
        cursor.close();
    }

    /**
     * Polls every 10 ms for up to 500 tries, about five seconds, and returns quietly on timeout so
     * the next assertions report the failure.
     */
    private void awaitRows(int count) throws InterruptedException {
        for (int i = 0; i < 500 && DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(app), "history") < count;
                i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void savedBookIsTheNewestRecord() throws Exception {
        assertNull(LaunchProvider.getRecord(app));
        // Taken before saving so the record's timestamp can be bounded from both sides.
        long before = System.currentTimeMillis();
        BookRecord first = new BookRecord(101);
        first.name = "一年级上";
        manager.saveBook(0, app, first, recorder);
        assertEquals(true, recorder.await(1));
        BookRecord second = new BookRecord(202);
        second.name = "一年级下";
        second.pressId = 2;
        second.pressName = "苏教版";
        manager.saveBook(0, app, second, recorder);
        assertEquals(true, recorder.await(2));

        // Expects the later save, id 202, with its name and press fields.
        BookRecord record = LaunchProvider.getRecord(app);
        assertEquals(202, record.id);
        assertEquals("一年级下 2 苏教版", record.name + " " + record.pressId + " " + record.pressName);
        assertTrue(record.timestamp >= before && record.timestamp <= System.currentTimeMillis());
    }
}
