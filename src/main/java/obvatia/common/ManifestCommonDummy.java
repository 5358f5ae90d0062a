package obvatia.common;

/**
 * Marks the common library part: its jar's manifest carries the common version that the server
 * checks at start (VersionEnum.SERVER_COMMON). AppServer.retrieveVersions creates one so the part
 * is loaded.
 */
public class ManifestCommonDummy {
}
