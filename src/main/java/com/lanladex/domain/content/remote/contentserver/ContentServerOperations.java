package com.lanladex.domain.content.remote.contentserver;

/**
 * Base interface for the Content Server requests.
 */
public interface ContentServerOperations {

}
