/*
 * Reports storage sizes as two-element long arrays: index 0 is total bytes and index 1 is bytes
 * available. It covers the download cache, the system root, internal data and the first mounted
 * removable volume, and it can also return that removable volume's directory. The cache and system
 * lookups share getStorageDetail, while the internal and removable lookups compute the same pair
 * inline. Read failures are logged and reported as null, so callers must treat null as unknown.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.UUID;

public class StorageUtils {

    private static final String LOG_TAG1 = "StorageUtils";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Measures the filesystem holding the download cache directory through getStorageDetail.
     * Returns null if the directory is missing or its statistics cannot be read.
     */
    public static long[] getCacheStorageInfo(Context context) {
        try {
            File file = Environment.getDownloadCacheDirectory();
            return file == null ? null : getStorageDetail(file.getAbsolutePath());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return null;
        }
    }

    /**
     * Returns sizes for the first removable volume that is mounted and readable. A volume whose
     * StatFs read throws is logged and skipped, and the loop moves on to the next candidate. The
     * result is null when none succeeds, including when only primary storage exists.
     */
    public static long[] getExternalStorageInfo(Context context) {
        long[] info = new long[2];
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        int n = files.length;
        // Index 0 is the primary storage; removable volumes follow.
        for (int i = 1; i < n; i++) {
            File file = files[i];
            if (file != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file))) {
                try {
                    StatFs stat = new StatFs(file.getAbsolutePath());
                    long blockSize = stat.getBlockSizeLong();
                    // Byte counts are block count times block size; for example, 1,000,000 blocks
                    // of 4096 bytes give 4,096,000,000 bytes.
                    info[0] = stat.getBlockCountLong() * blockSize;
                    info[1] = stat.getAvailableBlocksLong() * blockSize;
                    return info;
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        }
        return null;
    }

    /**
     * On Android 8.0 (API 26) and later, queries StorageStatsManager for the default volume UUID.
     * If that throws, or on older releases, it uses StatFs on the data directory instead. Returns
     * null only when both routes fail.
     */
    public static long[] getInternalStorageInfo(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager mgr = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                UUID uuid = StorageManager.UUID_DEFAULT;
                long[] info = new long[2];
                info[0] = mgr.getTotalBytes(uuid);
                info[1] = mgr.getFreeBytes(uuid);
                Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() StorageStatsManager total: " + info[0]);
                Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() StorageStatsManager free: " + info[1]);
                return info;
            } catch (Exception e) {
                // Only a warning is logged here, because the StatFs route below still gets a
                // chance to produce the result.
                Logger.w(LOG_TAG1, LOG_TAG2, "StorageStatsManager failed, falling back to StatFs");
            }
        }

        try {
            File dataDir = Environment.getDataDirectory();
            // A null data directory skips building the array, so control falls through to return
            // null.
            if (dataDir != null) {
                StatFs stat = new StatFs(dataDir.getAbsolutePath());
                long blockSize = stat.getBlockSizeLong();
                long total = stat.getBlockCountLong() * blockSize;
                long free = stat.getAvailableBlocksLong() * blockSize;

                long[] info = new long[2];
                info[0] = total;
                info[1] = free;

                Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() StatFs total: " + info[0]);
                Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() StatFs free: " + info[1]);

                return info;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    /**
     * Scans the same way as getExternalStorageInfo: it skips index 0 and returns the first
     * non-null directory whose state is mounted. The result is this app's files directory on that
     * volume, not the volume root.
     */
    public static File getSDCardPath(Context context) {
        File[] sdCards;
        try {
            sdCards = ContextCompat.getExternalFilesDirs(context, null);
            int n = sdCards.length;
            for (int i = 1; i < n; i++) {
                File sdCard = sdCards[i];
                if (sdCard != null) {
                    String state = Environment.getExternalStorageState(sdCard);
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        return sdCard;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return null;
    }

    /**
     * Measures the filesystem that holds the system root directory through getStorageDetail.
     */
    public static long[] getSystemStorageInfo(Context context) {
        try {
            File file = Environment.getRootDirectory();
            return file == null ? null : getStorageDetail(file.getAbsolutePath());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return null;
        }
    }

    /**
     * Shared StatFs reader that returns {total, free} in bytes, each being block size times a
     * block count. Returns null, after logging, if StatFs cannot read the path.
     */
    private static long[] getStorageDetail(String path) {
        StatFs mStatFs;
        long blockSize;
        long blockCount;
        long availableCount;
        long[] storageInfo;
        try {
            mStatFs = new StatFs(path);
            blockSize = mStatFs.getBlockSizeLong();
            blockCount = mStatFs.getBlockCountLong();
            availableCount = mStatFs.getAvailableBlocksLong();
            long total = blockSize * blockCount;
            long free = blockSize * availableCount;
            storageInfo = new long[]{total, free};
            Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[0] : " + storageInfo[0]);
            Logger.d(LOG_TAG1, LOG_TAG2, "getInternalStorageInfo() info[1] : " + storageInfo[1]);
            return storageInfo;
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            return null;
        }
    }
}
