/*
 * Maps UNIQUEBUNDLE rows to UniqueBundle objects. bind fills the nine columns shared by CREATE and
 * STORE. create then adds the session's business unit and the ID, and store adds only the ID.
 * readDataIntoObject reads the TABLE_FIELDS order, which loadInfo and every list query use.
 * Lookups by ID code build on bundles(). getUniqueBundleForPrinting then fills the found bundle's
 * product and finishing-method stubs in place. The delivery-note update reaches bundles through
 * PACKINGNOTE_ID, a column that is never read into the object.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Persists the unique bundles (UNIQUEBUNDLE): a labelled bundle of a quantity of one product, size and finishing
 * method of a customer, made at a business unit, out-scanned onto a delivery note as a whole.
 */
@Repository
@Scope("prototype")
public class PDUniqueBundle extends PersistenceDelegate<UniqueBundle> implements IPDUniqueBundle {

  public PDUniqueBundle() {
    // BUSINESSUNIT_ID, PACKINGNOTE_ID and DELIVERYNOTENUMBER are not selected, so loaded bundles
    // never carry them.
    TABLE_FIELDS = "UNIQUEBUNDLE_ID, PRIMARYID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, OUTSCANDATE, SYSTEMUSER_ID, TIMESTAMP";
    // BUSINESSUNIT_ID and the ID come last so that bind's nine parameters fill positions 1 to 9 in
    // both CREATE and STORE.
    CREATE = "insert into UNIQUEBUNDLE (PRIMARYID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, OUTSCANDATE, SYSTEMUSER_ID, TIMESTAMP,"
        + " BUSINESSUNIT_ID, UNIQUEBUNDLE_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    STORE = "update UNIQUEBUNDLE set PRIMARYID = ?, CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, QUANTITY = ?, OUTSCANDATE = ?,"
        + " SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEBUNDLE_ID = ?";
    LOAD = "select " + TABLE_FIELDS + " from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?";
    REMOVE = "delete from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ? for update";
  }

  /**
   * Binds the nine shared columns from index 1 and returns 10, the first free index.
   */
  private int bind(PreparedStatement stmt, UniqueBundle po, long sysUserID) throws SQLException {
    int i = 1;
    stmt.setString(i++, po.getPrimaryID());
    setRef(stmt, i++, po.getCustomer());
    setRef(stmt, i++, po.getProduct());
    setRef(stmt, i++, po.getSizeDefinition());
    setRef(stmt, i++, po.getFinishingMethod());
    stmt.setDouble(i++, po.getQuantity());
    // The outscan date is converted to java.sql.Date from its millisecond value, and a null date
    // stays SQL NULL.
    stmt.setDate(i++, po.getOutscanDate() == null ? null : new java.sql.Date(po.getOutscanDate().getTime()));
    stmt.setLong(i++, sysUserID);
    stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
    return i;
  }

  /** A new bundle is made at the session's business unit. */
  @Override
  public long create(PreparedStatement stmt, UniqueBundle po, long sysUserID) throws Exception {
    // The ID is set on po before binding because it is bound last, as the eleventh parameter.
    po.setID(getTableNextID("UNIQUEBUNDLE"));
    int i = bind(stmt, po, sysUserID);
    // Without a session or a current business unit, buID is 0, and the tenth parameter is bound as
    // NULL.
    long buID = getSession() == null || getSession().getCurrentBusinessUnit() == null ? 0 : getSession().getCurrentBusinessUnit().getID();
    if (buID > 0)
      stmt.setLong(i++, buID);
    else
      stmt.setNull(i++, Types.NUMERIC);
    // At this point i is 11, the UNIQUEBUNDLE_ID placeholder.
    stmt.setLong(i, po.getID());
    stmt.executeUpdate();
    return po.getID();
  }

  @Override
  public void store(PreparedStatement stmt, UniqueBundle po, long sysUserID) throws Exception {
    int i = bind(stmt, po, sysUserID);
    // In STORE the ID is the tenth parameter, directly after bind's nine.
    stmt.setLong(i, po.getID());
    // An update that matches no row is reported as NO_DATA_FOUND rather than ignored.
    if (stmt.executeUpdate() == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, UniqueBundle po) throws Exception {
    stmt.setLong(1, po.getID());
    ResultSet rs = stmt.executeQuery();
    try {
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      readDataIntoObject(rs, po, 1);
    } finally {
      DbUtils.close(rs);
    }
  }

  @Override
  public int readDataIntoObject(ResultSet rs, UniqueBundle po, int startIndex) throws SQLException {
    int i = startIndex;
    po.setID(rs.getLong(i++));
    po.setPrimaryID(rs.getString(i++));
    long id = rs.getLong(i++);
    // A NULL reference column reads as 0 through getLong and becomes a null reference.
    po.setCustomer(id > 0 ? new Customer(id) : null);
    id = rs.getLong(i++);
    po.setProduct(id > 0 ? new Product(id) : null);
    id = rs.getLong(i++);
    po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
    id = rs.getLong(i++);
    po.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null);
    po.setQuantity(rs.getInt(i++));
    po.setOutscanDate(rs.getDate(i++));
    po.setSystemUserID(rs.getLong(i++));
    po.setTimestamp(rs.getTimestamp(i++));
    return i;
  }

