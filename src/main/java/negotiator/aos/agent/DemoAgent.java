/*
 * Runs a negotiation strategy as an AgentScape agent in one or more negotiation sessions. run()
 * builds a template strategy from the "type" argument, binds the NegotiationService, then parses
 * the "sessions" argument. For each entry it loads a domain and a utility space keyed by session
 * id, and an entry with preference index 0 also registers the session with a protocol. A directory
 * listener then joins each announced session that has a stored utility space. Each joined session
 * gets its own progress listener, which builds its own strategy instance and forwards protocol
 * events to it.
 */
package negotiator.aos.agent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import negotiator.AgentID;
import negotiator.Domain;
import negotiator.Timeline;
import negotiator.actions.Accept;
import negotiator.actions.Action;
import negotiator.actions.EndNegotiation;
import negotiator.actions.IllegalAction;
import negotiator.actions.Offer;
import negotiator.aos.domain.NegotiationDomain;
import negotiator.aos.protocol.NegotiationProtocol;
import negotiator.aos.service.DirectoryListener;
import negotiator.aos.service.NegotiationInfo;
import negotiator.aos.service.NegotiationService;
import negotiator.aos.service.ProgressListener;
import negotiator.exceptions.NegotiatorException;
import negotiator.tournament.VariablesAndValues.AgentParamValue;
import negotiator.tournament.VariablesAndValues.AgentParameterVariable;
import negotiator.utility.UtilitySpace;

import org.iids.aos.agent.Agent;
import org.iids.aos.exception.AgentScapeException;
import org.iids.aos.messagecenter.Envelope;

/**
 * Demo agent that runs a negotiation strategy in one or more negotiation
 * sessions.
 * 
 * Parameters:
 * <ul>
 * <li><i>type</i> - required parameter indicating the strategy type, see
 * {@link NegotiatorType}
 * <li><i>sessions</i> - required parameter indicating which negotation sessions
 * this agent should initiate or join:
 * sessId:domain:prefIndex[:protocol][,...] (protocol needs to be specified only
 * if prefIndex is 0)
 * </ul>
 */
public class DemoAgent extends Agent {

	/**
	 * Generated serial version UID for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Session id to the listener of a joined session; added in acceptInvitation only after the
	 * join succeeds, removed in endSession.
	 */
	private final Map<String, MyProgressListener> myNegotiations = Collections
			.synchronizedMap(new HashMap<String, MyProgressListener>());
	/**
	 * Session id to the utility space parsed in initSessions; acceptInvitation joins only ids
	 * found here, and initialize reads the space from here.
	 */
	private final Map<String, UtilitySpace> myUtilitySpaces = Collections
			.synchronizedMap(new HashMap<String, UtilitySpace>());
	/**
	 * Passed as the parameter map to each session strategy's internalInit.
	 */
	private final HashMap<AgentParameterVariable, AgentParamValue> params = new HashMap<AgentParameterVariable, AgentParamValue>();

	private final Map<String, NegotiationInfo> myInvitations = Collections
			.synchronizedMap(new HashMap<String, NegotiationInfo>());

	/**
	 * Bound in run() before initSessions, which needs it to register sessions and the directory
	 * listener.
	 */
	private NegotiationService ns = null;

	/**
	 * Template strategy from the "type" argument; its AgentID is reused for listeners, while each
	 * session runs its own instance.
	 */
	private negotiator.Agent strategy = null;

	@Override
	protected void log(Serializable message) {
		// Prefixes the agent name when one is set, and also echoes to
		// NegotiationService.CONSOLE_OUT when that static stream is non-null.
		String named = getName() == null ? message.toString() : getName() + ": " + message;
		getLog().info(named);
		if (NegotiationService.CONSOLE_OUT != null) {
			NegotiationService.CONSOLE_OUT.println(named);
		}
	}

	@Override
	protected void log(Serializable message, Throwable error) {
		String named = getName() == null ? message.toString() : getName() + ": " + message;
		getLog().error(named, error);
		if (NegotiationService.CONSOLE_OUT != null) {
			NegotiationService.CONSOLE_OUT.println(named);
			error.printStackTrace(NegotiationService.CONSOLE_OUT);
		}
	}
	
