// Stand-in for the negotiation framework's strategy parameter types, which are named only as types here.
package negotiator.tournament;

public class VariablesAndValues {

	public static class AgentParameterVariable {
	}

	public static class AgentParamValue {
	}
}
