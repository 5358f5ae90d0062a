/*
 * Maps rows of the SHIPMENTLISTLINE table to ShipmentListLine objects and writes them back, using
 * the JDBC connection held by Transaction. The superclass receives the insert, update and delete
 * SQL at construction, and createOrStore binds parameters in the column order of those strings.
 * Every loader reads columns by position with a running index, so each SELECT list and the setter
 * sequence below it must change together. Errors from each query go to
 * ExceptionHandlerServer.handle. If that call returns, the method hands back whatever it had
 * built, which may be null or a partial list.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This class is responsible for loading/storing ShipmentListLine objects in the RDBMS.
 */
@Repository
public final class PDShipmentListLine extends PDPOChild<ShipmentListLine> implements IPDShipmentListLine {

	/* static SQL statements */
	private static final String loadAll = getSQLSelectAll();
	/**
	 * Both static selects return the same eight columns in the same order. loadAll filters on
	 * SHIPMENTLIST_ID and LOAD on SHIPMENTLISTLINE_ID, and both are read positionally by the
	 * matching methods below.
	 */
	private static final String LOAD = getSQLSelectOneRecord();

	/**
	 * Constructs a PDShipmentListLine object setting the insert, update and delete SQL statements to be used by the super's methods.
	 */
	public PDShipmentListLine() {
		// The insert string has eight placeholders starting with the line ID, while the update
		// string has the line ID as its eighth and last placeholder; createOrStore relies on
		// exactly this layout.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	/**
	 * Loads all the ShipmentListLine objects of the given shipment list from the RDBMS.
	 * 
	 * @param parentID an identifier that represent the parent object of the target BusinessObject
	 * @return An <code>ArrayList</code> instance containing all the records found.
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		// The connection belongs to the current Transaction and is not closed here; only the
		// result set and statement are released in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();

			while (rs.next()) {
				int index;
				long id = rs.getLong(1);
				// Column 1, the line ID, is already read into id before the object is built, so
				// the running index starts reading at column 2.
				index = 1;
				index++;
				ShipmentListLine shipmentlistline = new ShipmentListLine(id);
				// Only the shipment list's ID is known from this query; the parent object is a
				// shell with no other fields loaded.
				shipmentlistline.setShipmentList(new ShipmentList(rs.getLong(index++)));
				shipmentlistline.setTransportUnitNumber(rs.getInt(index++));
				shipmentlistline.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
				shipmentlistline.setQuantityShipped(rs.getInt(index++));
				shipmentlistline.setDnGenerated(rs.getInt(index++));
				shipmentlistline.setSystemUserID(rs.getLong(index++));
				shipmentlistline.setTimestamp(rs.getTimestamp(index++));

				al.add(shipmentlistline);
			}
		} catch (Exception e) {
			// A failure before the list is created leaves al null, so callers may receive null if
			// the handler returns instead of throwing.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}

		return al;

	}

	/**
	 * Passing -1 means no transport unit filter, because the overload below only adds the clause
	 * for values greater than 0.
	 */
	@Override
	public ArrayList loadAllWithWOExtraInfo(long parentID) throws ServerArchipelException {
		return loadAllWithWOExtraInfo(parentID, -1);
	}

