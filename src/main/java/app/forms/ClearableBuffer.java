package app.forms;

public final class ClearableBuffer {
    public int[] values = new int[10];
    public void clear() {
        int i = 10;
        while(i-- != 0) {
            values[i] = 0;
        }
    }
}
