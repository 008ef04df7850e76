// Stand-in for the negotiation framework's offer of a bid.
package negotiator.actions;

import negotiator.AgentID;
import negotiator.Bid;

public class Offer extends Action {

	private final Bid bid;

	public Offer(AgentID agent, Bid bid) {
		super(agent);
		this.bid = bid;
	}

	public Bid getBid() {
		return this.bid;
	}
}
