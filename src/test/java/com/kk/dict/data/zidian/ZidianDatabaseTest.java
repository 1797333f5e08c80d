/*
 * Exercises ZidianDatabase on the character database from TestData. The tests cover single lookups
 * by code, text and category; list lookups by several texts, by radical or traditional form, by
 * pinyin mode and by shared components; scored book lists; grouping by component; filling of
 * summaries; and raw cursors. Each test starts from freshly copied files with the instances
 * closed. The last test reinstalls with no files and checks that each query it tries returns empty
 * values, 0 or null instead of throwing.
 */
package com.kk.dict.data.zidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.kk.dict.data.TestData;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.WordSort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZidianDatabaseTest {

    /**
     * The int code of 明 serves as its row id in the lookups below.
     */
    private static final int MING = AppUtils.getWordCode("明");

    private ZidianDatabase db;

    @Before
    public void setUp() throws Exception {
        TestData.install(RuntimeEnvironment.getApplication(), true);
        db = ZidianDatabase.getInstance();
    }

    @After
    public void tearDown() {
        TestData.closeAll();
    }

    /**
     * Concatenating the characters in result order lets a single string comparison check both
     * which words came back and their order.
     */
    private static String words(List<WordQueries.WordInfo> infos) {
        StringBuilder sb = new StringBuilder();
        for (WordQueries.WordInfo info : infos) {
            sb.append(info.word);
        }
        return sb.toString();
    }

    @Test
    public void singleLookups() {
        WordQueries.WordInfo ming = db.queryWordById(MING, 111L);
        assertEquals("明", ming.word);
        assertEquals("日", ming.radical);
        assertEquals(8, ming.strokes);
        // Components are joined with '#'.
        assertEquals("日#月", ming.tokens);
        assertTrue(ming.annotationPath.startsWith("<p>"));
        assertEquals(MING, db.queryWordByIdAndCategory(MING, 111L, 1).id);
        // 明 is in category 1, so asking for it in category 2 gives a blank entry with id 0.
        assertEquals(0, db.queryWordByIdAndCategory(MING, 111L, 2).id);
        assertEquals("dì#de", db.queryWordByText("地", 111L).pinyin);
        assertEquals("馬", db.queryWordByText("马", 111L).traditional);
        // Head id 2 carries 18px, between the 14px and 22px of the small and large font sizes
        // checked elsewhere.
        assertTrue(db.getTextById(2).contains("18px"));
    }

    @Test
    public void listLookups() {
        // The result is in database order, not in the order of the texts, and a text with no row
        // (无) is dropped.
        assertEquals("天日", words(db.queryWordsByTexts(Arrays.asList("日", "天", "无"), 111L)));
        assertEquals("日早明", words(db.queryWordsByTextAndFlag("日", WordQueries.FLAG_RADICAL, 111L)));
        assertEquals("马", words(db.queryWordsByTextAndFlag("馬", WordQueries.FLAG_TRADITIONAL, 111L)));
        // An unknown flag value such as 9 gives an empty list.
        assertEquals(0, db.queryWordsByTextAndFlag("日", 9, 111L).size());
        assertEquals("木目", words(db.queryWordsByTextAndMode("mù", WordQueries.MODE_EXACT, 111L)));
        // Prefix mode matches pinyin that starts with the text, so "zh" finds only 中.
        assertEquals("中", words(db.queryWordsByTextAndMode("zh", WordQueries.MODE_PREFIX, 111L)));
        // Related words share a component with 日, and 日 itself is left out.
        assertEquals("早明", words(db.queryRelatedWordsByText("日", 111L)));
    }

    @Test
    public void sortedByScoreAndList32() {
        // Book 101's characters to write: levels 1, 2 and 0 (scored 20, not 0).
        List<WordSort.WordSortItem> items = db.queryWordItemsSorted(101, 2, 111L);
        // Items come back ordered by score, not by book order.
        assertEquals("人日月", itemWords(items));
        assertEquals(20, items.get(2).score);
        // List 32 is the whole category; equal scores go by strokes, then code point.
        assertEquals("中天地马明鸟早目", itemWords(db.queryWordItemsSorted(32, 1, 111L)));
    }

    /**
     * Unwraps the info from each item so that words() can render the sorted order.
     */
    private static String itemWords(List<WordSort.WordSortItem> items) {
        List<WordQueries.WordInfo> infos = new ArrayList<WordQueries.WordInfo>();
        for (WordSort.WordSortItem item : items) {
            infos.add(item.info);
        }
        return words(infos);
    }

    @Test
    public void tokensSummariesAndCursor() {
        Map<String, List<WordQueries.WordInfo>> groups = db.queryGroupedByTokens(db.queryWordById(MING, 111L), 1, 111L);
        // Only 日 is a key. 月 has no other character in category 1, so a component with no matches
        // gets no key at all.
        assertEquals("[日]", groups.keySet().toString());
        assertEquals("早", words(groups.get("日")));
        // A WordInfo with no tokens gives an empty map.
        assertEquals(0, db.queryGroupedByTokens(new WordQueries.WordInfo(), 1, 111L).size());

        List<Entity.BookSummary> summaries = new ArrayList<Entity.BookSummary>();
        summaries.add(new Entity.BookSummary(MING, "明", 0, null, null));
        summaries.add(new Entity.BookSummary(1, "?", 9, "old", null));
        // Summaries are looked up by id. The found one gets its tokens in pressName and 1 in
        // pressId, and the unknown id 1 keeps its "old" value.
        db.fillWordDetails(summaries, 111L);
        assertEquals("日#月", summaries.get(0).pressName);
        assertEquals(1, summaries.get(0).pressId);
        assertEquals("old", summaries.get(1).pressName);
        // Passes while every id exists, and throws RuntimeException as soon as the list contains
        // the unknown id 1.
        db.checkWordsExist(summaries.subList(0, 1));
        try {
            db.checkWordsExist(summaries);
            fail();
        } catch (RuntimeException expected) {
        }

        // Raw SQL with bound arguments. The caller owns the returned cursor and must close it.
        Cursor cursor = db.queryCursor("SELECT count(*) FROM hanzi WHERE category = ?", new String[] { "1" });
        cursor.moveToFirst();
        assertEquals(8, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void missingFileGivesEmptyResults() throws Exception {
        // The db instance obtained in setUp now finds no file: the version is 0, queries are
        // empty, and queryCursor returns null instead of throwing.
        TestData.install(RuntimeEnvironment.getApplication(), false);
        assertEquals(0, db.getVersion());
        assertEquals(0, db.queryWordById(MING, 111L).id);
        assertEquals("", db.getTextById(1));
        assertEquals(0, db.queryWordsByTextAndMode("mù", 0, 111L).size());
        assertEquals(0, db.queryWordItemsSorted(32, 1, 111L).size());
        assertNull(db.queryCursor("SELECT 1", null));
        // With no database, fillWordDetails returns an empty list and leaves the summary's
        // pressName untouched at null.
        List<Entity.BookSummary> summaries = Arrays.asList(new Entity.BookSummary(MING, "明", 0, null, null));
        assertEquals(0, db.fillWordDetails(summaries, 111L).size());
        assertNull(summaries.get(0).pressName);
    }
}
