package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.MarketSegment;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;


/**
 * Persistence delegate for MARKETSEGMENT rows (market segment): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDMarketSegment extends PersistenceDelegate<MarketSegment> implements IPDMarketSegment {

	private static final String COLUMNS = "T.MARKETSEGMENT_ID, T.CODE, T.DEFAULTFORINTERNALPO, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDMarketSegment() {
		CREATE = "insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE, DEFAULTFORINTERNALPO, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update MARKETSEGMENT set CODE = ?, DEFAULTFORINTERNALPO = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MARKETSEGMENT_ID = ?";
		REMOVE = "delete from MARKETSEGMENT where MARKETSEGMENT_ID = ?";
		LOAD = "select " + COLUMNS + " from MARKETSEGMENT T where T.MARKETSEGMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MARKETSEGMENT where MARKETSEGMENT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	static void read(ResultSet rs, MarketSegment po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setDefaultForInternalPO(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
	}

	private static int bind(PreparedStatement stmt, MarketSegment po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.isDefaultForInternalPO() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, MarketSegment po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MARKETSEGMENT");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MarketSegment po, long sysUserID) throws Exception {
		int next = bind(stmt, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MarketSegment po) throws Exception {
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
	public ArrayList<MarketSegment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		ArrayList<MarketSegment> al = new ArrayList<MarketSegment>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from MARKETSEGMENT T where 0=0"
					+ (where != null ? " and " + where : "") + " order by T.MARKETSEGMENT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MarketSegment po = new MarketSegment();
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
	protected ArrayList<MarketSegment> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from MARKETSEGMENT T where " + where + " order by T.MARKETSEGMENT_ID", rs -> {
			MarketSegment po = new MarketSegment();
			read(rs, po);
			return po;
		}, params);
	}
	/** The id of the market segment flagged for internal purchase orders; 0 when none. */
	public long getDefaultMarketSegmentForInternalPO() throws ServerArchipelException {
		Object id = selectOneColumnGeneric("select min(MARKETSEGMENT_ID) from MARKETSEGMENT where DEFAULTFORINTERNALPO = 1");
		return id instanceof Number ? ((Number) id).longValue() : 0;
	}
}
