/*
 * Single-method callback that receives one untyped value, which implementers must cast themselves.
 */
package com.lanladex.common.tools;

public interface ValueCallback {

	public void accept(Object value);

}