	@Override
	public void run() {
		// Logs the raw startup arguments before any validation.
		log(Arrays.asList(getArgs()).toString());
		
		if (getName() != null) {
			Thread.currentThread().setName(getName());
		}
		
		// INIT STRATEGY
		if (!initStrategy()) {
			return;
		}
		
		try {
			this.ns = (NegotiationService) getServiceBroker().bind(NegotiationService.class);
		} catch (Exception exception) {
			log("Problem binding negotiation service", exception);
			return;
		}

		// initSessions uses ns, so it must run after the binding above.
		if (!initSessions()) {
			return;
		}

		log(new StringBuilder("Pending invitations: ").append(myInvitations.keySet()).toString());
		// All negotiation traffic arrives through service callbacks; any message delivered here is
		// only logged and dropped.
		while (agentRunning()) {
			try {
				Envelope env = receiveMessage(true);
				log(new StringBuilder("UNEXPECTED MESSAGE, data type: ").append(env.getData(DemoAgent.class.getClassLoader()).getClass()).toString());
			} catch (AgentScapeException e) {
				log("Problem receiving message", e);
			}
		}
	}

	protected negotiator.Agent getStrategy() {
		return this.strategy;
	}

	/**
	 * Returns false after logging when "type" is absent or NegotiatorType.getInstance throws; on
	 * success both name and AgentID come from getName().
	 */
	private boolean initStrategy() {
		String strategyType = getArg("type");
		
		if (strategyType == null) {
			log(new StringBuilder("Please specify the agent's strategy type argument, e.g. 'type=")
					.append(NegotiatorType.HardHeaded.name()).append("'").toString());
			return false;
		}
		String name = getName();
		try {
			this.strategy = NegotiatorType.getInstance(strategyType);
			this.strategy.setName(name);
			this.strategy.setAgentID(new AgentID(name));
		} catch (Exception e) {
			log(new StringBuilder(strategyType).append(" invalid! Please specify an existing ")
					.append("agent strategy type, e.g. 'type=")
					.append(NegotiatorType.HardHeaded.name()).append("'").toString(), e);
			return false;
		}
		
		return true;
	}

