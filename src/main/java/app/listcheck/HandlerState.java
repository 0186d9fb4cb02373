package app.listcheck;

/**
 * Marks a client of the list check service; its requests report back through the callbacks
 * passed with each request (ResultCallback, FailureCallback, CompletionCallback).
 */
public interface HandlerState {
}
