// Stand-in for the negotiation service that the agent platform hosts, in memory: it holds no party's profile, so endSession gets 1 after an agreement, else 0.
package org.iids.aos.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import negotiator.Domain;
import negotiator.Timeline;
import negotiator.actions.Accept;
import negotiator.actions.Action;
import negotiator.actions.EndNegotiation;
import negotiator.actions.IllegalAction;
import negotiator.actions.Offer;
import negotiator.aos.protocol.NegotiationProtocol;
import negotiator.aos.service.DirectoryListener;
import negotiator.aos.service.NegotiationInfo;
import negotiator.aos.service.NegotiationService;
import negotiator.aos.service.ProgressListener;
import negotiator.exceptions.NegotiatorException;

/**
 * Registering a session invites every directory listener, and a listener added later is invited to
 * every existing session, each on a new thread. A session runs on its own thread once its second
 * party joins, and the parties alternate until an offer is accepted or someone quits. Any other
 * move is reported to its maker as illegal, and the three-second timeline is checked between
 * turns. The session then calls endSession on both parties.
 */
public class LocalNegotiationService implements NegotiationService {

	/** The time that a session may take, in seconds. */
	public static final int SECONDS = 3;

	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final List<DirectoryListener> listeners = new ArrayList<DirectoryListener>();

	public synchronized void registerNegotiation(String sessionID, Domain domain, NegotiationProtocol protocol)
			throws NegotiatorException {
		if (this.sessions.containsKey(sessionID)) {
			throw new NegotiatorException("Session already registered: " + sessionID);
		}
		this.sessions.put(sessionID, new Session());
		for (DirectoryListener listener : this.listeners) {
			invite(listener, sessionID);
		}
	}

	public synchronized void registerSessionListener(DirectoryListener listener) {
		this.listeners.add(listener);
		for (String sessionID : this.sessions.keySet()) {
			invite(listener, sessionID);
		}
	}

	/** Invites on a thread of its own, which does not hold this service's lock. */
	private void invite(final DirectoryListener listener, final String sessionID) {
		new Thread(new Runnable() {
			public void run() {
				listener.onNewSession(new NegotiationInfo(sessionID));
			}
		}).start();
	}

	public synchronized List<Action> joinNegotiation(String sessionID, ProgressListener listener)
			throws NegotiatorException {
		Session session = this.sessions.get(sessionID);
		if (session == null || session.parties.size() == 2) {
			throw new NegotiatorException("Cannot join session: " + sessionID);
		}
		session.parties.add(listener);
		List<Action> actions = new ArrayList<Action>(session.actions);
		if (session.parties.size() == 2) {
			new Thread(session, sessionID).start();
		}
		return actions;
	}

	/** A session between two parties by the ALTERNATING protocol: the first to join moves first. */
	private static class Session implements Runnable {

		private final List<ProgressListener> parties = new ArrayList<ProgressListener>();
		private final List<Action> actions = new ArrayList<Action>();

		public void run() {
			Timeline timeline = new Timeline(SECONDS);
			boolean agreement = false;
			try {
				for (ProgressListener party : this.parties) {
					party.initialize(1, 1, new Date(), SECONDS, timeline);
				}
				Offer last = null;
				for (int turn = 0; timeline.getTime() < 1; turn++) {
					ProgressListener mover = this.parties.get(turn % 2);
					ProgressListener other = this.parties.get(1 - turn % 2);
					Action action = mover.chooseAction();
					this.actions.add(action);
					if (action instanceof Offer) {
						last = (Offer) action;
						other.onOffer(last);
					} else if (action instanceof Accept && last != null) {
						other.onAccept((Accept) action);
						agreement = true;
						break;
					} else if (action instanceof EndNegotiation) {
						other.onQuit((EndNegotiation) action);
						break;
					} else {
						mover.onError(new IllegalAction(mover.getAgentID()));
						break;
					}
				}
			} catch (NegotiatorException e) {
				// A party that fails to initialize ends the session without agreement.
			}
			for (ProgressListener party : this.parties) {
				party.endSession(agreement ? 1 : 0);
			}
		}
	}
}
