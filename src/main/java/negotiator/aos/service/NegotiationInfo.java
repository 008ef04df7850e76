package negotiator.aos.service;

import java.io.Serializable;

/**
 * What an invitation to a negotiation session tells: the session's ID.
 */
public class NegotiationInfo implements Serializable {

	/**
	 * Change this only with the serialized form; a different value stops earlier serialized
	 * invitations from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private final String sessionID;

	public NegotiationInfo(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return this.sessionID;
	}
}
