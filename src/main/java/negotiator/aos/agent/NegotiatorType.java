package negotiator.aos.agent;

/**
 * Negotiation strategies that a {@link DemoAgent} can run, each naming the
 * class of its strategy.
 */
public enum NegotiatorType {

	HardHeaded("negotiator.agents.HardHeaded");

	private final String className;

	private NegotiatorType(String className) {
		this.className = className;
	}

	/** @throws IllegalArgumentException for an unknown type name */
	public static negotiator.Agent getInstance(String name) throws ReflectiveOperationException {
		// valueOf matches names exactly and throws NullPointerException for null; the class needs
		// a no-argument constructor.
		return (negotiator.Agent) Class.forName(valueOf(name).className).getDeclaredConstructor().newInstance();
	}
}
