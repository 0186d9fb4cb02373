/*
 * Static file helpers: recursive deletion under a filter, creating and checking a directory,
 * summing file sizes over a tree, and deciding whether a destination file already matches an
 * expected size and modification time.
 */
package com.lanladex.common.tools;

import com.lanladex.application.resources.Messages;

import java.io.File;
import java.io.FileFilter;

import lombok.SneakyThrows;

public class FileUtils {
	/**
	 * The filter is applied to the children at every level, but base itself is deleted regardless;
	 * File.delete removes only empty directories and its result is ignored here.
	 */
	public static void deleteRecursively(File base, FileFilter filter)  {
		if (!base.exists()) {
			return;
		}
		File[] list = base.listFiles(filter);
		if (list != null) {
			for (File f : list) {

				deleteRecursively(f, filter);

			}
		}

		base.delete();

	}

	public static File ensureDirectory(String filePath) {
		return ensureDirectory(new File(filePath));
	}

	@SneakyThrows
	public static File ensureDirectory(File toDirectory) {
		if (!toDirectory.exists()) {
			// The check after mkdirs looks at exists rather than the mkdirs result, so a directory
			// created meanwhile by someone else still counts as success.
			toDirectory.mkdirs();
			if (!toDirectory.exists()) {
				throw new PathIOException(
						Messages.format("Error.FileUtil.AccessA", toDirectory));
			} else {
				assert (toDirectory.exists()) : toDirectory;
			}
		} else {
			if (!toDirectory.isDirectory()) {
				throw new PathIOException(
						Messages.format("Error.FileUtil.NoDirectory", toDirectory));
			}
		}
		return toDirectory;
	}

	/**
	 * The long[] arguments act as one-element output counters; foldersCount is incremented once
	 * per regular file, and a null listFiles result, as for an unreadable directory, is skipped.
	 */
	public static void sumFiles(File[] items, long[] foldersCount,
			long[] sumFileSize) {
		if (items != null) {

			for (File item : items) {
				if (item.isDirectory()) {
					sumFiles(item.listFiles(), foldersCount, sumFileSize);
				} else {
					sumFileSize[0] += item.length();
					foldersCount[0]++;
				}
			}
		}
	}

	public static boolean isUpToDate(File destination, long withSize,
			long modifiedTime) {

		int javaFAT32Resolution1 = 2000;

		int javaFAT32Resolution2 = 1000;

		// The size must match exactly; for example, with an expected time of 12001 and a stored
		// time of 14000, the first rounding gives 14000 and the second keeps it, so this returns
		// true.
		if (destination.exists() && withSize == destination.length()) {

			long destModified = destination.lastModified();

			// round the expected time up to the 2s and then the 1s resolution
			// of the stored modification time
			if (roundTime(
					roundTime(modifiedTime, destModified, javaFAT32Resolution1),
					destModified, javaFAT32Resolution2)
					== destModified) {
				return true;
			}

		}
		return false;
	}

	/**
	 * The first parameter takes the expected time and the second the stored one; the first is
	 * rounded up to the next multiple of the resolution only if the second is already such a
	 * multiple.
	 */
	private static long roundTime(long destModified, long modifiedTime,
			int javaFAT32Resolution) {
		if ((modifiedTime % javaFAT32Resolution) == 0) {
			long rem = destModified % javaFAT32Resolution;
			if (rem > 0) {
				destModified += javaFAT32Resolution - rem;
			}
		}
		return destModified;
	}

}
