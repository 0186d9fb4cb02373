package com.lanladex.data.net.internal.addressing;

/**
 * Marker interface for the kinds of addresses.
 */
public interface AddressBase {
}
