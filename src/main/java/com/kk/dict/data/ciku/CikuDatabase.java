package com.kk.dict.data.ciku;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.dict.data.CorruptionHandler;
import com.kk.dict.data.zidian.TextQueries;
import com.kk.dict.stat.Analytics;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;

import java.io.File;

/**
 * Lazily opened, read-only singleton over ciku_studym.db in AppConfig.dataDir + "dict/". Every
 * query returns an empty result when the file is missing or cannot be opened.
 */
public class CikuDatabase {

    private static final String DB_FILE_NAME = "ciku_studym.db";
    
    public static final int SCHEMA_VERSION = 1;
    public static final int DATABASE_VERSION = 1;

    // Singleton instance
    private static CikuDatabase instance = null;

    private int version;
    private boolean opened;
    private SQLiteDatabase database;

    private CikuDatabase()
    {
    }

    /** Return the singleton instance */
    public static CikuDatabase getInstance()
    {
        // The folder is created only on the first call, so AppConfig.dataDir must already be set.
        // The mkdirs result is not checked.
        if (instance == null)
        {
            instance = new CikuDatabase();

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

    /**
     * Returns a {@link WordQueries.WordInfo} object containing the information of specified
     * word. If not found, returns an empty WordInfo object.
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

    public String getTextById(int id)
    {
        if (!ensureOpen())
        {
            // An empty string signals an unopenable database. DictTableNames does not cache it.
            return "";
        }

        return TextQueries.getTextById(database, id);
    }
    
    /**
     * opened is set only after a successful open, so a missing file or failed open is tried again
     * on every call.
     */
    private boolean ensureOpen()
    {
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
                            
                // The header version is read once per open and cached until close.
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
    
    /**
     * Check if the installed database is older than {@link #DATABASE_VERSION}.
     * 
     * @return if the database needs to be upgrade, return true; otherwise return false
     */
    public boolean needsInit()
    {
        // A missing file is logged and reported as needing no upgrade.
        boolean needUpgrade = false;
        if (!isInstalled())
        {
            ErrorHandler.log("CikuDatabase is not Exist");
            return needUpgrade;
        }
        
        // An unopenable file reads as version 0, which is below DATABASE_VERSION 1, so it counts
        // as needing an upgrade.
        if (CikuDatabase.getInstance().getVersion() < DATABASE_VERSION)
        {
            needUpgrade = true;
        }

        return needUpgrade;
    }
}
