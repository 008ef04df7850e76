// Stand-in for the negotiation framework's exception.
package negotiator.exceptions;

public class NegotiatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public NegotiatorException(String message) {
		super(message);
	}
}
