package negotiator.aos.domain;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Negotiation domains, each with its domain file and its preference profiles,
 * read as resources beside this class. Profile 0 is the initiator's.
 */
public enum NegotiationDomain {

	/**
	 * Kite has two profiles, so its valid profile indexes are 0 and 1.
	 */
	Kite("Kite.properties", "Kite-0.properties", "Kite-1.properties");

	private final String domainFileName;
	private final String[] utilityFileNames;

	private NegotiationDomain(String domainFileName, String... utilityFileNames) {
		this.domainFileName = domainFileName;
		this.utilityFileNames = utilityFileNames;
	}

	public String getDomainFileName() {
		return this.domainFileName;
	}

	public Reader getDomainFileReader() {
		return read(this.domainFileName);
	}

	public int getUtilityCount() {
		return this.utilityFileNames.length;
	}

	/** @throws ArrayIndexOutOfBoundsException for an index outside the profiles */
	public String getUtilityFileName(int index) {
		return this.utilityFileNames[index];
	}

	public Reader getUtilityFileReader(int index) {
		return read(getUtilityFileName(index));
	}

	/**
	 * A relative name resolves in this class's package. A missing resource gives a null stream,
	 * which InputStreamReader rejects with NullPointerException. The caller closes the reader.
	 */
	private static Reader read(String fileName) {
		return new InputStreamReader(NegotiationDomain.class.getResourceAsStream(fileName), StandardCharsets.UTF_8);
	}
}
