// Stand-in for the agent platform's agent base class: runs an agent with its arguments on a thread of its own.
package org.iids.aos.agent;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.iids.aos.exception.AgentScapeException;
import org.iids.aos.messagecenter.Envelope;
import org.iids.aos.service.ServiceBroker;

/**
 * start stores the name, broker and arguments, then calls run on a new thread named after the
 * agent; deliver queues envelopes that receiveMessage takes or polls, and stop only clears the
 * flag that agentRunning returns.
 */
public abstract class Agent implements Runnable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String[] args;
	private transient ServiceBroker broker;
	private final transient BlockingQueue<Envelope> mailbox = new LinkedBlockingQueue<Envelope>();
	private volatile boolean running;

	public Thread start(String name, ServiceBroker broker, String... args) {
		this.name = name;
		this.broker = broker;
		this.args = args;
		this.running = true;
		Thread thread = new Thread(this, name);
		thread.start();
		return thread;
	}

	public void stop() {
		this.running = false;
	}

	public void deliver(Envelope envelope) {
		this.mailbox.add(envelope);
	}

	public String getName() {
		return this.name;
	}

	public String[] getArgs() {
		return this.args;
	}

	public String getArg(String key) {
		for (String arg : this.args) {
			if (arg.startsWith(key + "=")) {
				return arg.substring(key.length() + 1);
			}
		}
		return null;
	}

	protected Log getLog() {
		return LogFactory.getLog(getClass());
	}

	protected ServiceBroker getServiceBroker() {
		return this.broker;
	}

	protected Envelope receiveMessage(boolean block) throws AgentScapeException {
		try {
			return block ? this.mailbox.take() : this.mailbox.poll();
		} catch (InterruptedException e) {
			throw new AgentScapeException(e.toString());
		}
	}

	protected boolean agentRunning() {
		return this.running;
	}

	protected abstract void log(Serializable message);

	protected abstract void log(Serializable message, Throwable error);
}
