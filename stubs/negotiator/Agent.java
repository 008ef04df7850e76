// Stand-in for the negotiation framework's strategy base class.
package negotiator;

import java.util.Date;
import java.util.HashMap;

import negotiator.actions.Action;
import negotiator.tournament.VariablesAndValues.AgentParamValue;
import negotiator.tournament.VariablesAndValues.AgentParameterVariable;
import negotiator.utility.UtilitySpace;

/**
 * Strategy base: internalInit keeps only the timeline and utility space and ignores the session
 * numbers, times and parameters; getUtility scores bids through that space.
 */
public abstract class Agent {

	private String name;
	private AgentID agentID;
	protected UtilitySpace utilitySpace;
	protected Timeline timeline;

	public void setName(String name) {
		this.name = name;
	}

	public void setAgentID(AgentID agentID) {
		this.agentID = agentID;
	}

	public AgentID getAgentID() {
		return this.agentID;
	}

	public void internalInit(int sessionNumber, int sessionTotal, Date startTime, int totalTime, Timeline timeline,
			UtilitySpace utilitySpace, HashMap<AgentParameterVariable, AgentParamValue> parameters) {
		this.timeline = timeline;
		this.utilitySpace = utilitySpace;
	}

	public void init() {
	}

	public abstract Action chooseAction();

	public void ReceiveMessage(Action opponentAction) {
	}

	public double getUtility(Bid bid) {
		return this.utilitySpace.getUtility(bid);
	}

	public void endSession(double utility) {
	}
}
