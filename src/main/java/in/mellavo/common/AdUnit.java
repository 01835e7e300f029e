/*
 * An immutable value holder: the constructor sets the three fields once and only the getters read
 * them.
 */
package in.mellavo.common;

/**
 * One ad unit: its placement name, network ad unit id and ps ad type (3 is a rewarded video).
 */
public class AdUnit {
	private final String name;
	private final String adUnitId;
	private final int psAdType;

	/**
	 * Values are stored as given, with no checks.
	 */
	public AdUnit(String name, String adUnitId, int psAdType) {
		this.name = name;
		this.adUnitId = adUnitId;
		this.psAdType = psAdType;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public String getName() {
		return name;
	}

	public int getPsAdType() {
		return psAdType;
	}
}
