/*
 * Member-free marker type shared by context lists and listable contexts.
 */
package com.lanladex.service.model.container;

public interface ContextMarker {
}
