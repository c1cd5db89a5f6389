/*
 * Implements AES-128 encryption and decryption of single 16-byte blocks in plain Java. A static
 * initializer fills the S-box and its inverse once. createKeySchedule expands a key into eleven
 * packed round keys, and encryptBlock or decryptBlock then run the rounds on a private copy of the
 * state, so input and output may be the same array. State byte i is row i & 3, column i >> 2, the
 * column-major order of the standard.
 */
package app.forms;

/**
 * AES-128 (FIPS-197) on one 16-byte block at a time.
 * Round keys are 4 words each, word c holding bytes 4c..4c+3 of
 * the round key little-endian (byte 4c in the low 8 bits).
 */
public final class BlockCipher {
    private static final byte[] SBOX = new byte[256];
    private static final byte[] INVERSE_SBOX = new byte[256];

    private static final int[] MIX = {2, 3, 1, 1};
    private static final int[] INVERSE_MIX = {14, 11, 13, 9};

    static {
        // p runs through every non-zero element by steps of 3, q through their inverses
        int p = 1;
        int q = 1;
        do {
            p = p ^ times2(p);
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if((q & 0x80) != 0) {
                q ^= 0x09;
            }
            // Affine step: s holds q plus copies shifted by 1 to 4 bits, and folding the bits
            // above 8 back in with s >> 8 turns those shifts into rotations before the constant
            // 0x63 is added.
            int s = q ^ (q << 1) ^ (q << 2) ^ (q << 3) ^ (q << 4);
            s = (s ^ (s >> 8) ^ 0x63) & 0xFF;
            SBOX[p] = (byte) s;
            INVERSE_SBOX[s] = (byte) p;
        } while(p != 1);
        // Zero has no multiplicative inverse and p never reaches it, so its entry is the affine
        // constant alone.
        SBOX[0] = 0x63;
        INVERSE_SBOX[0x63] = 0;
    }

    private static int times2(int b) {
        // Doubles b in GF(2^8) by shifting left and reducing with 0x1B when the top bit falls out,
        // e.g. 0x57 gives 0xAE and 0x80 gives 0x1B.
        return ((b << 1) ^ (((b & 0x80) != 0) ? 0x1B : 0)) & 0xFF;
    }

    private static int multiply(int a, int b) {
        // Shift-and-add multiplication: for each set bit of b, XOR in a, doubling a at each step;
        // e.g. multiply(0x57, 0x13) adds 0x57, 0xAE and 0x07 (0x57 times 16) to give 0xFE.
        int product = 0;
        for(; b != 0; b >>= 1) {
            if((b & 1) != 0) {
                product ^= a;
            }
            a = times2(a);
        }
        return product;
    }

    /**
     * Expands a 16-byte key into 11 round keys; the schedule for
     * decryption holds them in reverse order.
     */
    public static int[][] createKeySchedule(byte[] key, boolean forEncryption) {
        // w holds all 176 bytes (44 words) of the expanded key; the first four words are the key
        // itself, so key needs at least 16 bytes.
        byte[] w = new byte[176];
        System.arraycopy(key, 0, w, 0, 16);
        int rcon = 1;
        for(int i = 16; i < 176; i += 4) {
            int t0 = w[i - 4] & 0xFF;
            int t1 = w[i - 3] & 0xFF;
            int t2 = w[i - 2] & 0xFF;
            int t3 = w[i - 1] & 0xFF;
            // At the start of each 16-byte round key, the previous word is rotated one byte and
            // substituted, and rcon is added to its first byte; rcon then doubles, running 1, 2, 4
            // up to 0x80, then 0x1B and 0x36 over the ten uses.
            if(i % 16 == 0) {
                int first = t0;
                t0 = (SBOX[t1] & 0xFF) ^ rcon;
                t1 = SBOX[t2] & 0xFF;
                t2 = SBOX[t3] & 0xFF;
                t3 = SBOX[first] & 0xFF;
                rcon = times2(rcon);
            }
            // Each new word is the word four back XOR the previous word, transformed or not.
            w[i] = (byte) (w[i - 16] ^ t0);
            w[i + 1] = (byte) (w[i - 15] ^ t1);
            w[i + 2] = (byte) (w[i - 14] ^ t2);
            w[i + 3] = (byte) (w[i - 13] ^ t3);
        }
        int[][] schedule = new int[11][4];
        for(int r = 0; r < 11; r++) {
            // For decryption round key r is stored at index 10 - r, so decryptBlock's key[1] is
            // encryption round key 9 and its key[10] is the cipher key itself.
            int[] roundKey = schedule[forEncryption ? r : 10 - r];
            for(int c = 0; c < 4; c++) {
                int i = (r << 4) + (c << 2);
                // Packs the bytes little-endian; the top byte needs no mask because shifting by 24
                // pushes its sign-extension bits out of the int.
                roundKey[c] = (w[i] & 0xFF) | (w[i + 1] & 0xFF) << 8 | (w[i + 2] & 0xFF) << 16 | w[i + 3] << 24;
            }
        }
        return schedule;
    }

