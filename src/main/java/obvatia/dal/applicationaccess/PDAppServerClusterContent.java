/*
 * Maps the rows that link application servers to clusters. Each row's own id is the application
 * server's id, and APPSERVERCLUSTER_ID names the cluster, so one table answers both the
 * memberships of a server and the servers of a cluster. Reading goes through the PDTableRows hooks
 * newRow and readRow, which hand each row to read. Writing goes through bindFields, and storeAll
 * applies a list of changed members to one cluster according to each member's db flag.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * AppServerClusterContent rows (APPSERVERCLUSTERCONTENT).
 */
@Repository
@Scope("prototype")
public class PDAppServerClusterContent extends PDTableRows<AppServerClusterContent> implements IPDAppServerClusterContent, IPDPOChild<AppServerClusterContent> {

	private static final String FIELDS = "APPSERVERCLUSTERCONTENT_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP";

	public PDAppServerClusterContent() {
		super("APPSERVERCLUSTERCONTENT");
		CREATE = "insert into APPSERVERCLUSTERCONTENT (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update APPSERVERCLUSTERCONTENT set APPSERVERCLUSTER_ID = ?, ACTUALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPSERVERCLUSTERCONTENT_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?";
		LOAD = "select " + FIELDS + " from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AppServerClusterContent po, long sysUserID, int index) throws SQLException {
		// No cluster, or a cluster id of 0 or less, is written as NULL, and read maps NULL back to
		// a null cluster.
		PDAbsLogProcessJob.setId(stmt, index++, po.getAppServerCluster() != null ? po.getAppServerCluster().getID() : 0);
		stmt.setInt(index++, po.getActualStatus());
		// Always the caller's sysUserID, whatever the object holds.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Static and package-visible; it reads columns 1 to 5 by position, so the result set must
	 * start with the FIELDS columns.
	 */
	static void read(ResultSet rs, AppServerClusterContent po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// wasNull is tested right after getLong of the cluster column, because getLong returns 0
		// for NULL.
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(id));
		po.setActualStatus(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected AppServerClusterContent newRow() {
		return new AppServerClusterContent();
	}

	@Override
	protected void readRow(ResultSet rs, AppServerClusterContent po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<AppServerClusterContent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria object skips getSQLWhere and selects all rows.
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from APPSERVERCLUSTERCONTENT" + (where != null ? " where " + where : "") + " order by APPSERVERCLUSTERCONTENT_ID", sc, where != null);
	}

	/** The cluster memberships of the application server (the content's id is the server's id). */
	@Override
	public ArrayList<AppServerClusterContent> getAllAppServerClusterContentByAppServerID(long applicationServerID) throws ServerArchipelException {
		// Matches on the row's own id, which is the server's id; no order is requested.
		return list("select " + FIELDS + " from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?", null, false, applicationServerID);
	}

	/** The application servers of the cluster parentID. */
	@Override
	public ArrayList<AppServerClusterContent> loadAll(long parentID) throws ServerArchipelException {
		return list("select " + FIELDS + " from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTER_ID = ? order by APPSERVERCLUSTERCONTENT_ID", null, false, parentID);
	}

	@Override
	public void storeAll(long parentID, List<AppServerClusterContent> objectList) throws ServerArchipelException {
		storeAll(parentID, objectList, false);
	}

	/** Each member by its db flag: 'D' removed, 'I' created in the cluster, 'U' stored. */
	@Override
	public void storeAll(long parentID, List<AppServerClusterContent> objectList, boolean onlyInfo) throws ServerArchipelException {
		for (AppServerClusterContent po : objectList) {
			// Flags other than 'D', 'I' and 'U' leave the member untouched.
			switch (po.getDbFlag()) {
			case 'D':
				remove(po.getID());
				break;
			case 'I':
				// The member is re-pointed to parentID before writing, whatever cluster it held
				// before, and create's result becomes its id.
				po.setAppServerCluster(new AppServerCluster(parentID));
				po.setID(create(po));
				break;
			case 'U':
				po.setAppServerCluster(new AppServerCluster(parentID));
				store(po);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		removeAll(parentID, false);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		// execute returns the number of rows deleted. Only when none were deleted and
		// throwNoDataFound is set is a NO_DATA_FOUND SQLException passed to the handler; for
		// example, an empty cluster with the flag false passes silently.
		if (execute("delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTER_ID = ?", parentID) == 0 && throwNoDataFound)
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
	}
}
