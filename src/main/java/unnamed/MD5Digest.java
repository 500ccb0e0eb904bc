package unnamed;

public final class MD5Digest extends BlockDigest
{
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int[] words;
    private int byteIndex;
    
    public MD5Digest() {
        this.words = new int[16];
        this.reset();
    }
    
    public final int getHashSize() {
        return 16;
    }
    
    @Override
    public final void processBlock(final byte[] array, final int n) {
        this.words[this.byteIndex++] = ((array[n] & 0xFF) | ((array[n + 1] & 0xFF) << 8) | ((array[n + 2] & 0xFF) << 16) | ((array[n + 3] & 0xFF) << 24));
        if (this.byteIndex == 16) {
            this.processFinalBlock();
        }
    }
    
    @Override
    public final void processLength(final long l) {
        if (this.byteIndex > 14) {
            this.processFinalBlock();
        }
        this.words[14] = (int)(l & -1L);
        this.words[15] = (int)(l >>> 32);
    }
    
    @Override
    public final int doFinal(final byte[] array, final int n) {
        this.finish();
        writeLittleEndian(this.stateA, array, n);
        writeLittleEndian(this.stateB, array, n + 4);
        writeLittleEndian(this.stateC, array, n + 8);
        writeLittleEndian(this.stateD, array, n + 12);
        this.reset();
        return 16;
    }
    
    private static void writeLittleEndian(final int n, final byte[] array, final int n2) {
        array[n2] = (byte)n;
        array[n2 + 1] = (byte)(n >>> 8);
        array[n2 + 2] = (byte)(n >>> 16);
        array[n2 + 3] = (byte)(n >>> 24);
    }
    
    @Override
    public final void reset() {
        super.reset();
        this.stateA = 1732584193;
        this.stateB = -271733879;
        this.stateC = -1732584194;
        this.stateD = 271733878;
        this.byteIndex = 0;
        for (int i = 0; i != this.words.length; ++i) {
            this.words[i] = 0;
        }
    }
    
    private static int rotateLeft(final int n, final int n2) {
        return n << n2 | n >>> 32 - n2;
    }
    
    private static int roundF(final int n, final int n2, final int n3) {
        return (n & n2) | (~n & n3);
    }
    
    private static int roundG(final int n, final int n2, final int n3) {
        return (n & n3) | (n2 & ~n3);
    }
    
    private static int roundH(final int n, final int n2, final int n3) {
        return n ^ n2 ^ n3;
    }
    
    private static int roundI(final int n, final int n2, final int n3) {
        return n2 ^ (n | ~n3);
    }
    
