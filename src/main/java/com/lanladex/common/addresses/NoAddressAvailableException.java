/*
 * Thrown by ServerInfo.getPrimaryAddress when the info holds no addresses.
 */
package com.lanladex.common.addresses;

public class NoAddressAvailableException extends Exception {
    private static final long serialVersionUID = 1L;
}
