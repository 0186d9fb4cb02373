/*
 * Empty marker interface with no methods, implemented by UploadAuthorityServer.
 */
package client.uploadauthority;

public interface UploadAuthority
{
}
