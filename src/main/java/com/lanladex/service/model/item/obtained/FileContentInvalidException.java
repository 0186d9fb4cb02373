package com.lanladex.service.model.item.obtained;

import java.io.IOException;

/**
 * Exception indicating that a file with a given information is technically out
 * of consistence.
 * 
 */
public class FileContentInvalidException extends IOException {
	private static final long serialVersionUID = 1L;
}
