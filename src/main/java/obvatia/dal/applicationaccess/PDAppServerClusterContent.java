package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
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
public class PDAppServerClusterContent extends PersistenceDelegate<AppServerClusterContent> implements IPDAppServerClusterContent, IPDPOChild<AppServerClusterContent> {

	private static final String FIELDS = "APPSERVERCLUSTERCONTENT_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP";

	public PDAppServerClusterContent() {
		CREATE = "insert into APPSERVERCLUSTERCONTENT (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update APPSERVERCLUSTERCONTENT set APPSERVERCLUSTER_ID = ?, ACTUALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPSERVERCLUSTERCONTENT_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?";
		LOAD = "select " + FIELDS + " from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTERCONTENT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, AppServerClusterContent po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("APPSERVERCLUSTERCONTENT");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AppServerClusterContent po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, AppServerClusterContent po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getAppServerCluster() != null ? po.getAppServerCluster().getID() : 0);
		stmt.setInt(index++, po.getActualStatus());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AppServerClusterContent po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	static void read(ResultSet rs, AppServerClusterContent po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(id));
		po.setActualStatus(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<AppServerClusterContent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from APPSERVERCLUSTERCONTENT" + (where != null ? " where " + where : "") + " order by APPSERVERCLUSTERCONTENT_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<AppServerClusterContent> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<AppServerClusterContent> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			for (Object p : params)
				bindValue(stmt, index++, p);
			if (bindCriteria)
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				AppServerClusterContent po = new AppServerClusterContent();
				read(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private Object value(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The cluster memberships of the application server (the content's id is the server's id). */
	@Override
	public ArrayList<AppServerClusterContent> getAllAppServerClusterContentByAppServerID(long applicationServerID) throws ServerArchipelException {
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
			switch (po.getDbFlag()) {
			case 'D':
				remove(po.getID());
				break;
			case 'I':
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
		if (execute("delete from APPSERVERCLUSTERCONTENT where APPSERVERCLUSTER_ID = ?", parentID) == 0 && throwNoDataFound)
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
	}
}
