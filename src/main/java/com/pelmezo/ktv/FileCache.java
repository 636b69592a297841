/*
 * Local file cache whose directory is taken from ConfigUtil's cache directory setting.
 */
package com.pelmezo.ktv;

import java.io.File;

public class FileCache extends BaseFileCache {
    public FileCache(File file) {
        super(file);

        setCacheDir(ConfigUtil.getCacheDir());
    }
}
