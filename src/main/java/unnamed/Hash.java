package unnamed;

/**
 * Common calls for a hash over byte ranges with output written at an offset.
 */
public abstract interface Hash {
	/**
	 * update buffer data
	 * 
	 * @param input
	 *            - byte [] to buffer into
	 * @param offset
	 *            - to start from
	 * @param length
	 *            - end length
	 */
	public abstract void update(byte input[], int offset, int length);

	/**
	 * gets hash size
	 * 
	 * @return int - size of hash
	 */
	public abstract int getHashSize();

	/**
	 * start digesting data
	 * 
	 * @param buffer
	 *            - data to digest
	 * @param offset
	 *            - to start from
	 * @return output
	 */
	public abstract int doFinal(byte buffer[], int offset);
}
