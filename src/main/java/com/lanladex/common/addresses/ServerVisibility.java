/*
 * Two-valued visibility setting with the constants PUBLIC and PRIVATE.
 */
package com.lanladex.common.addresses;

public enum ServerVisibility {
    PUBLIC,
    PRIVATE
}
