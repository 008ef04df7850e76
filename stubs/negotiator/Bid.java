// Stand-in for the negotiation framework's bid: a value for each issue of a domain.
package negotiator;

import java.util.Map;

public class Bid {

	private final Map<String, String> values;

	public Bid(Map<String, String> values) {
		this.values = values;
	}

	public String getValue(String issue) {
		return this.values.get(issue);
	}
}
