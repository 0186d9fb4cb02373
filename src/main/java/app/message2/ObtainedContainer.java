package app.message2;

/**
 * Marks the decoder of the user-to-user messages. MessageFactory carries it, and init binds it to
 * handler slot 2 of the HandlerRegistry, the slot of the transfer messages.
 */
public interface ObtainedContainer {
}
