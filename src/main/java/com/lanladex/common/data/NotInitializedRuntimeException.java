/*
 * An unchecked exception with no message; ClockSync throws it when read before initialization.
 */
package com.lanladex.common.data;

public class NotInitializedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
