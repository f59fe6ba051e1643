package com.ralrarel;

import android.os.Environment;

/**
 * CACHE_DIR_TEMP is computed once, when the class loads, from the external storage root.
 */
public class Constants {
    /** Folder (under external storage) of the app's own cache, as a relative name. */
    public static final String CACHE_DIR = "qiaohl/cache";
    /** Absolute folder where compressed pictures are written before upload. */
    public static final String CACHE_DIR_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiaohl/temp";

    /**
     * The server's address, the one setting for it: the system property "app.server" points the app at
     * another server (the start command and the tests point it at the API stand-in).
     */
    public static String server() {
        // The property is read on every call, so setting it before a request takes effect; the
        // default ends with a slash.
        return System.getProperty("app.server", "https://app.mall.example/");
    }
}
