package service;

/**
 * The commands a client sends to a server; each server's interface lists its own.
 */
public interface CommandApi {
}
