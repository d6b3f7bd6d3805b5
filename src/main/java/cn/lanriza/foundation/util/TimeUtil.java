/*
 * Packs the current System.nanoTime value into eight bytes, most significant byte first.
 */
package cn.lanriza.foundation.util;

public class TimeUtil {
    public static byte[] byteArrayFromOfSystemTime(){
        long time = System.nanoTime();
        // Each shift moves one byte into the low position and the cast keeps its 8 bits, so 0x0102
        // gives six zero bytes, then 0x01, 0x02.
        return new byte[] {
                (byte)(time >>> 56),
                (byte)(time >> 48),
                (byte)(time >> 40),
                (byte)(time >> 32),
                (byte)(time >> 24),
                (byte)(time >> 16),
                (byte)(time >> 8),
                (byte)time
        };
    }
}
