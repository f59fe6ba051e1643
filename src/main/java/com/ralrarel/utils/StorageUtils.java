package com.ralrarel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    /** The folder cacheDir under external storage when it can be made, else the app's own cache folder. */
    public static File getOwnCacheDirectory(Context context, String cacheDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        // An existing folder is returned as it is; only a failed mkdirs falls back to the internal
        // cache.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
