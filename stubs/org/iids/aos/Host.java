// Stand-in for the agent platform's host: starts one DemoAgent per program argument and stops them when the sessions' time is up.
package org.iids.aos;

import java.util.ArrayList;
import java.util.List;

import negotiator.aos.agent.DemoAgent;

import org.iids.aos.messagecenter.Envelope;
import org.iids.aos.service.LocalNegotiationService;
import org.iids.aos.service.ServiceBroker;

public class Host {

	public static void main(String[] args) throws InterruptedException {
		ServiceBroker broker = new ServiceBroker(new LocalNegotiationService());
		List<DemoAgent> agents = new ArrayList<DemoAgent>();
		for (int i = 0; i < args.length; i++) {
			DemoAgent agent = new DemoAgent();
			agent.start("agent" + i, broker, args[i].trim().split("\\s+"));
			agents.add(agent);
		}
		Thread.sleep((LocalNegotiationService.SECONDS + 1) * 1000L);
		for (DemoAgent agent : agents) {
			agent.stop();
			agent.deliver(new Envelope("stop"));
		}
	}
}
