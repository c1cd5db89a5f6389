/*
 * Checks encryptBlock against the standard's AES-128 example vector; the output goes to offset 2
 * of a 20-byte array so that outOff is exercised.
 */
package app.forms;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class BlockCipherTest {

    private static byte[] hex(String text) {
        // Parses pairs of hex digits, e.g. "0a0b" gives {10, 11}; the text must have an even
        // length.
        byte[] bytes = new byte[text.length() / 2];
        for(int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void encryptsTheFips197AppendixC1Vector() {
        int[][] key = BlockCipher.createKeySchedule(hex("000102030405060708090a0b0c0d0e0f"), true);
        byte[] block = new byte[20];
        BlockCipher.encryptBlock(key, hex("00112233445566778899aabbccddeeff"), 0, block, 2);
        byte[] cipher = new byte[16];
        System.arraycopy(block, 2, cipher, 0, 16);
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), cipher);
    }
}
