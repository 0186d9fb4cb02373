/*
 * Checked exception whose message lists both signer keys, a length, and the sizes of the signature
 * and signed data (0 when null). It then adds the signed data as hex on a new line.
 */
package com.lanladex.common.rmi.signature;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.FormatUtils;

public class InvalidSignatureException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public InvalidSignatureException() {
	}

	public InvalidSignatureException(Exception cause, ElementKey primKey, ElementKey secKey, int length, byte[] signature, byte[] dataSigned) {
		super("Signer: "+ primKey+": "+secKey+", len="+ length+", signature len="+(signature==null?0:signature.length)+", signedData len="+(dataSigned==null?0:dataSigned.length)+"\n"+FormatUtils.bytesToHex(dataSigned), cause);
	}
	
}
