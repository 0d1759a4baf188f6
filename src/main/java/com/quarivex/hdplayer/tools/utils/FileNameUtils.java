package com.quarivex.hdplayer.tools.utils;

import android.content.Context;

public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * A file name (without suffix) from a title: each run of characters other than letters,
     * digits, '.', '-' and '_' becomes one '_'. "News: Live!" gives "News_Live_". The context is
     * not read.
     */
    public static String createFileName(Context context, String title) {
        return title.replaceAll("[^\\p{L}\\p{N}._-]+", "_");
    }
}
