/*
 * Declares persistence for rows linking application servers to clusters, adding to the generic
 * delegate one lookup from the server side.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the application servers of a cluster (APPSERVERCLUSTERCONTENT).
 */
public interface IPDAppServerClusterContent extends IPersistenceDelegate<AppServerClusterContent> {

	/**
	 * Looks up by application-server id and returns a list, so one server can appear in several
	 * rows.
	 */
	ArrayList<AppServerClusterContent> getAllAppServerClusterContentByAppServerID(long applicationServerID) throws ServerArchipelException;
}
