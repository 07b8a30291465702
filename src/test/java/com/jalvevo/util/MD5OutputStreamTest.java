package com.jalvevo.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** The MD5 command prints what md5sum prints. */
public class MD5OutputStreamTest {

    private static String md5Command(byte[] content) throws Exception {
	File f = File.createTempFile("md5", ".bin");
	Files.write(f.toPath(), content);
	PrintStream old = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	System.setOut(new PrintStream(out, true));
	try {
	    MD5OutputStream.main(new String[] { f.getPath() });
	}
	finally {
	    System.setOut(old);
	}
	String line = out.toString().trim();
	assertEquals("  " + f.getPath(), line.substring(32));
	return line.substring(0, 32);
    }

    @Test
    public void printsTheDigestOfTheFileLikeMd5sum() throws Exception {
	// Known digests; "abc" has bytes below 0x10, which must keep their leading zero.
	assertEquals("900150983cd24fb0d6963f7d28e17f72", md5Command("abc".getBytes("US-ASCII")));
	assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5Command(new byte[0]));
    }

    @Test
    public void readsAFileLargerThanItsBufferWhole() throws Exception {
	// 200000 bytes take four reads of the 65536-byte buffer, the last one partial.
	byte[] big = new byte[200000];
	for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 31 + 7);
	String ours = md5Command(big);
	File f = File.createTempFile("md5", ".bin");
	Files.write(f.toPath(), big);
	Process p = new ProcessBuilder("md5sum", f.getPath()).start();
	String md5sum = new java.util.Scanner(p.getInputStream()).next();
	assertEquals(md5sum, ours);
    }
}
