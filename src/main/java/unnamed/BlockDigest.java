package unnamed;

/**
 * Collects bytes into 4-byte words and gives each full word to processWord; subclasses define
 * the digest and process a block of words in processBlock.
 */
public abstract class BlockDigest implements Digest {
	private byte[] buffer = new byte[4];

	private int bufferOffset = 0;

	private long byteCount;

	public BlockDigest() {

	}

	/**
	 * update buffer data with b and increment count indicating buffer occupied
	 * 
	 * @param b
	 *            - byte to buffer
	 */
	public final void update(final byte b) {
		// The buffer is flushed as soon as it fills, so bufferOffset stays within 0 to 3 between
		// calls.
		this.buffer[this.bufferOffset++] = b;

		/**
		 * digests buffer data if buffer full
		 */
		if (this.bufferOffset == this.buffer.length)
		{
			this.processWord(this.buffer, 0);
			this.bufferOffset = 0; //empty buffer after digest
		}

		this.byteCount++;
	}

	/**
	 * update buffer data with b and increment count indicating buffer occupied
	 * 
	 * @param input
	 *            - byte[] to buffer
	 * @param offset
	 *            - to start from
	 * @param length
	 *            - number of bytes
	 */
	public final void update(final byte[] input, int offset, int length) {
		// got part of data in buffer? add to buffer
		while ((this.bufferOffset != 0) && (length > 0)) {
			this.update(input[offset]);
			offset++;
			length--;
		}

		// while more than buffer capacity remains, process whole words directly
		while (length > this.buffer.length) {
			this.processWord(input, offset);

			offset += this.buffer.length;
			length -= this.buffer.length;
			this.byteCount += this.buffer.length;
		}

		// bufferOffset = 0 so adds to buffer
		// empty remaining bytes
		while (length > 0) {
			this.update(input[offset]);
			offset++;
			length--;
		}
	}

	/**
	 * padding
	 */
	public final void finish() {
		// The length is taken before padding, so pad bytes are not counted in it.
		long bitLength = this.byteCount << 3; //multiply by 8

		// add the pad bytes.
		this.update((byte) 128); //set 1 to left most bit

		// Pads with zeros up to the next word boundary; the 0x80 byte alone may complete a word.
		while (this.bufferOffset != 0) {
			this.update((byte) 0); //pad zeros 
		}

		this.processLength(bitLength);
		this.processBlock();
	}

	// resets counters and buffer
	public void reset() {
		this.byteCount = 0;

		this.bufferOffset = 0;

		for (int i = 0; i < this.buffer.length; i++) {
			this.buffer[i] = 0;
		}
	}

	// processes one 4-byte word of input starting at offset
	public abstract void processWord(byte[] input, int offset);

	public abstract void processLength(long bitLength);

	public abstract void processBlock();
}
