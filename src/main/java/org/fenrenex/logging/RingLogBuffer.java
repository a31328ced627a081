/*
 * Keeps the most recent formatted log lines in a fixed ring, dropping the oldest once full, and
 * returns them oldest first as text or gzip-compressed bytes.
 */
package org.fenrenex.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.GZIPOutputStream;

public class RingLogBuffer implements LogSink {

    private final String[] entries;

    private final LogFormatter formatter;

    private int writeIndex;

    private int readIndex;

    public RingLogBuffer(final int entries, final LogFormatter formatter) {
        super();
        // One slot more than the capacity stays empty, so writeIndex == readIndex means only
        // empty; a ring for 2 entries uses 3 slots.
        this.entries = new String[entries + 1];
        this.formatter = formatter;
        writeIndex = 0;
        readIndex = 0;
    }

    @Override
    public void log(Logger logger, LogLevel level, String message, Throwable tr) {
        final String entry = formatter.format(logger, level, message, tr);
        entries[writeIndex] = entry;
        writeIndex = (writeIndex + 1) % entries.length;
        // The write caught up with the oldest entry, so readIndex moves past it: with 3 slots,
        // after logging A, B and C the indexes are w=0 and r=1, and the buffer holds B and C.
        if (writeIndex == readIndex) {
            readIndex = (writeIndex + 1) % entries.length;
        }
    }

    public int size() {
        return (writeIndex - readIndex + entries.length) % entries.length;
    }

    /**
     * Index 0 is the oldest entry; indexes at or past size() wrap around the array without any
     * check.
     */
    public String getEntry(final int index) {
        return entries[(readIndex + index) % entries.length];
    }

    public byte[] toGzipBytes() {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut;
        try {
            gzipOut = new GZIPOutputStream(bytesOut);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        PrintStream out = new PrintStream(gzipOut);
        int entryCount = size();
        for (int i = 0; i < entryCount; i++) {
            out.println(getEntry(i));
        }
        // Closing before toByteArray finishes the gzip stream and writes its trailer into
        // bytesOut.
        out.close();
        return bytesOut.toByteArray();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            builder.append(getEntry(i));
            builder.append('\n');
        }
        return builder.toString();
    }
}
