/*
 * Stores the product lines of a reference weighing as child rows through PDPOChild. The insert and
 * update strings bind parent id, product, quantity, user, time and id in the same order, so one
 * binder, createOrStore, serves both create and store. loadAll reads every line of one weighing in
 * id order. The parent id comes from the caller or, failing that, from the line's own weighing
 * through getParentID.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.Product;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persists the product lines of a reference weighing (REFERENCEWEIGHINGDETAILS rows, children of REFERENCEWEIGHING).
 */
@Repository
@Scope("prototype")
public class PDReferenceWeighingDetails extends PDPOChild<ReferenceWeighingDetails> implements IPDReferenceWeighingDetails {

  /**
   * loadAll reads these columns by position, so their order here must stay in step with it.
   */
  private static final String SELECT_ALL = "select REFERENCEWEIGHINGDETAILS_ID, REFERENCEWEIGHING_ID, PRODUCT_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP"
      + " from REFERENCEWEIGHINGDETAILS where REFERENCEWEIGHING_ID = ? order by REFERENCEWEIGHINGDETAILS_ID";

  public PDReferenceWeighingDetails() {
    super("insert into REFERENCEWEIGHINGDETAILS (REFERENCEWEIGHING_ID, PRODUCT_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, REFERENCEWEIGHINGDETAILS_ID) values (?, ?, ?, ?, ?, ?)",
        "update REFERENCEWEIGHINGDETAILS set REFERENCEWEIGHING_ID = ?, PRODUCT_ID = ?, QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REFERENCEWEIGHINGDETAILS_ID = ?",
        "delete from REFERENCEWEIGHINGDETAILS where REFERENCEWEIGHINGDETAILS_ID = ?");
    REMOVE_ALL = "delete from REFERENCEWEIGHINGDETAILS where REFERENCEWEIGHING_ID = ?";
    LOAD = "select REFERENCEWEIGHINGDETAILS_ID, REFERENCEWEIGHING_ID, PRODUCT_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP from REFERENCEWEIGHINGDETAILS where REFERENCEWEIGHINGDETAILS_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from REFERENCEWEIGHINGDETAILS where REFERENCEWEIGHINGDETAILS_ID = ? for update";
  }

  @Override
  public ArrayList<ReferenceWeighingDetails> loadAll(long parentID) throws ServerArchipelException {
    return rows(SELECT_ALL, rs -> {
      ReferenceWeighingDetails fs = new ReferenceWeighingDetails(rs.getLong(1));
      fs.setReferenceWeighing(new ReferenceWeighing(rs.getLong(2)));
      long productID = rs.getLong(3);
      // getLong reads NULL as 0, so wasNull decides whether the product is a null reference.
      fs.setProduct(rs.wasNull() ? null : new Product(productID));
      fs.setQuantity(rs.getInt(4));
      fs.setSystemUserID(rs.getLong(5));
      fs.setTimestamp(rs.getTimestamp(6));
      return fs;
    }, parentID);
  }

  /**
   * On create, a fresh id is taken before binding, so po holds its id even if the insert then
   * fails. A parentID of 0 or less falls back to po's weighing, which gives -1 when it has none.
   * An update that changes no row raises NO_DATA_FOUND; an insert is not checked. Returns the new
   * id on create and 0 on store.
   */
  private long createOrStore(PreparedStatement stmt, long parentID, ReferenceWeighingDetails po, long sysUserID, boolean create) throws Exception {
    if (create)
      po.setID(getTableNextID("REFERENCEWEIGHINGDETAILS"));
    int index = 1;
    stmt.setLong(index++, parentID > 0 ? parentID : getParentID(po));
    if (po.getProduct() == null)
      stmt.setNull(index++, Types.NUMERIC);
    else
      stmt.setLong(index++, po.getProduct().getID());
    stmt.setInt(index++, po.getQuantity());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    if (stmt.executeUpdate() == 0 && !create)
      throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    return create ? po.getID() : 0;
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, ReferenceWeighingDetails po, long sysUserID) throws Exception {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, ReferenceWeighingDetails po, long sysUserID) throws Exception {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    ReferenceWeighing rw = ((ReferenceWeighingDetails) po).getReferenceWeighing();
    // -1 stands for a line without a weighing and also appears in getErrorMessage.
    return rw == null ? -1 : rw.getID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    return "Reference weighing line " + po.getID() + " of reference weighing " + getParentID(po);
  }
}