	/**
	 * Example: "sess0:Kite:0:ALTERNATING,sess1:Kite:1" stores utility file 0 for sess0 and
	 * registers sess0 with ALTERNATING, then stores utility file 1 for sess1 without registering
	 * it. Any malformed entry returns false, leaving earlier entries already stored or registered.
	 */
	private boolean initSessions() {
		String sessions = getArg("sessions");
		if (sessions == null || sessions.length() == 0) {
			log(new StringBuilder("Please specify the agent's sessions argument, e.g. 'sessions=sess0:")
					.append(NegotiationDomain.Kite.name()).append(":0:").append(NegotiationProtocol.ALTERNATING.name())
					.append(",sess1:").append(NegotiationDomain.Kite.name()).append(":")
					.append(NegotiationDomain.Kite.getUtilityCount() - 1).append("'").toString());
			return false;
		}

		for (String sessionDef : sessions.split(",")) {
			// "sessId:domain:utilIdx[:prot]"
			String[] sessionInfo = sessionDef.split(":");
			// Fewer than three colon-separated fields, e.g. "sess0:Kite", rejects the whole
			// argument.
			if (sessionInfo.length < 3) {
				log("Incorrect sessions specification, usage: 'sessions=sessId:domain:utilIdx[:prot],...'");
				return false;
			}
			Domain domain;
			NegotiationDomain domainType;
			try {
				// valueOf throws IllegalArgumentException for an unknown name; other failures
				// while loading the domain reach the generic catch.
				domainType = NegotiationDomain.valueOf(sessionInfo[1]);
				domain = new Domain(domainType.getDomainFileReader(), domainType.getDomainFileName());
			} catch (IllegalArgumentException e) {
				log(new StringBuilder("Negotiation domain '").append(sessionInfo[1])
						.append("' does not exist, use e.g. '").append(NegotiationDomain.Kite.name()).append("'")
						.toString());
				return false;
			} catch (Exception e) {
				log(new StringBuilder("Problem instantiating domain: ").append(sessionInfo[1]).toString(), e);
				return false;
			}
			UtilitySpace prefs;
			int prefIndex;
			try {
				// Negative numbers parse here; the range check runs only after the utility space
				// is built, so any exception from loading an out-of-range index is reported by the
				// generic catch.
				prefIndex = Integer.valueOf(sessionInfo[2]);
				prefs = new UtilitySpace(domain, domainType.getUtilityFileName(prefIndex), domainType.getUtilityFileReader(prefIndex));
			} catch (NumberFormatException e) {
				log(new StringBuilder("Please specify the utility space file index for ").append(domainType)
						.append(" between 0 and ").append(domainType.getUtilityCount() - 1).toString());
				return false;
			} catch (Exception e) {
				log("Problem instantiating the utility space", e);
				return false;
			}
			if (prefIndex < 0 || prefIndex >= domainType.getUtilityCount()) {
				log(new StringBuilder("Please specify the utility space file index for ").append(domainType)
						.append(" between 0 and ").append(domainType.getUtilityCount() - 1).toString());
				return false;
			}
			// An empty preference profile only produces a warning; the session is still set up.
			if (prefs.getEvaluators().size() == 0) {
				log(new StringBuilder("WARNING! No evaluators loaded from preference XML file: ")
						.append(domainType.getUtilityFileName(prefIndex)).toString());
			}
			NegotiationProtocol protocol;
			// Only index 0 makes this agent the initiator, so only then is the fourth field
			// required; for other indexes it is ignored.
			if (prefIndex == 0) {
				if (sessionInfo.length < 4) {
					log(new StringBuilder("No protocol specified in ").append(sessionDef)
							.append(", use e.g. '").append(NegotiationProtocol.ALTERNATING.name()).append("'").toString());
					return false;
				}
				try {
					protocol = NegotiationProtocol.valueOf(sessionInfo[3]);
				} catch (IllegalArgumentException e) {
					log(new StringBuilder("Negotiation protocol '").append(sessionInfo[3])
							.append("' does not exist, use e.g. '").append(NegotiationProtocol.ALTERNATING.name()).append("'")
							.toString());
					return false;
				}
			} else {
				protocol = null; // not relevant if not initiator
			}

			synchronized (myUtilitySpaces) {
				// A repeated session id overwrites the utility space stored for it earlier.
				myUtilitySpaces.put(sessionInfo[0], prefs);
			}

			log(new StringBuilder("Initialized utility space for session: ").append(sessionInfo[0]).toString());

			if (prefIndex == 0) {
				try {
					// A failed registration is only logged and parsing continues with the next
					// entry.
					this.ns.registerNegotiation(sessionInfo[0], domain, protocol);
					log(new StringBuilder("Initiated negotiation session: ").append(sessionInfo[0])
							.append(" in domain: ").append(domainType.name()).append(" with protocol: ")
							.append(protocol.name()).toString());
				} catch (NegotiatorException e) {
					log(new StringBuilder("Problem initiating negotiation session: ").append(sessionInfo[0])
							.append(" in domain: ").append(domainType.name()).append(" with protocol: ")
							.append(protocol).toString(), e);
				}
			}

		}
		

		try {
			// Registered only after every entry has been parsed; a failure here is logged, but
			// initSessions still returns true.
			this.ns.registerSessionListener(new MyDirectoryListener(this.strategy.getAgentID()));
		} catch (NegotiatorException e) {
			log("Problem listening for new negotiation sessions", e);
		}

		return true;
	}

	


	/**
	 * Synchronized on the agent, so concurrent announcements are joined one at a time. Sessions
	 * without a stored utility space are ignored; the previous actions returned by the join are
	 * only logged.
	 */
	private synchronized void acceptInvitation(NegotiationInfo session) {
		
		synchronized (this.myUtilitySpaces) {
			if (!this.myUtilitySpaces.containsKey(session.getSessionID())) {
				return; // skip
			}
		}
		MyProgressListener listener = new MyProgressListener(this.strategy.getAgentID(), session.getSessionID());
		synchronized (myNegotiations) {
			try {
				List<Action> actions = this.ns.joinNegotiation(session.getSessionID(), listener);
				log(new StringBuilder("Joined session ").append(session.getSessionID()).append(", previous actions: ")
						.append(actions).toString());
				this.myNegotiations.put(session.getSessionID(), listener);
			} catch (NegotiatorException e) {
				log(new StringBuilder("Problem joining session: ").append(session.getSessionID()).toString(), e);
			}
		}
	}

	/**
	 * Called from endSession; the session's utility space stays in myUtilitySpaces.
	 */
	private void removeNegotiation(String sessionID) {
		this.myNegotiations.remove(sessionID);
	}

