/*
 * Callbacks through which a negotiation service drives one party of a session: it is set up with
 * the session's timeline, asked for a move on its turns, told of the other side's offer,
 * acceptance or quitting, or of its own illegal move, and finally given its utility.
 */
package negotiator.aos.service;

import java.util.Date;

import negotiator.AgentID;
import negotiator.Timeline;
import negotiator.actions.Accept;
import negotiator.actions.Action;
import negotiator.actions.EndNegotiation;
import negotiator.actions.IllegalAction;
import negotiator.actions.Offer;
import negotiator.exceptions.NegotiatorException;

/**
 * A party in a negotiation session, told by the negotiation service of the
 * session's progress.
 */
public interface ProgressListener {

	AgentID getAgentID();

	String getSessionID();

	void initialize(int sessionNr, int sessionsTotal, Date startTimeP, int totalTimeP, Timeline timeline) throws NegotiatorException;

	Action chooseAction();

	void onOffer(Offer offer);

	void onAccept(Accept accept);

	void onQuit(EndNegotiation exit);

	void onError(IllegalAction error);

	void endSession(double utility);
}
