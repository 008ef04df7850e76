// Stand-in for the negotiation framework's quitting of a session.
package negotiator.actions;

import negotiator.AgentID;

public class EndNegotiation extends Action {

	public EndNegotiation(AgentID agent) {
		super(agent);
	}
}
