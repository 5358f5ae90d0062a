package obvatia.proxy;

/**
 * The mobile apps that log in through the mobile web services, by the app code they send.
 */
public enum MobileAppCode {
	/** Bulk Packing Assistant */
	BPA("BPA"),
	/** Linen Assistant */
	LA("LA"),
	/** Packing Assistant */
	PA("PA"),
	/** Route Assistant */
	RA("RA"),
	/** Truck Loading Assistant */
	TLA("TLA");

	private final String code;

	MobileAppCode(String code) {
		this.code = code;
	}

	/**
	 * The code string as the apps send it; it is always equal to the constant's name.
	 */
	public String getCode() {
		return code;
	}
}