	private UtilitySpace getUtilitySpace(String sessionID) {
		return this.myUtilitySpaces.get(sessionID);
	}

	private HashMap<AgentParameterVariable, AgentParamValue> getParameters() {
		return this.params;
	}

	/**
	 * Forwards every new-session announcement to acceptInvitation; the held AgentID is what
	 * getAgentID reports.
	 */
	private class MyDirectoryListener implements DirectoryListener {

		private final AgentID agentID;

		public MyDirectoryListener(AgentID agentID) {
			this.agentID = agentID;
		}

		public AgentID getAgentID() {
			return this.agentID;
		}

		public void onNewSession(NegotiationInfo session) {
			acceptInvitation(session); // with synchr
		}
	}

	/**
	 * One per joined session. Its strategy stays null until initialize runs, so initialize must
	 * precede chooseAction and the event callbacks.
	 */
	private class MyProgressListener implements ProgressListener {

		private final AgentID agentID;
		private final String sessionID;
		/** This session's own strategy instance, made in initialize. */
		private negotiator.Agent strategy = null;

		public MyProgressListener(AgentID agentID, String sessionID) {
			this.agentID = agentID;
			this.sessionID = sessionID;
		}

		public AgentID getAgentID() {
			return this.agentID;
		}

		public String getSessionID() {
			return this.sessionID;
		}

		public negotiator.Agent getStrategy() {
			return this.strategy;
		}

		/**
		 * Throws NegotiatorException when initSessions stored no utility space for this session
		 * id, before any strategy is built.
		 */
		public void initialize(int sessionNr, int sessionsTotal, Date startTimeP, int totalTimeP, Timeline timeline) throws NegotiatorException {
			UtilitySpace us = getUtilitySpace(getSessionID());
			if (us == null) {
				throw new NegotiatorException("No Utility space initialized for " + getSessionID());
			}

			// Each session runs a strategy instance of its own, so that sessions running at the same
			// time do not overwrite each other's utility space and state.
			try {
				// Reads the outer agent's "type" argument, the same value initStrategy used.
				this.strategy = NegotiatorType.getInstance(getArg("type"));
			} catch (Exception e) {
				throw new NegotiatorException("Problem instantiating the strategy for " + getSessionID());
			}
			this.strategy.setName(getName());
			// Takes the AgentID given to this listener, which is the template strategy's AgentID.
			this.strategy.setAgentID(getAgentID());
			// internalInit hands over the timeline, utility space and parameters, and must come
			// before init, which may rely on them.
			this.strategy.internalInit(sessionNr, sessionsTotal, startTimeP, totalTimeP, timeline, us, getParameters());
			this.strategy.init();
		}

		public Action chooseAction() {
			// The strategy may return null; the log then shows "null" and the null is passed on
			// unchanged.
			Action action = getStrategy().chooseAction();
			log(String.format("Chosen action in %s: %s", getSessionID(), action == null ? "null" : action.getClass().getSimpleName()));
			return action;
		}

		public void onOffer(Offer offer) {
			// The utility is computed against this session's utility space and only logged before
			// the offer is forwarded.
			double utility = getStrategy().getUtility(offer.getBid());
			log(new StringBuilder("Received offer in session ").append(getSessionID()).append(" from ")
					.append(offer.getAgent()).append(" with utility: ").append(utility).toString());
			getStrategy().ReceiveMessage(offer);
		}

		public void onAccept(Accept accept) {
			log(new StringBuilder("Last bid in session ").append(getSessionID()).append(" has been accepted by ")
					.append(accept.getAgent()).toString());
			getStrategy().ReceiveMessage(accept);
		}

		public void onQuit(EndNegotiation exit) {
			log(new StringBuilder("Session ").append(getSessionID()).append(" was quit by ")
					.append(exit.getAgent()).toString());
			getStrategy().ReceiveMessage(exit);
		}

		public void onError(IllegalAction error) {
			log(new StringBuilder("Last action in session ").append(getSessionID())
					.append(" was invalid according to protocol").toString());
			getStrategy().ReceiveMessage(error);
		}

		/**
		 * The strategy is told the final utility first; the listener is then dropped from
		 * myNegotiations.
		 */
		public void endSession(double utility) {
			log(new StringBuilder(getSessionID()).append(" has ended, my utility: ")
					.append(utility).toString());
			getStrategy().endSession(utility);
			removeNegotiation(getSessionID());
		}
	}



}
