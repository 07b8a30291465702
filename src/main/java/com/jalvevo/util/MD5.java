package com.jalvevo.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest with the Init/Update/Final calls used by the tree nodes and MD5OutputStream. The
 * digest work is done by java.security.MessageDigest.
 */
public class MD5 {

    private MessageDigest digest;

    public MD5() {
	try {
	    digest = MessageDigest.getInstance("MD5");
	}
	catch (NoSuchAlgorithmException e) {
	    // Every Java platform must provide MD5.
	    throw new IllegalStateException(e.getMessage());
	}
    }

    /**
     * The argument only marks a dummy instance; the digest starts empty as with MD5().
     */
    public MD5(Object dummy) {
	this();
    }

    /**
     * Starts a new digest, dropping all data given so far.
     */
    public void Init() {
	digest.reset();
    }

    public void Update(byte b) {
	digest.update(b);
    }

    public void Update(byte[] buffer) {
	digest.update(buffer);
    }

    public void Update(byte[] buffer, int offset, int length) {
	digest.update(buffer, offset, length);
    }

    /**
     * Returns the 16 digest bytes and starts a new digest.
     */
    public byte[] Final() {
	return digest.digest();
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String asHex(byte[] hash) {
	StringBuffer buf = new StringBuffer(hash.length * 2);
	for (int i = 0; i < hash.length; i++) {
	    if ((hash[i] & 0xff) < 0x10) buf.append("0");
	    buf.append(Integer.toHexString(hash[i] & 0xff));
	}
	return buf.toString();
    }
}
