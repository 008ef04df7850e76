// Stand-in for the agent platform's exception.
package org.iids.aos.exception;

public class AgentScapeException extends Exception {

	private static final long serialVersionUID = 1L;

	public AgentScapeException(String message) {
		super(message);
	}
}
