package com.kk.dict.download;

import android.content.Context;
import android.content.Intent;

import com.kk.dict.studym.provider.PackageProvider;
import com.kk.dict.studym.provider.PackageProvider.PackageRecord;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads, unzips and deletes the packages; type 2, the voice package, is the only one. A run
 * (download then unzip, or a delete) works on its own thread and tells its steps by broadcasts on
 * the app context; PackageProvider keeps the bookkeeping.
 * <p>
 * The package list at Constants.AUTO_DOWNLOAD_URL is plain text, one package a line:
 * {@code name version url}; blank lines and lines starting with # are skipped.
 */
public class DownloadManager2 {

    /** The lowest voice package version this app can play (files named by toned pinyin). */
    private static final int MIN_VERSION = 1;

    private static final int BUFFER_SIZE = 1024;

    private static final Set<Integer> running = Collections.synchronizedSet(new HashSet<Integer>());
    private static final Set<Integer> deleting = Collections.synchronizedSet(new HashSet<Integer>());
    private static final Set<Integer> pauseRequests = Collections.synchronizedSet(new HashSet<Integer>());

    /** The package list as last read: name to {version, url}. */
    private static volatile Map<String, String[]> packageList = new HashMap<String, String[]>();

    /** Reads the package list from the server; false when it could not be read. */
    public static boolean refreshPackageList() {
        ValueHolder<String> body = new ValueHolder<String>(null);
        if (AppUtils.httpGet(Constants.AUTO_DOWNLOAD_URL, body) != HttpURLConnection.HTTP_OK || body.value == null) {
            return false;
        }
        Map<String, String[]> list = new HashMap<String, String[]>();
        for (String line : body.value.split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && !fields[0].startsWith("#") && fields[1].matches("\\d+")) {
                list.put(fields[0], new String[] { fields[1], fields[2] });
            }
        }
        packageList = list;
        return true;
    }

    /**
     * Downloads the package (resuming a partial file) and unzips it, unless a run is in progress.
     * The broadcasts say whether it replaces an installed package (upgrade) and whether the user
     * started it (background false).
     */
    public static void download(Context context, final int type, final boolean background) {
        final Context app = context.getApplicationContext();
        if (!running.add(type)) {
            return;
        }
        pauseRequests.remove(type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent last = new Run(app, type, background).download();
                running.remove(type);
                app.sendBroadcast(last);
            }
        }, "download-" + type).start();
    }

    /** Stops the running download after its next block; the partial file stays for a resume. */
    public static void pauseDownload(Context context, int type) {
        if (running.contains(type)) {
            pauseRequests.add(type);
        }
    }

    /** Removes the package's files and record, unless a delete is in progress. */
    public static void delete(Context context, final int type) {
        final Context app = context.getApplicationContext();
        if (!deleting.add(type)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(new Intent(Constants.ACTION_DELETE_START).putExtra(Constants.PARAM_DELETE_TYPE, type));
                File folder = packageFolder(type);
                AppUtils.deleteFile(folder);
                zipFile(type).delete();
                PackageProvider.delete(app, AppUtils.packageNameOf(type));
                deleting.remove(type);
                app.sendBroadcast(new Intent(Constants.ACTION_DELETE_FINISHED).putExtra(Constants.PARAM_DELETE_TYPE, type)
                        .putExtra(Constants.PARAM_DELETE_RESULT, !folder.exists()));
            }
        }, "delete-" + type).start();
    }

    /** True while a download or its unzip runs. */
    public static boolean isDownloading(int type) {
        return running.contains(type);
    }

    public static boolean isDeleting(int type) {
        return deleting.contains(type);
    }

    /** The package is recorded ready and its folder holds its files. */
    public static boolean isInstalled(int type) {
        PackageRecord record = PackageProvider.getRecord(AppConfig.application, AppUtils.packageNameOf(type));
        return record != null && record.ready && isDownloaded(type);
    }

    /** The package's folder holds files. */
    public static boolean isDownloaded(int type) {
        String[] files = packageFolder(type).list();
        return files != null && files.length > 0;
    }

    /** A partial download is recorded and no run is in progress. */
    public static boolean isPaused(Context context, int type) {
        PackageRecord record = PackageProvider.getRecord(context, AppUtils.packageNameOf(type));
        return !running.contains(type) && record != null && record.downloaded > 0
                && record.downloaded < record.total;
    }

    /** The package list, as last read, offers a higher version than the installed one. */
    public static boolean hasNewerVersion(Context context, int type) {
        String name = AppUtils.packageNameOf(type);
        String[] entry = packageList.get(name);
        PackageRecord record = PackageProvider.getRecord(context, name);
        return entry != null && record != null && record.ready && Integer.parseInt(entry[0]) > record.version;
    }

    /**
     * The installed package is older than MIN_VERSION, the lowest this app can play. Every version
     * the package server has offered so far is 1 or higher, so this is false for them.
     */
    public static boolean needsUpgrade(Context context, int type) {
        PackageRecord record = PackageProvider.getRecord(context, AppUtils.packageNameOf(type));
        return record != null && record.ready && record.version < MIN_VERSION;
    }

    /** Where the package is unzipped; the voice package's files lie directly in it. */
    private static File packageFolder(int type) {
        return new File(AppConfig.dataDir + Constants.VOICE_DIR);
    }

    /** The downloaded, or partly downloaded, zip. */
    private static File zipFile(int type) {
        return new File(AppConfig.dataDir + Constants.DOWNLOAD_DIR + AppUtils.packageNameOf(type) + ".zip");
    }

    /** One download and unzip of one package. */
    private static class Run {
        private final Context context;
        private final int type;
        private final boolean background;
        private final PackageRecord record;
        private final boolean upgrade;

        Run(Context context, int type, boolean background) {
            this.context = context;
            this.type = type;
            this.background = background;
            String name = AppUtils.packageNameOf(type);
            PackageRecord saved = PackageProvider.getRecord(context, name);
            if (saved == null) {
                saved = new PackageRecord();
                saved.name = name;
            }
            record = saved;
            upgrade = saved.ready;
        }

        /** Runs the download and the unzip; returns the last broadcast to send. */
        Intent download() {
            context.sendBroadcast(downloadIntent(Constants.ACTION_DOWNLOAD_START));
            String[] entry = refreshPackageList() ? packageList.get(record.name) : null;
            if (entry == null) {
                return downloadFinished(false);
            }
            File zip = zipFile(type);
            zip.getParentFile().mkdirs();
            long done = zip.length();
            try {
                HttpURLConnection connection = AppUtils.openConnection(entry[1]);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int status = connection.getResponseCode();
                // 416: nothing is left past the partial file, so it is whole; the unzip checks it.
                if (status != HttpURLConnection.HTTP_PARTIAL && status != 416) {
                    done = 0;
                    if (status != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        return downloadFinished(false);
                    }
                }
                long total = status == 416 ? done : done + connection.getContentLengthLong();
                record.total = total;
                if (status != 416) {
                    done = receive(connection.getInputStream(), new FileOutputStream(zip, done > 0), done, total);
                }
                connection.disconnect();
            } catch (IOException e) {
                done = zip.length();
            }
            record.downloaded = done;
            PackageProvider.save(context, record);
            if (done < record.total || record.total == 0) {
                return pauseRequests.remove(type)
                        ? new Intent(Constants.ACTION_DOWNLOAD_PAUSE).putExtra(Constants.PARAM_DOWNLOAD_TYPE, type)
                        : downloadFinished(false);
            }
            context.sendBroadcast(downloadFinished(true));
            return unzip(zip, Integer.parseInt(entry[0]));
        }

        /** Copies the body into the file, telling each new percentage; stops early on a pause. */
        private long receive(InputStream in, OutputStream out, long done, long total) throws IOException {
            byte[] buffer = new byte[BUFFER_SIZE];
            int step = -1;
            int read;
            try {
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    int now = (int) (done * Constants.MAX_PROGRESS / total);
                    if (now != step) {
                        step = now;
                        context.sendBroadcast(downloadIntent(Constants.ACTION_DOWNLOAD_STEP)
                                .putExtra(Constants.PARAM_DOWNLOAD_STEP, step));
                    }
                    if (pauseRequests.contains(type) && done < total) {
                        break;
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            return done;
        }

        /** Unzips into the package folder (files directly in it), then records the package ready. */
        private Intent unzip(File zip, int version) {
            context.sendBroadcast(unzipIntent(Constants.ACTION_UNZIP_START));
            File folder = packageFolder(type);
            folder.mkdirs();
            boolean result = true;
            try {
                ZipFile file = new ZipFile(zip);
                try {
                    int count = file.size();
                    int done = 0;
                    Enumeration<? extends ZipEntry> entries = file.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        if (!entry.isDirectory()) {
                            InputStream in = file.getInputStream(entry);
                            OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
                            AppUtils.copy(in, out);
                            in.close();
                            out.close();
                        }
                        done++;
                        context.sendBroadcast(unzipIntent(Constants.ACTION_UNZIP_STEP)
                                .putExtra(Constants.PARAM_UNZIP_STEP, done * Constants.MAX_PROGRESS / count));
                    }
                } finally {
                    file.close();
                }
            } catch (IOException e) {
                result = false;
            }
            // A bad zip is dropped so that the next download starts afresh.
            zip.delete();
            if (result) {
                record.ready = true;
                record.version = version;
            } else {
                record.downloaded = 0;
            }
            PackageProvider.save(context, record);
            return unzipIntent(Constants.ACTION_UNZIP_FINISHED).putExtra(Constants.PARAM_UNZIP_RESULT, result);
        }

        private Intent downloadFinished(boolean result) {
            return downloadIntent(Constants.ACTION_DOWNLOAD_FINISHED).putExtra(Constants.PARAM_DOWNLOAD_RESULT, result);
        }

        private Intent downloadIntent(String action) {
            return new Intent(action).putExtra(Constants.PARAM_DOWNLOAD_TYPE, type)
                    .putExtra(Constants.PARAM_DOWNLOAD_UPGRADE, upgrade)
                    .putExtra(Constants.PARAM_DOWNLOAD_BACKGROUND, background);
        }

        private Intent unzipIntent(String action) {
            return new Intent(action).putExtra(Constants.PARAM_UNZIP_TYPE, type)
                    .putExtra(Constants.PARAM_UNZIP_UPGRADE, upgrade)
                    .putExtra(Constants.PARAM_UNZIP_BACKGROUND, background);
        }
    }
}
