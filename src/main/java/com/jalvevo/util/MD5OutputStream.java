package com.jalvevo.util;

import com.jalvevo.io.NullOutputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Calculates MD5 digests on data as it is written out.
 */
public class MD5OutputStream extends FilterOutputStream {

    // The digest
    private MD5 digest;

    /**
     * Creates a new output stream to calculate an MD5 digest on the data
     * as it is written.
     *
     * @param out The OutputStream to write to.
     */
    public MD5OutputStream(OutputStream out) {
	super(out);
	digest = new MD5();
    }

    /**
     * Writes all data to the underlying stream and calculates the digest.
     */
    public void write(int b) throws IOException {
	// The stream is written first, so if that write throws, the digest does not include the failed
	// bytes.
	out.write(b);
	// Only the low 8 bits count, matching what OutputStream.write(int) writes.
	digest.Update((byte) b);
    }

    /**
     * Writes all data to the underlying stream and calculates the digest.
     */
    public void write(byte[] b, int offset, int len) throws IOException {
	out.write(b, offset, len);
	digest.Update(b, offset, len);
    }

    /**
     * Obtains the current digest.
     */
    public byte[] getDigest() {
	return digest.Final();
    }

    /**
     * Prints the MD5 digest of the file given as first argument.
     */
    public static void main(String[] args) {
	// Any failure, including a missing argument, is printed as a stack trace instead of being
	// thrown.
	try {
	    // The data is thrown away; only the digest is wanted.
	    MD5OutputStream out = new MD5OutputStream(new NullOutputStream());
	    InputStream in = new BufferedInputStream(new FileInputStream(args[0]));
	    byte[] buffer = new byte[65536];
	    int read;
	    while ((read = in.read(buffer)) != -1) {
		out.write(buffer, 0, read);
	    }
	    // Prints the hex digest, two spaces, then the file name.
	    System.out.println(MD5.asHex(out.getDigest())+"  "+args[0]);
	    in.close();
	    out.close();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}

    }

}
