/*
 * Computes the 16-byte MD5 hash on top of BlockDigest, which supplies input through processWord
 * and the message bit length through processLength. Words are packed little-endian into a 16-word
 * buffer. Each full buffer runs processBlock, which mixes it into the four state words and clears
 * it. doFinal finishes the message, writes the state as the hash and resets, so one instance can
 * hash several messages in turn.
 */
package unnamed;

public final class MD5Digest extends BlockDigest
{
    /**
     * stateA to stateD hold the running chaining value and change only in processBlock and reset.
     */
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    /**
     * Message words of the current block; reset and processBlock zero them, so unwritten entries
     * stay zero.
     */
    private int[] words;
    /**
     * Number of words already placed, 0 to 15 between calls; reaching 16 runs processBlock.
     */
    private int wordIndex;
    
    public MD5Digest() {
        this.words = new int[16];
        this.reset();
    }
    
    public final int getHashSize() {
        return 16;
    }
    
    @Override
    public final void processWord(final byte[] input, final int offset) {
        // Packs the bytes least significant first: bytes 01 02 03 04 give 0x04030201. Four bytes
        // from offset must be readable.
        this.words[this.wordIndex++] = ((input[offset] & 0xFF) | ((input[offset + 1] & 0xFF) << 8) | ((input[offset + 2] & 0xFF) << 16) | ((input[offset + 3] & 0xFF) << 24));
        if (this.wordIndex == 16) {
            this.processBlock();
        }
    }
    
    @Override
    public final void processLength(final long bitLength) {
        // Words 14 and 15 must be free for the length. If more than 14 words are filled, the
        // current block is processed first, and the length goes into the next, zeroed block.
        if (this.wordIndex > 14) {
            this.processBlock();
        }
        // The low 32 bits go first: a 448-bit length stores 448 in words[14] and 0 in words[15].
        this.words[14] = (int)(bitLength & -1L);
        this.words[15] = (int)(bitLength >>> 32);
    }
    
    /**
     * out needs 16 bytes from offset; the return value is the count written.
     */
    @Override
    public final int doFinal(final byte[] out, final int offset) {
        this.finish();
        // Hash bytes are A, B, C, D in order, each least significant byte first.
        writeLittleEndian(this.stateA, out, offset);
        writeLittleEndian(this.stateB, out, offset + 4);
        writeLittleEndian(this.stateC, out, offset + 8);
        writeLittleEndian(this.stateD, out, offset + 12);
        this.reset();
        return 16;
    }
    
    /**
     * Reverses processWord's packing: 0x04030201 becomes 01 02 03 04.
     */
    private static void writeLittleEndian(final int value, final byte[] out, final int offset) {
        out[offset] = (byte)value;
        out[offset + 1] = (byte)(value >>> 8);
        out[offset + 2] = (byte)(value >>> 16);
        out[offset + 3] = (byte)(value >>> 24);
    }
    
    @Override
    public final void reset() {
        super.reset();
        // The four fixed MD5 starting words, written as signed ints, so values above 0x7FFFFFFF
        // appear negative.
        this.stateA = 1732584193;
        this.stateB = -271733879;
        this.stateC = -1732584194;
        this.stateD = 271733878;
        this.wordIndex = 0;
        for (int i = 0; i != this.words.length; ++i) {
            this.words[i] = 0;
        }
    }
    
    private static int rotateLeft(final int x, final int bits) {
        // Java uses only the low five bits of a shift count; every call here passes 4 to 23. For
        // example, rotateLeft(0x80000001, 1) gives 0x00000003.
        return x << bits | x >>> 32 - bits;
    }
    
    private static int roundF(final int x, final int y, final int z) {
        // Takes each bit from y where x is 1 and from z where x is 0: roundF(0b1100, 0b1010,
        // 0b0110) = 0b1000 | 0b0010 = 0b1010.
        return (x & y) | (~x & z);
    }
    
    private static int roundG(final int x, final int y, final int z) {
        // The same bitwise choice as roundF, steered by z: bits come from x where z is 1 and from
        // y where z is 0.
        return (x & z) | (y & ~z);
    }
    
    private static int roundH(final int x, final int y, final int z) {
        return x ^ y ^ z;
    }
    
    private static int roundI(final int x, final int y, final int z) {
        return y ^ (x | ~z);
    }
    
