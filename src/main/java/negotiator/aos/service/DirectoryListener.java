package negotiator.aos.service;

import negotiator.AgentID;

/**
 * Listens to the negotiation service for the sessions that are registered.
 */
public interface DirectoryListener {

	AgentID getAgentID();

	void onNewSession(NegotiationInfo session);
}
