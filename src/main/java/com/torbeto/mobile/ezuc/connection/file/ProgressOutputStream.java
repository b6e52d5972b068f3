/*
 * Wraps an output stream to report progress. Each write is passed on unchanged, then the listener
 * gets the total bytes written through this wrapper so far. The count rises only after the inner
 * write returns, so a write that throws is not counted.
 */
package com.torbeto.mobile.ezuc.connection.file;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Passes bytes through and tells the listener the running total after each write. */
public class ProgressOutputStream extends FilterOutputStream {
    private final ProgressListener mListener;
    private long mTransferred;

    public ProgressOutputStream(OutputStream out, ProgressListener listener) {
        super(out);
        mListener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        mTransferred++;
        mListener.transferred(mTransferred);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The array write is overridden too, so a chunk passes through in one call instead of
        // FilterOutputStream's byte-by-byte default. The total rises by len at once, for example
        // 4096 and then 8192 after two 4096-byte chunks.
        out.write(b, off, len);
        mTransferred += len;
        mListener.transferred(mTransferred);
    }
}
