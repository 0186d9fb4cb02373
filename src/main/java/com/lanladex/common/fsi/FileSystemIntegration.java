/*
 * Empty marker interface for file system integrations; it declares no methods.
 */
package com.lanladex.common.fsi;

public interface FileSystemIntegration {
}
