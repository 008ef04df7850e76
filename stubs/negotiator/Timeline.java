// Stand-in for the negotiation framework's timeline: the part of a session's time that has passed.
package negotiator;

public class Timeline {

	private final long start = System.currentTimeMillis();
	private final long totalMillis;

	public Timeline(int totalSeconds) {
		this.totalMillis = totalSeconds * 1000L;
	}

	public double getTime() {
		return Math.min(1, (System.currentTimeMillis() - this.start) / (double) this.totalMillis);
	}
}
