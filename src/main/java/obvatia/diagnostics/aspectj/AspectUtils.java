package obvatia.diagnostics.aspectj;

/**
 * Switch and target folder of the method tracing of a diagnostics session; OurLogger writes the
 * trace to aspectj.log in the log folder while it is enabled.
 */
public final class AspectUtils {

	private static volatile boolean enabled;
	/**
	 * OurLogger appends aspectj.log directly to this value, so a non-empty folder must end with a
	 * path separator.
	 */
	private static volatile String logFolder = "";

	private AspectUtils() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		AspectUtils.enabled = enabled;
	}

	public static String getLogFolder() {
		return logFolder;
	}

	public static void setLogFolder(String logFolder) {
		// Null is stored as empty, so the file name never starts with "null".
		AspectUtils.logFolder = logFolder == null ? "" : logFolder;
	}
}
