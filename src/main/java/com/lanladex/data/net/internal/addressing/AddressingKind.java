/*
 * Groups addressing kinds under the AddressBase marker, adding no members.
 */
package com.lanladex.data.net.internal.addressing;

public interface AddressingKind extends AddressBase {
}
