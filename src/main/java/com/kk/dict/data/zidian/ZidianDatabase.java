package com.kk.dict.data.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.data.CorruptionHandler;
import com.kk.dict.stat.Analytics;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.ScoreCalculator;
import com.kk.dict.utils.WordSort;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lazily opened, read-only singleton over zidian_studym.db in AppConfig.dataDir + "dict/". List
 * queries return empty lists, and single lookups return an empty WordInfo, when the file is
 * missing or cannot be opened.
 */
public class ZidianDatabase {

    // Database filename
    private static final String DB_FILE_NAME = "zidian_studym.db";
    /**
     * Chunk size for fillWordDetails, matching SQLite's long-standing default limit of 999 bound
     * parameters per statement.
     */
    private static final int MAX_SQL_PARAMS = 999;

    // Singleton instance
    private static ZidianDatabase instance = null;

    private int version;
    private boolean opened;
    private SQLiteDatabase database;

    private ZidianDatabase()
    {
    }

    /** Return the singleton instance */
    public static ZidianDatabase getInstance()
    {
        // The folder is created only on the first call, so AppConfig.dataDir must already be set.
        if (instance == null)
        {
            instance = new ZidianDatabase();

            // Create data folder if it does not exist yet
            String dataDir = AppConfig.dataDir + Constants.DICT_DIR;
            File file = new File(dataDir);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }

        return instance;
    }

    /** Returns the folder which contains the database file */
    public String getDirectory()
    {
        return AppConfig.dataDir + Constants.DICT_DIR;
    }

    /** Returns the name of the database file */
    public String getFileName()
    {
        return DB_FILE_NAME;
    }

