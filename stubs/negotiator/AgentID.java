// Stand-in for the negotiation framework's agent ID: a name, printed as the name.
package negotiator;

public class AgentID {

	private final String name;

	public AgentID(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
