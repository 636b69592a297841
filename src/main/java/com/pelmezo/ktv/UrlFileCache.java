/*
 * File cache that maps paths to local files. HTTP and HTTPS URLs map to the base directory, then
 * the owner id, then a name taken from the URL by the file name resolver. Absolute paths map to
 * themselves. A null owner id becomes "default", and a null resolver falls back to
 * StringUtil.getUrlFileName.
 */
package com.pelmezo.ktv;

import android.content.Context;

import com.pelmezo.android.stb.util.string.StringUtil;

import java.io.File;

public abstract class UrlFileCache<T> extends BaseFileCache<T> {
    private final FileNameResolver<String> fileNameResolver;
    private static final FileNameResolver<String> defaultFileNameResolver = new FileNameResolver<String>() {
        @Override
        public String resolve(String path) {
            return StringUtil.getUrlFileName(path);
        }
    };

    public UrlFileCache(Context context, ObjectMapperHolder objectMapperHolder,
                        CacheConfig cacheConfig, ExecutorConfig executorConfig,
                        FileNameResolver<String> fileNameResolver) {
        super(context, objectMapperHolder, cacheConfig, executorConfig);
        if (fileNameResolver==null) {
            this.fileNameResolver = defaultFileNameResolver;
        } else {
            this.fileNameResolver = fileNameResolver;
        }
    }

    @Override
    public File getCacheFile(String path) {
        String ownerId = getOwnerId();
        if (ownerId==null) ownerId = "default";
        StringBuilder sb;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            sb = getBaseDir();
            sb.append(File.separator).append(ownerId)
                    .append(File.separator).append(fileNameResolver.resolve(path));
        } else if (path.startsWith("/")) {
            sb = new StringBuilder(path);
        } else {
            // Any other path, such as a relative one, yields a File with an empty path.
            sb = new StringBuilder();
        }
        return new File(sb.toString());
    }

    @Override
    public String getCacheDir() {
        // Gives the same owner directory that getCacheFile uses for URLs.
        String ownerId = getOwnerId();
        if (ownerId==null) ownerId = "default";
        StringBuilder sb = getBaseDir();
        sb.append(File.separator).append(ownerId);
        return sb.toString();
    }
}
