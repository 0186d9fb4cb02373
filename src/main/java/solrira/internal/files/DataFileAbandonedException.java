/*
 * Exception whose message lists every file in the missing file's directory, with its name, length
 * and last-modified time in milliseconds, followed by the directory's total size.
 */
package solrira.internal.files;

import java.io.File;

import solrira.exception.DatabaseException;

public class DataFileAbandonedException extends DatabaseException {

	private static final long serialVersionUID = 1L;

	public DataFileAbandonedException(File file) {
		super(creatMessage(file));
	}

	private static String creatMessage(File file) {
		String msg = "Data file " + file.getName() + " missing in " + file.getParent() + ", listing existing files:\n";
		
		File[] files = file.getParentFile().listFiles();
		// listFiles gives null when the parent is not a readable directory, and the message then
		// ends with "No files".
		if(files == null) {
			return msg + "No files";
		} else {
			long size = 0;
			msg += files.length + " files\n";
			for (File file2 : files) {
				size+=file2.length();
				msg = msg + file2.getName() +"\t" + file2.length() + "\t" + file2.lastModified() + "\n"; 
			}
			msg += "Total size: " + size;
			return msg;
		}
		
		
	}

}
