/*
 * Upload failure whose text depends on the argument: null gives a generic Messages text, otherwise
 * a path text is followed by a newline and the given message.
 */
package com.lanladex.domain.content.filecontent.exception;

import com.lanladex.application.resources.Messages;

public class FileNotHereUploadException extends UploadException {

    private static final long serialVersionUID = 1L;

    public FileNotHereUploadException(String message) {
        super(message == null ? Messages.getString("Error.FileNotHereUploadException.FindFile") :
            Messages.getString("Error.FileNotHereUploadException.FindFilePath") + "\n" + message);
    }
}
