/*
 * Compresses a byte array into a single-entry ZIP archive held in memory, and extracts the first
 * entry of such an archive back. The entry name is shared static state: zip writes under it, and
 * unzip overwrites it with the name it finds. Both methods log errors instead of throwing, and
 * both log per-call and running size ratios from static totals.
 */
package pritalia.app;

import pritalia.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipTool
{
	private static String entryName="$";

	/**
	 * Running byte totals across all calls since the class was loaded, feeding the overall ratios.
	 */
	private static long totalZipIn=0;
	private static long totalZipOut=0;

	private static long totalUnzipIn=0;
	private static long totalUnzipOut=0;

	public static void setEntryName(String value)
	{
		entryName=value;
	}

	public static String getEntryName()
	{
		return entryName;
	}

	public static byte[] zip(byte[] data)
	{
		final ByteArrayOutputStream arrayStream=new ByteArrayOutputStream();
	
		final ZipOutputStream zipStream=new ZipOutputStream(arrayStream);
	
		try
		{
			final ZipEntry entry=new ZipEntry(entryName);
			// Records the uncompressed size in the entry header before the data is written.
			entry.setSize(data.length);
			zipStream.putNextEntry(entry);
			zipStream.write(data);
			zipStream.closeEntry();
			zipStream.close();
		}
		catch(Exception e)
		{
			Log.logLine("ERROR: Error while zipping data!");
			e.printStackTrace();
		}

		// After an error this holds whatever was written before it, which can be an incomplete
		// archive.
		byte[] result=arrayStream.toByteArray();
		
		int inBytes=data.length;
		int outBytes=result.length;
		
		totalZipIn+=inBytes;
		totalZipOut+=outBytes;

		// Ratio is out as a percentage of in. For example, 1000 bytes in and 250 out gives 25%. No
		// bytes in count as one.
		Log.logLine("ZipTool.zip: in = "+inBytes+" Bytes / out = "+outBytes+" Bytes / Ratio = "+(outBytes*100/Math.max(inBytes,1))
			+"% / Overall-ratio: "+(totalZipOut*100/Math.max(totalZipIn,1))+"% ");

		return result;
	}

	public static byte[] unzip(byte[] data)
	{
		final ByteArrayInputStream arrayStream=new ByteArrayInputStream(data);
		final ZipInputStream zipStream=new ZipInputStream(arrayStream);
		final ByteArrayOutputStream outStream=new ByteArrayOutputStream();

		final int BUFFER_LENGTH=1024;
		final byte buffer[]=new byte[BUFFER_LENGTH];

		try
		{
			// Only the first entry is read; with no entry, getNextEntry returns null, and the
			// exception that follows is caught and logged, giving an empty result.
			final ZipEntry entry=zipStream.getNextEntry();
			entryName=entry.getName();
			int i=0;
			// read returns -1 at the end of the entry, which ends the loop.
			while ((i=zipStream.read(buffer,0,BUFFER_LENGTH))>=0)
			{
				outStream.write(buffer,0,i);
			}

			zipStream.close();
			outStream.close();
		}
		catch(Exception e)
		{
			Log.logLine("ERROR: Error while unzipping data.");
			e.printStackTrace();
		}

		byte[] result=outStream.toByteArray();
		
		int inBytes=data.length;
		int outBytes=result.length;
		
		totalUnzipIn+=inBytes;
		totalUnzipOut+=outBytes;

		Log.logLine("ZipTool.unzip: in = "+inBytes+" Bytes / out = "+outBytes+" Bytes / Ratio = "+(outBytes*100/Math.max(inBytes,1))
			+"% / Overall-ratio: "+(totalUnzipOut*100/Math.max(totalUnzipIn,1))+"% ");

		return result;
	}
}
