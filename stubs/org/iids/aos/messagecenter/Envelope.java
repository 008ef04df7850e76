// Stand-in for the agent platform's message envelope: carries the data sent to an agent.
package org.iids.aos.messagecenter;

import java.io.Serializable;

public class Envelope implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Serializable data;

	public Envelope(Serializable data) {
		this.data = data;
	}

	public Serializable getData(ClassLoader loader) {
		return this.data;
	}
}
