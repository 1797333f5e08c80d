package com.kk.dict.data;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.data.ciku.CikuDatabase;
import com.kk.dict.data.study.StudyDatabase;
import com.kk.dict.data.zidian.ZidianDatabase;
import com.kk.dict.studym.provider.PreferenceHelper;

/**
 * Caches the text looked up by the current id in {@link ZidianDatabase},
 * {@link StudyDatabase} and {@link CikuDatabase}.
 */
public class DictTableNames {

    /**
     * One cached text per database, each valid only for the font size stored beside it.
     */
    private static String cachedZidianName;
    private static String cachedStudyName;
    private static String cachedCikuName;

    private static int cachedZidianId;
    private static int cachedStudyId;
    private static int cachedCikuId;

    public static String getZidianName(Context context)
    {
        int fontSize = PreferenceHelper.getFontSize(context);
        
        // Reloads when the font size changed or the cache is empty. The database returns "" when it
        // cannot open, so a failed load is retried on the next call instead of being kept.
        if (TextUtils.isEmpty(cachedZidianName) || cachedZidianId != fontSize)
        {
        	cachedZidianId = fontSize;
        	cachedZidianName = ZidianDatabase.getInstance().getTextById(fontSize);
        }
        
        return cachedZidianName;
    }

    public static String getStudyName(Context context)
    {
        int fontSize = PreferenceHelper.getFontSize(context);
        if (TextUtils.isEmpty(cachedStudyName) || cachedStudyId != fontSize)
        {
        	cachedStudyId = fontSize;
        	cachedStudyName = StudyDatabase.getInstance().getTextById(fontSize);
        }
        
        return cachedStudyName;
    }

    public static String getCikuName(Context context)
    {
        int fontSize = PreferenceHelper.getFontSize(context);
        if (TextUtils.isEmpty(cachedCikuName) || cachedCikuId != fontSize)
        {
        	cachedCikuId = fontSize;
        	cachedCikuName = CikuDatabase.getInstance().getTextById(fontSize);
        }
        
        return cachedCikuName;
    }
}
