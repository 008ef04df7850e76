// Stand-in for the negotiation framework's action: a move of a party.
package negotiator.actions;

import negotiator.AgentID;

public abstract class Action {

	private final AgentID agent;

	protected Action(AgentID agent) {
		this.agent = agent;
	}

	public AgentID getAgent() {
		return this.agent;
	}
}