    @Override
    public final void processFinalBlock() {
        final int stateA = this.stateA;
        final int stateB = this.stateB;
        final int stateC = this.stateC;
        final int stateD = this.stateD;
        final int rotateLeft = rotateLeft(stateA + roundF(stateB, stateC, stateD) + this.words[0] - 680876936, 7);
        final int n = stateB + rotateLeft;
        final int rotateLeft2 = rotateLeft(stateD + roundF(n, stateB, stateC) + this.words[1] - 389564586, 12);
        final int n2 = n + rotateLeft2;
        final int rotateLeft3 = rotateLeft(stateC + roundF(n2, n, stateB) + this.words[2] + 606105819, 17);
        final int n3 = n2 + rotateLeft3;
        final int rotateLeft4 = rotateLeft(stateB + roundF(n3, n2, n) + this.words[3] - 1044525330, 22);
        final int n4 = n3 + rotateLeft4;
        final int rotateLeft5 = rotateLeft(n + roundF(n4, n3, n2) + this.words[4] - 176418897, 7);
        final int n5 = n4 + rotateLeft5;
        final int rotateLeft6 = rotateLeft(n2 + roundF(n5, n4, n3) + this.words[5] + 1200080426, 12);
        final int n6 = n5 + rotateLeft6;
        final int rotateLeft7 = rotateLeft(n3 + roundF(n6, n5, n4) + this.words[6] - 1473231341, 17);
        final int n7 = n6 + rotateLeft7;
        final int rotateLeft8 = rotateLeft(n4 + roundF(n7, n6, n5) + this.words[7] - 45705983, 22);
        final int n8 = n7 + rotateLeft8;
        final int rotateLeft9 = rotateLeft(n5 + roundF(n8, n7, n6) + this.words[8] + 1770035416, 7);
        final int n9 = n8 + rotateLeft9;
        final int rotateLeft10 = rotateLeft(n6 + roundF(n9, n8, n7) + this.words[9] - 1958414417, 12);
        final int n10 = n9 + rotateLeft10;
        final int rotateLeft11 = rotateLeft(n7 + roundF(n10, n9, n8) + this.words[10] - 42063, 17);
        final int n11 = n10 + rotateLeft11;
        final int rotateLeft12 = rotateLeft(n8 + roundF(n11, n10, n9) + this.words[11] - 1990404162, 22);
        final int n12 = n11 + rotateLeft12;
        final int rotateLeft13 = rotateLeft(n9 + roundF(n12, n11, n10) + this.words[12] + 1804603682, 7);
        final int n13 = n12 + rotateLeft13;
        final int rotateLeft14 = rotateLeft(n10 + roundF(n13, n12, n11) + this.words[13] - 40341101, 12);
        final int n14 = n13 + rotateLeft14;
        final int rotateLeft15 = rotateLeft(n11 + roundF(n14, n13, n12) + this.words[14] - 1502002290, 17);
        final int n15 = n14 + rotateLeft15;
        final int rotateLeft16 = rotateLeft(n12 + roundF(n15, n14, n13) + this.words[15] + 1236535329, 22);
        final int n16 = n15 + rotateLeft16;
        final int rotateLeft17 = rotateLeft(n13 + roundG(n16, n15, n14) + this.words[1] - 165796510, 5);
        final int n17 = n16 + rotateLeft17;
        final int rotateLeft18 = rotateLeft(n14 + roundG(n17, n16, n15) + this.words[6] - 1069501632, 9);
        final int n18 = n17 + rotateLeft18;
        final int rotateLeft19 = rotateLeft(n15 + roundG(n18, n17, n16) + this.words[11] + 643717713, 14);
        final int n19 = n18 + rotateLeft19;
        final int rotateLeft20 = rotateLeft(n16 + roundG(n19, n18, n17) + this.words[0] - 373897302, 20);
        final int n20 = n19 + rotateLeft20;
        final int rotateLeft21 = rotateLeft(n17 + roundG(n20, n19, n18) + this.words[5] - 701558691, 5);
        final int n21 = n20 + rotateLeft21;
        final int rotateLeft22 = rotateLeft(n18 + roundG(n21, n20, n19) + this.words[10] + 38016083, 9);
        final int n22 = n21 + rotateLeft22;
        final int rotateLeft23 = rotateLeft(n19 + roundG(n22, n21, n20) + this.words[15] - 660478335, 14);
        final int n23 = n22 + rotateLeft23;
        final int rotateLeft24 = rotateLeft(n20 + roundG(n23, n22, n21) + this.words[4] - 405537848, 20);
        final int n24 = n23 + rotateLeft24;
        final int rotateLeft25 = rotateLeft(n21 + roundG(n24, n23, n22) + this.words[9] + 568446438, 5);
        final int n25 = n24 + rotateLeft25;
        final int rotateLeft26 = rotateLeft(n22 + roundG(n25, n24, n23) + this.words[14] - 1019803690, 9);
        final int n26 = n25 + rotateLeft26;
        final int rotateLeft27 = rotateLeft(n23 + roundG(n26, n25, n24) + this.words[3] - 187363961, 14);
        final int n27 = n26 + rotateLeft27;
        final int rotateLeft28 = rotateLeft(n24 + roundG(n27, n26, n25) + this.words[8] + 1163531501, 20);
        final int n28 = n27 + rotateLeft28;
        final int rotateLeft29 = rotateLeft(n25 + roundG(n28, n27, n26) + this.words[13] - 1444681467, 5);
        final int n29 = n28 + rotateLeft29;
        final int rotateLeft30 = rotateLeft(n26 + roundG(n29, n28, n27) + this.words[2] - 51403784, 9);
        final int n30 = n29 + rotateLeft30;
        final int rotateLeft31 = rotateLeft(n27 + roundG(n30, n29, n28) + this.words[7] + 1735328473, 14);
        final int n31 = n30 + rotateLeft31;
        final int rotateLeft32 = rotateLeft(n28 + roundG(n31, n30, n29) + this.words[12] - 1926607734, 20);
        final int n32 = n31 + rotateLeft32;
        final int rotateLeft33 = rotateLeft(n29 + roundH(n32, n31, n30) + this.words[5] - 378558, 4);
        final int n33 = n32 + rotateLeft33;
        final int rotateLeft34 = rotateLeft(n30 + roundH(n33, n32, n31) + this.words[8] - 2022574463, 11);
        final int n34 = n33 + rotateLeft34;
        final int rotateLeft35 = rotateLeft(n31 + roundH(n34, n33, n32) + this.words[11] + 1839030562, 16);
        final int n35 = n34 + rotateLeft35;
        final int rotateLeft36 = rotateLeft(n32 + roundH(n35, n34, n33) + this.words[14] - 35309556, 23);
        final int n36 = n35 + rotateLeft36;
        final int rotateLeft37 = rotateLeft(n33 + roundH(n36, n35, n34) + this.words[1] - 1530992060, 4);
        final int n37 = n36 + rotateLeft37;
        final int rotateLeft38 = rotateLeft(n34 + roundH(n37, n36, n35) + this.words[4] + 1272893353, 11);
        final int n38 = n37 + rotateLeft38;
        final int rotateLeft39 = rotateLeft(n35 + roundH(n38, n37, n36) + this.words[7] - 155497632, 16);
        final int n39 = n38 + rotateLeft39;
        final int rotateLeft40 = rotateLeft(n36 + roundH(n39, n38, n37) + this.words[10] - 1094730640, 23);
        final int n40 = n39 + rotateLeft40;
        final int rotateLeft41 = rotateLeft(n37 + roundH(n40, n39, n38) + this.words[13] + 681279174, 4);
        final int n41 = n40 + rotateLeft41;
        final int rotateLeft42 = rotateLeft(n38 + roundH(n41, n40, n39) + this.words[0] - 358537222, 11);
        final int n42 = n41 + rotateLeft42;
        final int rotateLeft43 = rotateLeft(n39 + roundH(n42, n41, n40) + this.words[3] - 722521979, 16);
        final int n43 = n42 + rotateLeft43;
        final int rotateLeft44 = rotateLeft(n40 + roundH(n43, n42, n41) + this.words[6] + 76029189, 23);
        final int n44 = n43 + rotateLeft44;
        final int rotateLeft45 = rotateLeft(n41 + roundH(n44, n43, n42) + this.words[9] - 640364487, 4);
        final int n45 = n44 + rotateLeft45;
        final int rotateLeft46 = rotateLeft(n42 + roundH(n45, n44, n43) + this.words[12] - 421815835, 11);
        final int n46 = n45 + rotateLeft46;
        final int rotateLeft47 = rotateLeft(n43 + roundH(n46, n45, n44) + this.words[15] + 530742520, 16);
        final int n47 = n46 + rotateLeft47;
        final int rotateLeft48 = rotateLeft(n44 + roundH(n47, n46, n45) + this.words[2] - 995338651, 23);
        final int n48 = n47 + rotateLeft48;
        final int rotateLeft49 = rotateLeft(n45 + roundI(n48, n47, n46) + this.words[0] - 198630844, 6);
        final int n49 = n48 + rotateLeft49;
        final int rotateLeft50 = rotateLeft(n46 + roundI(n49, n48, n47) + this.words[7] + 1126891415, 10);
        final int n50 = n49 + rotateLeft50;
        final int rotateLeft51 = rotateLeft(n47 + roundI(n50, n49, n48) + this.words[14] - 1416354905, 15);
        final int n51 = n50 + rotateLeft51;
        final int rotateLeft52 = rotateLeft(n48 + roundI(n51, n50, n49) + this.words[5] - 57434055, 21);
        final int n52 = n51 + rotateLeft52;
        final int rotateLeft53 = rotateLeft(n49 + roundI(n52, n51, n50) + this.words[12] + 1700485571, 6);
        final int n53 = n52 + rotateLeft53;
        final int rotateLeft54 = rotateLeft(n50 + roundI(n53, n52, n51) + this.words[3] - 1894986606, 10);
        final int n54 = n53 + rotateLeft54;
        final int rotateLeft55 = rotateLeft(n51 + roundI(n54, n53, n52) + this.words[10] - 1051523, 15);
        final int n55 = n54 + rotateLeft55;
        final int rotateLeft56 = rotateLeft(n52 + roundI(n55, n54, n53) + this.words[1] - 2054922799, 21);
        final int n56 = n55 + rotateLeft56;
        final int rotateLeft57 = rotateLeft(n53 + roundI(n56, n55, n54) + this.words[8] + 1873313359, 6);
        final int n57 = n56 + rotateLeft57;
        final int rotateLeft58 = rotateLeft(n54 + roundI(n57, n56, n55) + this.words[15] - 30611744, 10);
        final int n58 = n57 + rotateLeft58;
        final int rotateLeft59 = rotateLeft(n55 + roundI(n58, n57, n56) + this.words[6] - 1560198380, 15);
        final int n59 = n58 + rotateLeft59;
        final int rotateLeft60 = rotateLeft(n56 + roundI(n59, n58, n57) + this.words[13] + 1309151649, 21);
        final int n60 = n59 + rotateLeft60;
        final int rotateLeft61 = rotateLeft(n57 + roundI(n60, n59, n58) + this.words[4] - 145523070, 6);
        final int n61 = n60 + rotateLeft61;
        final int rotateLeft62 = rotateLeft(n58 + roundI(n61, n60, n59) + this.words[11] - 1120210379, 10);
        final int n62 = n61 + rotateLeft62;
        final int rotateLeft63 = rotateLeft(n59 + roundI(n62, n61, n60) + this.words[2] + 718787259, 15);
        final int n63 = n62 + rotateLeft63;
        final int n64 = n63 + rotateLeft(n60 + roundI(n63, n62, n61) + this.words[9] - 343485551, 21);
        this.stateA += n61;
        this.stateB += n64;
        this.stateC += n63;
        this.stateD += n62;
        this.byteIndex = 0;
        for (int i = 0; i != this.words.length; ++i) {
            this.words[i] = 0;
        }
    }
}
