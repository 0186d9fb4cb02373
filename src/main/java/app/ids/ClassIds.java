package app.ids;

/**
 * Type numbers of the client's own records that are written outside the serializer registry
 * (serialization.SerializerRegistry holds the others; these follow its last number).
 */
public class ClassIds {

	/** app.tick.PeerStateRecord */
	public static final int PEER_STATE_RECORD = 4134;
}
