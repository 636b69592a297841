package com.pelmezo.ktv;

/**
 * Source of raw bytes. Each implementation defines what the returned int means.
 */
public interface ByteReader {
	/**
	 * Reads a block of bytes into the buffer.
	 * 
	 * @param buffer to read bytes into
	 * @param offset
	 * @param length number of bytes to read
	 * @return the read result
	 */
	public int read(byte[] buffer, int offset, int length);
}
