package com.ll.fishreader.utils;

import java.io.File;
import java.io.IOException;

/**
 * Files under the app's cache directory. Chapter texts live in
 * chapters/&lt;bookId&gt;/&lt;source&gt;/&lt;chapterId&gt;.txt.
 */
public class FileUtil {
    /** The directory name under the app's cache; "" is the whole cache. Created when missing. */
    public static File getCacheDir(String name) {
        File dir = new File(AppUtils.getContext().getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The chapter's text file. With create, it exists (empty) afterwards. */
    public static File getChapterFile(String bookId, String source, String chapterId, boolean create) {
        File file = new File(getCacheDir("chapters" + File.separator + bookId + File.separator + source),
                chapterId + ".txt");
        if (create && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        return file;
    }
}
