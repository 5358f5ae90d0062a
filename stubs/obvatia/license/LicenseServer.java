package obvatia.license;

/**
 * STAND-IN for the online licence server of the product's maker (an outside system, see
 * shared/HOSTS.md). It holds no licences and grants none: every request is refused, so the
 * licence check of ServerMgr stays in force. No key is made or read here.
 */
public final class LicenseServer {

	private LicenseServer() {
	}

	/** Result of a licence request. */
	public static final class Answer {
		private final LicInfo licInfo;
		private final String refusal;

		private Answer(LicInfo licInfo, String refusal) {
			this.licInfo = licInfo;
			this.refusal = refusal;
		}

		/** The granted licence; null when refused. */
		public LicInfo getLicInfo() {
			return licInfo;
		}

		public boolean isGranted() {
			return licInfo != null;
		}

		/** Why the licence was refused. */
		public String getRefusal() {
			return refusal;
		}
	}

	/**
	 * Asks for the licence of a customer database (code) for this server.
	 */
	public static Answer requestLicense(String databaseCode, String serverName) {
		return new Answer(null, "No licence is registered for database '" + databaseCode + "' (server " + serverName
				+ "): the licence server refuses.");
	}
}
