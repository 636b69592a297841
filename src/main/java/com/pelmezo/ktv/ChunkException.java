/*
 * Unchecked exception with a message, thrown by PaletteChunk for invalid entry counts.
 */
package com.pelmezo.ktv;

public class ChunkException extends RuntimeException {

	private static final long serialVersionUID = 1L;

    public ChunkException(String message) {
        super(message);
    }

}
