/*
 * Drives AsyncDataLoader and WordDataManager against the vocabulary database that TestData copies
 * into a fresh data folder before each test and closes after it. The main test issues three loads
 * in turn, each awaited on one shared Recorder before the next starts, so that the id order and
 * the main-thread flag cover all three callbacks. The other tests check that a null callback opens
 * nothing and that an absent database gives empty trees and lists instead of errors.
 */
package com.kk.dict.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kk.dict.data.Catalog.BookList.BookInfo;
import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.data.book.WordDataManager;
import com.kk.dict.studym.R;
import com.kk.dict.utils.Entity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** AsyncDataLoader over the vocabulary database. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run before setUp, so the loader is obtained before TestData.install
     * points the data folder at the new copy.
     */
    private final AsyncDataLoader loader = AsyncDataLoader.getInstance(app);

    @Before
    public void setUp() throws Exception {
        TestData.install(app, true);
    }

    @After
    public void tearDown() {
        TestData.closeAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loadsTreePressesAndBookWords() throws Exception {
        TestData.Recorder recorder = new TestData.Recorder();
        // Each load has its own request id, and await(n) idles the main looper until n results
        // exist, so each cast takes exactly that load's result.
        loader.loadEntity(4007, 111L, recorder);
        Entity.BookTree tree = (Entity.BookTree) recorder.await(1);
        loader.loadWordList(4008, 111L, recorder);
        List<GradeItem> presses = (List<GradeItem>) recorder.await(2);
        loader.loadBookList(4009, 111L, 101, recorder);
        List<Entity.BookListItemInfo> words = (List<Entity.BookListItemInfo>) recorder.await(3);
        assertEquals("[4007, 4008, 4009]", recorder.ids.toString());
        // The Recorder ANDs its flag over every callback, so a single delivery off the main thread
        // makes this false.
        assertTrue(recorder.onMainThread);

        assertEquals(4, tree.grades.size());
        assertEquals(app.getString(R.string.renjiaoban_text), tree.grades.get(0).name);
        assertEquals(app.getString(R.string.beishiban_text), presses.get(3).name);
        assertEquals(4, presses.size());
        // grades and bookLists are parallel lists: bookLists index i holds the books of grades
        // index i, as the pressId check below confirms.
        assertEquals(tree.grades.size(), tree.bookLists.size());
        // The second book of the second press has id 202, term 2, and the pressId of that press.
        BookInfo book = tree.bookLists.get(1).get(1);
        assertEquals(202, book.id);
        assertEquals("一年级下", book.name);
        assertEquals(tree.grades.get(1).id, book.pressId);
        assertEquals(2, book.term);
        assertEquals(3, tree.bookLists.get(0).size());

        assertEquals(7, words.size());
        Entity.BookListItemInfo first = words.get(0);
        // Joining title, subtitle, extra and type with spaces compares all four fields of the
        // first entry in one assertion.
        assertEquals("天 tiān 识字一 天地人 1", first.title + " " + first.subtitle + " " + first.extra + " " + first.type);
        assertEquals("天地", words.get(3).title);
        assertEquals(2, words.get(3).type);
    }

    @Test
    public void nullCallbackLoadsNothing() throws Exception {
        loader.loadEntity(4007, 111L, null);
        // The sleep gives a background load time to run if one had started.
        Thread.sleep(200);
        WordDataManager manager = WordDataManager.getInstance();
        // With the file deleted, only a database that was already open could still report a
        // version, so 0 shows that nothing was loaded.
        new File(manager.getDirectory() + manager.getFileName()).delete();
        // A load would have opened the file, and the open database would still give its version.
        assertEquals(0, manager.getVersion());
    }

    @Test
    public void missingDatabaseGivesAnEmptyTree() throws Exception {
        // Reinstalling with copy false leaves the new dict folder without any database files.
        TestData.install(app, false);
        Entity.BookTree tree = WordDataManager.getInstance().getBookTree(111L);
        assertEquals(0, tree.grades.size());
        assertEquals(0, tree.bookLists.size());
        assertEquals(0, WordDataManager.getInstance().getBookListItems(111L, 101).size());
    }
}
