// Stand-in for the negotiation framework's utility space: a preference profile over a domain, read from a properties file.
package negotiator.utility;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import negotiator.Bid;
import negotiator.Domain;

/**
 * Unlike the real class, which reads an XML profile, this one reads weights and issue.value worths
 * from a properties file and scores a bid as the weighted mean of each worth over its issue's
 * best: weights 2 and 1 with worths 3/6 and 4/4 give 2/3.
 */
public class UtilitySpace {

	private final Domain domain;
	private final Properties profile = new Properties();
	/** The weight of each domain issue that the profile weighs. */
	private final Map<String, Double> evaluators = new HashMap<String, Double>();

	public UtilitySpace(Domain domain, String fileName, Reader reader) throws IOException {
		this.domain = domain;
		this.profile.load(reader);
		for (String issue : domain.getIssues().keySet()) {
			if (this.profile.containsKey(issue)) {
				this.evaluators.put(issue, Double.valueOf(this.profile.getProperty(issue)));
			}
		}
	}

	public Domain getDomain() {
		return this.domain;
	}

	public Map<String, Double> getEvaluators() {
		return this.evaluators;
	}

	public double getUtility(Bid bid) {
		double utility = 0;
		double weights = 0;
		for (Map.Entry<String, Double> evaluator : this.evaluators.entrySet()) {
			double best = 0;
			for (String value : this.domain.getIssues().get(evaluator.getKey())) {
				best = Math.max(best, worth(evaluator.getKey(), value));
			}
			utility += evaluator.getValue() * worth(evaluator.getKey(), bid.getValue(evaluator.getKey())) / best;
			weights += evaluator.getValue();
		}
		return utility / weights;
	}

	private double worth(String issue, String value) {
		return Double.parseDouble(this.profile.getProperty(issue + "." + value, "0"));
	}
}
