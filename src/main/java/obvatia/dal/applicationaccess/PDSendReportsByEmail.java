/*
 * Finds the documents that the report e-mailing sends, turning each row into a POEmailEntity, and
 * marks container usage reports as sent. Delivery notes come from PACKINGNOTE and stops from STOP,
 * each joined to CUSTOMER for number, name and e-mail address. Both are fetched either for a plant
 * or for given ids and sorted by customer number, then note or stop number. The consignment-note
 * queries return only distinct customer ids, and every id-list variant returns an empty list for
 * empty input before building any SQL.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SendReportsByEmail.POEmailEntity;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The delivery notes (PACKINGNOTE), consignment notes (CONSIGNMENTNOTE) and stops (STOP: their
 * container usage reports and on-site scan lists) that the e-mailing of reports sends, with the
 * customer's e-mail address and no contact person (number -999, which the run logs as "no contact person").
 */
@Repository
@Scope("prototype")
public class PDSendReportsByEmail extends PersistenceDelegate<PersistentObject> implements IPDSendReportsByEmail {

	/**
	 * Ends with "where " so each caller appends only its condition; columns 1 to 9 are the
	 * positions deliveryNote reads.
	 */
	private static final String DELIVERY_NOTES = "select P.PACKINGNOTE_ID, P.NOTENUMBER, C.CUSTOMERNUMBER, C.NAME, C.EMAIL, P.EMAILMAYBESENT, P.ORIGIN,"
			+ " P.ROUTECONTROL_ID, P.CUSTOMER_ID from PACKINGNOTE P join CUSTOMER C on C.CUSTOMER_ID = P.CUSTOMER_ID where ";

	@Override
	public ArrayList<POEmailEntity> getDeliveryNotesToEmail(long plantID) throws ServerArchipelException {
		// Only notes with EMAILSTATUS 1 whose internal business unit belongs to a business unit of
		// the plant.
		return rows(DELIVERY_NOTES + "P.EMAILSTATUS = 1 and P.INTERNALBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)"
				+ " order by C.CUSTOMERNUMBER, P.NOTENUMBER", PDSendReportsByEmail::deliveryNote, plantID);
	}

	@Override
	public ArrayList<POEmailEntity> getDeliveryNotesToEmail(List<Long> packingNoteIDs) throws ServerArchipelException {
		// Returning early avoids an in list with no placeholders.
		if (packingNoteIDs.isEmpty())
			return new ArrayList<>();
		// One placeholder per id, bound in list order: three ids give three placeholders.
		return rows(DELIVERY_NOTES + "P.PACKINGNOTE_ID in (" + getParams(packingNoteIDs.size()) + ") order by C.CUSTOMERNUMBER, P.NOTENUMBER",
				PDSendReportsByEmail::deliveryNote, packingNoteIDs.toArray());
	}

	/**
	 * Passes columns 1 to 5 and the EMAILMAYBESENT and ORIGIN values to the constructor in that
	 * order, where only "Y" counts as true; route control and customer id are set afterwards from
	 * columns 8 and 9.
	 */
	private static POEmailEntity deliveryNote(ResultSet rs) throws SQLException {
		POEmailEntity entity = new POEmailEntity(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4), -999, null, rs.getString(5),
				"Y".equals(rs.getString(6)), rs.getInt(7));
		entity.setRouteControlID(rs.getLong(8));
		entity.setCustomerID(rs.getLong(9));
		return entity;
	}

	@Override
	public ArrayList<Long> getCustomersWithConsignmentNotes(long plantID) throws ServerArchipelException {
		// A customer counts for the plant when its default business unit lies in that plant;
		// distinct returns each customer once.
		return rows("select distinct CN.CUSTOMER_ID from CONSIGNMENTNOTE CN join CUSTOMER C on C.CUSTOMER_ID = CN.CUSTOMER_ID"
				+ " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where B.PLANT_ID = ? order by CN.CUSTOMER_ID", rs -> rs.getLong(1), plantID);
	}

	@Override
	public ArrayList<Long> getCustomersOfConsignmentNotes(List<Long> consignmentNoteIDs) throws ServerArchipelException {
		if (consignmentNoteIDs.isEmpty())
			return new ArrayList<>();
		// Reads CONSIGNMENTNOTE alone, with no plant condition; each customer appears once, in id
		// order.
		return rows("select distinct CUSTOMER_ID from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID in (" + getParams(consignmentNoteIDs.size())
				+ ") order by CUSTOMER_ID", rs -> rs.getLong(1), consignmentNoteIDs.toArray());
	}

	/**
	 * Ends after the join with a trailing space, so callers can add another join or a where
	 * clause; the customer is reached through CUSTOMER_LINK_ID.
	 */
	private static final String STOPS = "select S.STOP_ID, S.STOPNUMBER, C.CUSTOMERNUMBER, C.NAME, C.EMAIL, S.ROUTECONTROL_ID, C.CUSTOMER_ID, S.PDFCNTUSAGEREPORT"
			+ " from STOP S join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID ";

	@Override
	public ArrayList<POEmailEntity> getContainerUsageReportsToEmail(long plantID) throws ServerArchipelException {
		// Only stops whose own EMAILCNTUSAGERPT and whose route control's EMAILCNTUSAGERPT are
		// both 0, meaning not yet sent.
		return rows(STOPS + "join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID where RC.PLANT_ID = ? and RC.EMAILCNTUSAGERPT = 0 and S.EMAILCNTUSAGERPT = 0"
				+ " order by C.CUSTOMERNUMBER, S.STOPNUMBER", PDSendReportsByEmail::stop, plantID);
	}

	@Override
	public ArrayList<POEmailEntity> getStopsToEmail(List<?> stopIDs) throws ServerArchipelException {
		if (stopIDs.isEmpty())
			return new ArrayList<>();
		// The list is untyped, so its elements are bound as given; an empty list returns early.
		return rows(STOPS + "where S.STOP_ID in (" + getParams(stopIDs.size()) + ") order by C.CUSTOMERNUMBER, S.STOPNUMBER",
				PDSendReportsByEmail::stop, stopIDs.toArray());
	}

	/** A stop as the document to e-mail: its number as the note number, its route control and customer. */
	private static POEmailEntity stop(ResultSet rs) throws SQLException {
		// The flag is true when the stop has a PDFCNTUSAGEREPORT value, and 0 takes the place that
		// ORIGIN fills for delivery notes.
		POEmailEntity entity = new POEmailEntity(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4), -999, null, rs.getString(5),
				rs.getString(8) != null, 0);
		entity.setRouteControlID(rs.getLong(6));
		entity.setCustomerID(rs.getLong(7));
		return entity;
	}

	@Override
	public void updateContainerUsageReportSent(long stopID) throws ServerArchipelException {
		// The stop is marked first so that the second statement no longer finds it among the
		// unsent stops. A route control with stops A and B stays at 0 after A is sent, because B
		// is still 0, and becomes 1 once B is sent.
		execute("update STOP set EMAILCNTUSAGERPT = 1 where STOP_ID = ?", stopID);
		execute("update ROUTECONTROL R set EMAILCNTUSAGERPT = 1 where ROUTECONTROL_ID = (select ROUTECONTROL_ID from STOP where STOP_ID = ?)"
				+ " and not exists (select 1 from STOP S where S.ROUTECONTROL_ID = R.ROUTECONTROL_ID and S.EMAILCNTUSAGERPT = 0)", stopID);
	}
}
