package negotiator.aos.service;

import java.io.PrintStream;
import java.util.List;

import negotiator.Domain;
import negotiator.actions.Action;
import negotiator.aos.protocol.NegotiationProtocol;
import negotiator.exceptions.NegotiatorException;

/**
 * The agent platform's negotiation service, which mediates negotiation
 * sessions between agents.
 */
public interface NegotiationService {

	/**
	 * As an interface field this is public, static and final: it keeps the System.out of interface
	 * initialization, whatever System.setOut does later.
	 */
	PrintStream CONSOLE_OUT = System.out;

	void registerNegotiation(String sessionID, Domain domain, NegotiationProtocol protocol) throws NegotiatorException;

	void registerSessionListener(DirectoryListener listener) throws NegotiatorException;

	/**
	 * @return the session's actions so far
	 */
	List<Action> joinNegotiation(String sessionID, ProgressListener listener) throws NegotiatorException;
}
