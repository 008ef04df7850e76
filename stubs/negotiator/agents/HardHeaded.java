// Stand-in for the negotiation framework's HardHeaded strategy: concedes one bid a turn down its own ranking of the domain's bids.
package negotiator.agents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import negotiator.Agent;
import negotiator.Bid;
import negotiator.actions.Accept;
import negotiator.actions.Action;
import negotiator.actions.Offer;

/**
 * Builds every bid as a mixed-radix number over the issues, ranks the bids best-first and accepts
 * once the opponent's last offer is worth at least its next bid, whereas the real HardHeaded
 * models the opponent and concedes over time.
 */
public class HardHeaded extends Agent {

	private final List<Bid> bids = new ArrayList<Bid>();
	private int next;
	private Bid lastOffer;

	@Override
	public void init() {
		Map<String, List<String>> issues = this.utilitySpace.getDomain().getIssues();
		int count = 1;
		for (List<String> values : issues.values()) {
			count *= values.size();
		}
		this.bids.clear();
		for (int number = 0; number < count; number++) {
			// Each bid's number, written with one digit per issue, picks its values.
			Map<String, String> bid = new HashMap<String, String>();
			int rest = number;
			for (Map.Entry<String, List<String>> issue : issues.entrySet()) {
				bid.put(issue.getKey(), issue.getValue().get(rest % issue.getValue().size()));
				rest /= issue.getValue().size();
			}
			this.bids.add(new Bid(bid));
		}
		Collections.sort(this.bids, new Comparator<Bid>() {
			public int compare(Bid first, Bid second) {
				return Double.compare(getUtility(second), getUtility(first));
			}
		});
		this.next = 0;
		this.lastOffer = null;
	}

	@Override
	public Action chooseAction() {
		Bid bid = this.bids.get(this.next);
		if (this.lastOffer != null && getUtility(this.lastOffer) >= getUtility(bid)) {
			return new Accept(getAgentID());
		}
		this.next = Math.min(this.next + 1, this.bids.size() - 1);
		return new Offer(getAgentID(), bid);
	}

	@Override
	public void ReceiveMessage(Action opponentAction) {
		if (opponentAction instanceof Offer) {
			this.lastOffer = ((Offer) opponentAction).getBid();
		}
	}
}
