package app.forms;

public final class ByteUtils {

    public static int trimSpaces(byte[] buf, int start, int end) {
        int src, dst, limit = end;
        if(buf[start] == 32) {
            for(src = dst = start;;)
                if(buf[src] != 32 && buf[src] != 9 && buf[src] != 10 && buf[src] != 13)
                    break;
                else
                    ++src;
            while(buf[src] > 0)
                buf[dst++] = buf[src++];
            buf[dst] = 0;
        }
        int i = end - 1;
        do {
            if(i < start || buf[i] != 32 && buf[i] != 9 && buf[i] != 10 && buf[i] != 13 && buf[i] != 0) {
                limit = i - start + 1;
                break;
            }
            buf[i--] = 0;
        } while(true);
        return limit;
    }

    public static byte hexDigitValue(byte b) {
        if(b >= 48 && b <= 57)
            return (byte)(b - 48);
        if(b >= 65 && b <= 70)
            return (byte)((b - 65) + 10);
        if(b >= 97 && b <= 102)
            return (byte)((b - 97) + 10);
        else
            return -1;
    }

    public static int parseHex(byte buf[], byte ascii[], int offset, int length) {
        for(int i = 0; i < length; i++) {
            int b = hexDigitValue(ascii[offset + (i << 1)]) << 4 | hexDigitValue(ascii[offset + (i << 1) + 1]);
            if(b < 0)
                return -1;
            buf[i] = (byte) b;
        }

        return length;
    }

    public static long readLittleEndian(byte[] data, int offset, int length,
        boolean strict) {
        long result = 0L;
        int byteIndex = 0;
        for(int i = offset + ((length - 1) << 1); i >= offset; i -= 2) {
            int value = hexDigitValue(data[i]) << 4 | hexDigitValue(data[i + 1]);
            if(value < 0) {
                if(strict)
                    return -1L;
                return 0L;
            }
            result |= (long)value << (byteIndex << 3);
            byteIndex++;
            if(byteIndex >= 4) {
                return result;
            }
        }
        return result;
    }

    public static long readBigEndian(final int bytes, final byte[] data, final int off) {
        switch(bytes) {
        case 3: // 24 Bit
            return ((data[off] & 0xFFL) << 16) & 0xFFFFFFFFL | ((data[off + 1] & 0xFFL) << 8) & 0xFFFFFFFFL | (data[off + 2] & 0xFFL) & 0xFFFFFFFFL;
        case 4: // 32 Bit
            return ((data[off] & 0xFFL) << 24) & 0xFFFFFFFFL | ((data[off + 1] & 0xFFL) << 16) & 0xFFFFFFFFL | ((data[off + 2] & 0xFFL) << 8)
                    & 0xFFFFFFFFL | (data[off + 3] & 0xFFL) & 0xFFFFFFFFL;
        case 2: // 16 Bit
            return ((data[off] & 0xFFL) << 8) & 0xFFFFFFFFL | (data[off + 1] & 0xFFL) & 0xFFFFFFFFL;
        }
        return 0L;
    }

    public static void writeBigEndian(final int bytes, final long data, final byte[] buf, final int off) {
        switch(bytes) {
        case 4:
             // 32 Bit
            buf[off + 0] = (byte) (data >>> 24 & 0xFF);
            buf[off + 1] = (byte) (data >>> 16 & 0xFF);
            buf[off + 2] = (byte) (data >>> 8 & 0xFF);
            buf[off + 3] = (byte) (data & 0xFF);
            break;
        case 2:
             // 16 Bit
            buf[off + 0] = (byte) (data >>> 8 & 0xFF);
            buf[off + 1] = (byte) (data & 0xFF);
            break;
        case 3:
             // 24 Bit
            buf[off + 0] = (byte) (data >>> 16 & 0xFF);
            buf[off + 1] = (byte) (data >>> 8 & 0xFF);
            buf[off + 2] = (byte) (data & 0xFF);
            break;
        }
    }

}
