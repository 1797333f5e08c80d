/*
 * Checks CikuDatabase, StudyDatabase and DictTableNames against databases that TestData copies
 * into a fresh folder before each test. Lookups return the stored fields. A word that isn't found
 * gives an entry with id 0, and a word with no content gives an empty content file. The page heads
 * from getTextById and DictTableNames carry a pixel size that follows the font size preference.
 * needsInit is checked once with the file absent and once with an empty database in its place.
 */
package com.kk.dict.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.data.ciku.CikuDatabase;
import com.kk.dict.data.ciku.WordQueries.WordInfo;
import com.kk.dict.data.study.StudyData;
import com.kk.dict.data.study.StudyDatabase;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The word dictionary, the study database and the page heads that follow the font size. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.install(app, true);
    }

    @After
    public void tearDown() {
        TestData.closeAll();
    }

    @Test
    public void wordDictionary() {
        CikuDatabase ciku = CikuDatabase.getInstance();
        WordInfo word = ciku.queryWordByText("马上", 111L);
        // Fields with more than one value are joined with '#', as in the two syllables and the two
        // synonyms.
        assertEquals("mǎ#shàng", word.pinyin);
        assertEquals("立刻#立即", word.tongyici);
        assertTrue(word.contentFile.startsWith("<p>"));
        assertEquals("马上", ciku.queryWordById(word.id, 111L).word);
        // A word that exists but has no content gives an empty string, not null.
        assertEquals("", ciku.queryWordByText("火山", 111L).contentFile);
        // An unknown word gives an entry with id 0, not null.
        assertEquals(0, ciku.queryWordByText("没有", 111L).id);
        assertTrue(ciku.getTextById(PreferenceHelper.FONT_SIZE_SMALL).contains("14px"));
        assertFalse(ciku.needsInit());
    }

    @Test
    public void needsInitOnlyForAnOlderInstalledFile() {
        CikuDatabase ciku = CikuDatabase.getInstance();
        File file = new File(ciku.getDirectory() + ciku.getFileName());
        // The database is closed before its file is deleted, so no open handle is left pointing at
        // it.
        ciku.close();
        file.delete();
        // With no file, needsInit is false. An empty file made by openOrCreateDatabase turns it
        // true.
        assertFalse(ciku.needsInit());
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        assertTrue(ciku.needsInit());
    }

    @Test
    public void studyDatabase() {
        StudyDatabase study = StudyDatabase.getInstance();
        // Study entries are keyed by the character code from AppUtils.getWordCode, and that code
        // comes back as the detail id.
        StudyData.DetailInfo detail = study.queryDetailById(AppUtils.getWordCode("明"), 111L);
        assertEquals(AppUtils.getWordCode("明"), detail.id);
        assertTrue(detail.path.contains("日月明"));
        // A character with no study entry gives id 0 instead of null.
        assertEquals(0, study.queryDetailById(AppUtils.getWordCode("口"), 111L).id);
        assertTrue(study.getTextById(PreferenceHelper.FONT_SIZE_LARGE).contains("22px"));
        assertEquals(1, study.getVersion());
    }

    @Test
    public void pageHeadsFollowTheFontSize() {
        // The font size is set before each group of calls, and the very next calls already reflect
        // it, so the heads are built from the current preference on every call.
        PreferenceHelper.setFontSize(app, PreferenceHelper.FONT_SIZE_SMALL);
        assertTrue(DictTableNames.getZidianName(app).contains("14px"));
        assertTrue(DictTableNames.getStudyName(app).contains("14px"));
        assertTrue(DictTableNames.getCikuName(app).contains("14px"));
        PreferenceHelper.setFontSize(app, PreferenceHelper.FONT_SIZE_LARGE);
        assertTrue(DictTableNames.getZidianName(app).contains("22px"));
        assertTrue(DictTableNames.getStudyName(app).contains("22px"));
        assertTrue(DictTableNames.getCikuName(app).contains("22px"));
    }
}