    private static void addRoundKey(byte[] state, int[] roundKey) {
        for(int i = 0; i < 16; i++) {
            // State byte i takes byte i & 3 of word i >> 2, which is byte i of the round key; e.g.
            // i = 6 uses bits 16 to 23 of word 1.
            state[i] ^= (byte) (roundKey[i >> 2] >> ((i & 3) << 3));
        }
    }

    // SubBytes with ShiftRows, or their inverses: row r moves r columns left (right when inverse)
    private static void substituteAndShift(byte[] state, byte[] box, boolean inverse) {
        // A separate buffer is needed because each output byte reads a position that an in-place
        // write may already have replaced.
        byte[] shifted = new byte[16];
        for(int i = 0; i < 16; i++) {
            int r = i & 3;
            int c = i >> 2;
            // The byte at row r, column c comes from column c + r (c - r when inverse), mod 4;
            // e.g. i = 5 (row 1, column 1) reads index 9 going forward and index 1 when inverse.
            int from = r + (((inverse ? c - r + 4 : c + r) & 3) << 2);
            shifted[i] = box[state[from] & 0xFF];
        }
        System.arraycopy(shifted, 0, state, 0, 16);
    }

    private static void mixColumns(byte[] state, int[] matrix) {
        int[] column = new int[4];
        for(int c = 0; c < 16; c += 4) {
            for(int r = 0; r < 4; r++) {
                column[r] = state[c + r] & 0xFF;
            }
            for(int r = 0; r < 4; r++) {
                // Row r gets matrix[0]*b[r] ^ matrix[1]*b[r+1] ^ matrix[2]*b[r+2] ^
                // matrix[3]*b[r+3], the circulant MixColumns matrix or its inverse; column is a
                // copy, so all four results use the original bytes.
                state[c + r] = (byte) (multiply(column[r], matrix[0]) ^ multiply(column[(r + 1) & 3], matrix[1])
                        ^ multiply(column[(r + 2) & 3], matrix[2]) ^ multiply(column[(r + 3) & 3], matrix[3]));
            }
        }
    }

    public static void encryptBlock(int[][] key, byte[] in, int inOff, byte[] out, int outOff) {
        byte[] state = new byte[16];
        System.arraycopy(in, inOff, state, 0, 16);
        // One initial AddRoundKey, then nine full rounds; the final round skips MixColumns, as the
        // standard requires.
        addRoundKey(state, key[0]);
        for(int round = 1; round < 10; round++) {
            substituteAndShift(state, SBOX, false);
            mixColumns(state, MIX);
            addRoundKey(state, key[round]);
        }
        substituteAndShift(state, SBOX, false);
        addRoundKey(state, key[10]);
        System.arraycopy(state, 0, out, outOff, 16);
    }

    /**
     * Decrypts one block with the schedule made for decryption. The caller
     * has already added the last round key (the encryption schedule's key 10).
     */
    public static void decryptBlock(int[][] key, byte[] in, int inOff, byte[] out, int outOff) {
        byte[] state = new byte[16];
        System.arraycopy(in, inOff, state, 0, 16);
        // Inverse rounds in the standard's order: inverse shift and substitution, then the round
        // key, then inverse MixColumns.
        for(int round = 1; round < 10; round++) {
            substituteAndShift(state, INVERSE_SBOX, true);
            addRoundKey(state, key[round]);
            mixColumns(state, INVERSE_MIX);
        }
        substituteAndShift(state, INVERSE_SBOX, true);
        addRoundKey(state, key[10]);
        System.arraycopy(state, 0, out, outOff, 16);
    }
}