  private ArrayList<UniqueBundle> bundles(String where, SelectionCriteria sc, Object... params) throws ServerArchipelException {
    // where goes straight after "where", so it must start with a condition. It may end with an
    // order by.
    return rowsParamsFirst("select " + TABLE_FIELDS + " from UNIQUEBUNDLE where " + where, sc, rs -> {
      UniqueBundle ub = new UniqueBundle();
      readDataIntoObject(rs, ub, 1);
      return ub;
    }, params);
  }

  @Override
  public ArrayList<UniqueBundle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String w = sc == null ? null : getSQLWhere(sc);
    boolean has = w != null && w.trim().length() > 0;
    // With no criteria, the SQL becomes "... where 0 = 0 order by UNIQUEBUNDLE_ID", and sc is
    // passed only when its text is part of the SQL.
    return bundles("0 = 0" + (has ? " and " + w : "") + " order by UNIQUEBUNDLE_ID", has ? sc : null);
  }

  /** As getCollection, without loading anything else. */
  @Override
  public ArrayList getCollectionPerf(SelectionCriteria sc) throws ServerArchipelException {
    // Both methods run the same query. getCollectionPerf only differs in returning a raw
    // ArrayList.
    return getCollection(sc);
  }

  /** The bundle with the ID code made at the business unit (the newest when there are several); null when none. */
  @Override
  public UniqueBundle getUniqueBundleIDCode(long businessUnitID, String idCode) throws ServerArchipelException {
    // Descending IDs put the newest bundle first. idCode and businessUnitID are bound in the order
    // of their placeholders.
    ArrayList<UniqueBundle> list = bundles("PRIMARYID = ? and BUSINESSUNIT_ID = ? order by UNIQUEBUNDLE_ID desc", null, idCode, businessUnitID);
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * The bundle with the ID code at the business unit, to print its sticker: with the code of its product, the product's
   * description in the language and in the second language, its product group with the description in the language,
   * and the code of its finishing method; null when none.
   */
  @Override
  public UniqueBundle getUniqueBundleForPrinting(long businessUnitID, String idCode, long languageID, long secondLanguageID) throws ServerArchipelException {
    UniqueBundle ub = getUniqueBundleIDCode(businessUnitID, idCode);
    // A missing bundle stays null, and a bundle without a product is returned without further
    // queries.
    if (ub == null || ub.getProduct() == null)
      return ub;
    Product product = ub.getProduct();
    // The left joins keep the product row when a description is missing, giving null texts
    // instead. The callback changes the bundle's own Product, so the value firstRow returns is not
    // needed. Parameters follow the placeholders: language, second language, language, product ID.
    firstRow("select P.CODE, D1.DESCRIPTION, D2.DESCRIPTION, P.PRODUCTGROUP_ID, G.DESCRIPTION from PRODUCT P"
        + " left join PRODUCT_DESC D1 on D1.PRODUCT_ID = P.PRODUCT_ID and D1.LANGUAGE_ID = ?"
        + " left join PRODUCT_DESC D2 on D2.PRODUCT_ID = P.PRODUCT_ID and D2.LANGUAGE_ID = ?"
        + " left join PRODUCTGROUP_DESC G on G.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and G.LANGUAGE_ID = ? where P.PRODUCT_ID = ?", rs -> {
      product.setCode(rs.getString(1));
      product.addDescription(new DescriptionObject(' ', new Language(languageID), rs.getString(2)));
      product.addDescription(new DescriptionObject(' ', new Language(secondLanguageID), rs.getString(3)));
      // getLong gives 0 when the product has no group, so the group stub may carry ID 0.
      ProductGroup group = new ProductGroup(rs.getLong(4));
      group.setAllDescriptions(new Language(languageID), rs.getString(5));
      product.setProductGroup(group);
      return product;
    }, languageID, secondLanguageID, languageID, product.getID());
    // The finishing method's code is fetched with a separate query and only when the bundle
    // references one.
    if (ub.getFinishingMethod() != null)
      ub.getFinishingMethod().setCode(firstRow("select CODE from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?",
          rs -> rs.getString(1), ub.getFinishingMethod().getID()));
    return ub;
  }

  /** Sets the delivery-note number on the bundles out-scanned onto the delivery note (packing-note ID). */
  @Override
  public void updateDeliveryNoteNumberOnUniqueBundles(long packingNoteID, long noteNumber) throws ServerArchipelException {
    // The connection comes from the current Transaction and is left open. Only the statement is
    // closed.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement("update UNIQUEBUNDLE set DELIVERYNOTENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?");
      stmt.setLong(1, noteNumber);
      stmt.setLong(2, getSysUserID());
      stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(4, packingNoteID);
      // The update count is not checked, so a packing note with no bundles is not treated as an
      // error here.
      stmt.executeUpdate();
    } catch (SQLException ex) {
      // SQL failures are passed to ExceptionHandlerServer.handle instead of propagating as
      // SQLException.
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(stmt);
    }
  }
}
