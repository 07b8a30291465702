package com.jalvevo.io;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public class NullOutputStream extends OutputStream {

    public void write(int b) {
    }

    public void write(byte[] b, int offset, int len) {
    }
}
