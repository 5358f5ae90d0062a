/*
 * Maps soil ticket lines to and from SOILTICKETLINE rows, with every read and write following the
 * one column order in COLUMNS. Writes go through bind, which fills the fourteen non-key columns
 * and stamps the user and time onto both the row and the object. create binds the new ID in front
 * of those values, and store binds the ID after them for its where clause. Reads go through
 * readDataIntoObject, which turns each foreign key into an ID-only reference or null, and loadAll
 * then loads product and size details. Reasonability is computed in SQL from the stored row, so
 * the line has to be written before updateSoilReasonability runs.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilReasonability;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPDPOChild;
import obvatia.dto.billing.DTOSoilCount;
import obvatia.dto.ra.SoilTicketLineDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * SOILTICKETLINE rows: the counted quantities (light frame, key pad, abused) of one product, size and
 * finishing method on a soil ticket, against the inventory; children of the soil ticket. A line is
 * unreasonable (SOILREASONABILITY 1) when more is counted than the customer has in inventory.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
public class PDSoilTicketLine extends PDPOChild<SoilTicketLine> implements IPDSoilTicketLine {

  /**
   * Fifteen columns, ID first, in the order readDataIntoObject reads them and the insert binds
   * them: the ID, then the fourteen values from bind. Adding a column means changing this list,
   * the parameter count, the update text, bind and readDataIntoObject together.
   */
  static final String COLUMNS = "SOILTICKETLINE_ID, COUNTABUSED, COUNTLIGHTFRAME, FINISHINGMETHOD_ID, INVENTORY, INVOICELINENUMBER, PRODUCT_ID, SIZEDEFINITION_ID, SOILTICKET_ID, AUTOSOILQUANTITY, COUNTKEYPAD, DELAYEDEVENEXCHANGE, UNRELATEDLOAN, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from SOILTICKETLINE ";

  public PDSoilTicketLine() {
    // The update sets the same fourteen columns in bind order and takes the ID as its fifteenth
    // parameter.
    super("insert into SOILTICKETLINE (" + COLUMNS + ") values (" + getParams(15) + ")",
        "update SOILTICKETLINE set COUNTABUSED = ?, COUNTLIGHTFRAME = ?, FINISHINGMETHOD_ID = ?, INVENTORY = ?, INVOICELINENUMBER = ?, "
            + "PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SOILTICKET_ID = ?, AUTOSOILQUANTITY = ?, COUNTKEYPAD = ?, DELAYEDEVENEXCHANGE = ?, "
            + "UNRELATEDLOAN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILTICKETLINE_ID = ?",
        "delete from SOILTICKETLINE where SOILTICKETLINE_ID = ?");
    // Deletes by parent ticket, so one call removes every line of a soil ticket.
    REMOVE_ALL = "delete from SOILTICKETLINE where SOILTICKET_ID = ?";
    TABLE_FIELDS = COLUMNS;
    LOAD = SELECT + "where SOILTICKETLINE_ID = ?";
  }

  /**
   * Binds fourteen values starting at index i and returns the next free index, so callers can put
   * the ID before or after them: create starts at 2 and gets 16 back, while store starts at 1 and
   * binds the ID at 15.
   */
  private int bind(PreparedStatement stmt, int i, SoilTicketLine po, long sysUserID) throws SQLException {
    stmt.setInt(i++, po.getCountAbused());
    stmt.setInt(i++, po.getCountLightFrame());
    setRef(stmt, i++, po.getFinishingMethod());
    stmt.setInt(i++, po.getInventory());
    stmt.setInt(i++, po.getInvoiceLineNumber());
    setRef(stmt, i++, po.getProduct());
    setRef(stmt, i++, po.getSizeDefinition());
    setRef(stmt, i++, po.getSoilTicket());
    stmt.setDouble(i++, po.getAutoSoilQuantity());
    stmt.setInt(i++, po.getCountKeyPad());
    stmt.setInt(i++, po.getDelayedEvenExchange());
    // Stored as 1 or 0; readDataIntoObject treats only 1 as true.
    stmt.setInt(i++, po.getUnrelatedLoan() ? 1 : 0);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, now);
    // the object carries what was written, so it can be stored again without a timestamp conflict
    po.setSystemUserID(sysUserID);
    po.setTimestamp(now);
    return i;
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, SoilTicketLine po, long sysUserID) throws Exception {
    // A line without a ticket takes the caller's parentID, so SOILTICKET_ID is written with it; a
    // parentID of zero or less leaves the reference unset.
    if (po.getSoilTicket() == null && parentID > 0) {
      po.setSoilTicket(new SoilTicket(parentID));
    }
    // An ID already on the object is kept; otherwise the next ID of the SOILTICKETLINE table is
    // taken on the transaction's connection and set on the object before binding.
    long newID = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "SOILTICKETLINE");
    po.setID(newID);
    stmt.setLong(1, newID);
    bind(stmt, 2, po, sysUserID);
    stmt.executeUpdate();
    return newID;
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, SoilTicketLine po, long sysUserID) throws Exception {
    int i = bind(stmt, 1, po, sysUserID);
    stmt.setLong(i, po.getID());
    // No updated row means no row has this ID; that is raised as an SQLException with
    // NO_DATA_FOUND as vendor code and empty message and state, the same signal loadInfo gives.
    if (stmt.executeUpdate() == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
  }

  @Override
  public void loadInfo(PreparedStatement stmt, SoilTicketLine po) throws Exception {
    stmt.setLong(1, po.getID());
    try (ResultSet rs = stmt.executeQuery()) {
      if (!rs.next()) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      readDataIntoObject(rs, po, 1);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, SoilTicketLine po, int i) throws SQLException {
    // Reads from column i on in COLUMNS order and returns the index after TIMESTAMP, so these
    // columns can sit inside a wider select. Keys of 0 (getLong gives 0 for SQL NULL) become null
    // references; the others become objects holding only their ID.
    po.setID(rs.getLong(i++));
    po.setCountAbused(rs.getInt(i++));
    po.setCountLightFrame(rs.getInt(i++));
    long finishingMethodID = rs.getLong(i++);
    po.setFinishingMethod(finishingMethodID > 0 ? new FinishingMethod(finishingMethodID) : null);
    po.setInventory(rs.getInt(i++));
    po.setInvoiceLineNumber(rs.getInt(i++));
    long productID = rs.getLong(i++);
    po.setProduct(productID > 0 ? new obvatia.bl.product.Product(productID) : null);
    long sizeDefinitionID = rs.getLong(i++);
    po.setSizeDefinition(sizeDefinitionID > 0 ? new obvatia.bl.product.SizeDefinition(sizeDefinitionID) : null);
    long soilTicketID = rs.getLong(i++);
    po.setSoilTicket(soilTicketID > 0 ? new SoilTicket(soilTicketID) : null);
    po.setAutoSoilQuantity(rs.getDouble(i++));
    po.setCountKeyPad(rs.getInt(i++));
    po.setDelayedEvenExchange(rs.getInt(i++));
    po.setUnrelatedLoan(rs.getInt(i++) == 1);
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private SoilTicketLine readRow(ResultSet rs) throws SQLException {
    SoilTicketLine po = new SoilTicketLine();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  /**
   * Prefixes the shared select, so where holds only the clause after the table name, for example
   * "where SOILTICKET_ID = ?".
   */
  private ArrayList<SoilTicketLine> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    SoilTicketLine line = (SoilTicketLine) po;
    return line.getSoilTicket() == null ? 0 : line.getSoilTicket().getID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    // Errors name the line by its invoice line number; a null object gives empty text.
    return po == null ? "" : "Soil ticket line " + ((SoilTicketLine) po).getInvoiceLineNumber();
  }

  /**
   * Lines come in invoice line order. Each product or size reference costs one more load, so a
   * ticket of 20 lines can take up to 40 extra loads.
   */
  @Override
  public ArrayList<SoilTicketLine> loadAll(long soilTicketID) throws ServerArchipelException {
    ArrayList<SoilTicketLine> lines = rows("where SOILTICKET_ID = ? order by INVOICELINENUMBER", soilTicketID);
    // the soil ticket prints and exports write the product's and size's codes and descriptions
    for (SoilTicketLine line : lines) {
      if (line.getProduct() != null) {
        genericLoad(line.getProduct());
      }
      if (line.getSizeDefinition() != null) {
        genericLoad(line.getSizeDefinition());
      }
    }
    return lines;
  }

  @Override
  public ArrayList<SoilTicketLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A null where from the criteria selects every line; the criteria object is passed on with the
    // text.
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by SOILTICKETLINE_ID", sc, this::readRow);
  }

  /**
   * Example: with COUNTLIGHTFRAME -999, COUNTKEYPAD 12 and INVENTORY 10, the check is 12 > 10 and
   * sets 1; with COUNTLIGHTFRAME 8 and INVENTORY 10, it is 8 > 10 and sets 0. Only the row with
   * this object's ID changes, using the values already in the database.
   */
  @Override
  public void updateSoilReasonability(PersistentObject persistentObject) throws ServerArchipelException {
    // counted (light frame, or key pad when no light frame count) above the inventory is unreasonable
    execute("update SOILTICKETLINE set SOILREASONABILITY = case when (case when COUNTLIGHTFRAME = -999 then COUNTKEYPAD "
        + "else COUNTLIGHTFRAME end) > INVENTORY then 1 else 0 end where SOILTICKETLINE_ID = ?", persistentObject.getID());
  }

  @Override
  public SoilReasonability getSoilReasonability(long containerID, long customerID, long jobTypeID, long articleID, long garmentColorID, int packNo) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDSoilTicketLine.getSoilReasonability is not written yet");
  }

  @Override
  public ArrayList changeFinishingMethod(long routeControlID, long soilTicketID, long soilTicketLineID, long finishingInfoID, long parentFinishingInfoID, long userID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDSoilTicketLine.changeFinishingMethod is not written yet");
  }

  @Override
  public List<SoilTicketLineDTO> getSoilTicketListForRA(Stop stop) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDSoilTicketLine.getSoilTicketListForRA is not written yet");
  }

  @Override
  public List<DTOSoilCount> getSoilCountsForRouteControl(long routeControlID, long softwareCompanyID, boolean loadVStockRoomPerRoute, boolean loadOnlyCountedSoilTypes) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDSoilTicketLine.getSoilCountsForRouteControl is not written yet");
  }

  @Override
  public void updateSoilCountsValues(List<DTOSoilCount> soilCountList) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDSoilTicketLine.updateSoilCountsValues is not written yet");
  }

  /**
   * Reads the route control row, not soil ticket lines; a NULL status and a missing route control
   * both give 0.
   */
  @Override
  public int retrieveCurentSoilCountStatus(RouteControl routeControl) throws ServerArchipelException {
    Integer value = firstRow("select nvl(SOILCOUNTSTATUS, 0) from ROUTECONTROL where ROUTECONTROL_ID = ?", rs -> rs.getInt(1), routeControl.getID());
    return value == null ? 0 : value;
  }

}