    /** Returns true if the database file exists */
    public boolean isInstalled()
    {
        String fileName = getDirectory() + DB_FILE_NAME;
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Close the database file, nothing occurs if not opened.
     */
    public void close()
    {
        if (database != null)
        {
        	database.close();
        	database = null;
        }
        // Clearing the flag makes the next query reopen the file and reread its version.
        opened = false;
    }

    /**
     * Returns the current version stored in database header, or zero if database
     * is not openable.
     */
    public int getVersion()
    {
        if (!ensureOpen())
        {
            return 0;
        }

        return version;
    }

    public String getTextById(int id)
    {
        if (!ensureOpen())
        {
            return "";
        }

        return TextQueries.getTextById(database, id);
    }

    /**
     * Returns a {@link WordQueries.WordInfo} object containing the information of the word
     * with specified Id. If not found, returns an empty WordInfo object.
     */
    public WordQueries.WordInfo queryWordById(int id, long chineseId)
    {
        if (!ensureOpen())
        {
            return new WordQueries.WordInfo();
        }

        return WordQueries.queryWordById(database, id, chineseId);
    }

    /**
     * Returns a {@link WordQueries.WordInfo} object containing the information of the word
     * with specified Id. If not found, returns an empty WordInfo object.
     */
    public WordQueries.WordInfo queryWordByIdAndCategory(int id, long chineseId, int category)
    {
        if (!ensureOpen())
        {
            return new WordQueries.WordInfo();
        }

        return WordQueries.queryWordByIdAndCategory(database, id, chineseId, category);
    }

    /**
     * Returns a {@link WordQueries.WordInfo} object containing the information of specified
     * word. If not found, returns an empty WordInfo object.
     */
    public WordQueries.WordInfo queryWordByText(String word, long chineseId)
    {
        if (!ensureOpen())
        {
            return new WordQueries.WordInfo();
        }

        return WordQueries.queryWordByText(database, word, chineseId);
    }

    public List<WordQueries.WordInfo> queryWordsByTexts(List<String> words, long chineseId)
    {
        if (!ensureOpen())
        {
            // An empty list rather than null, so callers can iterate without checking.
            return new ArrayList<WordQueries.WordInfo>(0);
        }

        return WordQueries.queryWordsByTexts(database, words, chineseId);
    }

    public List<WordQueries.WordInfo> queryWordsByTextAndFlag(String word, int flag, long chineseId)
    {
        if (!ensureOpen())
        {
            return new ArrayList<WordQueries.WordInfo>(0);
        }

        return WordQueries.queryWordsByTextAndFlag(database, word, flag, chineseId);
    }

    public List<WordQueries.WordInfo> queryWordsByTextAndMode(String word, int mode, long chineseId)
    {
        if (!ensureOpen())
        {
            return new ArrayList<WordQueries.WordInfo>(0);
        }

        return WordQueries.queryWordsByTextAndMode(database, word, mode, chineseId);
    }

    public List<WordQueries.WordInfo> queryRelatedWordsByText(String word, long chineseId)
    {
        if (!ensureOpen())
        {
            return new ArrayList<WordQueries.WordInfo>(0);
        }

        return WordQueries.queryRelatedWordsByText(database, word, chineseId);
    }
    
    public List<WordSort.WordSortItem> queryWordItemsSorted(int id, int category, long chineseId)
    {
        if (!ensureOpen())
        {
            return new ArrayList<WordSort.WordSortItem>(0);
        }

        List<WordQueries.WordInfo> words = new ArrayList<WordQueries.WordInfo>();
        // Id 32 is read by a separate query
        if (id == 32)
            words = WordQueries.queryWordsSpecial(database, id, category, chineseId);
        else
            words = WordQueries.queryWordsByCategory(database, id, category, chineseId);

        // Fill WordSortItem list from querying result
        List<WordSort.WordSortItem> sortItems = new ArrayList<WordSort.WordSortItem>(words.size());
        for (WordQueries.WordInfo info : words)
        {
            WordSort.WordSortItem item = new WordSort.WordSortItem();
            item.info = info;

            item.score = ScoreCalculator.calculateScore(info.level);
            // A calculated score of 0 is replaced by 20, so those words still get a nonzero score
            // before sorting.
            if (item.score == 0)
            {
                item.score = 20;
            }
            sortItems.add(item);
        }
        
        // Sort the list for displaying
        Collections.sort(sortItems, new WordSortComparator(this));
        
        return sortItems;
    }

    /**
     * Unlike the list queries, this returns null when the database cannot be opened.
     */
    public Cursor queryCursor(String sql, String[] param)
    {
        if (!ensureOpen())
        {
            return null;
        }

        return WordQueries.queryCursor(database, sql, param);
    }

    /**
     * Does nothing when the database cannot be opened.
     */
    public void execSql(String sql)
    {
        if (ensureOpen())
        {
            WordQueries.execSql(database, sql);
        }
    }

    /**
     * Fills pressName and pressId into the given summaries in place and returns the same list.
     * When the database cannot be opened, it instead returns a new empty list and leaves orders
     * untouched.
     */
    public List<Entity.BookSummary> fillWordDetails(List<Entity.BookSummary> orders, long chineseId)
    {
        List<Entity.BookSummary> books = new ArrayList<Entity.BookSummary>(0);
        if (!ensureOpen())
        {
            return books;
        }

        int size = orders.size();
        // Query in chunks to stay within the SQL parameter limit
        int times = (size / MAX_SQL_PARAMS);
        times++;

        for (int i = 0; i < times; i++)
        {
            int beginIndex = i * MAX_SQL_PARAMS;
            int endIndex = (i + 1) * MAX_SQL_PARAMS;
            // Clamped to size so subList never runs past the end.
            if (endIndex >= size)
            {
                endIndex = size;
            }
            List<Entity.BookSummary> chunk = orders.subList(beginIndex, endIndex);

            List<WordQueries.WordInfo> infos = WordQueries.queryWordsBySummaries(database, chunk, chineseId);
            // Scans every summary, not only the current chunk, against this chunk's results. The
            // first info with an equal id wins, and unmatched summaries keep their earlier values.
            for (int index = 0; index < size; index++)
            {
                for (WordQueries.WordInfo info : infos)
                {
                    if (orders.get(index).id == info.id)
                    {
                        orders.get(index).pressName = info.tokens;
                        orders.get(index).pressId = info.pressId;
                        break;
                    }
                }
            }
        }

        return orders;
    }

    /**
     * Throws on the first word whose id is not found, always looking it up with chineseId 1. When
     * the database cannot be opened, it returns without checking anything.
     */
    public void checkWordsExist(List<Entity.BookSummary> words)
    {
        if (!ensureOpen())
        {
            return;
        }

        for (Entity.BookSummary bs : words)
        {
            // Every word of the list must exist in the dictionary database
            WordQueries.WordInfo info = WordQueries.queryWordById(database, bs.id, 1L);
            if (info.id <= 0)
            {
                String errorInfo = "database is not exist of the word :" + bs.name;
                throw new RuntimeException("Cannot run to here! Fail message: " + errorInfo);
            }
        }
    }

    public LinkedHashMap<String, List<WordQueries.WordInfo>> queryGroupedByTokens(WordQueries.WordInfo info, int category,
            long chineseId)
    {
        LinkedHashMap<String, List<WordQueries.WordInfo>> mapInfos = new LinkedHashMap<String, List<WordQueries.WordInfo>>();
        // An id of 0 marks the empty WordInfo returned for a word that was not found.
        if (!ensureOpen() || info.id == 0)
        {
            return mapInfos;
        }

        // Tokens are '#'-separated. Each is queried on its own, and tokens with no results are
        // left out of the map.
        String[] tokens = info.tokens.split("#");

        for (String word : tokens)
        {
            List<WordQueries.WordInfo> list = WordQueries.queryTokenWords(database, info.id, word, category, chineseId);
            if (list != null && list.size() != 0)
            {
                // LinkedHashMap keeps token order. A repeated token replaces the earlier list but
                // keeps its original position.
                mapInfos.put(word, list);
            }
        }

        return mapInfos;
    }

    /**
     * Open the database file if it has not been opened yet.
     * 
     * @return true if file is opened, or false if file does not exist or cannot be opened
     */
    private boolean ensureOpen()
    {
        // opened is set only after a successful open, so a missing file or failed open is tried
        // again on every call.
        if (!opened)
        {
        	String fileName = getDirectory() + DB_FILE_NAME;
        	File file = new File(fileName);
        	if (!file.exists())
        	{
        		return false;
        	}
            try
            {
                int flags = SQLiteDatabase.OPEN_READONLY;
                // API 10 and below use the three-argument overload, because the overload taking an
                // error handler exists only from API 11.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    database = SQLiteDatabase.openDatabase(fileName, null, flags);
                }
                else
                {
                    database = SQLiteDatabase.openDatabase(fileName, null, flags, new CorruptionHandler());
                } 
                version = database.getVersion();

            }
            catch (Exception e)
            {
            	// Element 0 of a fresh Throwable's stack is this method, so its file and line
            	// serve as the error tag.
            	StackTraceElement ste = new Throwable().getStackTrace()[0];
            	Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
            	return false;
            }

            opened = true;
        }

        return true;
    }

}
