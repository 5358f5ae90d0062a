/*
 * Maps delivery scheme rows, each with a code, a frequency and a week offset, to DeliveryScheme
 * objects. The constructor fills the inherited SQL strings used for create, store, remove, load
 * and locking. bindFields writes the three fields plus editor and time in the order CREATE and
 * STORE list them. loadInfo reads a loaded row back by column position. getCollection reads the
 * schemes that match the selection criteria, sorted by code, each built directly from the row.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTODayOfWeekDeliveryScheme;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for DELIVERYSCHEME rows.
 */
@Repository
@Scope("prototype")
public class PDDeliveryScheme extends PersistenceDelegate<DeliveryScheme> implements IPDDeliveryScheme {

	public PDDeliveryScheme() {
		ID_TABLE = "DELIVERYSCHEME";
		// Six placeholders for six columns. The id comes first, followed by the five values
		// bindFields binds in the same order.
		CREATE = "insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		// Five set values come before the id, which is the last parameter of the where clause.
		STORE = "update DELIVERYSCHEME set CODE = ?, FREQUENCY = ?, OFFSETWEEK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCHEME_ID = ?";
		REMOVE = "delete from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?";
		// loadInfo reads this row by position, 2 to 6, so the column order here must not change.
		// Column 1, the id, is not read back because the object already holds it.
		LOAD = "select DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?";
		// The for update clause locks the scheme row in the current transaction while reading who
		// changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME where DELIVERYSCHEME_ID = ? for update";
	}

	/**
	 * Binds code, frequency, offset, editor and current time. Starting at i = 2 (after the id in
	 * CREATE), it returns 7.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, DeliveryScheme po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		// Frequency and offset are bound as int values, so they are always written as numbers and
		// never as NULL.
		stmt.setInt(i++, po.getFrequency());
		stmt.setInt(i++, po.getOffsetWeek());
		stmt.setLong(i++, sysUserID);
		// The timestamp written is the current clock time, not the one held by the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryScheme po) throws Exception {
		// The only parameter is the id, so the object must already carry the id of the row to
		// load.
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// When no row is found, an SQLException is raised with empty reason and state and with
			// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reads start at column 2, matching the LOAD list: code, frequency, offset, editor,
			// timestamp.
			po.setCode(rs.getString(2));
			po.setFrequency(rs.getInt(3));
			po.setOffsetWeek(rs.getInt(4));
			po.setSystemUserID(rs.getLong(5));
			po.setTimestamp(rs.getTimestamp(6));
		} finally {
			// The result set is closed whether the read succeeds or throws. The statement belongs
			// to the caller that passed it in and is left open.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getDeliverySchemesPerRouteStop(long routeStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliverySchemesPerRouteStop not written yet");
	}

	@Override
	public Date getDeliveryDateExchangeMethod4(long customerId, long deliverySchemeId, Date deliveryDate,Calendar calendar) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliveryDateExchangeMethod4 not written yet");
	}

	@Override
	public Date getDeliveryDateExchangeMethod4(long customerId, long deliverySchemeId, long deliveryPoint, Date deliveryDate, Calendar calendar, long containerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliveryDateExchangeMethod4 not written yet");
	}

	@Override
	public int getDeliverySchemeFrequencyForCode(String deliverySchemeCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliverySchemeFrequencyForCode not written yet");
	}

	@Override
	public boolean matchDeliveryScheme(DeliveryScheme ds, DeliveryScheme ds1) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: matchDeliveryScheme not written yet");
	}

	@Override
	public long getDeliverySchemeWithHighFrequency() throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliverySchemeWithHighFrequency not written yet");
	}

	@Override
	public ArrayList getDeliverySchemesAndRoutesForCustomerScreen(long customerId, DeliveryScheme chosenDeliveryScheme) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliverySchemesAndRoutesForCustomerScreen not written yet");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, Language language) throws ServerArchipelException {
		// the delivery schemes of the selection by code (they have no texts per language)
		String where = getSQLWhere(selectionCriteria);
		// The constant 0 = 0 lets the optional criteria be appended with AND. Sorting by code and
		// then id gives schemes with equal codes a fixed order.
		return rows("select DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME where 0 = 0"
				+ (where != null ? " AND " + where : "") + " order by CODE, DELIVERYSCHEME_ID", selectionCriteria, rs -> {
					// The column indexes follow the select list: id, code, frequency, offset,
					// editor, timestamp.
					DeliveryScheme ds = new DeliveryScheme(rs.getLong(1));
					ds.setCode(rs.getString(2));
					ds.setFrequency(rs.getInt(3));
					ds.setOffsetWeek(rs.getInt(4));
					ds.setSystemUserID(rs.getLong(5));
					ds.setTimestamp(rs.getTimestamp(6));
					return ds;
				});
	}

	@Override
	public ArrayList getDeliverySchemesThroughPLPDP(long priceListId, long priorityCustomerId, long priorityDepartmentId, long priorityEmploymentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliverySchemesThroughPLPDP not written yet");
	}

	@Override
	public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerId, long moduleId, long priceListId,long priorityCustomerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getHighestFreqDelSchemePerCustomerPLPC not written yet");
	}

	@Override
	public long getDeliverySchemeIDForFrequencyAndOffset(int frequency,int offset) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getDeliverySchemeIDForFrequencyAndOffset not written yet");
	}

	@Override
	public ArrayList getActiveDeliverySchemesForRouteStop(long routeStopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getActiveDeliverySchemesForRouteStop not written yet");
	}

	@Override
	public List<Integer> getAllDeliveryFrequencies() throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getAllDeliveryFrequencies not written yet");
	}

	@Override
	public List<DTODayOfWeekDeliveryScheme> getNextPossibleDeliveriesBasedOnDayOfWeekAndDeliveryScheme(long deliverySchemeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryScheme: getNextPossibleDeliveriesBasedOnDayOfWeekAndDeliveryScheme not written yet");
	}

}
