package obvatia.bl.webservices.rest;

/**
 * Remote interface common to the REST managers: the web tier asks it whether the server can take requests.
 */
public interface IRestApiMgr {

	boolean isServerUpAndRunning();
}
