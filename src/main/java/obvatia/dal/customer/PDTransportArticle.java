package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.TransportArticle;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.TransportArticle;

/**
 * Persistence delegate for TRANSPORTARTICLE rows (transport article): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDTransportArticle extends PersistenceDelegate<TransportArticle> implements IPDTransportArticle {

	private static final String COLUMNS = "T.TRANSPORTARTICLE_ID, T.CODE, T.DEFAULTARTICLE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDTransportArticle() {
		CREATE = "insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DEFAULTARTICLE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update TRANSPORTARTICLE set CODE = ?, DEFAULTARTICLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TRANSPORTARTICLE_ID = ?";
		REMOVE = "delete from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ?";
		LOAD = "select " + COLUMNS + " from TRANSPORTARTICLE T where T.TRANSPORTARTICLE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	static void read(ResultSet rs, TransportArticle po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setDefaultArticle(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
	}

	private static int bind(PreparedStatement stmt, TransportArticle po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.isDefaultArticle() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, TransportArticle po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "TRANSPORTARTICLE");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TransportArticle po, long sysUserID) throws Exception {
		int next = bind(stmt, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TransportArticle po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<TransportArticle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		ArrayList<TransportArticle> al = new ArrayList<TransportArticle>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from TRANSPORTARTICLE T where 0=0"
					+ (where != null ? " and " + where : "") + " order by T.TRANSPORTARTICLE_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TransportArticle po = new TransportArticle();
				read(rs, po);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<TransportArticle> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from TRANSPORTARTICLE T where " + where + " order by T.TRANSPORTARTICLE_ID", rs -> {
			TransportArticle po = new TransportArticle();
			read(rs, po);
			return po;
		}, params);
	}

	/** The transport article flagged as default; null when none is. */
	public TransportArticle getDefaultTransportArticle() throws ServerArchipelException {
		ArrayList<TransportArticle> al = select("T.DEFAULTARTICLE = 1");
		return al.isEmpty() ? null : al.get(0);
	}
}
