/*
 * Starts DemoAgent threads against a fresh in-memory negotiation service for each test and judges
 * them only by the lines they log. A root-logger handler collects every message into a shared
 * list, logged searches that list for a substring, and await polls it. Party lets a test take one
 * side of a session itself, with a fixed move timed to another agent's progress.
 */
package negotiator.aos.agent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import negotiator.AgentID;
import negotiator.Bid;
import negotiator.Timeline;
import negotiator.actions.Accept;
import negotiator.actions.Action;
import negotiator.actions.EndNegotiation;
import negotiator.actions.IllegalAction;
import negotiator.actions.Offer;
import negotiator.aos.service.ProgressListener;

import org.iids.aos.messagecenter.Envelope;
import org.iids.aos.service.LocalNegotiationService;
import org.iids.aos.service.ServiceBroker;
import org.junit.Test;

/**
 * Runs DemoAgents on the stand-in platform and checks what they log.
 */
public class DemoAgentTest {

	/**
	 * Copy-on-write because the handler appends from agent and session threads while the test
	 * thread iterates over the list in logged.
	 */
	private final List<String> lines = new CopyOnWriteArrayList<String>();
	private final LocalNegotiationService service = new LocalNegotiationService();
	/**
	 * Each test instance builds its own service and broker, so IDs such as sess0 can be reused
	 * from test to test without a duplicate registration.
	 */
	private final ServiceBroker broker = new ServiceBroker(this.service);

