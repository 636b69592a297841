/*
 * Immutable pair of byte arrays, stored as given and not copied.
 */
package com.pelmezo.ktv;

final class BytePair {
	private final byte[] fst;
	private final byte[] snd;

	BytePair(byte[] first, byte[] second) {
		fst = first;
		snd = second;
	}

	public byte[] getFirst() {
		return fst;
	}

	public byte[] getSecond() {
		return snd;
	}

}
