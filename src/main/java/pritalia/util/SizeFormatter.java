/*
 * Turns byte counts, and bytes over milliseconds, into short readable strings, moving to a larger
 * unit from 1024 up.
 */
package pritalia.util;

public class SizeFormatter {
	public static String formatRate(long bytes, long msecs) {
		double rate= bytes / (msecs / 1000.0);  // use seconds
		String unit= "Bytes/s";
		if(rate >= 1024) {
			rate= rate / 1024;   // use kb
			unit= "KB/s";
		}
		// Rounds to one decimal: 2048 bytes in 500 ms gives 4096 Bytes/s, then "4.0 KB/s".
		rate= Math.round(rate * 10)/10.0;
		return rate+" "+unit;
	}

	public static String formatSize(long bytes) {
		if(bytes < 1024) {
			return bytes+" Bytes";
		} else if(bytes < 1024 * 1024) {
			double kbytes= Math.round(bytes / 1024.0 * 10) / 10.0;
			return kbytes+" KB";
		} else {
			double mbytes= Math.round(bytes / (1024.0 * 1024.0) * 100) / 100.0;
			return mbytes+" MB";
		}
	}
}
