package obvatia.bl;

/**
 * The parts of the server whose versions are checked against each other at start: the server
 * implementation (with the class that starts it), its API and its common library. Each part is
 * known by a class of its jar, whose manifest carries the version.
 */
public enum VersionEnum {
	/**
	 * Held as a class name rather than a class literal, so renaming that class does not fail
	 * compilation here; the string must follow it.
	 */
	SERVER_IMPL("obvatia.bl.Main"),
	SERVER_API("obvatia.api.ManifestApiDummy"),
	SERVER_COMMON("obvatia.common.ManifestCommonDummy");

	private final String classToInstantiate;

	VersionEnum(String classToInstantiate) {
		this.classToInstantiate = classToInstantiate;
	}

	/** The class of the part, by name: its jar's manifest gives the version. */
	public String getClassToInstantiate() {
		return classToInstantiate;
	}
}
