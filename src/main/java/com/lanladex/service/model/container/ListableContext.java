/*
 * Marker extension of ContextMarker with no members of its own.
 */
package com.lanladex.service.model.container;

public interface ListableContext extends ContextMarker {
}
