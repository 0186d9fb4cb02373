/*
 * Stores int-keyed objects by appending CacheEntry records to one file, so a key may appear many
 * times and its last record wins. get scans the whole file on each call; cleanup compacts it to
 * one record per key by writing a .repl file and renaming it over the original. All public methods
 * are synchronized on the instance.
 */
package com.lanladex.common.persistence.trivial;

import app.logging.ErrorReporter;

import com.lanladex.common.exception.ApplicationRuntimeException;

import gnu.trove.TIntObjectHashMap;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

	private File file;

	public FileCache(File file) {
		// A .repl file left by an interrupted rewrite replaces the main file at startup.
		this.file = replaceFile(file, new File(file.getAbsoluteFile() + ".repl"));
	}

	public synchronized void put(int key, Object value) {
		try {
			FileOutputStream f = new FileOutputStream(file, true);
			try {
				CacheEntry entry = new CacheEntry(key, value);
				entry.writeTo(f);
				f.flush();
			} finally {
				f.close();
			}
		} catch (IOException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public synchronized Object get(int key) {
		try {
			Object last = null;
			int n = 0;
			FileInputStream f = new FileInputStream(file);
			try {
				try {
					while (true) {
						CacheEntry entry = new CacheEntry(f);
						int currentKey = entry.getKey();
						// Later records for the same key overwrite last, so the newest value is
						// returned.
						if (currentKey == key) {
							++n;
							last = entry.getValue();
						}
					}
				} finally {
					f.close();
				}
			} catch (EOFException e) {
				// NOP
			} catch (FileCorruptedExcepion e) {
				ErrorReporter.reportError(e);
				cleanup();
			}
			// Compacts once the key occurs more than 5 times and the file exceeds 3000 bytes.
			if (n > 5 && file.length() > 3000) {
				cleanup();
			}
			return last;
		} catch (FileNotFoundException e) {
			// A missing file just means nothing was stored yet, so null is returned.
			if (file.exists()) {
				throw new ApplicationRuntimeException(file.getAbsolutePath(), e);
			}
			return null;
		} catch (IOException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public synchronized void cleanup() {
		try {
			TIntObjectHashMap map = new TIntObjectHashMap();
			FileInputStream f = new FileInputStream(file);
			try {
				while (true) {
					CacheEntry entry = new CacheEntry(f);
					// Putting into the map drops earlier records with the same key; records after
					// a corrupt one are not kept.
					map.put(entry.getKey(), entry);
				}
			} catch (EOFException e) {
				// NOP
			} catch (FileCorruptedExcepion e) {
				// NOP
			} finally {
				f.close();
			}
			// keep only the last entry per key
			rewrite(map);
		} catch (IOException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	private void rewrite(TIntObjectHashMap map) throws IOException {
		File fileTmp = new File(file.getAbsoluteFile() + ".repl");
		FileOutputStream f = new FileOutputStream(fileTmp);
		try {
			for (Object entry : map.getValues()) {
				((CacheEntry) entry).writeTo(f);
			}
		} finally {
			f.close();
		}
		file = replaceFile(file, fileTmp);
	}

	private File replaceFile(File file, File fileTmp) {
		if (fileTmp.exists()) {
			if ((file.exists() && !file.delete()) || !fileTmp.renameTo(file))
				throw new ApplicationRuntimeException();
		}
		return file;
	}
}
