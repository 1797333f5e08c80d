/*
 * Sets up the app process when it starts. It first fills the shared AppConfig fields and installs
 * the error handler. If that handler is enabled, it chains a CrashHandler in front of the existing
 * uncaught-exception handler. It then initializes the data layer and analytics, and finally starts
 * WorkService.
 */
package com.kk.dict;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kk.dict.data.AppInitializer;
import com.kk.dict.service.WorkService;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.CrashHandler;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;

public class DictApplication extends Application {

    private static boolean initialized = false;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Runs before everything else in onCreate, so AppConfig values such as the application,
        // data folder and version are set before any later initializer runs.
        initGlobals();

        // Install error handler
        ErrorHandler.install(this);
        if (ErrorHandler.isEnabled())
        {
            // The current default handler is read before it is replaced, so CrashHandler receives
            // the handler that was installed before it.
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            CrashHandler crashHandler = new CrashHandler(this, defaultHandler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        // Initialize various components
        AppInitializer.init(this);
        Analytics.init(this);

        // Start the background work service
        startWorkService();
    }

    private void initGlobals()
    {
        AppConfig.application = this;
        // The database classes append Constants.DICT_DIR to this folder when they build their file
        // paths.
        AppConfig.dataDir = PreferenceHelper.getStoragePath(this) + Constants.ROOT_DIR_PATH;

        PackageInfo packInfo = null;
        try
        {
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        AppConfig.versionName = packInfo.versionName;
        AppConfig.versionCode = packInfo.versionCode;
    }

    private void startWorkService()
    {
        Intent intent = new Intent(this, WorkService.class);
        startService(intent);
    }
}
