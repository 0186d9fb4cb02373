/*
 * Database exception that can carry the File involved in a failed operation and adds that file's
 * details to its message.
 */
package solrira.exception;

import java.io.File;

public class BasicFileOperationDatabaseException extends DatabaseException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Null when the cause-only constructor is used; getMessage then returns the plain message.
     */
    private File file;
    
    public BasicFileOperationDatabaseException(final String message, final File file) {
        super(message);
        this.file = file;
    }
    
    public BasicFileOperationDatabaseException(final Throwable e) {
        super(e);
    }
    
    public BasicFileOperationDatabaseException(final Throwable e, final File file) {
        super(e);
        this.file = file;
    }
    
    public BasicFileOperationDatabaseException(final String message, final Exception e, final File file) {
        super(message, e);
        this.file = file;
    }
    
    public File getFile() {
        return file;
    }
    
    @Override
    public String getMessage() {
        if (file == null) {
            return super.getMessage();
        } else {
            // The file system is queried each time getMessage is called, so the size and the
            // isFile flag describe the file at that moment; a file that does not exist shows size
            // 0 and false.
            return super.getMessage() + ", file: " + file.getAbsolutePath() + " of size " + file.length() + ", " + file.isFile();
        }
    }
    
    public String getEmailString(String toEmail) {
        if (toEmail == null) {
            // A null address gives an empty string rather than a header.
            return "";
        }
        return "Notify: " + toEmail + "\n\n";
    }
}
