/*
 * IOException subtype that adds no fields or constructors of its own.
 */
package com.lanladex.domain.content.cache.data;

import java.io.IOException;

public class ExternalFileDataException extends IOException {
	private static final long serialVersionUID = 1L;
}
