/*
 * Reads and writes rows of the PACKINGNOTE table and answers the queries that delivery, Packing
 * Assistant, invoicing and export code put to it. Full notes always take one path: a select that
 * begins with TABLE_FIELDS is run by selectPackingNotes, and readDataIntoObject maps each row by
 * position, while setFields and bindFields bind the same columns in the same order for insert and
 * update. Small helpers build the statements: STATUS_PN turns a status code into its STATUS_ID,
 * ids and in expand lists into bind values, with appends further values, and rows and oneLong
 * return raw columns. loadReferences and loadForExportToCSV then load the referenced objects that
 * labels and exports print. Besides the SQL strings set in the constructor, the only state kept
 * between calls is writtenToDelNote, which getPackingNotesForExportToDelNote fills and
 * updateExportedPackingNotes then marks as exported, so the two must run in that order on the same
 * instance.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.ExportDeliveryNoteToCSV;
import obvatia.bl.delivery.ExportDeliveryNotes;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTOPnl;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.inwatec.DTOPackingNoteInfoForContainterStickerInAdvance;
import obvatia.dto.bpa.response.BPADeliveryDayDTO;
import obvatia.dto.pa.PADeliveryDayDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persists the delivery notes (PACKINGNOTE) and answers the queries of the delivery, invoicing and export jobs on them. Status codes are those of STATUS type PN (10 new, 20 in progress, 30 printed).
 */
@Repository
@Scope("prototype")
public class PDPackingNote extends PersistenceDelegate<PackingNote> implements IPDPackingNote {

  /**
   * Sets the SQL that the inherited create, load, store and remove use. Every statement names the
   * 54 columns in TABLE_FIELDS order, and setFields and readDataIntoObject bind and read by
   * position in that order, so a column added here must go in at the same place in all the
   * strings, in setFields and in readDataIntoObject.
   */
  public PDPackingNote() {
    TABLE_FIELDS = "PACKINGNOTE_ID, BULKPACKINGNOTE_ID, BULKPACKINGNOTENUMBER, CONSIGNMENTNOTENR, CORRECTEDNOTENUMBER, CUSTOMER_ID, DAYNUMBER, DELIVERYDATE, DELIVERYPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, FREEOFCHARGEREASON_ID, INTERNALBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEHEADER_ID, INVOICESTATUS, NOOFGARMENTSINLOCKER, NOOFLOCKERS, NOTENUMBER, NUMBEROFCOLLI, OCCUPANCY, ORIGIN, ORIGINALDATE, PLANTDEPARTMENT_ID, PROCESSBUSINESSUNIT_ID, PRODUCTIONDATE, REFERENCENUMBER, REMARK, RETURNDATELOAN, ROUTE_ID, ROUTECONTROL_ID, SALESNOTE_ID, STATUS_ID, STOP_ID, STOPNUMBER, TOTALAMOUNT, TOTALAMOUNTEXCLUDINGVAT, TRANSPORTARTICLE_ID, WEEKNUMBER, YEARNUMBER, DELIVERYREMARK, PICKLISTPRINTED, PRICESCALCULATED, SHOWONINVOICEAPPENDIX, STRAIGHTEVENRETURN, CLEANRETURN, EXPORTED, CONSIGNMENTNOTE_ID, EMAILMAYBESENT, EMPLOYEE_ID, ENDDATEFORUSE, PNREMARK, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "PACKINGNOTE";
    // PACKINGNOTE_ID is the first placeholder and the other 53 follow in setFields order, ending
    // with SYSTEMUSER_ID and TIMESTAMP; bindFields started at index 2 fills positions 2 to 54 and
    // returns 55.
    CREATE = "insert into PACKINGNOTE (PACKINGNOTE_ID, BULKPACKINGNOTE_ID, BULKPACKINGNOTENUMBER, CONSIGNMENTNOTENR, CORRECTEDNOTENUMBER, CUSTOMER_ID, DAYNUMBER, DELIVERYDATE, DELIVERYPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, FREEOFCHARGEREASON_ID, INTERNALBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEHEADER_ID, INVOICESTATUS, NOOFGARMENTSINLOCKER, NOOFLOCKERS, NOTENUMBER, NUMBEROFCOLLI, OCCUPANCY, ORIGIN, ORIGINALDATE, PLANTDEPARTMENT_ID, PROCESSBUSINESSUNIT_ID, PRODUCTIONDATE, REFERENCENUMBER, REMARK, RETURNDATELOAN, ROUTE_ID, ROUTECONTROL_ID, SALESNOTE_ID, STATUS_ID, STOP_ID, STOPNUMBER, TOTALAMOUNT, TOTALAMOUNTEXCLUDINGVAT, TRANSPORTARTICLE_ID, WEEKNUMBER, YEARNUMBER, DELIVERYREMARK, PICKLISTPRINTED, PRICESCALCULATED, SHOWONINVOICEAPPENDIX, STRAIGHTEVENRETURN, CLEANRETURN, EXPORTED, CONSIGNMENTNOTE_ID, EMAILMAYBESENT, EMPLOYEE_ID, ENDDATEFORUSE, PNREMARK, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    LOAD = "select PACKINGNOTE_ID, BULKPACKINGNOTE_ID, BULKPACKINGNOTENUMBER, CONSIGNMENTNOTENR, CORRECTEDNOTENUMBER, CUSTOMER_ID, DAYNUMBER, DELIVERYDATE, DELIVERYPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, FREEOFCHARGEREASON_ID, INTERNALBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEHEADER_ID, INVOICESTATUS, NOOFGARMENTSINLOCKER, NOOFLOCKERS, NOTENUMBER, NUMBEROFCOLLI, OCCUPANCY, ORIGIN, ORIGINALDATE, PLANTDEPARTMENT_ID, PROCESSBUSINESSUNIT_ID, PRODUCTIONDATE, REFERENCENUMBER, REMARK, RETURNDATELOAN, ROUTE_ID, ROUTECONTROL_ID, SALESNOTE_ID, STATUS_ID, STOP_ID, STOPNUMBER, TOTALAMOUNT, TOTALAMOUNTEXCLUDINGVAT, TRANSPORTARTICLE_ID, WEEKNUMBER, YEARNUMBER, DELIVERYREMARK, PICKLISTPRINTED, PRICESCALCULATED, SHOWONINVOICEAPPENDIX, STRAIGHTEVENRETURN, CLEANRETURN, EXPORTED, CONSIGNMENTNOTE_ID, EMAILMAYBESENT, EMPLOYEE_ID, ENDDATEFORUSE, PNREMARK, SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTE where PACKINGNOTE_ID = ?";
    // The key comes last: bindFields started at index 1 fills the 53 set placeholders and returns
    // 54, the position of PACKINGNOTE_ID in the where clause.
    STORE = "update PACKINGNOTE set BULKPACKINGNOTE_ID = ?, BULKPACKINGNOTENUMBER = ?, CONSIGNMENTNOTENR = ?, CORRECTEDNOTENUMBER = ?, CUSTOMER_ID = ?, DAYNUMBER = ?, DELIVERYDATE = ?, DELIVERYPOINT_ID = ?, DEPARTMENT_ID = ?, DISTRIBUTIONPOINT_ID = ?, FREEOFCHARGEREASON_ID = ?, INTERNALBUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, INVOICEHEADER_ID = ?, INVOICESTATUS = ?, NOOFGARMENTSINLOCKER = ?, NOOFLOCKERS = ?, NOTENUMBER = ?, NUMBEROFCOLLI = ?, OCCUPANCY = ?, ORIGIN = ?, ORIGINALDATE = ?, PLANTDEPARTMENT_ID = ?, PROCESSBUSINESSUNIT_ID = ?, PRODUCTIONDATE = ?, REFERENCENUMBER = ?, REMARK = ?, RETURNDATELOAN = ?, ROUTE_ID = ?, ROUTECONTROL_ID = ?, SALESNOTE_ID = ?, STATUS_ID = ?, STOP_ID = ?, STOPNUMBER = ?, TOTALAMOUNT = ?, TOTALAMOUNTEXCLUDINGVAT = ?, TRANSPORTARTICLE_ID = ?, WEEKNUMBER = ?, YEARNUMBER = ?, DELIVERYREMARK = ?, PICKLISTPRINTED = ?, PRICESCALCULATED = ?, SHOWONINVOICEAPPENDIX = ?, STRAIGHTEVENRETURN = ?, CLEANRETURN = ?, EXPORTED = ?, CONSIGNMENTNOTE_ID = ?, EMAILMAYBESENT = ?, EMPLOYEE_ID = ?, ENDDATEFORUSE = ?, PNREMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?";
    REMOVE = "delete from PACKINGNOTE where PACKINGNOTE_ID = ?";
    // The for update clause locks the note's row until the transaction ends while its last user
    // and timestamp are read.
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTE where PACKINGNOTE_ID = ? for update";
  }

