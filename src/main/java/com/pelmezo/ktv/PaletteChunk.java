package com.pelmezo.ktv;

/**
 * The PNG <tt>PLTE</tt> chunk: a list of palette entries, each stored as
 * three bytes (red, green, blue).
 */
public class PaletteChunk extends ChunkBase {

	private int entryCount = 0;
	private int[] palette;

	public PaletteChunk(ImageHeader header) {
		super("PLTE", header);
	}

	@Override
	public void parse(ChunkData chunk) {
		// Any trailing bytes past a multiple of three are ignored. For example, 7 bytes give 2
		// entries.
		setEntryCount(chunk.length / 3);
		for (int i = 0, p = 0; i < entryCount; ++i) {
			final int red = chunk.data[p++] & 0xFF, green = chunk.data[p++] & 0xFF, blue = chunk.data[p++] & 0xFF;
			setEntry(i, red, green, blue);
		}
	}

	/**
	 * Sets entry. Does not check int range!
	 */
	public void setEntry(int i, int r, int g, int b) {
		// Packs as 0xRRGGBB. For example, 0x12, 0x34, 0x56 gives 0x123456.
		palette[i] = (r << 16) | (g << 8) | b;
	}

	public void setEntryCount(int nentries) {
		this.entryCount = nentries;
		// Accepts 1 to 256 entries. An existing array is reused only when its length matches.
		if (nentries < 1 || nentries > 256) {
			throw new ChunkException("invalid pallette - nentries=" + this.entryCount);
		}
		if (this.palette == null || this.palette.length != nentries) {
			this.palette = new int[nentries];
		}
	}

}
