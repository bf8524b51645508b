/*
 * Converts between byte-based units with a factor of 1024 per step, so 1 MB is 1,048,576 bytes.
 * The methods that return bytes round to the nearest long.
 */
package com.zendelix.units;

public class BinaryUnits {

	public double bytesToKilobytes(long bytes) {
		return bytes / 1024d;
	}

	public long kilobytesToBytes(double kilobytes) {
		// For example, 1.5 KB gives 1536 bytes; fractional results such as 0.0005 KB (0.512 bytes)
		// round to 1.
		return Math.round(kilobytes * 1024);
	}

	public double kilobytesToMegabytes(double kilobytes) {
		return kilobytes / 1024d;
	}

	public double megabytesToKilobytes(double megabytes) {
		return megabytes * 1024d;
	}

	public double megabytesToGigabytes(double megabytes) {
		return megabytes / 1024d;
	}

	public double gigabytesToMegabytes(double gigabytes) {
		return gigabytes * 1024d;
	}

	public long megabytesToBytes(double megabytes) {
		return Math.round(megabytes * 1024d * 1024);
	}

	public long toBytes(double megabytes) {
		return megabytesToBytes(megabytes);
	}
}
