/*
 * Reads STAY rows, places identified by a stay type and a stay number, into Stay objects; only
 * load, collection and lookup queries are defined here. loadInfo and getCollection share read,
 * which uses fixed column positions. getStayID finds the ID for one type and number pair, and
 * getStayForPrintLabels applies it to the stock place for newly labelled items.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Stay;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDStay extends PersistenceDelegate<Stay> implements IPDStay {

	/** Stay type and number of items in stock, where newly labelled items are put. */
	static final int STAYTYPE_STOCK = 1;
	static final int STAYNUMBER_IN_STOCK = 10;

	public PDStay() {
		LOAD = "select STAY_ID, STAYTYPE, STAYNUMBER, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from STAY where STAY_ID = ?";
	}

	/**
	 * Fails with a SQLException carrying NO_DATA_FOUND when the ID has no row, rather than leaving
	 * po unfilled.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Stay po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Uses positions 1 to 6, so every query passing rows here must select the columns in LOAD
	 * order.
	 */
	private static void read(ResultSet rs, Stay stay) throws SQLException {
		stay.setID(rs.getLong(1));
		stay.setStayType(rs.getInt(2));
		stay.setStayNr(rs.getInt(3));
		stay.setFactoryDescription(rs.getString(4));
		stay.setSystemUserID(rs.getLong(5));
		stay.setTimestamp(rs.getTimestamp(6));
	}

	@Override
	public ArrayList<Stay> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select STAY_ID, STAYTYPE, STAYNUMBER, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from STAY"
				+ (where != null ? " where " + where : "") + " order by STAYTYPE, STAYNUMBER", sc, rs -> {
			Stay stay = new Stay();
			read(rs, stay);
			return stay;
		});
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these two properties can appear in criteria; any other name throws.
		switch (property) {
		case "stayType":
			return "STAYTYPE";
		case "stayNr":
			return "STAYNUMBER";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public long getStayForPrintLabels() throws ServerArchipelException {
		return getStayID(STAYTYPE_STOCK, STAYNUMBER_IN_STOCK);
	}

	@Override
	public long getStayID(int stayType, int stayNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select STAY_ID from STAY where STAYTYPE = ? and STAYNUMBER = ?");
			stmt.setInt(1, stayType);
			stmt.setInt(2, stayNumber);
			rs = stmt.executeQuery();
			// Returns -1 when no stay has that pair; if several do, the first row returned is
			// taken.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			// -1 is also the result after an error, once the handler returns.
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