	/**
	 * Loads all the ShipmentListLine objects of the given shipment list from the RDBMS, together with work order line details.
	 * 
	 * @param parentID an identifier that represent the parent object of the target BusinessObject
	 * @param transportUnitNumber the transport unit to restrict to; values of 0 or less load all transport units
	 * @return An <code>ArrayList</code> instance containing all the records found.
	 */
	@Override
	public ArrayList loadAllWithWOExtraInfo(long parentID, int transportUnitNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		// The language ID is concatenated as text into the description sub-selects, so every
		// description column comes back in the session's current language.
		long languageID = getSession().getCurrentLanguage().getID();

		try {
			// Result columns: 1 line ID, 2 list ID, 3 list number, 4 transport unit, 5 work order
			// line ID, 6 quantity, 7 user, 8 timestamp, 9 and 10 work order ID and number. Then
			// come five groups of ID, code and description for product, size, finishing method,
			// grade and reason code, covering columns 11 to 25.
			String sqlStatement = "" + "select SLL.SHIPMENTLISTLINE_ID, "
					+ "       SLL.SHIPMENTLIST_ID, "
					+ "       (select SL.SHIPMENTLISTNUMBER from SHIPMENTLIST SL where SL.SHIPMENTLIST_ID = ?), "
					+ "       SLL.TRANSPORTUNITNUMBER, "
					+ "       SLL.WORKORDERLINE_ID, "
					+ "       SLL.QUANTITYSHIPPED, "
					+ "       SLL.SYSTEMUSER_ID, "
					+ "       SLL.TIMESTAMP, "
					+ "       WOL.WORKORDER_ID, "
					+ "       (select WO.WORKORDERNUMBER from WORKORDER WO where WOL.WORKORDER_ID = WO.WORKORDER_ID), "
					+ "       WOL.PRODUCT_LINK_ID, "
					+ "       (select P.CODE "
					+ " from PRODUCT          P where WOL.PRODUCT_LINK_ID = P.PRODUCT_ID), "
					+ getCFsDescriptionSubSelect("WOL.PRODUCT_LINK_ID", "PRODUCT", String.valueOf(languageID))
					+ ",        WOL.SIZEDEFINITION_LINK_ID, "
					+ "       (select SD.CODE from SIZEDEFINITION   SD where WOL.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID), "
					+ getCFsDescriptionSubSelect("WOL.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION", String.valueOf(languageID))
					+ ",        WOL.FINISHINGMETHOD_ID, "
					+ "       (select FM.CODE from FINISHINGMETHOD  FM where WOL.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID), "
					+ getCFsDescriptionSubSelect("WOL.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID))
					+ ",        WOL.REQUESTEDGRADE_ID, "
					+ "       (select QG.CODE from QUALITYGRADE     QG where WOL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID), "
					+ getCFsDescriptionSubSelect("WOL.REQUESTEDGRADE_ID", "QUALITYGRADE", String.valueOf(languageID))
					+ ",        WOL.REASONCODE_ID, "
					+ "       (select RC.CODE from REASONCODE       RC where WOL.REASONCODE_ID = RC.REASONCODE_ID), "
					+ getCFsDescriptionSubSelect("WOL.REASONCODE_ID", "REASONCODE", String.valueOf(languageID))
					+ "  from SHIPMENTLISTLINE SLL, " + "       WORKORDERLINE    WOL "
					+ " where SLL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID " + "   and SLL.SHIPMENTLIST_ID = ? "
					+ (transportUnitNumber > 0 ? " and SLL.TRANSPORTUNITNUMBER = ? " : "");

			stmtLoadAll = con.prepareStatement(sqlStatement);
			// The same parent ID fills two placeholders, the first in the shipment list number
			// sub-select and the second in the WHERE clause.
			stmtLoadAll.setLong(1, parentID);
			stmtLoadAll.setLong(2, parentID);

			// This test repeats the one used when building the SQL, so the third placeholder is
			// bound exactly when the extra clause exists.
			if (transportUnitNumber > 0) {
				stmtLoadAll.setInt(3, transportUnitNumber);
			}
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();

			while (rs.next()) {
				int index;
				long id = rs.getLong(1);
				index = 1;
				index++;
				ShipmentListLine shipmentlistline = new ShipmentListLine(id);
				shipmentlistline.setShipmentList(new ShipmentList(rs.getLong(index++)));
				// Column 3 is the shipment list number from the scalar sub-select, stored on the
				// shell parent object.
				shipmentlistline.getShipmentList().setShipmentListNumber(rs.getLong(index++));
				shipmentlistline.setTransportUnitNumber(rs.getInt(index++));
				shipmentlistline.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
				shipmentlistline.setQuantityShipped(rs.getInt(index++));
				// This query selects no DNGENERATED column, so lines loaded here never get their
				// DN flag set from the database.
				shipmentlistline.setSystemUserID(rs.getLong(index++));
				shipmentlistline.setTimestamp(rs.getTimestamp(index++));

				// From column 9 on, every value belongs to the work order line created just above,
				// which is linked only through its ID from column 5.
				WorkOrderLine wol = shipmentlistline.getWorkOrderLine();
				wol.setWorkOrder(new WorkOrder(rs.getLong(index++)));
				wol.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));

				// Each of the five groups reads three columns in turn: the ID becomes a new
				// object, then the code, then the description. Product therefore uses columns 11
				// to 13 and reason code ends at column 25.
				wol.setProduct(new Product(rs.getLong(index++)));
				wol.getProduct().setCode(rs.getString(index++));
				// The description is added under the session's current language, the same language
				// whose ID filtered the sub-select, so only one language is ever filled in.
				wol.getProduct().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs
								.getString(index++)));