	{
		// On the root logger so that records from any java.util.logging logger arrive here; only
		// the message text is kept, since that is all the assertions match.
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

	/**
	 * Returns the agent's thread; tests join it only where the agent is expected to give up on its
	 * own.
	 */
	private Thread start(String name, String... args) {
		return new DemoAgent().start(name, this.broker, args);
	}

	/**
	 * A party of the test's own, which answers every turn with the given move once the given line
	 * has been logged.
	 */
	private class Party implements ProgressListener {

		private final Action move;
		private final String after;

		public Party(Action move, String after) {
			this.move = move;
			this.after = after;
		}

		public AgentID getAgentID() {
			return new AgentID("party");
		}

		public String getSessionID() {
			return null;
		}

		public void initialize(int sessionNr, int sessionsTotal, Date startTimeP, int totalTimeP, Timeline timeline) {
		}

		/**
		 * Runs on the session's thread, so blocking here holds up the whole session until the
		 * awaited line appears; the InterruptedException is wrapped because chooseAction declares
		 * no checked exception.
		 */
		public Action chooseAction() {
			try {
				await(this.after);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return this.move;
		}

		public void onOffer(Offer offer) {
		}

		public void onAccept(Accept accept) {
		}

		public void onQuit(EndNegotiation exit) {
		}

		public void onError(IllegalAction error) {
		}

		public void endSession(double utility) {
		}
	}

	/**
	 * Substring match against any collected line, so a bare name such as agent0 is satisfied by
	 * that agent's first line.
	 */
	private boolean logged(String text) {
		for (String line : this.lines) {
			if (line.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, then fails with the text as its message
	 * if the line never appeared.
	 */
	private void await(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !logged(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(text, logged(text));
	}

	@Test
	public void needsAnExistingStrategy() throws Exception {
		// Both threads are joined because, with no type or an unknown one, the agent must log the
		// reason and end by itself without initializing a strategy.
		start("agent0", "sessions=sess0:Kite:1").join();
		start("agent1", "type=Nobody", "sessions=sess0:Kite:1").join();
		assertTrue(logged("agent0: Please specify the agent's strategy type argument"));
		assertTrue(logged("agent1: Nobody invalid!"));
		assertFalse(logged("Initialized"));
	}

	@Test
	public void checksEachSessionDefinition() throws Exception {
		// Each pair is a sessions argument and a fragment of the error it must log; Kite has two
		// profiles, so an index of 2 or x is rejected, and a profile 0 definition without a
		// protocol is refused.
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
		// agent0 registers sess0 with the initiator's profile and agent1 joins it with profile 1;
		// the expected 1.0 comes from the service, which gives 1 after any agreement.
		start("agent0", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING");
		start("agent1", "type=HardHeaded", "sessions=sess0:Kite:1");
		await("agent0: sess0 has ended, my utility: 1.0");
		await("agent1: sess0 has ended, my utility: 1.0");
		assertTrue(logged("agent1: Joined session sess0"));
		assertTrue(logged("Received offer in session sess0 from agent0 with utility: "));
		assertTrue(logged("has been accepted by agent"));
		// agent2 gets the party's offer in sess1 only after it has set up sess2 with its other profile.
		start("agent2", "type=HardHeaded", "sessions=sess1:Kite:0:ALTERNATING,sess2:Kite:1");
		await("agent2: Pending invitations");
		Map<String, String> best = new HashMap<String, String>();
		best.put("shape", "diamond");
		best.put("material", "nylon");
		best.put("color", "red");
		// The expected 1.0 shows that agent2 still scores sess1 offers with the profile it chose
		// for sess1, even after setting up sess2.
		this.service.joinNegotiation("sess1", new Party(new Offer(new AgentID("party"), new Bid(best)), "agent2: sess2 has ended"));
		// agent3 registers sess2, which agent2 joins with profile 1; when that session ends, the
		// party's offer is released.
		start("agent3", "type=HardHeaded", "sessions=sess2:Kite:0:ALTERNATING");
		await("agent2: Received offer in session sess1 from party with utility: 1.0");
	}

	@Test
	public void joinsOnlyItsOwnSessions() throws Exception {
		// agent0 only waits to join sess1, which nobody registers, so it must ignore the sess0
		// invitation it receives.
		start("agent0", "type=HardHeaded", "sessions=sess1:Kite:1");
		await("agent0: Pending invitations");
		start("agent1", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING");
		start("agent2", "type=HardHeaded", "sessions=sess0:Kite:1");
		await("agent2: sess0 has ended");
		assertFalse(logged("agent0: Joined"));
	}

	@Test
	public void goesOnWhenInitiatingFails() throws Exception {
		// The service refuses the second registration of the same ID; the agent must log that and
		// still join the first sess0.
		start("agent0", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING,sess0:Kite:0:ALTERNATING");
		await("agent0: Problem initiating negotiation session: sess0");
		await("agent0: Joined session sess0");
	}

	@Test
	public void endsSessionsThatAPartyQuitsOrBreaks() throws Exception {
		start("agent0", "type=HardHeaded", "sessions=sess0:Kite:0:ALTERNATING,sess1:Kite:0:ALTERNATING");
		await("agent0: Pending invitations");
		// The party quits at once on its turn, because agent0's lines are already logged; the
		// service then ends sess0 with utility 0.
		this.service.joinNegotiation("sess0", new Party(new EndNegotiation(new AgentID("party")), "agent0"));
		await("agent0: Session sess0 was quit by party");
		await("agent0: sess0 has ended, my utility: 0.0");
		// A null move is neither an offer, an accept nor a quit, so the service reports an illegal
		// move to the party and ends sess1 without agreement.
		this.service.joinNegotiation("sess1", new Party(null, "agent0"));
		await("agent0: sess1 has ended, my utility: 0.0");
	}

	@Test
	public void logsUnexpectedMessages() throws Exception {
		DemoAgent agent = new DemoAgent();
		agent.start("agent0", this.broker, "type=HardHeaded", "sessions=sess0:Kite:1");
		await("agent0: Pending invitations");
		// Goes straight into the mailbox, bypassing the service; 42 is boxed to an Integer, whose
		// class the agent must name in its log.
		agent.deliver(new Envelope(42));
		await("agent0: UNEXPECTED MESSAGE, data type: class java.lang.Integer");
	}
}
