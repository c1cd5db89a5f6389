package app.forms;

public final class Codec {

    // the string's bytes in a 16-byte block, zero padded and cut at 16
    public static byte[] toBytes(String s) {
        byte[] block = new byte[16];
        // Uses the platform default charset; a multi-byte character can be cut at byte 16.
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, block, 0, Math.min(bytes.length, 16));
        return block;
    }
}
