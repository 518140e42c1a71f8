/*
 * Replacement (stand-in) for the common library's file helper: makes the folders a file will be
 * written into.
 */
package com.example.dhcommonlib.util;

import java.io.File;

public class FileStorageUtil {

    private FileStorageUtil() {
    }

    /**
     * Creates the parent folders of path (taken relative to dir when dir is not null).
     *
     * @return whether the parent folder exists afterwards
     */
    public static boolean createFilePath(String dir, String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = dir == null ? new File(path) : new File(dir, path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent == null) {
            return false;
        }
        return parent.isDirectory() || parent.mkdirs() || parent.isDirectory();
    }
}
