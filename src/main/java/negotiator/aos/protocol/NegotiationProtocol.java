package negotiator.aos.protocol;

/**
 * Protocols by which a negotiation session can be run.
 */
public enum NegotiationProtocol {

	/**
	 * The parties take turns, each making an offer, accepting the last offer or
	 * quitting.
	 */
	ALTERNATING
}
