/*
 * Logs web-portal events: who (customer, web user, plant), where (menu dialog), what (event type
 * and details), when, and in which session. Rows go in through bindFields and come back through
 * read in the column order of FIELDS. createWebPortalEventForSITagMobileApp builds a new event and
 * hands it to create.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.bl.applicationaccess.WebEventType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.WEBUser;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * WebPortalEvent rows (WEBPORTALEVENT).
 */
@Repository
@Scope("prototype")
public class PDWebPortalEvent extends PDTableRows<WebPortalEvent> implements IPDWebPortalEvent {

	/**
	 * The ID comes first, then ten fields in the order bindFields and read use; getParams(11) and
	 * STORE must follow any change here.
	 */
	private static final String FIELDS = "WEBPORTALEVENT_ID, CUSTOMER_ID, DETAILS, EVENTDATE, SESSIONNUMBER, WEBMENUDIALOG_ID, WEBUSER_ID, WEBEVENTTYPE, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWebPortalEvent() {
		super("WEBPORTALEVENT");
		CREATE = "insert into WEBPORTALEVENT (" + FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update WEBPORTALEVENT set CUSTOMER_ID = ?, DETAILS = ?, EVENTDATE = ?, SESSIONNUMBER = ?, WEBMENUDIALOG_ID = ?, WEBUSER_ID = ?, WEBEVENTTYPE = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBPORTALEVENT_ID = ?";
		REMOVE = "delete from WEBPORTALEVENT where WEBPORTALEVENT_ID = ?";
		LOAD = "select " + FIELDS + " from WEBPORTALEVENT where WEBPORTALEVENT_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WebPortalEvent po, long sysUserID, int index) throws SQLException {
		PDAbsLogProcessJob.setId(stmt, index++, po.getCustomer() != null ? po.getCustomer().getID() : 0);
		stmt.setString(index++, po.getDetails());
		// The event date is bound as a SQL date from po. SYSTEMUSER_ID and TIMESTAMP instead come
		// from the caller and the clock.
		stmt.setDate(index++, po.getEventDate());
		stmt.setLong(index++, po.getSessionNumber());
		PDAbsLogProcessJob.setId(stmt, index++, po.getWebMenuDialog() != null ? po.getWebMenuDialog().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getWebUser() != null ? po.getWebUser().getID() : 0);
		// The event type is stored by its code, or 0 when po has none.
		stmt.setInt(index++, po.getWebEventType() != null ? po.getWebEventType().getCode() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getPlant() != null ? po.getPlant().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	static void read(ResultSet rs, WebPortalEvent po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		id = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		po.setDetails(rs.getString(index++));
		po.setEventDate(rs.getDate(index++));
		po.setSessionNumber(rs.getLong(index++));
		id = rs.getLong(index++);
		po.setWebMenuDialog(rs.wasNull() ? null : new WebMenuDialog(id));
		id = rs.getLong(index++);
		po.setWebUser(rs.wasNull() ? null : new WEBUser(id));
		// fromCode turns the stored code back into the event type. NULL keys elsewhere are caught
		// by wasNull right after each getLong.
		po.setWebEventType(WebEventType.fromCode(rs.getInt(index++)));
		id = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected WebPortalEvent newRow() {
		return new WebPortalEvent();
	}

	@Override
	protected void readRow(ResultSet rs, WebPortalEvent po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<WebPortalEvent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Criteria values are bound only with a where clause; rows come in ID order.
		return list("select " + FIELDS + " from WEBPORTALEVENT" + (where != null ? " where " + where : "") + " order by WEBPORTALEVENT_ID", sc, where != null);
	}

	/** Records an event of the SI tag app (login, ID-code scan) for the web user, now; returns its id. */
	@Override
	public long createWebPortalEventForSITagMobileApp(long webUserID, WebEventType eventType, String details) throws ServerArchipelException {
		WebPortalEvent event = new WebPortalEvent();
		// Only the web user, type, details and date are set. The customer, menu dialog and plant
		// stay null, so bindFields passes 0 for them.
		event.setWebUser(new WEBUser(webUserID));
		event.setWebEventType(eventType);
		event.setDetails(details);
		// The date is taken from the current time.
		event.setEventDate(new java.sql.Date(System.currentTimeMillis()));
		return create(event);
	}
}