				wol.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				wol.getSizeDefinition().setCode(rs.getString(index++));
				wol.getSizeDefinition().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs
								.getString(index++)));

				wol.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				wol.getFinishingMethod().setCode(rs.getString(index++));
				wol.getFinishingMethod().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs
								.getString(index++)));

				wol.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
				wol.getRequestedGrade().setCode(rs.getString(index++));
				wol.getRequestedGrade().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs
								.getString(index++)));

				wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
				wol.getReasonCode().setCode(rs.getString(index++));
				wol.getReasonCode().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs
								.getString(index++)));

				al.add(shipmentlistline);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing errors are also passed to the handler, so a failure while closing the
			// statement is reported even when the query itself succeeded.
			try {
				DbUtils.close(rs);

				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;

	}

	/**
	 * Loads the ShipmentListLine object from the RDBMS having the specified ID.
	 * 
	 * @param shipmentlistline The PersistentObject instance representing the object to be loaded.
	 * @see bl.PersistentObject
	 */
	@Override
	public void load(ShipmentListLine shipmentlistline) throws ServerArchipelException {
		// Fills the given object in place rather than returning a new one; the caller's ID selects
		// the row.
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, shipmentlistline.getID());
			index++;
			rs = stmt.executeQuery();

			// A missing row becomes an SQLException carrying the NO_DATA_FOUND code. The catch
			// block passes it on to the handler, so an unknown ID is reported the same way as any
			// other database error.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			} else {
				// Column 1 would only repeat the ID the caller already set, so reading starts at
				// column 2.
				index = 2;
				shipmentlistline.setShipmentList(new ShipmentList(rs.getLong(index++)));
				shipmentlistline.setTransportUnitNumber(rs.getInt(index++));
				shipmentlistline.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
				shipmentlistline.setQuantityShipped(rs.getInt(index++));
				shipmentlistline.setDnGenerated(rs.getInt(index++));

				shipmentlistline.setSystemUserID(rs.getLong(index++));
				shipmentlistline.setTimestamp(rs.getTimestamp(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Creates/stores the ShipmentListLine object in the RDBMS.
	 * 
	 * @param stmt a parameterized PreparedStatement instance representing the create statement that will be executed by the database server.
	 * @param parentID an identifier that represent the parent object of the target BusinessObject
	 * @param po The ShipmentListLine instance containing the information about the object to be created/stored.
	 * @param sysUserID The identifier of the system user who is performing this transaction.
	 * @param createOperation Flag to indicate the operation type (create or store).
	 * @return The object identifier of the new record if "create" else 0.
	 * @see bl.PersistentObject
	 */

	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation)
			throws SQLException {
		// id stays 0 on the store path, which is the value store discards and create never sees.
		long id = 0L;
		ShipmentListLine shipmentlistline = (ShipmentListLine) po;

		int index;

		index = 1;

		// For a create, a new ID is drawn from the SHIPMENTLISTLINE sequence, put on the object
		// and bound first. That shifts every later placeholder by one. Any failure to get the ID
		// is rethrown as an SQLException with a resource-bundle message.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "SHIPMENTLISTLINE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			shipmentlistline.setID(id);
			stmt.setLong(1, shipmentlistline.getID());
			index++;
		}

		stmt.setLong(index++, parentID);
		stmt.setInt(index++, shipmentlistline.getTransportUnitNumber());
		// The line must already have a work order line, or this call fails with a
		// NullPointerException before anything is written.
		stmt.setLong(index++, shipmentlistline.getWorkOrderLine().getID());
		stmt.setInt(index++, shipmentlistline.getQuantityShipped());
		stmt.setInt(index++, shipmentlistline.getDnGenerated());
		stmt.setLong(index++, sysUserID);
		// The row gets the current server time, not the timestamp carried on the object, and the
		// object's own timestamp is not updated here.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// Only updates check the row count. An update that matches no row raises NO_DATA_FOUND,
		// while an insert's count is not inspected.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;

	}

	/**
	 * Creates the ShipmentListLine object in the RDBMS.
	 * 
	 * @param stmt a parameterized PreparedStatement instance representing the create statement that will be executed by the database server.
	 * @param parentID an identifier that represent the parent object of the target BusinessObject
	 * @param po The ShipmentListLine instance containing the information about the object to be created.
	 * @param sysUserID The identifier of the system user who is performing this transaction.
	 * @return The object identifier of the new record.
	 * @see bl.PersistentObject
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, ShipmentListLine po, long sysUserID) throws SQLException {
		// Returns the ID generated in createOrStore, which has also been set on po.
		return this.createOrStore(stmt, parentID, po, sysUserID, true);
	}

	/**
	 * Stores the ShipmentListLine object in the RDBMS.
	 * 
	 * @param stmt a parameterized PreparedStatement instance representing the update statement that will be executed by the database server.
	 * @param parentID an identifier that represent the parent object of the target BusinessObject
	 * @param po The ShipmentListLine instance containing the information about the object to be stored.
	 * @param sysUserID The identifier of the system user who is performing this transaction.
	 * @see bl.PersistentObject
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, ShipmentListLine po, long sysUserID) throws SQLException {
		// The update path returns 0, which is dropped here.
		this.createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/**
	 * Returns -1 when the line or its shipment list is null, so a line without a parent reports -1
	 * rather than failing.
	 */
	@Override
	public long getParentID(PersistentObject po) {
		ShipmentListLine shipmentListLine = (ShipmentListLine) po;
		if (shipmentListLine != null && shipmentListLine.getShipmentList() != null) {
			return shipmentListLine.getShipmentList().getID();
		} else {
			return -1;
		}
	}

	/**
	 * Relies on ShipmentListLine.toString for the text; a null po would throw here.
	 */
	@Override
	public String getErrorMessage(PersistentObject po) {
		ShipmentListLine shipmentlistline = (ShipmentListLine) po;
		return shipmentlistline.toString();
	}

	private static String getSQLSelectAll() {
		return " select SHIPMENTLISTLINE_ID, "
				+ "SHIPMENTLIST_ID, "
				+ "TRANSPORTUNITNUMBER, "
				+ "WORKORDERLINE_ID, "
				+ "QUANTITYSHIPPED, "
				+ "DNGENERATED, "
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP "
				+ " from SHIPMENTLISTLINE "
				+ " where SHIPMENTLIST_ID = ? ";
	}

	private static String getSQLSelectOneRecord() {
		return " select SHIPMENTLISTLINE_ID, "
				+ "SHIPMENTLIST_ID, "
				+ "TRANSPORTUNITNUMBER, "
				+ "WORKORDERLINE_ID, "
				+ "QUANTITYSHIPPED,  "
				+ "DNGENERATED, "
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP "
				+ " from SHIPMENTLISTLINE "
				+ " where SHIPMENTLISTLINE_ID = ? ";
	}

	/**
	 * The column order here defines the create binding order in createOrStore: line ID first, then
	 * the seven data columns.
	 */
	private static String getSQLInsert() {
		return " insert into SHIPMENTLISTLINE "
				+ " (SHIPMENTLISTLINE_ID, "
				+ "SHIPMENTLIST_ID, "
				+ "TRANSPORTUNITNUMBER, "
				+ "WORKORDERLINE_ID, "
				+ "QUANTITYSHIPPED,  "
				+ "DNGENERATED, "
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP ) "
				+ " values ( "
				+ getParams(8) + " )";
	}

	/**
	 * The line ID in the WHERE clause is the last placeholder, so store binds it after the seven
	 * SET values.
	 */
	private static String getSQLUpdate() {
		return " update SHIPMENTLISTLINE "
				+ " set  SHIPMENTLIST_ID = ?, "
				+ "TRANSPORTUNITNUMBER = ?, "
				+ "WORKORDERLINE_ID = ?, "
				+ "QUANTITYSHIPPED = ?, "
				+ " DNGENERATED = ?, "
				+ "SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? "
				+ " where SHIPMENTLISTLINE_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from SHIPMENTLISTLINE where SHIPMENTLISTLINE_ID = ? ";
	}

	/**
	 * Loads the work orders shipped with the given shipment list, one entry per work order and transport unit.
	 * 
	 * @param shipmentListID the identifier of the shipment list
	 * @param customerID the customer to restrict to, or -1 for all customers
	 * @return An <code>ArrayList</code> instance containing all the records found.
	 */
	@Override
	public ArrayList loadRelatedWorkOrders(long shipmentListID, long customerID) throws ServerArchipelException {
		// Returns one summary object per distinct work order and transport unit on a shipment
		// list, filled with customer, delivery point, distribution point, route and department
		// data. These objects do not correspond to single database lines.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		getSession().getCurrentLanguage().getID();

		try {
			// The query starts at SHIPMENTLIST with left joins, so a list with no lines still
			// yields one row of nulls. Line and work order line IDs are selected as the constant
			// -1, so DISTINCT merges lines that share work order, transport unit, DN flag and
			// location data. The sum sub-select totals every line of that work order on the list,
			// across all transport units.
			String sqlStatement = "SELECT distinct -1 /* SLL.SHIPMENTLISTLINE_ID */, SL.SHIPMENTLISTNUMBER, SLL.DNGENERATED , \t-1 /*WOL.WORKORDERLINE_ID */, "
					+ "WO.WORKORDER_ID, WO.WORKORDERNUMBER, WO.CUSTOMER_LINK_ID, C.CUSTOMERNUMBER, "
					+ "C.NAME, SLL.TRANSPORTUNITNUMBER, DVP.DELIVERYPOINT_ID, DVP.DESCRIPTION, DVP.CODE, "
					+ "DBP.DISTRIBUTIONPOINT_ID, DBP.DESCRIPTION, DBP.DISTRIBUTIONPOINTNUMBER, "
					+ " (select sum(SLLSUM.QUANTITYSHIPPED) "
					+ "                   from SHIPMENTLISTLINE SLLSUM, workorderline wolsum"
					+ "                   where SLLSUM.Shipmentlist_Id = sll.shipmentlist_id"
					+ "                   and SLLSUM.Workorderline_Id=wolsum.workorderline_id"
					+ "                   and wolsum.workorder_id=wo.workorder_id"
					+ "                   )  ,"
					+ "RCW.ROUTECONTROL_ID, RCW.ROUTE_ID,  RCW.ROUTENUMBER, RCW.DESCRIPTION  ,"
					+ "R.ROUTE_ID,  R.ROUTENUMBER, R.DESCRIPTION , "
					+ "DBP.Department_Id, d.departmentnumber, d.description "
					+ " FROM SHIPMENTLIST SL"
					+ " LEFT OUTER JOIN SHIPMENTLISTLINE SLL ON SL.SHIPMENTLIST_ID = SLL.SHIPMENTLIST_ID "
					+ " LEFT OUTER JOIN WORKORDERLINE WOL ON SLL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID "
					+ " LEFT OUTER JOIN WORKORDER WO ON WO.WORKORDER_ID = WOL.WORKORDER_ID "
					+ "   LEFT OUTER JOIN (  select  rc.routecontrol_id, rc.route_id, rcr.routenumber, rcr.description"
					+ " from Routecontrol rc, route rcr   "
					+ " where rcr.route_id=rc.route_id"
					+ " ) RCW     ON WO.Routecontrol_Id = rcw.routecontrol_id  "
					+ "     LEFT OUTER JOIN route r       ON WO.Route_Id = r.route_id "
					+ " LEFT OUTER JOIN Weareremployment_Link WE  ON WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_LINK_ID LEFT OUTER JOIN DISTRIBUTIONPOINT DBP ON DBP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_LINK_ID"
					+ " LEFT OUTER JOIN DEPARTMENT D ON d.department_id = dbp.department_id LEFT OUTER JOIN DELIVERYPOINT DVP ON DVP.DELIVERYPOINT_ID = DBP.DELIVERYPOINT_ID LEFT OUTER JOIN CUSTOMER C ON C.CUSTOMER_ID = DVP.CUSTOMER_ID WHERE SL.SHIPMENTLIST_ID = ?";

			// -1 disables the customer filter. Otherwise the condition on the left-joined customer
			// column drops rows that have no customer.
			if (customerID != -1) {
				sqlStatement = sqlStatement + " AND C.CUSTOMER_ID = ?";
			}

			stmtLoadAll = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(1, shipmentListID);

			if (customerID != -1) {
				stmtLoadAll.setLong(2, customerID);
			}
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();

			while (rs.next()) {
				int index;
				// Column 1 is the constant -1, so every object built here has ID -1 and must not
				// be treated as a stored line.
				long id = rs.getLong(1);
				index = 1;
				index++;
				ShipmentListLine sll = new ShipmentListLine(id);
				// The shipment list ID comes from the argument, not from a column, since the
				// select list does not contain it.
				sll.setShipmentList(new ShipmentList(shipmentListID));
				sll.getShipmentList().setShipmentListNumber(rs.getLong(index++)); // 2
				sll.setDnGenerated(rs.getInt(index++)); // 3
				sll.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++))); // 4
				sll.getWorkOrderLine().setWorkOrder(new WorkOrder(rs.getLong(index++))); // 5
				sll.getWorkOrderLine().getWorkOrder().setWorkOrderNumber(rs.getLong(index++)); // 6
				// Java evaluates arguments left to right, so the first index++ reads column 7 as
				// the customer ID and the second reads column 8 as the customer number.
				sll.setCustomer(new Customer(rs.getLong(index++), rs.getLong(index++))); // 7, 8
				sll.getCustomer().setName(rs.getString(index++)); // 9
				// The work order gets its own Customer object carrying the same ID, name and
				// number as the line's customer.
				sll.getWorkOrderLine().getWorkOrder().setCustomer(new Customer(sll.getCustomer().getID()));
				sll.getWorkOrderLine().getWorkOrder().getCustomer().setName(sll.getCustomer().getName());
				sll.getWorkOrderLine().getWorkOrder().getCustomer().setNumber(sll.getCustomer().getNumber());
				sll.setTransportUnitNumber(rs.getInt(index++)); // 10

				// DELIVERY POINT INFO:
				sll.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++))); // 11
				sll.getDeliveryPoint().setDescription(rs.getString(index++)); // 12
				sll.getDeliveryPoint().setCode(rs.getString(index++)); // 13

				// DISTRIBUTION POINT INFO:
				sll.setDistributionPoint(new DistributionPoint(rs.getLong(index++))); // 14
				sll.getDistributionPoint().setDescription(rs.getString(index++)); // 15
				sll.getDistributionPoint().setDistributionPointNumber(rs.getLong(index++)); // 16

				// TOTAL QUANTITY SHIPPED FOR THE WORK ORDER ON THIS SHIPMENT LIST:
				sll.setQuantityShipped(rs.getInt(index++)); // 17

				// ROUTE CONTROL INFO:
				long idRc = rs.getLong(index++); // 18
				if (!rs.wasNull()) {
					sll.getWorkOrderLine().getWorkOrder().setRouteControl(new RouteControl(idRc));
					sll.getWorkOrderLine().getWorkOrder().getRouteControl().setRoute(new Route(rs.getLong(index++))); // 19
					sll.getWorkOrderLine().getWorkOrder().getRouteControl().getRoute()
							.setRouteNumber(rs.getInt(index++)); // 20
					sll.getWorkOrderLine().getWorkOrder().getRouteControl().getRoute()
							.setDescription(rs.getString(index++)); // 21
				} else {
					index++;
					index++;
					index++;
				}

				// ROUTE INFO:
				long idR = rs.getLong(index++); // 22
				if (!rs.wasNull()) {
					sll.getWorkOrderLine().getWorkOrder().setRouteControl(new RouteControl(-1));
					sll.getWorkOrderLine().getWorkOrder().getRouteControl().setRoute(new Route(idR));
					sll.getWorkOrderLine().getWorkOrder().getRouteControl().getRoute()
							.setRouteNumber(rs.getInt(index++)); // 23
					sll.getWorkOrderLine().getWorkOrder().getRouteControl().getRoute()
							.setDescription(rs.getString(index++)); // 24
				} else {
					index++; // 23
					index++; // 24
				}

				// DEPARTMENT INFORMATION:
				sll.getDistributionPoint().setDepartment(new Department(rs.getLong(index++))); // 25
				sll.getDistributionPoint().getDepartment().setNumber(rs.getLong(index++)); // 26
				sll.getDistributionPoint().getDepartment().setDescription(rs.getString(index++)); // 27

				al.add(sll);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			try {
				DbUtils.close(rs);

				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;

	}

	/**
	 * Maps four exact, case-sensitive property names to qualified column names. Any other name
	 * throws IllegalArgumentException, and a null name throws NullPointerException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("shipmentlist_id")) {
			return "SHIPMENTLISTLINE.SHIPMENTLIST_ID";
		} else if (property.equals("transportUnitNumber")) {
			return "SHIPMENTLISTLINE.TRANSPORTUNITNUMBER";
		} else if (property.equals("workOrderLine_id")) {
			return "SHIPMENTLISTLINE.WORKORDERLINE_ID";
		} else if (property.equals("quantityShipped")) {
			return "SHIPMENTLISTLINE.QUANTITYSHIPPED";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Each DTONumber is read as a pair: getID is the shipment list ID and getNumber is the work
	 * order ID. Every line of that list whose work order line belongs to that work order gets
	 * DNGENERATED set to 1.
	 */
	@Override
	public void updateShipmentListLineDNGenerated(ArrayList sllIDs) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = "";

		Iterator its = sllIDs.iterator();
		DTONumber dto;

		try {
			while (its.hasNext()) {
				dto = (DTONumber) its.next();

				// set the dn generated flag on all lines of the given shipment list and work order
				sqlStatement =
						" UPDATE SHIPMENTLISTLINE SLL" +
						"    SET SLL.DNGENERATED = 1," +
						"        SYSTEMUSER_ID   = ?," + "        TIMESTAMP       = ? " +
						" WHERE SLL.SHIPMENTLISTLINE_ID in " + "       (" + "                  "
						+ "select sll_1.shipmentlistline_id "
						+ "          from shipmentlistline SLL_1, shipmentlist SL, workorderline wol "
						+ "         where sll_1.shipmentlist_id = sl.shipmentlist_id "
						+ "           and sll_1.workorderline_id = wol.workorderline_id "
						+ "           and sl.shipmentlist_id=? " + "           and wol.workorder_id = ? "
						+ "        )  " +
						"";
				// A statement is prepared and closed on every pass, and the finally block closes
				// the last one again. An exception ends the loop, and updates already executed are
				// not rolled back in this method.
				stmt = con.prepareStatement(sqlStatement);

				int idx = 1;
				// The updating user comes from the session profile, and all rows changed in one
				// pass share one timestamp.
				stmt.setLong(idx++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

				stmt.setLong(idx++, dto.getID());
				stmt.setLong(idx++, dto.getNumber());

				int recsUpdated = stmt.executeUpdate();
				logger.debug("updateShipmentListLineDNGenerated, no of recs updated = " + recsUpdated);

				DbUtils.close(stmt);

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

	}

	/**
	 * Narrows the given line IDs to those whose work order's wearer employment points to the
	 * requested department and distribution point. A non-ArrayList list fails on the cast below.
	 */
	@Override
	public List<Long> getShipmentListLineForDepartment(List<Long> shipmentListLineIDs, long departmentID, long distributionPointID)
			throws ServerArchipelException {
		List<Long> result = new ArrayList<Long>();
		Connection connection = Transaction.getConnection();
		PreparedStatement stmt = null;

		String sqlStatement =
				" select sll.shipmentlistline_id " + "   from shipmentlistline  sll,\n" + "       workorderline     wol,\n"
						+ "       workorder         wo,\n" + "       weareremployment_link  we,\n"
						+ "       distributionpoint_link dp,\n" + "       department_link        d\n"
						+ " where wol.workorderline_id = sll.workorderline_id\n" + "   and wo.workorder_id = wol.workorder_id\n"
						+ "   and we.weareremployment_link_id = wo.weareremployment_link_id\n"
						+ "   and dp.distributionpoint_link_id = we.distributionpoint_link_id\n"
						+ "   and d.department_link_id = dp.department_link_id " + "  and "
						+ prepareConditionsForOptimizedSqlIn("sll.shipmentlistline_id", (ArrayList) shipmentListLineIDs) + "  ";

		// Values of 0 or less drop that filter. Placeholders follow the append order, so with
		// department 0 and distribution point 7 only one placeholder exists and 7 is bound at
		// index 1.
		if (departmentID > 0) {
			sqlStatement = sqlStatement + "and d.department_link_id = ? ";
		}
		if (distributionPointID > 0) {
			sqlStatement = sqlStatement + "and dp.distributionpoint_link_id = ? ";
		}

		try {
			stmt = connection.prepareStatement(sqlStatement);
			// Only the optional department and distribution point are bound, so the ID condition
			// text from prepareConditionsForOptimizedSqlIn is used without any bound parameters.
			int idx = 1;
			if (departmentID > 0) {
				stmt.setLong(idx++, departmentID);
			}
			if (distributionPointID > 0) {
				stmt.setLong(idx++, distributionPointID);
			}
			ResultSet resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				result.add(resultSet.getLong(1));
			}
			DbUtils.close(stmt);

		} catch (Exception exception) {
			ExceptionHandlerServer.handle(exception);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception exception) {
				ExceptionHandlerServer.handle(exception);
			}
		}
		return result;

	}

	/**
	 * Runs one reused statement for each shipment list and work order pair and gathers the
	 * matching line IDs. An empty input gives an empty list, and duplicate pairs add the same IDs
	 * twice.
	 */
	@Override
	public List<Long> getShipmentListLineListFromShipmentListWorkOrderLine(List<DTONumber> shipmentListIDs)
			throws ServerArchipelException {
		List<Long> result = new ArrayList<Long>();
		Connection connection = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		String sqlStatement = "select sll.shipmentlistline_id from shipmentlistline sll, workorderline wol "
				+ "where sll.workorderline_id = wol.workorderline_id "
				+ "and sll.shipmentlist_id = ? "
				+ "and wol.workorder_id = ?";

		try {
			Iterator<DTONumber> iterator = shipmentListIDs.iterator();
			stmt = connection.prepareStatement(sqlStatement);
			DTONumber dtoNumber = null;
			int idx;
			while (iterator.hasNext()) {
				dtoNumber = iterator.next();
				idx = 1;
				stmt.setLong(idx++, dtoNumber.getID());
				stmt.setLong(idx++, dtoNumber.getNumber());
				// The previous pair's result set is closed before the statement is executed again,
				// so only one is open at a time.
				DbUtils.close(resultSet);
				resultSet = stmt.executeQuery();
				while (resultSet.next()) {
					result.add(resultSet.getLong(1));
				}
			}
		} catch (Exception exception) {
			ExceptionHandlerServer.handle(exception);
		} finally {
			DbUtils.close(resultSet, stmt);
		}
		return result;
	}

	/**
	 * Suggests the next transport unit as one more than the highest used on the list. Units 1, 2
	 * and 4 give 5.
	 */
	@Override
	public int getNewTransportUnitNumber(long shipmentListID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = " select max(TRANSPORTUNITNUMBER) + 1 " + "  from SHIPMENTLISTLINE "
					+ " where SHIPMENTLIST_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, shipmentListID);

			rs = stmt.executeQuery();

			// With no lines, max is NULL and NULL + 1 stays NULL, which getInt reads as 0, so the
			// method falls back to 1.
			if (rs.next() && rs.getInt(1) > 0)
				return rs.getInt(1);
			else
				return 1;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns after an error, in which case 1 is suggested.
		return 1;
	}

}
