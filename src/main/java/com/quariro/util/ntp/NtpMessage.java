/*
 * Builds an NTP client request and reads a reply. It keeps only the first byte and the three
 * 64-bit timestamps at offsets 24, 32 and 40; every other byte is written as zero and ignored on
 * read. Timestamps are held as double seconds, and timestampToDate turns them into a Date.
 */
package com.quariro.util.ntp;

import java.util.Date;

/**
 * The 48-byte NTP packet (RFC 4330). Timestamps are seconds since 1900.
 */
public class NtpMessage {

    /**
     * 1900年到1970年经过的秒数
     */
    private static final double TIME_OFFSET = 2208988800.0D;

    /**
     * Version 4, mode 3 (client).
     */
    private static final byte CLIENT_REQUEST = (4 << 3) | 3;

    private final byte mode;

    public double originateTimestamp;

    public double receiveTimestamp;

    public double transmitTimestamp;

    /**
     * A client request, sent now.
     */
    public NtpMessage() {
        // (4 << 3) | 3 is 35, or 0x23: version 4 in bits 3 to 5, mode 3 in bits 0 to 2, leap bits
        // zero.
        this.mode = CLIENT_REQUEST;
        this.transmitTimestamp = (System.currentTimeMillis() / 1000.0) + TIME_OFFSET;
    }

    /**
     * Reads a packet received.
     */
    public NtpMessage(byte[] array) {
        // The array must hold at least 48 bytes. The first byte is kept whole, with leap, version
        // and mode together.
        this.mode = array[0];
        this.originateTimestamp = decodeTimestamp(array, 24);
        this.receiveTimestamp = decodeTimestamp(array, 32);
        this.transmitTimestamp = decodeTimestamp(array, 40);
    }

    public byte[] toByteArray() {
        byte[] p = new byte[48];
        p[0] = mode;
        encodeTimestamp(p, 24, originateTimestamp);
        encodeTimestamp(p, 32, receiveTimestamp);
        encodeTimestamp(p, 40, transmitTimestamp);
        return p;
    }

    /**
     * Writes the timestamp at offset: 32 bits of whole seconds, then 32 bits of fraction.
     */
    public static void encodeTimestamp(byte[] array, int offset, double timestamp) {
        long seconds = (long) timestamp;
        // The fraction is scaled by 2^32, so 0.5 becomes 0x80000000 and is written as 80 00 00 00
        // after the four seconds bytes.
        long fraction = (long) ((timestamp - seconds) * 4294967296.0D);
        for (int i = 0; i < 4; i++) {
            array[offset + i] = (byte) (seconds >>> (24 - 8 * i));
            array[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
        }
    }

    private static double decodeTimestamp(byte[] array, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            // & 0xff stops a negative byte from sign-extending into the higher bits.
            seconds = (seconds << 8) | (array[offset + i] & 0xff);
            fraction = (fraction << 8) | (array[offset + 4 + i] & 0xff);
        }
        return seconds + fraction / 4294967296.0D;
    }

    public static Date timestampToDate(double timestamp) {
        // Subtracting the offset gives seconds since 1970; for example, exactly TIME_OFFSET maps
        // to Date(0).
        return new Date((long) ((timestamp - TIME_OFFSET) * 1000.0D));
    }
}
