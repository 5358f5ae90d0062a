package obvatia.api;

/**
 * Marks the server API part: its jar's manifest carries the API version that the server checks at
 * start (VersionEnum.SERVER_API). AppServer.retrieveVersions creates one so the part is loaded.
 */
public class ManifestApiDummy {
}
