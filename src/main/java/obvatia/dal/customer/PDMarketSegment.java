/*
 * Maps MARKETSEGMENT rows to MarketSegment objects through the base class's statement hooks. The
 * constructor sets the SQL text, and readDataIntoObject and bindFields convert between columns and
 * fields in the order of COLUMNS. getCollection and select build lists of segments.
 * getDefaultMarketSegmentForInternalPO asks the database directly for the flagged segment's id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.MarketSegment;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for MARKETSEGMENT rows (market segment): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDMarketSegment extends PersistenceDelegate<MarketSegment> implements IPDMarketSegment {

	/**
	 * readDataIntoObject reads these columns by position, so their order here must match the order
	 * it reads them.
	 */
	private static final String COLUMNS = "T.MARKETSEGMENT_ID, T.CODE, T.DEFAULTFORINTERNALPO, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDMarketSegment() {
		ID_TABLE = "MARKETSEGMENT";
		// The four columns after the id match, in order, the four values bindFields binds.
		CREATE = "insert into MARKETSEGMENT (MARKETSEGMENT_ID, CODE, DEFAULTFORINTERNALPO, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		// bindFields binds the four set columns, and the id placeholder follows them.
		STORE = "update MARKETSEGMENT set CODE = ?, DEFAULTFORINTERNALPO = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MARKETSEGMENT_ID = ?";
		REMOVE = "delete from MARKETSEGMENT where MARKETSEGMENT_ID = ?";
		LOAD = "select " + COLUMNS + " from MARKETSEGMENT T where T.MARKETSEGMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MARKETSEGMENT where MARKETSEGMENT_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, MarketSegment po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		// Only 1 reads as true. SQL NULL reads as 0 and so as false.
		po.setDefaultForInternalPO(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Returns the index after the last column read, which is 6 when starting at 1.
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, MarketSegment po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		// Writes 1 or 0, matching how readDataIntoObject reads the flag.
		stmt.setInt(i++, po.isDefaultForInternalPO() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		// The timestamp is the current server time, not the value held by po.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<MarketSegment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Null criteria leave only "0=0", which returns every segment ordered by id.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from MARKETSEGMENT T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.MARKETSEGMENT_ID", sc, rs -> {
			MarketSegment po = new MarketSegment();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<MarketSegment> select(String where, Object... params) throws ServerArchipelException {
		// The condition text is concatenated into the SQL, and params fill its placeholders in
		// order.
		return rows("select " + COLUMNS + " from MARKETSEGMENT T where " + where + " order by T.MARKETSEGMENT_ID", rs -> {
			MarketSegment po = new MarketSegment();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
	/** The id of the market segment flagged for internal purchase orders; 0 when none. */
	public long getDefaultMarketSegmentForInternalPO() throws ServerArchipelException {
		// min picks the smallest id when several segments are flagged. With none flagged, min
		// yields SQL NULL, the result is not a Number, and 0 is returned.
		Object id = selectOneColumnGeneric("select min(MARKETSEGMENT_ID) from MARKETSEGMENT where DEFAULTFORINTERNALPO = 1");
		return id instanceof Number ? ((Number) id).longValue() : 0;
	}
}
