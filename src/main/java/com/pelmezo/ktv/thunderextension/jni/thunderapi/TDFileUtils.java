package com.pelmezo.ktv.thunderextension.jni.thunderapi;

/** 文件IO操作工具类 */

public class TDFileUtils {
	/**
	 * 按指定偏移位置写入文件
	 * @param path 指定文件路径
	 * @param bytes 数据
	 * @param offset 偏移位置
	 */
	public static native boolean writeToFileAtOffset(String path, byte[] bytes, long offset);

	/** 截断文件至指定大小 */
	public static boolean fileTruncate(String path, int size){
		// size is an int, so the target length is limited to Integer.MAX_VALUE bytes.
		return nativeFileTruncate(path, size);
	}
	private static native boolean nativeFileTruncate(String path, int size);
}
