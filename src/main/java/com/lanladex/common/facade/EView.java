/*
 * Enumerates four view modes: LIST, THUMB, DETAIL and REQUEST.
 */
package com.lanladex.common.facade;

public enum EView {
	LIST, THUMB, DETAIL, REQUEST;
}
