// Stand-in for the negotiation framework's domain: the values of each issue, read from a properties file.
package negotiator;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Domain {

	private final Map<String, List<String>> issues = new TreeMap<String, List<String>>();

	public Domain(Reader reader, String fileName) throws IOException {
		Properties file = new Properties();
		file.load(reader);
		for (String issue : file.stringPropertyNames()) {
			this.issues.put(issue, Arrays.asList(file.getProperty(issue).split(",")));
		}
	}

	public Map<String, List<String>> getIssues() {
		return this.issues;
	}
}
