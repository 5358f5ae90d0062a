/*
 * Maps TRANSPORTARTICLE rows, each holding a code and a default flag, to TransportArticle objects
 * and back. The constructor sets the SQL that PersistenceDelegate runs. readDataIntoObject reads
 * in the COLUMNS order and bindFields binds in the STORE set-list order, so these must change
 * together. getDefaultTransportArticle looks up the row flagged as default through select.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.TransportArticle;

import obvatia.dal.PersistenceDelegate;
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

	/**
	 * Used by LOAD, getCollection and select; conditions passed to select must use alias T.
	 */
	private static final String COLUMNS = "T.TRANSPORTARTICLE_ID, T.CODE, T.DEFAULTARTICLE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDTransportArticle() {
		ID_TABLE = "TRANSPORTARTICLE";
		// getParams(5): the id plus the four values bindFields binds.
		CREATE = "insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, DEFAULTARTICLE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update TRANSPORTARTICLE set CODE = ?, DEFAULTARTICLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TRANSPORTARTICLE_ID = ?";
		REMOVE = "delete from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ?";
		LOAD = "select " + COLUMNS + " from TRANSPORTARTICLE T where T.TRANSPORTARTICLE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, TransportArticle po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		// Only 1 reads as true; NULL reads as 0 and so as false.
		po.setDefaultArticle(rs.getInt(i++) == 1);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, TransportArticle po, long sysUserID, int i) throws SQLException {
		// From i = 1 this fills 1 to 4 and returns 5, the place of the id in STORE.
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.isDefaultArticle() ? 1 : 0);
		// The acting user passed in and the current time are written, not what po holds.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<TransportArticle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// No criteria leaves the condition out, so every row is returned in id order.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from TRANSPORTARTICLE T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.TRANSPORTARTICLE_ID", sc, rs -> {
			TransportArticle po = new TransportArticle();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<TransportArticle> select(String where, Object... params) throws ServerArchipelException {
		// The condition goes in as SQL text; values belong in params and are bound in order.
		return rows("select " + COLUMNS + " from TRANSPORTARTICLE T where " + where + " order by T.TRANSPORTARTICLE_ID", rs -> {
			TransportArticle po = new TransportArticle();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The transport article flagged as default; null when none is. */
	public TransportArticle getDefaultTransportArticle() throws ServerArchipelException {
		// If more than one row is flagged, the one with the lowest id is returned, since select
		// orders by id.
		ArrayList<TransportArticle> al = select("T.DEFAULTARTICLE = 1");
		return al.isEmpty() ? null : al.get(0);
	}
}
