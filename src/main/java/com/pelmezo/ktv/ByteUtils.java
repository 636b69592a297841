package com.pelmezo.ktv;

import java.nio.charset.StandardCharsets;

/**
 * PNG 块名与文本的字节工具 (块名、文本都是 Latin-1)
 */
final class ByteUtils {
    /**
     * 块名的 4 个字节
     */
    static byte[] parseChunkId(String id) {
        return id.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * 块名须是 4 个 ASCII 字母
     */
    static void validateChunkId(String id) {
        if (!id.matches("[A-Za-z]{4}")) {
            throw new ChunkException("bad chunk id " + id);
        }
    }

    /**
     * 登记的(符合规范的)块名第三个字母大写 (保留位为 0)
     */
    static void registerChunkId(String id) {
        if (!Character.isUpperCase(id.charAt(2))) {
            throw new ChunkException("unregistered chunk id " + id);
        }
    }

    static String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }
}
