/*
 * Abstract checked exception naming a component that must be installed. Subclasses supply install
 * and the integration type, and can use the shared helpers to download a file with progress
 * reporting and check it against an MD5 hash.
 */
package com.lanladex.common.exception;

import com.lanladex.common.fsi.FileSystemIntegrationType;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.common.tools.ProgressListener;

import app.settings2.Settings;

import io.bytes.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class InstallationRequiredException extends Exception {

    private static final long serialVersionUID = 1L;
    private String ofWhat;

    public InstallationRequiredException(String ofWhat, Throwable cause) {
        super(cause);
        this.ofWhat = ofWhat;
    }

    public String getComponentName() {
        return ofWhat;
    }

    protected void checkFile(File file, String hash) throws IOException, DigestException, NoSuchAlgorithmException {
        InputStream in = new FileInputStream(file);
        try {
            int read;
            byte[] b = new byte[2048];
            int MASK = 0xFF;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            do {
                read = in.read(b);
                if (read > 0) digest.update(b, 0, read);
            } while (read != -1);
            byte[] md5 = digest.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < md5.length; i++) {
                // Each byte is masked to 0..255, prefixed with "0" and cut to its last two
                // characters, so 10 gives "0a" and 255 gives "ff"; the expected hash must
                // therefore be 32 lowercase hex digits.
                String str = "0" + Integer.toHexString(md5[i] & MASK);
                buffer.append(str.substring(str.length() - 2));
            }
            // A mismatch throws DigestException; the finally block closes the stream in every
            // case.
            if (!hash.equals(buffer.toString())) throw new DigestException();
        } finally {
            in.close();
        }
    }

    protected File download(ProgressListener listener, String uri, String extension, long totalSize) throws IOException {
        File out = null;
        // totalSize is passed to the listener before the temp file or the connection is opened.
        listener.onProgress(totalSize);
        out = getTempFile(extension);
        // Marked for deletion when the JVM exits.
        out.deleteOnExit();
        InputStream in = new URL(uri).openStream();
        OutputStream os;
        try {
            os = new FileOutputStream(out);
        } catch (IOException e) {
            // Closes the input that is already open when the output file cannot be created.
            in.close();
            throw e;
        }
        try {
            IoUtils.copyWithProgress(in, os, listener);
        } catch (TaskAbortedException e) {
            // An aborted task surfaces as an IOException with the abort as its cause, and
            // listener.done is then skipped.
            throw (IOException) new IOException().initCause(e);
        } finally {
            in.close();
            os.close();
        }
        listener.done();
        return out;
    }

    /**
     * Protected so subclasses can pick another location; by default the settings manager supplies
     * a unique file for the extension.
     */
    protected File getTempFile(String extension) {
        return Settings.getInstance().getManager().uniqueFile(extension);
    }

    public abstract void install(ProgressListener listener);

    public abstract FileSystemIntegrationType getType();
}
