package negotiator.aos.agent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import negotiator.AgentID;
import negotiator.actions.Action;
import negotiator.actions.EndNegotiation;

import org.iids.aos.messagecenter.Envelope;
import org.iids.aos.service.LocalNegotiationService;
import org.iids.aos.service.ServiceBroker;
import org.junit.Test;

/**
 * Runs DemoAgents on the stand-in platform and checks what they log.
 */
public class DemoAgentTest {

	private final List<String> lines = new CopyOnWriteArrayList<String>();
	private final ServiceBroker broker = new ServiceBroker(new LocalNegotiationService());

	{
		Logger.getLogger("").addHandler(new Handler() {
			public void publish(LogRecord record) {
				DemoAgentTest.this.lines.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	private Thread start(String name, String... args) {
		return new DemoAgent().start(name, this.broker, args);
	}

	/**
	 * Starts an agent whose strategy answers every turn with the given move.
	 */
	private void startParty(String name, final Action move, String session) {
		final negotiator.Agent strategy = new negotiator.Agent() {
			@Override
			public Action chooseAction() {
				return move;
			}
		};
		new DemoAgent() {
			@Override
			protected negotiator.Agent getStrategy() {
				return strategy;
			}
		}.start(name, this.broker, "type=HardHeaded", "sessions=" + session + ":Kite:1");
	}

	private boolean logged(String text) {
		for (String line : this.lines) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private void await(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !logged(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(text, logged(text));
	}

	@Test
	public void needsAnExistingStrategy() throws Exception {
		start("agent0", "sessions=sess0:Kite:1").join();
		start("agent1", "type=Nobody", "sessions=sess0:Kite:1").join();
		assertTrue(logged("agent0: Please specify the agent's strategy type argument"));
		assertTrue(logged("agent1: Nobody invalid!"));
		assertFalse(logged("Initialized"));
	}

	@Test
	public void checksEachSessionDefinition() throws Exception {
		String[][] cases = { { "s:Kite", "Incorrect sessions specification" }, { "s:Moon:1", "domain 'Moon' does not" },
				{ "s:Kite:x", "between 0 and 1" }, { "s:Kite:2", "Problem instantiating the utility space" },
				{ "s:Kite:0", "No protocol specified" }, { "s:Kite:0:FAST", "protocol 'FAST' does not" } };
		for (String[] definition : cases) {
			start("agent", "type=HardHeaded", "sessions=" + definition[0]).join();
			assertTrue(definition[1], logged(definition[1]));
		}
		assertFalse(logged("Initialized"));
	}

	@Test
	public void negotiatesToAnAgreement() throws Exception {
		start("agent0", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING");
		start("agent1", "type=HardHeaded", "sessions=sess0:Kite:1");
		await("agent0: sess0 has ended, my utility: 1.0");
		await("agent1: sess0 has ended, my utility: 1.0");
		assertTrue(logged("agent1: Joined session sess0"));
		assertTrue(logged("Received offer in session sess0 from agent0 with utility: "));
		assertTrue(logged("has been accepted by agent"));
	}

	@Test
	public void joinsOnlyItsOwnSessions() throws Exception {
		start("agent0", "type=HardHeaded", "sessions=sess1:Kite:1");
		await("agent0: Pending invitations");
		start("agent1", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING");
		start("agent2", "type=HardHeaded", "sessions=sess0:Kite:1");
		await("agent2: sess0 has ended");
		assertFalse(logged("agent0: Joined"));
	}

	@Test
	public void goesOnWhenInitiatingFails() throws Exception {
		start("agent0", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING,sess0:Kite:0:ALTERNATING");
		await("agent0: Problem initiating negotiation session: sess0");
		await("agent0: Joined session sess0");
	}

	@Test
	public void endsSessionsThatAPartyQuitsOrBreaks() throws Exception {
		start("agent0", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING,sess1:Kite:0:ALTERNATING");
		startParty("quitter", new EndNegotiation(new AgentID("quitter")), "sess0");
		await("agent0: Session sess0 was quit by quitter");
		await("agent0: sess0 has ended, my utility: 0.0");
		startParty("breaker", null, "sess1");
		await("breaker: Last action in session sess1 was invalid according to protocol");
		await("agent0: sess1 has ended, my utility: 0.0");
	}

	@Test
	public void logsUnexpectedMessages() throws Exception {
		DemoAgent agent = new DemoAgent();
		agent.start("agent0", this.broker, "type=HardHeaded", "sessions=sess0:Kite:1");
		await("agent0: Pending invitations");
		agent.deliver(new Envelope(42));
		await("agent0: UNEXPECTED MESSAGE, data type: class java.lang.Integer");
	}
}
