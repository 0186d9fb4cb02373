/*
 * Empty marker interface that QuotaSender implements; it adds no methods.
 */
package app.quota;

public abstract interface QuotaMarker {
}
