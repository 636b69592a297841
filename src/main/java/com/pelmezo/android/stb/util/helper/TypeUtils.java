package com.pelmezo.android.stb.util.helper;

public class TypeUtils {

    /**
     * 将字节数组中指定的4个字节转换为int类型数据。
     *
     * @param bytes  字节数组
     * @param offset 偏移量
     * @return int数值
     */
    public static int bytes2Int(byte[] bytes, int offset) {
        // Reads big-endian. The 0xFF mask stops sign extension, e.g. {0x12, 0x34, 0x56, 0x78}
        // gives 0x12345678. Needs four bytes from offset.
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    /**
     * 将一个int类型的数值转换为4个字节。
     *
     * @param value 整型数值
     */
    public static byte[] int2Bytes(int value) {
        byte[] bytes = new byte[4];
        // This is the exact inverse of bytes2Int.
        bytes[0] = (byte) ((value >>> 24) & 0xFF);
        bytes[1] = (byte) ((value >>> 16) & 0xFF);
        bytes[2] = (byte) ((value >>> 8) & 0xFF);
        bytes[3] = (byte) (value & 0xFF);
        return bytes;
    }

    /**
     * 把一个int类型的值转换为字节。并且写入到字节数组指定的位置。
     *
     * @param value  整型的值
     * @param bytes  字节数组
     * @param offset 转换之后写入的位置
     */
    public static void int2Bytes(int value, byte[] bytes, int offset) {
        // Uses the same big-endian layout. The cast keeps only the low 8 bits, so no mask is
        // needed. Needs four bytes from offset.
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }
}
