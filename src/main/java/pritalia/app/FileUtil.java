/*
 * Reads and writes whole files, resources and streams as byte arrays, and reports failure as null
 * or false rather than throwing. readFile and readResource open a stream and pass it to
 * readStream, which gathers it through a BinaryBuffer and updates the shared TransferMonitor
 * counters; writeStream does the same for output in fixed chunks. Both check
 * TransferMonitor.aborted after each chunk and close the stream before returning. createTimestamp
 * builds a date-time suffix for names.
 */
package pritalia.app;

import pritalia.util.log.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class FileUtil {

	public static final int BUFFER_SIZE=512;
	public static final int WRITE_CHUNK_SIZE=128;

	public static byte[] readFile(String filename)
	{
		FileInputStream stream=null;

		try
		{
			stream=new FileInputStream(filename);
		}
		catch(IOException e)
		{
			return null;
		}

		byte[] result=readStream(stream);

		return result;
	}

	public static byte[] readResource(Object caller,String resName)
	{
		InputStream stream=caller.getClass().getResourceAsStream(resName);
		if (stream==null)
		{
			Log.logLine("Error reading jar: "+resName);
			return null;
		}
		return readStream(stream);
	}

	public static byte[] readStream(InputStream stream)
	{
		// Only the outermost read, started when no files are open, begins and ends a transfer, so
		// nested reads count into the caller's transfer.
		boolean isExclusive=TransferMonitor.openFiles==0;

		if (isExclusive)
			TransferMonitor.beginDefaultTransfer();

		BinaryBuffer buffer=new BinaryBuffer();

		try
		{
			byte[] array=new byte[BUFFER_SIZE];
			int read=0;

			while (true)
			{
				read=stream.read(array);
				if (read ==-1) break;

				buffer.writeRange(array,0,read);
				TransferMonitor.downloadedBytes+=read;
				// An abort or a read error discards everything read so far and yields null.
				if (TransferMonitor.aborted)
				{
					Log.logLine("reading aborted!");
					buffer=null;
					break;
				}
			}
		}
		catch(IOException e)
		{
			buffer=null;
		}

		try
		{
			stream.close();
		}
		catch(IOException e)
		{
			buffer=null;
		}

		if (isExclusive)
			TransferMonitor.endTransfer();

		if (buffer==null) return null;

		return buffer.toByteArray();
	}

	public static boolean writeStream(OutputStream stream,byte[] data)
	{
		boolean result=true;

		try
		{
			int start=0;
			int length=WRITE_CHUNK_SIZE;

			while (start<data.length)
			{
				// The last chunk is cut to what remains; for example, 300 bytes go out as 128, 128
				// and 44.
				if (start+length>data.length) length=data.length-start;
				stream.write(data,start,length);
				start+=length;
				TransferMonitor.uploadedBytes+=length;
				if (TransferMonitor.aborted)
				{
					Log.logLine("writing aborted!");
					result=false;
					break;
				}
			}
		}
		catch(IOException e)
		{
			result=false;
		}

		try
		{
			stream.close();
		}
		catch(IOException e)
		{
			result=false;
		}
		return result;
	}

	public static boolean writeFile(String filename,byte[] data)
	{
		FileOutputStream stream=null;

		try
		{
			stream=new FileOutputStream(filename);
		}
		catch(IOException e)
		{
			return false;
		}

		boolean result=true;

		try
		{
			// Writes everything in one call, with no TransferMonitor counting or abort check.
			stream.write(data);
		}
		catch(IOException e)
		{
			result=false;
		}

		try
		{
			stream.close();
		}
		catch(IOException e)
		{
			result=false;
		}

		return result;
	}

	public static String createTimestamp()
	{
		final Calendar calendar=Calendar.getInstance();
		final int year=calendar.get(Calendar.YEAR);
		final int month=calendar.get(Calendar.MONTH)+1;
		final int day=calendar.get(Calendar.DAY_OF_MONTH);

		final int hour=calendar.get(Calendar.HOUR_OF_DAY);
		final int minute=calendar.get(Calendar.MINUTE);
		final int second=calendar.get(Calendar.SECOND);

		final String datePart=""+
			year+
			(month<10?"0"+month:""+month)+
			(day<10?"0"+day:""+day);
			
		final String timePart=""+
			(hour<10?"0"+hour:""+hour)+
			(minute<10?"0"+minute:""+minute)+
			(second<10?"0"+second:""+second);
			
		// Every field after the year is zero-padded to two digits, giving the form
		// _yyyyMMdd_HHmmss; for example, month 3 becomes 03.
		return "_"+datePart+"_"+timePart;
	}
}
