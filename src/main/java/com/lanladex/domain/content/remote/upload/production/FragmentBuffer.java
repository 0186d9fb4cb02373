package com.lanladex.domain.content.remote.upload.production;

import crypto.CryptoSettings;
import app.settings2.Settings;
import app.settings2.SettingsContext;
import transfer.FileByteSource;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffer used for fragment generation. This class will use a
 * KeyedDigest to generate a local digest and write the produced
 * data into a temporary file.
 * 
 * Uses the following logic: It tries to use a preexisting file as input if one
 * with the expected length can be found with the same name as the fragment
 * name, else it will write to a file with the same name.
 * 
 * Also it will check that the produced fragment has the correct length.
 * 
 * 
 */
public class FragmentBuffer {

	private short				index;
	private PartialKey			digest;
	private KeyedDigest			digestCalculator;
	private OutputStream		output;
	private PermissionCertificate	certificate;
	private int					length;
	private HashKey				key;
	private File sourceFile;

	public FragmentBuffer(short index, HashKey key, int lenght, int bufferSize)
			throws FileNotFoundException {
		assert key != null;
		this.key = key;
		this.index = index;
		this.length = lenght;

		digestCalculator = new KeyedDigest(CryptoSettings.DIGEST_KEY);
		
		sourceFile = getSourceFile();
		
		// An existing file of exactly the expected length is reused, and output stays null. Data
		// is still fed through write so that the digest is computed.
		if (!(sourceFile.exists() && sourceFile.length() == lenght)) {

			output = new BufferedOutputStream(new FileOutputStream(sourceFile),
					bufferSize);
		}// if preexisting
	}

	public final synchronized void write(byte[] readBuffer, int off, int len)
			throws IOException {
		if (output != null) {
			output.write(readBuffer, off, len);
		}
		digestCalculator.update(readBuffer, off, len);
	}//write()	

	public final synchronized void finish() throws IOException {
		try{
			if (output != null) {
				output.close();
			}
			// The digest stays null until finish, so setCertificate and isPermitted checks need
			// finish to have run.
			digest = new PartialKey(digestCalculator);
		}finally{
			//the disposal has to be done even if an exception occurs
			digestCalculator.dispose();
			digestCalculator = null;
			output = null;
			// A file of the wrong length, such as a partial write, is deleted so it is rewritten
			// rather than reused next time.
			if (sourceFile.exists() && sourceFile.length() != length) {
				sourceFile.delete();
			}
		}//finally
	}//finish()
	
	private File getSourceFile(){
		SettingsContext s = Settings.getInstance();
		File cacheDir = s.getManager().getCacheDir();
		// Name format key_index, which deleteCachedFiles matches by prefix.
		return new File(cacheDir, keyToString(key) + '_' + index);
	}//getSourceFile()

	public static String keyToString(HashKey k) {
		return k.toString();
	}

	public PartialKey getDigest() {		
		return digest;
	}//getDigest()

	public void setCertificate(PermissionCertificate cert){
		certificate = cert;
		assert cert.isPermitted(digest);
	}//setCertificate()
	
	public void dispose(){
		sourceFile.delete();		
	}//dispose()
	
	public final synchronized ProducedFragment toProducedFragment()
			throws IOException {
		// The length is checked again at hand-out, because the file can be deleted after finish,
		// for example by dispose or deleteCachedFiles.
		File sourceFile = getSourceFile();
		if (sourceFile.exists() && sourceFile.length() == length) {
			return new ProducedFragment(certificate, index, digest,
					new FileByteSource(sourceFile), length);
		} else {
			//the file has not been properly saved
			if (sourceFile.exists()) {
				sourceFile.delete();
			}//if
			throw new IOException("File for fragment " + index
					+ " was not properly saved.");
		}//if file is not OK
	}//toProducedFragment()

}//class FragmentBuffer
