// Stand-in for the negotiation framework's acceptance of the last offer.
package negotiator.actions;

import negotiator.AgentID;

public class Accept extends Action {

	public Accept(AgentID agent) {
		super(agent);
	}
}
