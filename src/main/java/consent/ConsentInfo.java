/*
 * Lists the possible consent states and offers getters that return fixed values for the consent
 * string, SDK name and status code.
 */
package consent;

public class ConsentInfo {
	public enum ConsentStatus {
		UNKNOWN,
		UNKNOWN_EEA,
		NON_PERSONALIZED_EEA,
		PERSONALIZED_EEA,
		PERSONALIZED,
		PERSONALIZED_TEMP;
	}

	public String getConsentString() {
		return "";
	}

	public String getSdkName() {
		return "UMP";
	}

	/**
	 * Always 0; no ConsentStatus value is consulted.
	 */
	public int getStatusCode() {
		return 0;
	}
}
