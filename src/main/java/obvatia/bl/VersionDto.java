package obvatia.bl;

import java.io.Serializable;

/**
 * A version as major.minor.revision, with the build hash. Two versions are compatible when major
 * and minor agree; the revision may differ.
 */
public class VersionDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String major;
	private String minor;
	private String revision;
	private String hash;

	public VersionDto() {
	}

	public VersionDto(String major, String minor, String revision, String hash) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.hash = hash;
	}

	/** Parses "major.minor[.revision]"; missing parts stay "0". */
	public static VersionDto parse(String version, String hash) {
		String[] parts = version == null ? new String[0] : version.trim().split("\\.");
		return new VersionDto(parts.length > 0 ? parts[0] : "0", parts.length > 1 ? parts[1] : "0",
				parts.length > 2 ? parts[2] : "0", hash);
	}

	public boolean isVersionCompatibleTo(VersionDto other) {
		return other != null && same(major, other.major) && same(minor, other.minor);
	}

	private static boolean same(String a, String b) {
		// Both sides are trimmed, so " 3" equals "3". A null part matches only null.
		return a == null ? b == null : a.trim().equals(b == null ? null : b.trim());
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	public String toString() {
		return toString(true, true, false);
	}

	/**
	 * @param withRevision whether the revision follows major.minor
	 * @param addHash whether the build hash follows in brackets
	 * @param shortHash whether only the first 7 characters of the hash are shown
	 */
	public String toString(boolean withRevision, boolean addHash, boolean shortHash) {
		// Unset parts are printed as "null".
		StringBuilder sb = new StringBuilder().append(major).append('.').append(minor);
		if (withRevision) {
			sb.append('.').append(revision);
		}
		if (addHash && hash != null) {
			// Hashes of 7 characters or fewer are shown whole. A 40-character hash becomes its
			// first 7.
			sb.append(" (").append(shortHash && hash.length() > 7 ? hash.substring(0, 7) : hash).append(')');
		}
		return sb.toString();
	}
}
