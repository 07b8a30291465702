/*
 * Growable little-endian byte buffer that writes values by appending them at a cursor and reads
 * them back by moving the same cursor forward. Writes go through writeRange or writeByte, which
 * enlarge the backing array as needed, and reads go through readBytes. Arrays and strings carry a
 * 4-byte length prefix, with NULL_LENGTH standing for null. Values must be read back in the same
 * order and widths they were written. saveToFile zips the written bytes into a file, and
 * loadFromFile unzips a file into a fresh buffer positioned at 0.
 */
package pritalia.app;

import pritalia.util.log.Log;

import javax.swing.JOptionPane;

public class BinaryBuffer {

	private static final int ZERO=0;
	// length marker written in place of a null array or string
	private static final long NULL_LENGTH=Integer.MAX_VALUE;

	private byte[] data;

	/**
	 * Shared cursor: the index of the next write and of the next read, and also the count of
	 * written bytes that toByteArray copies.
	 */
	private int position;

	public boolean isFull()
	{
		if (position>=data.length-1)
			return true;
		return false;

	}
	public BinaryBuffer() {
		reset();
	}

	/**
	 * Adopts the given array with position 0, so reading starts at its first byte; the default
	 * 1024-byte array is dropped.
	 */
	public void setBuffer(byte[] data) {
		this.data = data;
		position = 0;
	}

	public void reset() {

		data = new byte[1024];
		position = 0;
	}

	public void writeZeroShort() {

		writeInt(ZERO,2);
	}

	public void writeBytes(byte[] buffer) {

		writeRange(buffer, 0, buffer.length);
	}

	public void writeByteArray(byte[] array) {
		if (array==null) {
			writeLong(NULL_LENGTH,4);
			return;
		}
		writeLong(array.length, 4);
		writeRange(array, 0, array.length);
	}

	public void writeRange(byte[] buffer, int start, int length) {

		// Doubles the capacity until it exceeds the end of the write; for example, capacity 1024,
		// position 1000 and length 100 give 2048.
		if (position + length >= data.length) {
			int newSize = data.length;

			while (newSize <= position + length)
				newSize *= 2;

			grow(newSize);
		}

		System.arraycopy(buffer, start, data, position, length);
		position += length;
	}

	public void writeBoolean(boolean bln) {
		if (bln) {
  			writeByte((byte)1);
		} else {
			writeByte((byte)0);
		}
	}

	/**
	 * Grows after storing, so a free slot is always left for the next single-byte write.
	 */
	public void writeByte(byte bt) {
		data[position] = bt;
		position ++;
		if (position >= data.length)
			grow(data.length*2);
	}

	public void grow(int size) {
		byte[] dat = new byte[size];
		System.arraycopy(data, 0, dat, 0, position);
		data = dat;
	}

	public void writeString(String data) {
		if (data==null) {
			writeLong(NULL_LENGTH,4);
			return;
		}
		// getBytes here and new String in readString both use the platform default charset, so
		// strings read back correctly only under the same default.
		byte[] tmp = data.getBytes();

		writeLong(tmp.length, 4);
		writeBytes(tmp);
	}

	public void writeInt(final int data, final int numberOfBytes) {
		writeBytes(toLittleEndian(data, numberOfBytes));
	}

	public void writeLong(final long data, final int numberOfBytes) {
		writeBytes(toLittleEndian(data, numberOfBytes));
	}

	public int readShort() {
		return readNumber(2);
	}

	public byte[] readByteArray() {
		// The prefix is read as an unsigned 4-byte value, so the NULL_LENGTH marker comes back as
		// Integer.MAX_VALUE and matches.
		long size = readLong(4);

		if (size==NULL_LENGTH) 
			return null;

		return readBytes((int)size);
	}

	public byte[] readBytes(int numberOfBytes) {
		byte[] bytes = new byte[numberOfBytes];

		for (int i=0; i<numberOfBytes; i++) {
			bytes[i] = data[position];
			position++;
		}
		return bytes;
	}

	public boolean readBoolean() {
		byte[] bytes = readBytes(1);
		if (bytes[0]==0) return false;
		else return true;
	}

	public String readString() {
		long size = readLong(4);

		if (size==NULL_LENGTH) 
			return null;

		final byte[] stringBytes = readBytes((int)size);

		return new String(stringBytes);
	}

	public int readNumber(int numberOfBytes) {
		final byte[] readedBytes = readBytes(numberOfBytes);
		// Bytes are taken as unsigned, so 2 bytes give 0 to 65535; for example, {-2, -1} reads as
		// 65534, not -2.
		return (int)fromLittleEndian(readedBytes);
	}

	public long readLong(int numberOfBytes) {
		final byte[] readedBytes = readBytes(numberOfBytes);
		return fromLittleEndian(readedBytes);
	}

	public int getPosition() {
		return position;
	}

	public byte[] toByteArray() {

		// Only bytes before the cursor are copied, and spare capacity is left out.
		final int length = getPosition();

		final byte[] array = new byte[length];

		for (int i=0; i<length; i++) {
			array[i] = data[i];
		}
		return array;
	}

	/**
	 * Least significant byte comes first, and bytes beyond numberOfBytes are dropped. For example,
	 * 258 with 2 bytes gives {2, 1}, and -2 with 2 bytes gives two's complement {-2, -1}.
	 */
	public byte[] toLittleEndian(long value, int numberOfBytes) {
		final byte[] buffer = new byte[numberOfBytes];

		for (int i=0; i<numberOfBytes; i++) {
			buffer[i] = (byte)(value & 0xFF);
			value >>= 8;
		}
		return buffer;
	}

	public long fromLittleEndian(byte[] value) {
		long result = 0;
		long basicFactor = 1;

		for (int i=0; i<value.length; i++) {
			long addValue = value[i];
			// Maps the signed byte to 0..255, for example -1 to 255, so each byte adds its
			// unsigned weight.
			if (addValue < 0L) addValue += 256L;

			result += addValue*basicFactor;
			basicFactor *= 256;
		}
		return result;
	}

	public boolean saveToFile(String filename) {

		Log.logStatus("Saving BinaryBuffer to "+filename+":");
		Log.indent();
		// Zips only the bytes written so far; a failed write shows a dialog and returns false.
		boolean result=FileUtil.writeFile(filename,ZipTool.zip(toByteArray()));
		if (!result)
		{
			JOptionPane.showMessageDialog(null,"Write error!");
		}
		Log.unindent();
		return result;
	}

	public static BinaryBuffer loadFromFile(String filename) {

		Log.logStatus("Loading BinaryBuffer from "+filename+":");
		Log.indent();
		final byte[] fileContent=FileUtil.readFile(filename);
		if (fileContent==null)
		{
			JOptionPane.showMessageDialog(null,"Read error!");
			Log.logLine("Error!");
			Log.unindent();
			return null;
		}
		BinaryBuffer result=new BinaryBuffer();
		// unzip also replaces ZipTool's shared entry name with the one found in the file.
		result.setBuffer(ZipTool.unzip(fileContent));
		Log.unindent();
		return result;
	}
}