  /** A note made with its lines (a special order) stores them with it. */
  @Override
  protected void actionsAfterCreatePO(PackingNote po) throws ServerArchipelException {
    // A null line list means the note was made without lines, and nothing more is stored.
    if (po.getAllPackingNoteLines() != null) {
      for (obvatia.bl.delivery.PackingNoteLine pnl : po.getAllPackingNoteLines()) {
        // Each line is inserted through the line delegate and gets the returned ID, so the lines
        // in memory carry their database keys afterwards.
        pnl.setID(obvatia.bl.Main.getBean(IPDPackingNoteLine.class).create(pnl));
      }
    }
  }

  /**
   * Binds the note's columns from index on, then the system user and the current time. The same
   * user and Timestamp object are written back into po, so the object in memory matches the row
   * just written. Returns the next free parameter position, e.g. 54 when started at 1.
   */
  @Override
  protected int bindFields(PreparedStatement stmt, PackingNote po, long sysUserID, int index) throws SQLException {
    index = setFields(stmt, index, po);
    stmt.setLong(index++, sysUserID);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setTimestamp(index++, now);
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return index;
  }

  /**
   * Binds the 51 columns from BULKPACKINGNOTE_ID to PNREMARK in TABLE_FIELDS order and returns the
   * next position, 52 when started at 1. A reference that is null or has an ID of 0 or less is
   * bound as SQL NULL, so an unsaved object is never written as a foreign key; readDataIntoObject
   * turns that NULL back into a null reference.
   */
  private static int setFields(PreparedStatement stmt, int index, PackingNote po) throws SQLException {
    stmt.setLong(index++, po.getBulkPackingNoteID());
    stmt.setLong(index++, po.getBulkPackingNoteNumber());
    stmt.setLong(index++, po.getConsignmentNoteNr());
    stmt.setLong(index++, po.getCorrectedNoteNumber());
    if (po.getCustomer() == null || po.getCustomer().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getCustomer().getID());
    stmt.setInt(index++, po.getDayNumber());
    stmt.setDate(index++, po.getDeliveryDate());
    if (po.getDeliveryPoint() == null || po.getDeliveryPoint().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDeliveryPoint().getID());
    if (po.getDepartment() == null || po.getDepartment().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDepartment().getID());
    if (po.getDistributionPoint() == null || po.getDistributionPoint().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getDistributionPoint().getID());
    if (po.getFreeOfChargeReason() == null || po.getFreeOfChargeReason().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getFreeOfChargeReason().getID());
    if (po.getInternalProcessingBU() == null || po.getInternalProcessingBU().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getInternalProcessingBU().getID());
    if (po.getInvoiceBU() == null || po.getInvoiceBU().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getInvoiceBU().getID());
    if (po.getInvoiceHeaderShortCut() == null || po.getInvoiceHeaderShortCut().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getInvoiceHeaderShortCut().getID());
    stmt.setInt(index++, po.getInvoiceStatus());
    stmt.setInt(index++, po.getNoOfGarmentsInLocker());
    stmt.setInt(index++, po.getNoOfLockers());
    stmt.setLong(index++, po.getNoteNumber());
    stmt.setLong(index++, po.getNumberOfColli());
    // Occupancy is the one short column; its setter and getter must stay short for setShort and
    // getShort.
    stmt.setShort(index++, po.getOccupancy());
    stmt.setInt(index++, po.getOrigin());
    stmt.setDate(index++, po.getOriginalDate());
    if (po.getPlantDepartment() == null || po.getPlantDepartment().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getPlantDepartment().getID());
    if (po.getProcessBU() == null || po.getProcessBU().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getProcessBU().getID());
    stmt.setDate(index++, po.getProductionDate());
    stmt.setString(index++, po.getReferenceNumber());
    stmt.setString(index++, po.getRemark());
    stmt.setDate(index++, po.getReturnDateLoan());
    if (po.getRoute() == null || po.getRoute().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getRoute().getID());
    if (po.getRouteControl() == null || po.getRouteControl().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getRouteControl().getID());
    if (po.getSalesNote() == null || po.getSalesNote().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getSalesNote().getID());
    if (po.getStatus() == null || po.getStatus().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getStatus().getID());
    if (po.getStop() == null || po.getStop().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getStop().getID());
    stmt.setInt(index++, po.getStopNumber());
    stmt.setDouble(index++, po.getTotalAmount());
    stmt.setDouble(index++, po.getTotalAmountExcludingVat());
    if (po.getTransportArticle() == null || po.getTransportArticle().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getTransportArticle().getID());
    stmt.setInt(index++, po.getWeek());
    stmt.setInt(index++, po.getYear());
    // Flags are stored as the text 'Y' or 'N'; readDataIntoObject reads anything other than 'Y',
    // null included, as false.
    stmt.setString(index++, po.isDeliveryRemark() ? "Y" : "N");
    stmt.setString(index++, po.isPickListPrinted() ? "Y" : "N");
    stmt.setString(index++, po.isPricesCalculated() ? "Y" : "N");
    stmt.setString(index++, po.isShowOnInvoiceAppendix() ? "Y" : "N");
    stmt.setString(index++, po.isStraightEvenReturn() ? "Y" : "N");
    stmt.setString(index++, po.isCleanReturn() ? "Y" : "N");
    stmt.setString(index++, po.isExported() ? "Y" : "N");
    // The consignment note is kept as a plain ID, not as an object; 0 or less is written as NULL
    // and reads back as 0.
    if (po.getConsignmentNoteID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getConsignmentNoteID());
    stmt.setString(index++, po.getEmailMayBeSent() ? "Y" : "N");
    if (po.getEmployee() == null || po.getEmployee().getID() <= 0)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getEmployee().getID());
    stmt.setDate(index++, po.getEndDateForUse());
    stmt.setString(index++, po.getPnRemark());
    return index;
  }

  /**
   * Reads one row whose columns start at startIndex in TABLE_FIELDS order and returns the index
   * just after the last column read, 55 for a startIndex of 1 after the 54 columns.
   */
  @Override
  public int readDataIntoObject(ResultSet rs, PackingNote po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    po.setBulkPackingNoteID(rs.getLong(index++));
    po.setBulkPackingNoteNumber(rs.getLong(index++));
    po.setConsignmentNoteNr(rs.getLong(index++));
    po.setCorrectedNoteNumber(rs.getLong(index++));
    {
      // getLong returns 0 for SQL NULL, so wasNull is checked right after each read to tell a
      // missing reference from a real ID; a present reference is built from its ID alone.
      long refID = rs.getLong(index++);
      po.setCustomer( rs.wasNull() ? null : new Customer(refID));
    }
    po.setDayNumber(rs.getInt(index++));
    po.setDeliveryDate(rs.getDate(index++));
    {
      long refID = rs.getLong(index++);
      po.setDeliveryPoint( rs.wasNull() ? null : new DeliveryPoint(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setDepartment( rs.wasNull() ? null : new Department(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setDistributionPoint( rs.wasNull() ? null : new DistributionPoint(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setFreeOfChargeReason( rs.wasNull() ? null : new ReasonCode(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setInternalProcessingBU( rs.wasNull() ? null : new BusinessUnit(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setInvoiceBU( rs.wasNull() ? null : new BusinessUnit(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setInvoiceHeaderShortCut( rs.wasNull() ? null : new InvoiceHeader(refID));
    }
    po.setInvoiceStatus(rs.getInt(index++));
    po.setNoOfGarmentsInLocker(rs.getInt(index++));
    po.setNoOfLockers(rs.getInt(index++));
    po.setNoteNumber(rs.getLong(index++));
    po.setNumberOfColli(rs.getLong(index++));
    po.setOccupancy(rs.getShort(index++));
    po.setOrigin(rs.getInt(index++));
    po.setOriginalDate(rs.getDate(index++));
    {
      long refID = rs.getLong(index++);
      po.setPlantDepartment( rs.wasNull() ? null : new PlantDepartment(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setProcessBU( rs.wasNull() ? null : new BusinessUnit(refID));
    }
    po.setProductionDate(rs.getDate(index++));
    po.setReferenceNumber(rs.getString(index++));
    po.setRemark(rs.getString(index++));
    po.setReturnDateLoan(rs.getDate(index++));
    {
      long refID = rs.getLong(index++);
      po.setRoute( rs.wasNull() ? null : new Route(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setRouteControl( rs.wasNull() ? null : new RouteControl(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setSalesNote( rs.wasNull() ? null : new WorkOrder(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setStatus( rs.wasNull() ? null : new Status(refID));
    }
    {
      long refID = rs.getLong(index++);
      po.setStop( rs.wasNull() ? null : new Stop(refID));
    }
    po.setStopNumber(rs.getInt(index++));
    po.setTotalAmount(rs.getDouble(index++));
    po.setTotalAmountExcludingVat(rs.getDouble(index++));
    {
      long refID = rs.getLong(index++);
      po.setTransportArticle( rs.wasNull() ? null : new TransportArticle(refID));
    }
    po.setWeek(rs.getInt(index++));
    po.setYear(rs.getInt(index++));
    po.setDeliveryRemark("Y".equals(rs.getString(index++)));
    po.setPickListPrinted("Y".equals(rs.getString(index++)));
    po.setPricesCalculated("Y".equals(rs.getString(index++)));
    po.setShowOnInvoiceAppendix("Y".equals(rs.getString(index++)));
    po.setStraightEvenReturn("Y".equals(rs.getString(index++)));
    po.setCleanReturn("Y".equals(rs.getString(index++)));
    po.setExported("Y".equals(rs.getString(index++)));
    // Read with getLong only, so a NULL consignment note becomes 0, which matches the <= 0 test in
    // setFields.
    po.setConsignmentNoteID(rs.getLong(index++));
    po.setEmailMayBeSent("Y".equals(rs.getString(index++)));
    {
      long refID = rs.getLong(index++);
      po.setEmployee( rs.wasNull() ? null : new Employee(refID));
    }
    po.setEndDateForUse(rs.getDate(index++));
    po.setPnRemark(rs.getString(index++));
    // The last two columns are the ones bindFields stamps on every insert and update.
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
    return index;
  }

  @Override
  public ArrayList<PackingNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // The 0 = 0 condition lets criteria be appended with ' and ' whether there are any or not;
    // null criteria select every note.
    String sql = "select " + TABLE_FIELDS + " from PACKINGNOTE where 0 = 0";
    String where = sc == null ? null : getSQLWhere(sc);
    // Where text that is empty or only whitespace counts as no criteria.
    if (where != null && where.trim().length() > 0)
      sql += " and " + where;
    sql += " order by DELIVERYDATE, NOTENUMBER";
    return selectPackingNotes(sql, sc);
  }

  /** The callers' property names: the consignment note by its ID column, the status by its code. */
  @Override
  public String getDBColumnByProperty(String property) {
    // Any other property is used unchanged as a column name, so other criteria must name
    // PACKINGNOTE columns directly. The statuscode subselect lets a criterion compare the status
    // code, e.g. statuscode equal to '30', instead of a STATUS_ID.
    switch (property) {
    case "CONSIGNMENTNOTEID":
      return "CONSIGNMENTNOTE_ID";
    case "statuscode":
      return "(select CODE from STATUS where STATUS.STATUS_ID = PACKINGNOTE.STATUS_ID)";
    default:
      return property;
    }
  }

  /** Runs sql (selecting TABLE_FIELDS first) with the criteria's bind values and reads every row. */
  private ArrayList<PackingNote> selectPackingNotes(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // readDataIntoObject reads from column 1, so sql must begin its select list with TABLE_FIELDS
    // in that order; a fresh PackingNote is made for each row.
    return rows(sql, sc, rs -> {
      PackingNote po = new PackingNote();
      readDataIntoObject(rs, po, 1);
      return po;
    }, params);
  }

  /**
   * Subselect that turns one bound code into the STATUS_ID of status type PN; each use takes one
   * bind value, e.g. '30', at the position where the subselect stands among the other
   * placeholders.
   */
  private static final String STATUS_PN = "(select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = ?)";

  /**
   * Selects full notes on a where clause, which may end in an order by, with only the given bind
   * values and no criteria.
   */
  private ArrayList<PackingNote> notes(String where, Object... params) throws ServerArchipelException {
    return selectPackingNotes("select " + TABLE_FIELDS + " from PACKINGNOTE where " + where, null, params);
  }

  @Override
  public ArrayList<PackingNote> getPackingNotesForConsignmentNote(long customerID, Date deliveryDate, long routeID, long fromDepartmentNumber,
      long toDepartmentNumber) throws ServerArchipelException {
    // Binds follow the placeholders: customer, date, '10' for the new status that is excluded, the
    // route twice, the from number twice, then the to number. A route of 0 or less matches any
    // route and a from number below 0 any department; e.g. routeID 5 with 100 to 199 keeps the
    // notes on route 5 whose department number lies between 100 and 199. Notes already on a
    // consignment note are left out.
    return notes("CUSTOMER_ID = ? and DELIVERYDATE = ? and CONSIGNMENTNOTE_ID is null and STATUS_ID <> " + STATUS_PN + " and (? <= 0 or ROUTE_ID = ?)"
        + " and (? < 0 or DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where DEPARTMENTNUMBER between ? and ?)) order by NOTENUMBER",
        customerID, deliveryDate, "10", routeID, routeID, fromDepartmentNumber, fromDepartmentNumber, toDepartmentNumber);
  }

  /**
   * Reads every matching note and returns the first in the clause's order, or null when none
   * matches.
   */
  private PackingNote firstNote(String where, Object... params) throws ServerArchipelException {
    ArrayList<PackingNote> list = notes(where, params);
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * Copies the first columns values of each row as plain JDBC objects; columns must not exceed the
   * width of the select list.
   */
  private List<Object[]> rows(String sql, int columns, Object... params) throws ServerArchipelException {
    return rows(sql, rs -> {
      Object[] row = new Object[columns];
      for (int c = 0; c < columns; c++)
        row[c] = rs.getObject(c + 1);
      return row;
    }, params);
  }


  /**
   * Returns the first column of the first row as a long, and 0 when there is no row or the value
   * is NULL; e.g. min(PACKINGNOTE_ID) with no matching note yields one NULL row and so 0.
   */
  private long oneLong(String sql, Object... params) throws ServerArchipelException {
    List<Object[]> r = rows(sql, 1, params);
    return r.isEmpty() || r.get(0)[0] == null ? 0 : ((Number) r.get(0)[0]).longValue();
  }

  /**
   * Turns a list of notes, statuses or numbers into long bind values; any other element type fails
   * the Number cast. An empty list yields the single value -1, so the in list built from it is
   * never empty and the statement stays valid SQL.
   */
  private static Object[] ids(List<?> list) {
    ArrayList<Object> values = new ArrayList<>();
    for (Object o : list)
      values.add(o instanceof PackingNote ? ((PackingNote) o).getID() : o instanceof Status ? ((Status) o).getID() : ((Number) o).longValue());
    if (values.isEmpty())
      values.add(-1L);
    return values.toArray();
  }

  /** "(?, ...)" for the bind values of an in list. */
  private static String in(Object[] values) {
    return addMarksInSQLStatement(values.length);
  }

  /** The values of an in list followed by the statement's other bind values. */
  private static Object[] with(Object[] values, Object... more) {
    // Keeps the in-list values first, which suits statements whose in list comes before the other
    // placeholders; where it comes after, the call passes the other values as the first array, as
    // setDeliveryNotesToInvoiced does.
    Object[] all = java.util.Arrays.copyOf(values, values.length + more.length);
    System.arraycopy(more, 0, all, values.length, more.length);
    return all;
  }

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */
  @Override
  public ArrayList<PackingNote> getAllForExportToPassePartout(Date minDate, Date maxDate) throws ServerArchipelException {
    // Both dates are inclusive under between, and only status code 30 is selected.
    ArrayList<PackingNote> list = notes("DELIVERYDATE between ? and ? and STATUS_ID = " + STATUS_PN + " order by DELIVERYDATE, NOTENUMBER", minDate, maxDate, "30");
    // the export writes each note's customer (number, name) and its lines (product with description, size, finishing method)
    for (PackingNote pn : list) {
      loadReferences(pn);
      loadForExportToCSV(pn);
    }
    return list;
  }

  /** The language of the customer of the note. */
  @Override
  public Language getLanguageFromPackingNoteID(long pnID) throws ServerArchipelException {
    // The join yields no row when the note or its customer is missing, and oneLong then gives 0,
    // as it does for a NULL LANGUAGE_ID; in each of these cases null is returned.
    long id = oneLong("select C.LANGUAGE_ID from CUSTOMER C, PACKINGNOTE P where P.CUSTOMER_ID = C.CUSTOMER_ID and P.PACKINGNOTE_ID = ?", pnID);
    return id > 0 ? new Language(id) : null;
  }

  /** The ten latest notes of the customer, newest first. */
  @Override
  public List<PackingNote> getLastPackingNotesForCustomer(long customerID) throws ServerArchipelException {
    // All of the customer's notes are read; only the first ten in this order are kept.
    ArrayList<PackingNote> list = notes("CUSTOMER_ID = ? order by DELIVERYDATE desc, NOTENUMBER desc", customerID);
    return list.size() > 10 ? new ArrayList<>(list.subList(0, 10)) : list;
  }

  /**
   * The Packing Assistant's next note: the first new or in-progress, not parked note of the route control; with none left an
   * empty answer (no note ID) that the app gets its code on.
   */
  @Override
  public PAPackingNoteDTO getNextPackingNoteForPA(PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser, int packOrderSetting)
      throws ServerArchipelException {
    // The codes '10' and '20' fill the two status subselects. packOrderSetting 1 starts with the
    // highest stop number, any other value with the lowest; within a stop the lowest note number
    // comes first. A note with PARKEDBYEMPLOYEE_ID set is skipped until updatePackingNoteParkedBy
    // clears it.
    PackingNote pn = firstNote("ROUTECONTROL_ID = ? and PARKEDBYEMPLOYEE_ID is null and STATUS_ID in (" + STATUS_PN + ", " + STATUS_PN + ")"
        + (packOrderSetting == 1 ? " order by STOPNUMBER desc, NOTENUMBER" : " order by STOPNUMBER, NOTENUMBER"),
        selectedRouteControl.getRouteControlID(), "10", "20");
    PAPackingNoteDTO dto = new PAPackingNoteDTO();
    if (pn == null)
      return dto;
    // Only the ID and number of the note are passed on; other DTO fields stay unset.
    dto.setPackingNoteID(pn.getID());
    dto.setNoteNumber(pn.getNoteNumber());
    return dto;
  }

  @Override
  public PackingNote getPackingNoteForContainerStickerLST(long pnID) throws ServerArchipelException {
    // Null when no note has this ID; loadReferences accepts null.
    PackingNote pn = firstNote("PACKINGNOTE_ID = ?", pnID);
    loadReferences(pn);
    return pn;
  }

  /** A note loaded with its details has its references read (the e-mailing of delivery notes names the PDF by the customer's number). */
  @Override
  public void loadDetails(PackingNote pn) throws ServerArchipelException {
    loadReferences(pn);
  }

  /**
   * Loads the customer (with its visit address), department, distribution point, route and processing business unit (with its
   * region's code) that labels and stickers print.
   */
  private void loadReferences(PackingNote pn) throws ServerArchipelException {
    // A null note passes through, so callers need not check for a missing note first.
    if (pn == null)
      return;
    if (pn.getCustomer() != null)
      genericLoadInfo(pn.getCustomer(), true);
    if (pn.getDepartment() != null)
      genericLoadInfo(pn.getDepartment());
    if (pn.getDistributionPoint() != null)
      genericLoadInfo(pn.getDistributionPoint());
    if (pn.getRoute() != null)
      genericLoadInfo(pn.getRoute());
    if (pn.getProcessBU() != null)
      genericLoadInfo(pn.getProcessBU());
    // The region's code is read by a direct query on REGION, after the business unit itself has
    // been loaded.
    if (pn.getProcessBU() != null && pn.getProcessBU().getRegion() != null)
      pn.getProcessBU().getRegion().setCode(firstRow("select CODE from REGION where REGION_ID = ?", rs -> rs.getString(1),
          pn.getProcessBU().getRegion().getID()));
  }

  /** Distribution point, route and delivery point of the note (by number, in the plant) for the container stickers in advance. */
  @Override
  public DTOPackingNoteInfoForContainterStickerInAdvance getPackingNoteInfoForContainerInAdvanceReport(long packingNoteNumber, String plantCode)
      throws ServerArchipelException {
    // The note number is matched within the plant of the processing business unit; when several
    // notes match, the first row returned is used, and the query sets no order.
    List<Object[]> r = rows("select P.PACKINGNOTE_ID, P.DISTRIBUTIONPOINT_ID, P.ROUTE_ID, P.DELIVERYPOINT_ID from PACKINGNOTE P, BUSINESSUNIT B, PLANT PL"
        + " where P.PROCESSBUSINESSUNIT_ID = B.BUSINESSUNIT_ID and B.PLANT_ID = PL.PLANT_ID and P.NOTENUMBER = ? and PL.CODE = ?", 4, packingNoteNumber, plantCode);
    if (r.isEmpty())
      return null;
    DTOPackingNoteInfoForContainterStickerInAdvance dto = new DTOPackingNoteInfoForContainterStickerInAdvance();
    dto.setPackingNoteID(((Number) r.get(0)[0]).longValue());
    // Missing references come back as 0 rather than null.
    dto.setDistributionPointID(r.get(0)[1] == null ? 0 : ((Number) r.get(0)[1]).longValue());
    dto.setRouteID(r.get(0)[2] == null ? 0 : ((Number) r.get(0)[2]).longValue());
    dto.setDeliveryPointID(r.get(0)[3] == null ? 0 : ((Number) r.get(0)[3]).longValue());
    return dto;
  }

  @Override
  public DTOInwatecValidationInfo getPackingNoteInfoForInwatec(long packingNoteNumber, DTOInwatecValidationInfo validationInfo) throws ServerArchipelException {
    // The note is found by number among the business units of the request's plant; the left join
    // keeps a note without status, which then reads as status 0.
    List<Object[]> r = rows("select P.PACKINGNOTE_ID, S.CODE, P.EXTERNALSTATUS, P.PLANTDEPARTMENT_ID, P.PROCESSBUSINESSUNIT_ID from PACKINGNOTE P left outer join STATUS S on P.STATUS_ID = S.STATUS_ID"
        + " where P.NOTENUMBER = ? and P.PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", 5,
        packingNoteNumber, validationInfo.getPlantID());
    // With no match the info is returned unchanged, without a note ID.
    if (!r.isEmpty()) {
      validationInfo.setPackingNoteID(((Number) r.get(0)[0]).longValue());
      // The status code is stored as text and parsed after trimming, e.g. '20 ' gives 20.
      validationInfo.setPackingNoteStatus(r.get(0)[1] == null ? 0 : Integer.parseInt(((String) r.get(0)[1]).trim()));
      validationInfo.setPreviousExternalPackingStatus(r.get(0)[2] == null ? 0 : ((Number) r.get(0)[2]).intValue());
      // on the plant department of the request and processed by the business unit of the workstation
      validationInfo.setPackingNoteDefinedOnPlantDep(r.get(0)[3] != null && ((Number) r.get(0)[3]).longValue() == validationInfo.getPlantDepartmentID());
      validationInfo.setPackingNoteProcessedByBU(r.get(0)[4] != null && ((Number) r.get(0)[4]).longValue() == validationInfo.getBusinessUnitID());
    }
    return validationInfo;
  }

  @Override
  public PackingNote getPackingNoteInfoForPrintingContainerLabels(long packingNoteID) throws ServerArchipelException {
    // Loads the note with its references first, so the distribution point is loaded before its
    // department is read.
    PackingNote pn = getPackingNoteForContainerStickerLST(packingNoteID);
    // the container labels (PrintContainerStickerLavantex) print the customer of the distribution point's department
    if (pn != null && pn.getDistributionPoint() != null && pn.getDistributionPoint().getDepartment() != null) {
      genericLoadInfo(pn.getDistributionPoint().getDepartment());
      if (pn.getDistributionPoint().getDepartment().getCustomer() != null)
        genericLoadInfo(pn.getDistributionPoint().getDepartment().getCustomer());
    }
    return pn;
  }

  /** The id of the status of the note (0 when the note does not exist). */
  @Override
  public long getPackingNoteStatus(long packingNoteID) throws ServerArchipelException {
    // Returns the status ID, not its code; 0 for a missing note or a NULL status.
    return oneLong("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID);
  }

  @Override
  public ArrayList getPackingNotesForContainerStickerLST(ArrayList packingNoteIDs) throws ServerArchipelException {
    // The list may hold notes or plain numbers; ids turns either into IDs.
    Object[] ids = ids(packingNoteIDs);
    ArrayList<PackingNote> list = notes("PACKINGNOTE_ID in " + in(ids) + "order by NOTENUMBER", ids);
    for (PackingNote pn : list)
      loadReferences(pn);
    return list;
  }

  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */
  @Override
  public long getPackingNotesForExportToDelNote(Plant plant, OutputStreamWriter osw, FileWriter log) throws ServerArchipelException {
    // Day-month-year pattern handed to the writer for each line's dates.
    DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    long count = 0;
    // Replaces the list of the previous call; updateExportedPackingNotes marks exactly these
    // notes, so no other call may change it between the two.
    writtenToDelNote = notesToExport(plant);
    for (PackingNote pn : writtenToDelNote) {
      if (pn.getDeliveryPoint() != null) {
        // The delivery point and its customer are loaded before the line is written; the other
        // references stay bare IDs.
        genericLoadInfo(pn.getDeliveryPoint());
        if (pn.getDeliveryPoint().getCustomer() != null)
          genericLoadInfo(pn.getDeliveryPoint().getCustomer());
      }
      ExportDeliveryNotes.writeLineinLogs(format, pn, osw, log);
      count++;
    }
    // The count equals the number of notes written, 0 when the plant has none.
    return count;
  }

  /** The notes that the last getPackingNotesForExportToDelNote wrote, for updateExportedPackingNotes. */
  private ArrayList<PackingNote> writtenToDelNote = new ArrayList<>();

  private ArrayList<PackingNote> notesToExport(Plant plant) throws ServerArchipelException {
    // '30' fills the status subselect and the plant ID the business unit subselect, in that order.
    return notes("EXPORTED = 'N' and STATUS_ID = " + STATUS_PN + " and PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)"
        + " order by DELIVERYDATE, NOTENUMBER", "30", plant.getID());
  }

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */
  @Override
  public ArrayList getPackingNotesForInvoices() throws ServerArchipelException {
    // Selects on invoice status 0 and a set invoice header only, ordered by ID.
    return notes("INVOICESTATUS = 0 and INVOICEHEADER_ID is not null order by PACKINGNOTE_ID");
  }

  @Override
  public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
    String where = sc == null ? null : getSQLWhere(sc);
    // Here the criteria come first and the customer condition after them, newest notes first.
    return selectPackingNotes("select " + TABLE_FIELDS + " from PACKINGNOTE where " + (where != null && where.trim().length() > 0 ? where + " and " : "")
        + "CUSTOMER_ID = ? order by DELIVERYDATE desc, NOTENUMBER desc", sc, customerID);
  }

  @Override
  public boolean isPackingNoteNewOrInProgress(long pnID) throws ServerArchipelException {
    // True when the note exists with status code 10 or 20.
    return oneLong("select count(*) from PACKINGNOTE where PACKINGNOTE_ID = ? and STATUS_ID in (" + STATUS_PN + ", " + STATUS_PN + ")", pnID, "10", "20") > 0;
  }

  /** Loads the notes and writes each with its lines through the CSV export. */
  @Override
  public void loadAndExportPackingNotesToCSV(List<Long> packingNoteIDs, ExportDeliveryNoteToCSV exportDeliveryNoteToCSV) throws ServerArchipelException {
    // Notes are exported in note-number order; IDs without a note simply match no row.
    Object[] ids = ids(packingNoteIDs);
    for (PackingNote pn : notes("PACKINGNOTE_ID in " + in(ids) + "order by NOTENUMBER", ids)) {
      // loadDetails runs first, so the customer and route are loaded as well as what the CSV
      // needs.
      loadDetails(pn);
      loadForExportToCSV(pn);
      exportDeliveryNoteToCSV.exportPackingNote(pn);
    }
  }

  /**
   * What the delivery-note CSV export writes of a note beside its references: its lines (with product, size and
   * finishing method), the delivery point with its customer, the department, the distribution point's cost center,
   * the plant department, the transport article and the invoice business unit.
   */
  private void loadForExportToCSV(PackingNote pn) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("PACKINGNOTE_ID", SelectionCriteria.EQUAL, pn.getID(), SelectionCriteria.AND);
    // Lines are fetched through the line delegate's criteria query on the note's ID.
    List<obvatia.bl.delivery.PackingNoteLine> lines = obvatia.bl.Main.getBean(IPDPackingNoteLine.class).getCollection(sc);
    // Each line's product, size and finishing method are loaded separately, so a product on many
    // lines is read once per line.
    for (obvatia.bl.delivery.PackingNoteLine line : lines)
      for (obvatia.bl.PersistentObject ref : new obvatia.bl.PersistentObject[] { line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod() })
        if (ref != null)
          genericLoadInfo(ref, true);
    // Replaces any lines the note held with the loaded ones.
    pn.setAllPackingNoteLines(lines);
    for (obvatia.bl.PersistentObject ref : new obvatia.bl.PersistentObject[] { pn.getDeliveryPoint(), pn.getDepartment(), pn.getPlantDepartment(),
        pn.getTransportArticle(), pn.getInvoiceBU() })
      if (ref != null)
        genericLoadInfo(ref);
    // The delivery point is loaded in the loop above before its customer reference is read here.
    if (pn.getDeliveryPoint() != null && pn.getDeliveryPoint().getCustomer() != null)
      genericLoadInfo(pn.getDeliveryPoint().getCustomer());
    if (pn.getDistributionPoint() != null && pn.getDistributionPoint().getCostCenter() != null)
      genericLoadInfo(pn.getDistributionPoint().getCostCenter());
  }

  @Override
  public PackingNote loadInfoForOrderForm(long packingNoteID) throws ServerArchipelException {
    // Same load as for the container sticker: the note with its references, or null.
    return getPackingNoteForContainerStickerLST(packingNoteID);
  }

  /** Stores the number of colli on the note of the packing-note line. */
  @Override
  public void storeNumberOfColliGivenPNL(int noOfColli, long pnlID) throws ServerArchipelException {
    // The subselect finds the line's note; an unknown line gives a NULL key that matches no note,
    // so nothing is updated.
    execute("update PACKINGNOTE set NUMBEROFCOLLI = ? where PACKINGNOTE_ID = (select PACKINGNOTE_ID from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?)", noOfColli, pnlID);
  }

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */
  @Override
  public void updateExportedPackingNotes(Plant plant) throws ServerArchipelException {
    // Runs one update per note. Without a prior export on this instance the list is empty and
    // nothing changes; since the bean is prototype scoped, each injected instance has its own
    // list.
    for (PackingNote pn : writtenToDelNote)
      execute("update PACKINGNOTE set EXPORTED = 'Y' where PACKINGNOTE_ID = ?", pn.getID());
  }

  @Override
  public void updateExternalStatus(long packingNoteID, int externalPackingStatus) throws ServerArchipelException {
    // Stores the value that getPackingNoteInfoForInwatec later returns as the previous external
    // status.
    execute("update PACKINGNOTE set EXTERNALSTATUS = ? where PACKINGNOTE_ID = ?", externalPackingStatus, packingNoteID);
  }

  /** Sets the invoice status of the notes to 1 (invoiced). */
  @Override
  public void updateInvoiceStatus(ArrayList packingNotes) throws ServerArchipelException {
    Object[] ids = ids(packingNotes);
    // Unlike setDeliveryNotesToInvoiced, the invoice header is left as it is; an empty list binds
    // -1.
    execute("update PACKINGNOTE set INVOICESTATUS = 1 where PACKINGNOTE_ID in " + in(ids), ids);
  }

  @Override
  public void updateNumberOfColli(PackingNote packNote) throws ServerArchipelException {
    // Only the colli count is written; the user and timestamp columns are not stamped.
    execute("update PACKINGNOTE set NUMBEROFCOLLI = ? where PACKINGNOTE_ID = ?", packNote.getNumberOfColli(), packNote.getID());
  }

  @Override
  public void updatePackingNoteLinesDeliveredAmount(long packingNoteID, int value) throws ServerArchipelException {
    // Every line of the note gets the same delivered amount.
    execute("update PACKINGNOTELINE set DELIVEREDAMOUNT = ? where PACKINGNOTE_ID = ?", value, packingNoteID);
  }

  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */
  @Override
  public void updatePackingNoteParkedBy(PAPackingNoteDTO pn) throws ServerArchipelException {
    long employeeID = pn.getParkedByEmployeeID();
    // An employee ID of 0 or less stores NULL, which makes the note eligible again in
    // getNextPackingNoteForPA.
    execute("update PACKINGNOTE set PARKEDBYEMPLOYEE_ID = ? where PACKINGNOTE_ID = ?", employeeID > 0 ? Long.valueOf(employeeID) : null, pn.getPackingNoteID());
  }

  @Override
  public void updatePackingNoteStatus(long packingNoteID, long statusID) throws ServerArchipelException {
    // Stamps the session's system user and the current time, as bindFields does on a full store.
    execute("update PACKINGNOTE set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?", statusID, getSysUserID(),
        new Timestamp(System.currentTimeMillis()), packingNoteID);
  }

  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */
  @Override
  public List<DTOPnl> getCollectionForExportToGalaxie(SelectionCriteria sc) throws ServerArchipelException {
    List<DTOPnl> list = new ArrayList<>();
    // Only the criteria's plant condition is read; status code 30 and EXPORTED = 'N' are fixed in
    // the SQL. Without a plant condition null is bound, and B.PLANT_ID = NULL matches no row.
    Object plant = sc.getConditionForField("plant") == null ? null : sc.getConditionForField("plant").value;
    // The inner join on PACKINGNOTELINE gives one row per line and leaves out notes without lines;
    // customer, department, distribution point, product and size are outer joins and may be null.
    for (Object[] r : rows("select P.PACKINGNOTE_ID, P.NOTENUMBER, B.CODE, C.NUMBER_, C.NAME, D.NUMBER_, D.DESCRIPTION, DP.NUMBER_, DP.DESCRIPTION,"
        + " PR.CODE, SD.CODE, P.DELIVERYDATE, L.DELIVEREDAMOUNT"
        + " from PACKINGNOTE P join PACKINGNOTELINE L on L.PACKINGNOTE_ID = P.PACKINGNOTE_ID"
        + " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = P.PROCESSBUSINESSUNIT_ID"
        + " left outer join CUSTOMER C on C.CUSTOMER_ID = P.CUSTOMER_ID left outer join DEPARTMENT D on D.DEPARTMENT_ID = P.DEPARTMENT_ID"
        + " left outer join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID"
        + " left outer join PRODUCT PR on PR.PRODUCT_ID = L.PRODUCT_ID left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID"
        + " where B.PLANT_ID = ? and P.EXPORTED = 'N' and P.STATUS_ID = " + STATUS_PN + " order by P.NOTENUMBER", 13, plant, "30")) {
      DTOPnl dto = new DTOPnl();
      dto.setNoteID(((Number) r[0]).longValue());
      // Numeric NULLs become 0, while text columns stay null.
      dto.setNoteNumber(r[1] == null ? 0 : ((Number) r[1]).longValue());
      dto.setProcessBuCode((String) r[2]);
      dto.setCustomerNumber(r[3] == null ? 0 : ((Number) r[3]).longValue());
      dto.setCustomerName((String) r[4]);
      dto.setDepartmentNumber(r[5] == null ? 0 : ((Number) r[5]).longValue());
      dto.setDepartmentDesc((String) r[6]);
      dto.setDistributionPointNumber(r[7] == null ? 0 : ((Number) r[7]).longValue());
      dto.setDistributionPointDesc((String) r[8]);
      dto.setProductCode((String) r[9]);
      dto.setSizeDefinitionCode((String) r[10]);
      // The JDBC date is copied into a java.sql.Date through its milliseconds.
      dto.setDeliveryDate(r[11] == null ? null : new Date(((java.util.Date) r[11]).getTime()));
      dto.setDeliveredAmount(r[12] == null ? 0 : ((Number) r[12]).longValue());
      list.add(dto);
    }
    return list;
  }

  /** The customer's notes of the business unit that are not invoiced yet. */
  @Override
  public ArrayList getOutstandingNotInvoicedNotes(long customerID, long businessUnitID) throws ServerArchipelException {
    // Invoice status 0 and a missing invoice header must both hold; ordered by delivery date.
    return notes("CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ? and INVOICESTATUS = 0 and INVOICEHEADER_ID is null order by DELIVERYDATE", customerID, businessUnitID);
  }

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */
  @Override
  public ArrayList getOutstandingNotes(long customerID, long businessUnitID) throws ServerArchipelException {
    // The codes '10' and '20' fill the two status subselects after the customer and business unit.
    return notes("CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID = ? and STATUS_ID in (" + STATUS_PN + ", " + STATUS_PN + ") order by DELIVERYDATE",
        customerID, businessUnitID, "10", "20");
  }

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */
  @Override
  public long getPackingNoteIDForSpecialOrders(long distributionPointID, Date deliveryDate, String referenceNumber, int origin) throws ServerArchipelException {
    // A NULL reference number matches nothing under =, so 0 is returned for it.
    return oneLong("select min(PACKINGNOTE_ID) from PACKINGNOTE where DISTRIBUTIONPOINT_ID = ? and DELIVERYDATE = ? and REFERENCENUMBER = ? and ORIGIN = ?",
        distributionPointID, deliveryDate, referenceNumber, origin);
  }

  /** The (lowest) id of a note of the invoice with the given origin; 0 when there is none. */
  @Override
  public long getPackingNoteIDForinvoiceAndOrigin(long invoiceHeaderID, int origin) throws ServerArchipelException {
    return oneLong("select min(PACKINGNOTE_ID) from PACKINGNOTE where INVOICEHEADER_ID = ? and ORIGIN = ?", invoiceHeaderID, origin);
  }

  /** The notes (comma-separated ids) that are not invoiced yet. */
  @Override
  public ArrayList<PackingNote> getNotInvoicedNotes(String packingNoteIDs) throws ServerArchipelException {
    ArrayList<Long> noteIDs = new ArrayList<>();
    // Tokens that are not plain digits after trimming are dropped; e.g. '12, 7,x' gives 12 and 7,
    // and a null string or one with no valid token leaves the list empty, so ids binds -1.
    if (packingNoteIDs != null)
      for (String s : packingNoteIDs.split(","))
        if (s.trim().matches("\\d+"))
          noteIDs.add(Long.valueOf(s.trim()));
    Object[] ids = ids(noteIDs);
    return notes("PACKINGNOTE_ID in " + in(ids) + "and INVOICESTATUS = 0 and INVOICEHEADER_ID is null order by DELIVERYDATE, NOTENUMBER", ids);
  }

  /**
   * The customer's notes of the invoice business unit with one of the statuses, delivered up to the
   * invoice date and not invoiced: of the route control when routeControlID > 0. withFreeOfCharge keeps
   * notes with a free-of-charge reason, withCorrections correction notes (origin 3), onlyWithPrices
   * notes whose prices are calculated, and withLoans notes of loans (with a return date).
   */
  @Override
  public ArrayList<PackingNote> getNotInvoicedNotes(long customerID, ArrayList statuses, long invoiceBUID, long routeControlID, Date invoiceDate,
      boolean withFreeOfCharge, boolean withCorrections, boolean onlyWithPrices, boolean withLoans) throws ServerArchipelException {
    // Status IDs come first in the bind values, then customer, business unit, invoice date and the
    // route control twice for (? <= 0 or ROUTECONTROL_ID = ?); a route control of 0 or less
    // matches all.
    Object[] st = ids(statuses);
    // Each false flag adds an exclusion, while onlyWithPrices true adds one instead. With all
    // flags false: no free-of-charge reason, origin other than 3, no loan return date and no price
    // condition; coalesce keeps notes with a NULL origin when corrections are excluded.
    return notes("STATUS_ID in " + in(st) + "and CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ?"
        + " and DELIVERYDATE <= ? and INVOICESTATUS = 0 and INVOICEHEADER_ID is null"
        + " and (? <= 0 or ROUTECONTROL_ID = ?)"
        + (withFreeOfCharge ? "" : " and FREEOFCHARGEREASON_ID is null")
        + (withCorrections ? "" : " and coalesce(ORIGIN, 0) <> 3")
        + (onlyWithPrices ? " and PRICESCALCULATED = 'Y'" : "")
        + (withLoans ? "" : " and RETURNDATELOAN is null")
        + " order by DELIVERYDATE, NOTENUMBER", with(st, customerID, invoiceBUID, invoiceDate, routeControlID, routeControlID));
  }

  /** The customer's not invoiced notes of one origin (e.g. 3 correction notes) with the status, up to the invoice date. */
  @Override
  public ArrayList<PackingNote> getNotInvoicedNotes(long customerID, long statusID, long invoiceBUID, Date invoiceDate, int origin, boolean withFreeOfCharge)
      throws ServerArchipelException {
    // The delivery date is inclusive under <=, and the status is compared by ID.
    return notes("CUSTOMER_ID = ? and STATUS_ID = ? and INVOICEBUSINESSUNIT_ID = ? and DELIVERYDATE <= ? and ORIGIN = ? and INVOICESTATUS = 0"
        + " and INVOICEHEADER_ID is null" + (withFreeOfCharge ? "" : " and FREEOFCHARGEREASON_ID is null") + " order by DELIVERYDATE, NOTENUMBER",
        customerID, statusID, invoiceBUID, invoiceDate, origin);
  }

  /** The notes of the sales orders (work orders) delivered between startDate and endDate, for transport costs. */
  @Override
  public ArrayList<PackingNote> getPackingNotesForTransportCost(ArrayList<Long> workOrderIDs, Date startDate, Date endDate) throws ServerArchipelException {
    Object[] ids = ids(workOrderIDs);
    // SALESNOTE_ID holds the work order ID; the in-list values come before the two dates, as with
    // arranges them.
    return notes("SALESNOTE_ID in " + in(ids) + "and DELIVERYDATE between ? and ? order by DELIVERYDATE", with(ids, startDate, endDate));
  }

  /** Links the notes to the invoice and marks them invoiced. */
  @Override
  public void setDeliveryNotesToInvoiced(ArrayList<PackingNote> packingNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Returns before ids would bind -1, so an empty call runs no update.
    if (packingNotes == null || packingNotes.isEmpty())
      return;
    Object[] ids = ids(packingNotes);
    // The invoice header's placeholder precedes the in list, so its ID is placed before the note
    // IDs.
    execute("update PACKINGNOTE set INVOICESTATUS = 1, INVOICEHEADER_ID = ? where PACKINGNOTE_ID in " + in(ids), with(new Object[] { invoiceHeader.getID() }, ids));
  }

  @Override
  public ArrayList<PackingNote> getPackingNotesForStop(Stop stop) throws ServerArchipelException {
    return notes("STOP_ID = ? order by NOTENUMBER", stop.getID());
  }

  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */
  @Override
  public ArrayList<Long> getTransportArticlesForExternalRouteOptimization(long routeControlID, long stopID) throws ServerArchipelException {
    ArrayList<Long> list = new ArrayList<>();
    // distinct returns each transport article once, however many notes of the stop carry it.
    for (Object[] r : rows("select distinct TRANSPORTARTICLE_ID from PACKINGNOTE where ROUTECONTROL_ID = ? and STOP_ID = ? and TRANSPORTARTICLE_ID is not null", 1,
        routeControlID, stopID))
      list.add(((Number) r[0]).longValue());
    return list;
  }

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */
  @Override
  public List<ProductGroup> getVisitedDaysForDeliveryPoint(long deliveryPointID, Date fromDate, Date toDate, long languageID) throws ServerArchipelException {
    List<ProductGroup> list = new ArrayList<>();
    // One ProductGroup per distinct group delivered in the inclusive date range; products without
    // a group are skipped.
    for (Object[] r : rows("select distinct PR.PRODUCTGROUP_ID from PACKINGNOTE P, PACKINGNOTELINE L, PRODUCT PR where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID"
        + " and PR.PRODUCT_ID = L.PRODUCT_ID and P.DELIVERYPOINT_ID = ? and P.DELIVERYDATE between ? and ?", 1, deliveryPointID, fromDate, toDate))
      if (r[0] != null)
        list.add(new ProductGroup(((Number) r[0]).longValue()));
    return list;
  }

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */
  @Override
  public void updateForExternalOptimizing(long oldStopID, long newStopID, long newRouteControlID, int newStopNumber, long newRouteID) throws ServerArchipelException {
    // A stop, route control or route of -1 (the stop stays on its route) leaves the note's value as it is.
    execute("update PACKINGNOTE set STOP_ID = case when ? > 0 then ? else STOP_ID end, ROUTECONTROL_ID = case when ? > 0 then ? else ROUTECONTROL_ID end,"
        + " STOPNUMBER = ?, ROUTE_ID = case when ? > 0 then ? else ROUTE_ID end where STOP_ID = ?", newStopID, newStopID, newRouteControlID, newRouteControlID,
        newStopNumber, newRouteID, newRouteID, oldStopID);
  }

  /** The next note number of the sequence SEQ_<key> (created on first use). */
  @Override
  public long getNoteNumber(String sequenceKey) throws ServerArchipelException {
    // Non-word characters are removed after upper-casing, so 'be-01' becomes SEQ_BE01 and the name
    // holds only letters, digits and underscores when it is put into the statement.
    String seq = "SEQ_" + sequenceKey.toUpperCase().replaceAll("\\W", "");
    // The if not exists clause keeps this statement from failing when the sequence has been
    // created since the check.
    if (!existsSequence(seq))
      execute("create sequence if not exists " + seq + " start with 1");
    // A new sequence starts at 1, so its first note number is 1.
    return getSequenceNextVal(seq);
  }

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */
  @Override
  public long getPackingNoteInProgress(long distributionPointID, long deliveryPointID, long processingBusinessUnitID, Date deliveryDate,
      long plantDepartmentID, long internalBusinessUnitID) throws ServerArchipelException {
    // Optional references are compared through coalesce to 0, so callers pass 0 for none; a
    // negative internal business unit, e.g. -1, is raised to 0 and matches NULL.
    return oneLong("select min(PACKINGNOTE_ID) from PACKINGNOTE where DISTRIBUTIONPOINT_ID = ? and DELIVERYPOINT_ID = ? and PROCESSBUSINESSUNIT_ID = ?"
        + " and DELIVERYDATE = ? and coalesce(PLANTDEPARTMENT_ID, 0) = ? and coalesce(INTERNALBUSINESSUNIT_ID, 0) = ?"
        + " and STATUS_ID in (" + STATUS_PN + ", " + STATUS_PN + ")", distributionPointID, deliveryPointID, processingBusinessUnitID, deliveryDate,
        plantDepartmentID, Math.max(0, internalBusinessUnitID), "10", "20");
  }

  /** The note with the note number (the lowest id when several business units use the number), or null. */
  @Override
  public PackingNote getPackingNoteByNumber(long noteNumber) throws ServerArchipelException {
    // Ordering by ID makes firstNote return the lowest ID among notes with this number.
    return firstNote("NOTENUMBER = ? order by PACKINGNOTE_ID", noteNumber);
  }

  /** Stores the employee (Packing Assistant user) who works on the note. */
  @Override
  public void updateEmployeeID(long packingNoteID, long employeeID) throws ServerArchipelException {
    // An employee ID of 0 or less clears the employee.
    execute("update PACKINGNOTE set EMPLOYEE_ID = ? where PACKINGNOTE_ID = ?", employeeID > 0 ? Long.valueOf(employeeID) : null, packingNoteID);
  }

  /**
   * The days on which the product (size, finishing method) was delivered to the delivery point, keyed by
   * the delivery date (epoch milliseconds), with the delivered quantity of that day.
   */
  @Override
  public Map<Long, Long> getVisitedDays(long deliveryPointID, long productID, long sizeDefinitionID, long finishingMethodID)
      throws ServerArchipelException {
    // Keys are epoch milliseconds of each delivery date and a NULL sum gives 0. Size and finishing
    // method of 0 or less match lines without them, since both sides are brought to 0.
    Map<Long, Long> days = new HashMap<>();
    for (Object[] r : rows("select P.DELIVERYDATE, sum(L.DELIVEREDAMOUNT) from PACKINGNOTE P, PACKINGNOTELINE L where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID"
        + " and P.DELIVERYPOINT_ID = ? and L.PRODUCT_ID = ? and coalesce(L.SIZEDEFINITION_ID, 0) = ? and coalesce(L.FINISHINGMETHOD_ID, 0) = ?"
        + " group by P.DELIVERYDATE", 2, deliveryPointID, productID, Math.max(0, sizeDefinitionID), Math.max(0, finishingMethodID)))
      if (r[0] != null)
        days.put(((java.util.Date) r[0]).getTime(), r[1] == null ? 0L : ((Number) r[1]).longValue());
    return days;
  }

  /**
   * Open notes from today on: binds the two status codes, '10' and '20', then the date, in that
   * order after any earlier placeholders.
   */
  private static final String OPEN_NOTE = "P.STATUS_ID in (" + STATUS_PN + ", " + STATUS_PN + ") and P.DELIVERYDATE >= ?";

  /**
   * Today's date from getTruncSysdate, as a java.sql.Date for binding.
   */
  private static Date today() {
    return new Date(obvatia.util.ABSDateUtils.getTruncSysdate().getTime());
  }

  /**
   * Expects rows of delivery date and count; the date becomes epoch milliseconds.
   */
  private List<BPADeliveryDayDTO> bpaDays(List<Object[]> r) {
    List<BPADeliveryDayDTO> list = new ArrayList<>();
    for (Object[] row : r) {
      BPADeliveryDayDTO dto = new BPADeliveryDayDTO();
      dto.setDeliveryDate(((java.util.Date) row[0]).getTime());
      dto.setNumberOfRouteControls(((Number) row[1]).intValue());
      list.add(dto);
    }
    return list;
  }

  @Override
  public List<BPADeliveryDayDTO> getDeliveryDaysForBPA(String plantCode) throws ServerArchipelException {
    // Counts the distinct route controls per delivery date for the plant's code; notes without a
    // route control are left out.
    return bpaDays(rows("select P.DELIVERYDATE, count(distinct P.ROUTECONTROL_ID) from PACKINGNOTE P, BUSINESSUNIT B, PLANT PL"
        + " where P.PROCESSBUSINESSUNIT_ID = B.BUSINESSUNIT_ID and B.PLANT_ID = PL.PLANT_ID and PL.CODE = ? and P.ROUTECONTROL_ID is not null and " + OPEN_NOTE
        + " group by P.DELIVERYDATE order by P.DELIVERYDATE", 2, plantCode, "10", "20", today()));
  }

  @Override
  public List<PADeliveryDayDTO> getDeliveryDaysForPA(long plantDepartmentID) throws ServerArchipelException {
    List<PADeliveryDayDTO> list = new ArrayList<>();
    // Counts open notes per delivery date for the plant department.
    for (Object[] row : rows("select P.DELIVERYDATE, count(*) from PACKINGNOTE P where P.PLANTDEPARTMENT_ID = ? and " + OPEN_NOTE
        + " group by P.DELIVERYDATE order by P.DELIVERYDATE", 2, plantDepartmentID, "10", "20", today())) {
      PADeliveryDayDTO dto = new PADeliveryDayDTO();
      dto.setDeliveryDate(((java.util.Date) row[0]).getTime());
      dto.setNumberOfPackingNotes(((Number) row[1]).intValue());
      list.add(dto);
    }
    return list;
  }

  @Override
  public List<BPADeliveryDayDTO> getDeliveryDaysForStepPacking(long plantID, int packingStep) throws ServerArchipelException {
    // packingStep 2 selects ROUTECONTROLBULKPACKSTOP, any other value ROUTECONTROLBULKPACKING.
    String table = packingStep == 2 ? "ROUTECONTROLBULKPACKSTOP" : "ROUTECONTROLBULKPACKING";
    // A route control counts only while some row of that table still has less packed than to be
    // packed; NULL quantities read as 0, so a row with both NULL counts as done.
    return bpaDays(rows("select P.DELIVERYDATE, count(distinct P.ROUTECONTROL_ID) from PACKINGNOTE P, BUSINESSUNIT B"
        + " where P.PROCESSBUSINESSUNIT_ID = B.BUSINESSUNIT_ID and B.PLANT_ID = ? and " + OPEN_NOTE
        + " and exists (select 1 from " + table + " R where R.ROUTECONTROL_ID = P.ROUTECONTROL_ID and coalesce(R.QUANTITYPACKED, 0) < coalesce(R.QUANTITYTOBEPACKED, 0))"
        + " group by P.DELIVERYDATE order by P.DELIVERYDATE", 2, plantID, "10", "20", today()));
  }

  @Override
  public PAPackingNoteDTO getPackingNoteInfoForPASA(long noteNumber, int daysToShow) throws ServerArchipelException {
    PAPackingNoteDTO dto = new PAPackingNoteDTO();
    // The cutoff is daysToShow days before today in milliseconds, e.g. 7 days subtracts 604800000;
    // when several notes share the number, the latest delivery date wins.
    List<Object[]> r = rows("select PACKINGNOTE_ID, NOTENUMBER, PARKEDBYEMPLOYEE_ID from PACKINGNOTE where NOTENUMBER = ? and DELIVERYDATE >= ?"
        + " order by DELIVERYDATE desc", 3, noteNumber, new Date(today().getTime() - daysToShow * 86400000L));
    // With no match the DTO comes back empty, without a note ID.
    if (!r.isEmpty()) {
      dto.setPackingNoteID(((Number) r.get(0)[0]).longValue());
      dto.setNoteNumber(((Number) r.get(0)[1]).longValue());
      dto.setParkedByEmployeeID(r.get(0)[2] == null ? 0 : ((Number) r.get(0)[2]).longValue());
    }
    return dto;
  }

  @Override
  public PAPackingNScanResponseDTO getPackingNoteInfoForScanPA(String noteNumber) throws ServerArchipelException {
    long number;
    try {
      // A null or non-numeric number raises a RuntimeException, NullPointerException or
      // NumberFormatException, and null is returned.
      number = Long.parseLong(noteNumber.trim());
    } catch (RuntimeException ex) {
      return null;
    }
    // The inner join on STATUS leaves out notes without a status; the latest delivery date comes
    // first.
    List<Object[]> r = rows("select S.CODE, P.PLANTDEPARTMENT_ID, P.TIMESTAMP, P.NOTENUMBER, E.NAME from PACKINGNOTE P join STATUS S on S.STATUS_ID = P.STATUS_ID"
        + " left join EMPLOYEE E on E.EMPLOYEE_ID = P.EMPLOYEE_ID where P.NOTENUMBER = ? order by P.DELIVERYDATE desc", 5, number);
    if (r.isEmpty())
      return null;
    Object[] row = r.get(0);
    PAPackingNScanResponseDTO dto = new PAPackingNScanResponseDTO();
    dto.setStatus(String.valueOf(row[0]).trim());
    dto.setPlantDepartmentID(row[1] == null ? 0 : ((Number) row[1]).longValue());
    dto.setDnTimestamp((Timestamp) row[2]);
    // The note number is narrowed to int for the DTO.
    dto.setNoteNumber(((Number) row[3]).intValue());
    dto.setEmployeeName((String) row[4]);
    return dto;
  }

  @Override
  public String getPackingPriorityList(long plantDepartmentID) throws ServerArchipelException {
    StringBuilder sb = new StringBuilder();
    // Ordered by delivery date, route control, highest stop first, then note number. Each note
    // gives one line of number, date, route control and stop separated by semicolons, with an
    // empty field for a missing route control or stop.
    for (Object[] row : rows("select P.NOTENUMBER, P.DELIVERYDATE, P.ROUTECONTROL_ID, P.STOPNUMBER from PACKINGNOTE P where P.PLANTDEPARTMENT_ID = ? and " + OPEN_NOTE
        + " order by P.DELIVERYDATE, P.ROUTECONTROL_ID, P.STOPNUMBER desc, P.NOTENUMBER", 4, plantDepartmentID, "10", "20", today()))
      sb.append(row[0]).append(';').append(row[1]).append(';').append(row[2] == null ? "" : row[2]).append(';').append(row[3] == null ? "" : row[3]).append('\n');
    return sb.toString();
  }

  @Override
  public void updatePackingNoteSignature(long stopID) throws ServerArchipelException {
    // Marks every note of the stop as signed and stamps the user and time.
    execute("update PACKINGNOTE set SIGNATUREDELIVERY = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID = ?", getSysUserID(),
        new Timestamp(System.currentTimeMillis()), stopID);
  }
}
