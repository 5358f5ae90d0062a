/*
 * Declares persistence for application-server clusters beyond the generic delegate operations: an
 * initialize step, loading and storing of shutdown messages bundled in a DummyAppServerCluster, an
 * update of a cluster's shutdown, and queries on whether a cluster is up and when a server's
 * cluster shuts down.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.PostConstruct;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DummyAppServerCluster;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for AppServerCluster.
 */
public interface IPDAppServerCluster extends IPersistenceDelegate<AppServerCluster> {
	/**
	 * Declares no checked exception, so a failure inside it cannot reach the caller as
	 * ServerArchipelException.
	 */
	void initialize();
	/**
	 * Returns the shutdown messages as one DummyAppServerCluster, the same type
	 * storeAllShutDownClusterMessages takes, so a loaded object can be written back after editing.
	 */
	DummyAppServerCluster loadAllShutDownClusterMessages() throws ServerArchipelException;
	void storeAllShutDownClusterMessages(DummyAppServerCluster dummyCluster) throws ServerArchipelException;
	/**
	 * Takes the whole cluster object rather than an id.
	 */
	void updateClustersShutDown(AppServerCluster appServerCluster) throws ServerArchipelException;
	/**
	 * Keyed by application-server id, not cluster id, so a caller holding only a server id need
	 * not resolve its cluster first; the time comes back as a java.sql.Timestamp.
	 */
	Timestamp getClusterShutDownTimeForServer(long applicationServerId) throws ServerArchipelException;
	/**
	 * Takes a cluster id, unlike the method above, and answers with a primitive boolean, so no
	 * null is possible.
	 */
	boolean isClusterUp(long appServerClusterID) throws ServerArchipelException;
}
