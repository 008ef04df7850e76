// Stand-in for the negotiation framework's notice of a move that breaks the protocol.
package negotiator.actions;

import negotiator.AgentID;

public class IllegalAction extends Action {

	public IllegalAction(AgentID agent) {
		super(agent);
	}
}
