// Stand-in for the agent platform's service broker: hands out the services that the host runs.
package org.iids.aos.service;

import java.util.Arrays;
import java.util.List;

import org.iids.aos.exception.AgentScapeException;

public class ServiceBroker {

	private final List<Object> services;

	public ServiceBroker(Object... services) {
		this.services = Arrays.asList(services);
	}

	public Object bind(Class<?> type) throws AgentScapeException {
		for (Object service : this.services) {
			if (type.isInstance(service)) {
				return service;
			}
		}
		throw new AgentScapeException("No service of type " + type.getName());
	}
}
