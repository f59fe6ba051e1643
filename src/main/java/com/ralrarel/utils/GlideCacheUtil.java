/*
 * Measures and clears on-disk caches. getCacheSize totals Glide's default internal disk cache
 * folder with the recursive getFolderSize, and getFormatSize turns such a byte count into readable
 * text. deleteFolderFile empties or removes any folder given by path. The one shared instance
 * holds no state.
 */
package com.ralrarel.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.File;
import java.math.BigDecimal;

/** Size and clearing of Glide's disk cache and of cache folders. */
public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    public long getCacheSize(Context context) {
        return getFolderSize(new File(context.getCacheDir(), InternalCacheDiskCacheFactory.DEFAULT_DISK_CACHE_DIR));
    }

    public long getFolderSize(File file) {
        long size = 0;
        File[] files = file == null ? null : file.listFiles();
        // A null file gives 0, a plain file gives its own length, and a directory that cannot be
        // listed gives 0.
        if (files == null) return file != null && file.isFile() ? file.length() : 0;
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** Clears the disk cache; call it off the main thread. */
    public void clearImageDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are always deleted, files and emptied subfolders alike.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // The folder itself goes only when asked and only once it is empty, so a child that fails
        // to delete keeps all its parents.
        if (deleteThisPath && (file.isFile() || files != null && file.listFiles().length == 0)) {
            file.delete();
        }
    }

    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. For example, 1536
        // becomes 1.5 with unit KB and prints as "1.50KB", while 500 stays "500.00B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
