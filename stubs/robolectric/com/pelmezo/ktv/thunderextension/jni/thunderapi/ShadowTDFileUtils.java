/*
 * Stands in for the natives of TDFileUtils (file IO in the maker's native library, which we cannot have):
 * the same writes in Java - bytes at an offset, and truncating/extending a file to a size.
 */
package com.pelmezo.ktv.thunderextension.jni.thunderapi;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TDFileUtils.class)
public class ShadowTDFileUtils {

    @Implementation
    protected static boolean writeToFileAtOffset(String path, byte[] bytes, long offset) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
            raf.seek(offset);
            raf.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static boolean nativeFileTruncate(String path, int size) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
            raf.setLength(size);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