    /**
     * Runs 64 steps in four rounds of 16, one mixing function per round. Each step sets one
     * register to its neighbour plus a left rotation of its old value plus the mix of the other
     * three, one message word and a constant. The registers take turns, hence the names a1, d1,
     * c1, b1. Round one reads words in order; round two reads word (1 + 5i) mod 16, round three (5
     * + 3i) mod 16 and round four 7i mod 16.
     */
    @Override
    public final void processBlock() {
        final int a0 = this.stateA;
        final int b0 = this.stateB;
        final int c0 = this.stateC;
        final int d0 = this.stateD;
        // Round one uses roundF with rotations 7, 12, 17 and 22; all sums wrap mod 2^32.
        final int a1 = b0 + rotateLeft(a0 + roundF(b0, c0, d0) + this.words[0] - 680876936, 7);
        final int d1 = a1 + rotateLeft(d0 + roundF(a1, b0, c0) + this.words[1] - 389564586, 12);
        final int c1 = d1 + rotateLeft(c0 + roundF(d1, a1, b0) + this.words[2] + 606105819, 17);
        final int b1 = c1 + rotateLeft(b0 + roundF(c1, d1, a1) + this.words[3] - 1044525330, 22);
        final int a2 = b1 + rotateLeft(a1 + roundF(b1, c1, d1) + this.words[4] - 176418897, 7);
        final int d2 = a2 + rotateLeft(d1 + roundF(a2, b1, c1) + this.words[5] + 1200080426, 12);
        final int c2 = d2 + rotateLeft(c1 + roundF(d2, a2, b1) + this.words[6] - 1473231341, 17);
        final int b2 = c2 + rotateLeft(b1 + roundF(c2, d2, a2) + this.words[7] - 45705983, 22);
        final int a3 = b2 + rotateLeft(a2 + roundF(b2, c2, d2) + this.words[8] + 1770035416, 7);
        final int d3 = a3 + rotateLeft(d2 + roundF(a3, b2, c2) + this.words[9] - 1958414417, 12);
        final int c3 = d3 + rotateLeft(c2 + roundF(d3, a3, b2) + this.words[10] - 42063, 17);
        final int b3 = c3 + rotateLeft(b2 + roundF(c3, d3, a3) + this.words[11] - 1990404162, 22);
        final int a4 = b3 + rotateLeft(a3 + roundF(b3, c3, d3) + this.words[12] + 1804603682, 7);
        final int d4 = a4 + rotateLeft(d3 + roundF(a4, b3, c3) + this.words[13] - 40341101, 12);
        final int c4 = d4 + rotateLeft(c3 + roundF(d4, a4, b3) + this.words[14] - 1502002290, 17);
        final int b4 = c4 + rotateLeft(b3 + roundF(c4, d4, a4) + this.words[15] + 1236535329, 22);
        // Round two uses roundG with rotations 5, 9, 14 and 20.
        final int a5 = b4 + rotateLeft(a4 + roundG(b4, c4, d4) + this.words[1] - 165796510, 5);
        final int d5 = a5 + rotateLeft(d4 + roundG(a5, b4, c4) + this.words[6] - 1069501632, 9);
        final int c5 = d5 + rotateLeft(c4 + roundG(d5, a5, b4) + this.words[11] + 643717713, 14);
        final int b5 = c5 + rotateLeft(b4 + roundG(c5, d5, a5) + this.words[0] - 373897302, 20);
        final int a6 = b5 + rotateLeft(a5 + roundG(b5, c5, d5) + this.words[5] - 701558691, 5);
        final int d6 = a6 + rotateLeft(d5 + roundG(a6, b5, c5) + this.words[10] + 38016083, 9);
        final int c6 = d6 + rotateLeft(c5 + roundG(d6, a6, b5) + this.words[15] - 660478335, 14);
        final int b6 = c6 + rotateLeft(b5 + roundG(c6, d6, a6) + this.words[4] - 405537848, 20);
        final int a7 = b6 + rotateLeft(a6 + roundG(b6, c6, d6) + this.words[9] + 568446438, 5);
        final int d7 = a7 + rotateLeft(d6 + roundG(a7, b6, c6) + this.words[14] - 1019803690, 9);
        final int c7 = d7 + rotateLeft(c6 + roundG(d7, a7, b6) + this.words[3] - 187363961, 14);
        final int b7 = c7 + rotateLeft(b6 + roundG(c7, d7, a7) + this.words[8] + 1163531501, 20);
        final int a8 = b7 + rotateLeft(a7 + roundG(b7, c7, d7) + this.words[13] - 1444681467, 5);
        final int d8 = a8 + rotateLeft(d7 + roundG(a8, b7, c7) + this.words[2] - 51403784, 9);
        final int c8 = d8 + rotateLeft(c7 + roundG(d8, a8, b7) + this.words[7] + 1735328473, 14);
        final int b8 = c8 + rotateLeft(b7 + roundG(c8, d8, a8) + this.words[12] - 1926607734, 20);
        // Round three uses roundH with rotations 4, 11, 16 and 23.
        final int a9 = b8 + rotateLeft(a8 + roundH(b8, c8, d8) + this.words[5] - 378558, 4);
        final int d9 = a9 + rotateLeft(d8 + roundH(a9, b8, c8) + this.words[8] - 2022574463, 11);
        final int c9 = d9 + rotateLeft(c8 + roundH(d9, a9, b8) + this.words[11] + 1839030562, 16);
        final int b9 = c9 + rotateLeft(b8 + roundH(c9, d9, a9) + this.words[14] - 35309556, 23);
        final int a10 = b9 + rotateLeft(a9 + roundH(b9, c9, d9) + this.words[1] - 1530992060, 4);
        final int d10 = a10 + rotateLeft(d9 + roundH(a10, b9, c9) + this.words[4] + 1272893353, 11);
        final int c10 = d10 + rotateLeft(c9 + roundH(d10, a10, b9) + this.words[7] - 155497632, 16);
        final int b10 = c10 + rotateLeft(b9 + roundH(c10, d10, a10) + this.words[10] - 1094730640, 23);
        final int a11 = b10 + rotateLeft(a10 + roundH(b10, c10, d10) + this.words[13] + 681279174, 4);
        final int d11 = a11 + rotateLeft(d10 + roundH(a11, b10, c10) + this.words[0] - 358537222, 11);
        final int c11 = d11 + rotateLeft(c10 + roundH(d11, a11, b10) + this.words[3] - 722521979, 16);
        final int b11 = c11 + rotateLeft(b10 + roundH(c11, d11, a11) + this.words[6] + 76029189, 23);
        final int a12 = b11 + rotateLeft(a11 + roundH(b11, c11, d11) + this.words[9] - 640364487, 4);
        final int d12 = a12 + rotateLeft(d11 + roundH(a12, b11, c11) + this.words[12] - 421815835, 11);
        final int c12 = d12 + rotateLeft(c11 + roundH(d12, a12, b11) + this.words[15] + 530742520, 16);
        final int b12 = c12 + rotateLeft(b11 + roundH(c12, d12, a12) + this.words[2] - 995338651, 23);
        // Round four uses roundI with rotations 6, 10, 15 and 21.
        final int a13 = b12 + rotateLeft(a12 + roundI(b12, c12, d12) + this.words[0] - 198630844, 6);
        final int d13 = a13 + rotateLeft(d12 + roundI(a13, b12, c12) + this.words[7] + 1126891415, 10);
        final int c13 = d13 + rotateLeft(c12 + roundI(d13, a13, b12) + this.words[14] - 1416354905, 15);
        final int b13 = c13 + rotateLeft(b12 + roundI(c13, d13, a13) + this.words[5] - 57434055, 21);
        final int a14 = b13 + rotateLeft(a13 + roundI(b13, c13, d13) + this.words[12] + 1700485571, 6);
        final int d14 = a14 + rotateLeft(d13 + roundI(a14, b13, c13) + this.words[3] - 1894986606, 10);
        final int c14 = d14 + rotateLeft(c13 + roundI(d14, a14, b13) + this.words[10] - 1051523, 15);
        final int b14 = c14 + rotateLeft(b13 + roundI(c14, d14, a14) + this.words[1] - 2054922799, 21);
        final int a15 = b14 + rotateLeft(a14 + roundI(b14, c14, d14) + this.words[8] + 1873313359, 6);
        final int d15 = a15 + rotateLeft(d14 + roundI(a15, b14, c14) + this.words[15] - 30611744, 10);
        final int c15 = d15 + rotateLeft(c14 + roundI(d15, a15, b14) + this.words[6] - 1560198380, 15);
        final int b15 = c15 + rotateLeft(b14 + roundI(c15, d15, a15) + this.words[13] + 1309151649, 21);
        final int a16 = b15 + rotateLeft(a15 + roundI(b15, c15, d15) + this.words[4] - 145523070, 6);
        final int d16 = a16 + rotateLeft(d15 + roundI(a16, b15, c15) + this.words[11] - 1120210379, 10);
        final int c16 = d16 + rotateLeft(c15 + roundI(d16, a16, b15) + this.words[2] + 718787259, 15);
        final int b16 = c16 + rotateLeft(b15 + roundI(c16, d16, a16) + this.words[9] - 343485551, 21);
        // The result is added to the starting state, not assigned, so each block builds on all
        // earlier ones.
        this.stateA += a16;
        this.stateB += b16;
        this.stateC += c16;
        this.stateD += d16;
        // Clearing here gives the next block, including the one processLength fills, a zeroed
        // buffer.
        this.wordIndex = 0;
        for (int i = 0; i != this.words.length; ++i) {
            this.words[i] = 0;
        }
    }
}
