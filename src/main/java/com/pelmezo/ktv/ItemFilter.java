/*
 * Predicate that decides whether a given PngChunk is accepted.
 */
package com.pelmezo.ktv;

public interface ItemFilter {
	boolean accept(PngChunk chunk);
}
