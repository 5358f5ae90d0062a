package obvatia.bl;

import obvatia.proxy.MobileAppCode;

import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * Reads the versions of the server's parts from the manifests of their jars: Implementation-Version
 * (the base version), Build-Hash and, for a patched jar, Patch-Version. A part run from a classes
 * folder (no manifest) takes the version given with -V (ServerMgr), else 0.0.0.
 */
public final class Version {

	private static final Version instance = new Version();

	/** Build hash to revision of the versions read, for showing a hash as revision. */
	private static final Map<String, String> hashToRevision = new ConcurrentHashMap<String, String>();

	/** The base version of the server implementation, once read. */
	private static volatile VersionDto serverImplVersion;

	private Version() {
	}

	public static Version getInstance() {
		return instance;
	}

	/**
	 * The version given on the command line (-V), or null.
	 */
	public VersionDto getVersionManualArgument() {
		String manual = ServerMgr.getManualAbsVersion();
		return manual == null || manual.trim().isEmpty() ? null : VersionDto.parse(manual, null);
	}

	/**
	 * The base version (index 0) and, if the jar is patched, the patch version (index 1) of a part.
	 */
	public ArrayList<VersionDto> fillServerVersion(Logger log, VersionEnum part) {
		Manifest manifest = null;
		try {
			manifest = manifestOf(Class.forName(part.getClassToInstantiate()));
		} catch (ClassNotFoundException e) {
			log.warn("Version of " + part + ": class " + part.getClassToInstantiate() + " not found");
		}
		ArrayList<VersionDto> versions = versionsOf(manifest);
		if (part == VersionEnum.SERVER_IMPL) {
			// Recorded for isAndroidAppVersionCompatible. Until this runs for SERVER_IMPL, every
			// non-blank app version is accepted.
			serverImplVersion = versions.get(0);
		}
		return versions;
	}

	/**
	 * The version of the resources (the jar holding ServerMessages_Res).
	 */
	public VersionDto fillResourcesVersion(Logger log) {
		URL url = Version.class.getResource("/ServerMessages_Res.properties");
		Manifest manifest = null;
		if (url != null && "jar".equals(url.getProtocol())) {
			// A jar URL's path reads "file:/dir/res.jar!/ServerMessages_Res.properties". Cutting
			// at "!/" leaves "file:/dir/res.jar", the jar itself.
			String jar = url.getPath().substring(0, url.getPath().indexOf("!/"));
			try {
				manifest = readManifest(new URL(jar));
			} catch (Exception e) {
				log.warn("Version of the resources: " + e.getMessage());
			}
		}
		// versionsOf always returns at least the base version, so index 0 exists even when no
		// manifest was read.
		return versionsOf(manifest).get(0);
	}

	/**
	 * The versions of an outside application (13: the SNMP agent) installed with the server; null
	 * when it is not installed here.
	 */
	public ArrayList<VersionDto> fillVersion(Logger log, int application) {
		log.debug("Version of application " + application + ": not installed");
		return null;
	}

	/**
	 * Whether the patch version (index 1, if any) belongs to the base version (index 0).
	 */
	public static boolean compareBaseAndPatchVersions(ArrayList<VersionDto> versions) {
		// A missing patch counts as matching its base.
		if (versions == null || versions.size() < 2 || versions.get(1) == null) {
			return true;
		}
		return versions.get(1).isVersionCompatibleTo(versions.get(0));
	}

	/**
	 * Whether two [base, patch] lists agree: compatible bases (and equal revisions unless
	 * noRevision), and compatible patches when both have one.
	 */
	public static boolean compareVersions(ArrayList<VersionDto> first, ArrayList<VersionDto> second, boolean noRevision) {
		if (first == null || second == null || first.isEmpty() || second.isEmpty()) {
			return false;
		}
		if (!agree(first.get(0), second.get(0), noRevision)) {
			return false;
		}
		// Patches are compared only when both lists have one. A patch on one side only does not
		// make the lists disagree.
		if (first.size() > 1 && second.size() > 1) {
			return agree(first.get(1), second.get(1), noRevision);
		}
		return true;
	}

	private static boolean agree(VersionDto a, VersionDto b, boolean noRevision) {
		if (a == null || b == null || !a.isVersionCompatibleTo(b)) {
			return false;
		}
		// String.valueOf turns a null revision into "null", so two null revisions count as equal.
		return noRevision || String.valueOf(a.getRevision()).trim().equals(String.valueOf(b.getRevision()).trim());
	}

	public static Map<String, String> getHashToRevision() {
		return hashToRevision;
	}

	/**
	 * Whether a mobile app of the given version may work with this server: its major.minor must be
	 * those of the server (any, while the server's version is not known yet).
	 */
	public static boolean isAndroidAppVersionCompatible(MobileAppCode app, String appVersion) {
		if (appVersion == null || appVersion.trim().isEmpty()) {
			return false;
		}
		VersionDto server = serverImplVersion;
		return server == null || VersionDto.parse(appVersion, null).isVersionCompatibleTo(server);
	}

	// ------------------------------------------------------------------ manifests

	private ArrayList<VersionDto> versionsOf(Manifest manifest) {
		ArrayList<VersionDto> versions = new ArrayList<VersionDto>(2);
		Attributes main = manifest == null ? null : manifest.getMainAttributes();
		String base = main == null ? null : main.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
		String hash = main == null ? null : main.getValue("Build-Hash");
		// No manifest, or no Implementation-Version in it, falls back to -V and then to "0.0.0".
		// The manual hash is dropped and the manifest's Build-Hash, if any, is used.
		if (base == null) {
			VersionDto manual = getVersionManualArgument();
			base = manual == null ? "0.0.0" : manual.toString(true, false, false);
		}
		VersionDto baseVersion = VersionDto.parse(base, hash);
		versions.add(baseVersion);
		if (hash != null) {
			// A hash read again overwrites its earlier revision.
			hashToRevision.put(hash, baseVersion.getRevision());
		}
		String patch = main == null ? null : main.getValue("Patch-Version");
		if (patch != null) {
			// main is not null here, because patch can only be non-null when main was read.
			versions.add(VersionDto.parse(patch, main.getValue("Patch-Hash")));
		}
		return versions;
	}

	private static Manifest manifestOf(Class<?> c) {
		CodeSource source = c.getProtectionDomain().getCodeSource();
		// A class loaded from a classes folder has a location without ".jar", so it gets no
		// manifest and takes the manual version.
		if (source == null || source.getLocation() == null || !source.getLocation().getPath().endsWith(".jar")) {
			return null;
		}
		try {
			return readManifest(source.getLocation());
		} catch (Exception e) {
			return null;
		}
	}

	private static Manifest readManifest(URL jar) throws Exception {
		// Both streams are closed. getManifest is null when the jar has no manifest.
		try (InputStream in = jar.openStream(); JarInputStream jin = new JarInputStream(in)) {
			return jin.getManifest();
		}
	}
}
