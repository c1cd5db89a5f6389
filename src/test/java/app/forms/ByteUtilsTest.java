/*
 * Pins the behavior of ByteUtils and Checksum with expected values for small hand-built byte
 * inputs.
 */
package app.forms;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ByteUtilsTest {

    @Test
    public void readLittleEndianStaysAtItsOffsetAndKeepsAHighFourthBytePositive() {
        // The inputs are ASCII digit text from getBytes; the first call starts at offset 4, and
        // 0xFF000000 must come back as the positive long 4278190080.
        assertEquals(1L, ByteUtils.readLittleEndian("FFFF01".getBytes(), 4, 1, true));
        assertEquals(4278190080L, ByteUtils.readLittleEndian("FF000000".getBytes(), 0, 4, true));
        // 'G' is not a hex digit; the last argument decides whether that input gives -1 or 0.
        assertEquals(-1L, ByteUtils.readLittleEndian("0G".getBytes(), 0, 1, true));
        assertEquals(0L, ByteUtils.readLittleEndian("0G".getBytes(), 0, 1, false));
    }

    @Test
    public void parseHexRefusesABadDigit() {
        byte[] buf = new byte[2];
        assertEquals(2, ByteUtils.parseHex(buf, "x7fA0".getBytes(), 1, 2));
        assertEquals(0x7F, buf[0]);
        assertEquals((byte)0xA0, buf[1]);
        assertEquals(-1, ByteUtils.parseHex(buf, "7z".getBytes(), 0, 1));
    }

    @Test
    public void trimSpacesDropsLeadingAndTrailingWhiteSpace() {
        // Leading spaces and the trailing space, tab and zero are dropped; the kept bytes move to
        // the start, and their count, 2, is returned.
        byte[] buf = {' ', ' ', 'a', 'b', ' ', '\t', 0};
        assertEquals(2, ByteUtils.trimSpaces(buf, 0, buf.length));
        assertEquals("ab", new String(buf, 0, 2));
        assertEquals(0, buf[2]);
    }

    @Test
    public void readBigEndianReadsWhatWriteBigEndianWrote() {
        long[] values = {0, 0xBEEFL, 0xABCDEFL, 0xFEDCBA98L};
        byte[] buf = new byte[5];
        for(int bytes = 2; bytes <= 4; bytes++) {
            ByteUtils.writeBigEndian(bytes, values[bytes - 1], buf, 1);
            assertEquals(values[bytes - 1], ByteUtils.readBigEndian(bytes, buf, 1));
        }
    }

    @Test
    public void checksumIsCrc16Xmodem() {
        // 0x31C3 is the standard CRC-16/XMODEM check value for "123456789"; the extra x at index 0
        // shows that the offset is used.
        assertEquals(0x31C3, Checksum.computeChecksum("x123456789".getBytes(), 1, 9));
    }
}
