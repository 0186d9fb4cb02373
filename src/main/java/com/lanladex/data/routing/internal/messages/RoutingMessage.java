/*
 * Empty marker interface that declares no methods for its implementers.
 */
package com.lanladex.data.routing.internal.messages;

public interface RoutingMessage {
}
