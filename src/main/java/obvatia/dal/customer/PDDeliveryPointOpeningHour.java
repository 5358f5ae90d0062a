/*
 * Maps delivery point opening-hour rows to DeliveryPointOpeningHour objects and back, one column
 * per field, with the delivery point and day stored as ids. The constructor fills the inherited
 * SQL strings. bindFields supplies the non-id fields in the order that CREATE and STORE list them.
 * readDataIntoObject reads the COLUMNS list in its fixed order for both query helpers.
 * createOrUpdateInfoForWS sets the two times on the object. When the object has no id yet, it
 * looks for an existing row with the same delivery point and day, and then creates or stores the
 * row.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.customer.DeliveryPoint;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Time;
import obvatia.bl.customer.DeliveryPointOpeningHour;

/**
 * Persistence delegate for DELIVERYPOINTOPENINGHOUR rows (delivery point opening hour): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDDeliveryPointOpeningHour extends PersistenceDelegate<DeliveryPointOpeningHour> implements IPDDeliveryPointOpeningHour {

	/**
	 * The order of this list must match the reads in readDataIntoObject. The T alias is required
	 * because every query here selects from the table as T.
	 */
	private static final String COLUMNS = "T.DELIVERYPOINTOPENINGHOUR_ID, T.DELIVERYPOINT_ID, T.DAY_ID, T.OPENINGHOURS, T.CLOSINGHOURS, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDDeliveryPointOpeningHour() {
		ID_TABLE = "DELIVERYPOINTOPENINGHOUR";
		// The count given to getParams equals the seven listed columns. Adding a column means
		// changing this count, STORE, COLUMNS, bindFields and readDataIntoObject together.
		CREATE = "insert into DELIVERYPOINTOPENINGHOUR (DELIVERYPOINTOPENINGHOUR_ID, DELIVERYPOINT_ID, DAY_ID, OPENINGHOURS, CLOSINGHOURS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		// The six fields come first and the id is the last parameter, so the fields bound by
		// bindFields must take positions 1 to 6.
		STORE = "update DELIVERYPOINTOPENINGHOUR set DELIVERYPOINT_ID = ?, DAY_ID = ?, OPENINGHOURS = ?, CLOSINGHOURS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYPOINTOPENINGHOUR_ID = ?";
		REMOVE = "delete from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINTOPENINGHOUR_ID = ?";
		LOAD = "select " + COLUMNS + " from DELIVERYPOINTOPENINGHOUR T where T.DELIVERYPOINTOPENINGHOUR_ID = ?";
		// The for update clause locks the row within the current transaction while it reads the
		// row's last editor and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINTOPENINGHOUR_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryPointOpeningHour po, int i) throws SQLException {
		// Reads by position starting at i and returns the next unread column, so a caller can read
		// further columns after these. Starting at 1, the method returns 8.
		po.setID(rs.getLong(i++));
		long deliveryPointID = rs.getLong(i++);
		// getLong returns 0 for SQL NULL, so wasNull is what tells a missing delivery point apart
		// and turns it into a null reference.
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
		long dayID = rs.getLong(i++);
		// The same NULL check applies to the day, giving a null day rather than a Day with id 0.
		po.setDay(rs.wasNull() ? null : new obvatia.bl.customer.Day(dayID));
		po.setOpeningHours(rs.getTime(i++));
		po.setClosingHours(rs.getTime(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Null delivery point or day references are bound as NUMERIC NULL. The editor comes from
	 * sysUserID, not from the object. Starting at i = 1, six values are bound and 7 is returned.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, DeliveryPointOpeningHour po, long sysUserID, int i) throws SQLException {
		if (po.getDeliveryPoint() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getDeliveryPoint().getID());
		}
		if (po.getDay() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getDay().getID());
		}
		stmt.setTime(i++, po.getOpeningHours());
		stmt.setTime(i++, po.getClosingHours());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is the clock at bind time; the object's own timestamp is never
		// written.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<DeliveryPointOpeningHour> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria object adds no condition. The constant 0=0 lets an extra condition be
		// appended with " and " in every case.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from DELIVERYPOINTOPENINGHOUR T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.DELIVERYPOINTOPENINGHOUR_ID", sc, rs -> {
			DeliveryPointOpeningHour po = new DeliveryPointOpeningHour();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<DeliveryPointOpeningHour> select(String where, Object... params) throws ServerArchipelException {
		// The condition text is concatenated as it stands, so values must go through placeholders
		// and params, bound in order.
		return rows("select " + COLUMNS + " from DELIVERYPOINTOPENINGHOUR T where " + where + " order by T.DELIVERYPOINTOPENINGHOUR_ID", rs -> {
			DeliveryPointOpeningHour po = new DeliveryPointOpeningHour();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/**
	 * Stores the opening and closing hours (web service import) of the delivery point on the day:
	 * the row of that point and day is updated, or created when there is none.
	 */
	public void createOrUpdateInfoForWS(DeliveryPointOpeningHour openingHour, Time openingHours, Time closingHours) throws ServerArchipelException {
		// The times are set before the lookup so that both the insert and the update write them.
		openingHour.setOpeningHours(openingHours);
		openingHour.setClosingHours(closingHours);
		// Only an object without an id (0 or less) that has a delivery point is matched against
		// stored rows; one without a delivery point goes straight to create.
		if (openingHour.getID() <= 0 && openingHour.getDeliveryPoint() != null) {
			// Every row of the table is loaded and compared in memory. There is no break, so when
			// several rows match, the last one in id order supplies the id.
			for (DeliveryPointOpeningHour existing : getCollection(null)) {
				// The day matches when both days are null, or both are set with equal ids. For
				// example, an existing row with day 3 does not match an object whose day is null.
				if (existing.getDeliveryPoint() != null && existing.getDeliveryPoint().getID() == openingHour.getDeliveryPoint().getID()
						&& (existing.getDay() == null ? openingHour.getDay() == null
								: openingHour.getDay() != null && existing.getDay().getID() == openingHour.getDay().getID())) {
					openingHour.setID(existing.getID());
					// The object carries the matched row's stored timestamp as well as its id when
					// it is handed to store.
					openingHour.setTimestamp(existing.getTimestamp());
				}
			}
		}
		// An id that is still 0 or less means no row matched, so a new row is inserted.
		if (openingHour.getID() <= 0) {
			create(openingHour);
		} else {
			store(openingHour);
		}
	}
}
