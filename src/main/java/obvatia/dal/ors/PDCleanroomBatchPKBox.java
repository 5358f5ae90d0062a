/*
 * Persists cleanroom batch box records in the CLEANROOMBATCHPKBOX table and answers two box-label
 * queries. The constructor fills the inherited PersistenceDelegate statement fields from the
 * static SQL builders. create and store both run createOrStore, which binds values in the column
 * order of the INSERT or UPDATE string. getCollection and loadInfo read the shared seven-column
 * select back into objects whose customer and batch hold only an ID until loadDetails runs.
 * getNextBoxLabelNumber derives a box number from the batch's current maximum, and
 * getProductsForBoxLabel merges a distribution point's expected products with the quantity lines
 * packed in one box. The methods that open statements take their connection from Transaction and
 * never close it.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.ors.CleanroomBatchPKBox;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. Being final and bound to CleanroomBatchPKBox, it
 * supplies the table-specific SQL and the column-to-field mapping for box objects, while helpers
 * such as genericLoad, getTableNextID and getSession come from PersistenceDelegate.
 */
@Repository
public final class PDCleanroomBatchPKBox extends PersistenceDelegate<CleanroomBatchPKBox> implements IPDCleanroomBatchPKBox {

  /**Creates a new instance */
  public PDCleanroomBatchPKBox() {

    // The five inherited statement fields are set from static builders that take no arguments, so
    // every instance holds identical SQL. The placeholder order in these strings is what
    // createOrStore binds against, and the select column order is what loadInfo reads back, so
    // reordering columns in one place needs the same change in the other.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    // The lock query selects SYSTEMUSER_ID first and TIMESTAMP second for one key, and its FOR
    // UPDATE clause keeps that row locked until the surrounding database transaction ends.
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  /**Retrieves the CleanroomBatchPKBox records matching the selection criteria.
  	* @param sc  selection criteria.
  	* @return ArrayList list of CleanroomBatchPKBox. 
  	* @exception ServerArchipelException 
  	*/
  @Override
  public ArrayList<CleanroomBatchPKBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {

    // The connection belongs to the current Transaction; the finally block closes only the result
    // set and statement and leaves the connection to its owner.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int index;

    ArrayList<CleanroomBatchPKBox> al = null;

    try {
      // The base select ends in where 0=0, an always-true condition, so a generated filter can be
      // appended with a leading AND without first checking whether a WHERE clause exists.
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
      // A null fragment means no filter. The bare select then returns every row of the table,
      // deleted ones included, because the base select does not test DELETED.
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);

      // Binding is skipped without a fragment because the base select contains no placeholders;
      // with one, doBindVariables fills the parameters from the same criteria object that produced
      // the fragment.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();
      // The driver's fetch size is only a hint and may be zero, so it serves as the list's
      // starting capacity, not its final size; the list grows as rows are added.
      al = new ArrayList<CleanroomBatchPKBox>(rs.getFetchSize());
      while (rs.next()) {
        // Column 1 is the primary key; the remaining six columns follow the getSQLSelectAll order.
        long id = rs.getLong(1);
        // index is set to 1 and then advanced to 2, so reading starts at the customer ID in the
        // second column rather than re-reading the key.
        index = 1;
        index++;
        CleanroomBatchPKBox cleanroombatchpkbox = new CleanroomBatchPKBox(id);
        // The customer and, below, the batch are created with only their IDs; loadDetails passes
        // such references to genericLoad.
        cleanroombatchpkbox.setCleanroomBatchCustomer(new CleanroomBatchCustomer(rs.getLong(index++)));
        cleanroombatchpkbox.setBoxNumber(rs.getLong(index++));
        // DELETED is stored as Y or N. Only the exact string Y maps to true, so N, any other value
        // and SQL NULL all read as not deleted.
        cleanroombatchpkbox.setDeleted("Y".equals(rs.getString(index++)));
        cleanroombatchpkbox.setCleanroomBatch(new CleanroomBatch(rs.getLong(index++)));
        // SYSTEMUSER_ID and TIMESTAMP record who last wrote the row and when; createOrStore sets
        // both on every insert and update.
        cleanroombatchpkbox.setSystemUserID(rs.getLong(index++));
        cleanroombatchpkbox.setTimestamp(rs.getTimestamp(index++));
        al.add(cleanroombatchpkbox);
      }
    } catch (Exception e) {
      // Every exception, including runtime ones raised while mapping a row, is passed to
      // ExceptionHandlerServer.handle instead of propagating directly.
      ExceptionHandlerServer.handle(e);
    } finally {
      // Closing in finally runs on success and failure alike; the connection itself is not closed
      // here.
      DbUtils.close(rs, stmt);
    }

    // A query that matches no rows returns an empty list, not null.
    return al;
  }

  /**Retrieves the information from the persistent context for the given box.
    * @param stmt represents the sql statement
    * @param cleanroombatchpkbox the box which will be updated with the information from the
    * persistent context
    */
  @Override
  public void loadInfo(PreparedStatement stmt, CleanroomBatchPKBox cleanroombatchpkbox) throws Exception {
    // The reads below follow the getSQLSelectOneRecord layout: one key placeholder, and seven
    // columns of which the first is the key itself.
    int index = 1;
    ResultSet rs = null;

    try {
      // Only the key is bound. The object already carries its ID, so that column is not read back.
      stmt.setLong(1, cleanroombatchpkbox.getID()); //bind the key

      rs = stmt.executeQuery();

      // Only the first row returned is read into the object.
      if (rs.next()) {
        // Starting at 2 skips column 1, the ID the object already holds.
        index = 2;
        cleanroombatchpkbox.setCleanroomBatchCustomer(new CleanroomBatchCustomer(rs.getLong(index++)));
        cleanroombatchpkbox.setBoxNumber(rs.getLong(index++));
        cleanroombatchpkbox.setDeleted("Y".equals(rs.getString(index++)));
        cleanroombatchpkbox.setCleanroomBatch(new CleanroomBatch(rs.getLong(index++)));
        cleanroombatchpkbox.setSystemUserID(rs.getLong(index++));
        cleanroombatchpkbox.setTimestamp(rs.getTimestamp(index++));
      } else {
        // A key with no row raises an SQLException with an empty reason and SQL state and the
        // vendor code ExceptionHandlerServer.NO_DATA_FOUND; createOrStore uses the same code when
        // an update touches no row.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    } finally {
      // Only the result set is closed. The statement came from the caller, who keeps ownership of
      // it.
      DbUtils.close(rs);
    }
  }

  /**
   * Resolves the ID-only customer and batch references of a box by passing each non-null one to
   * genericLoad. The customer goes first and the batch second, and each is skipped on its own when
   * null.
   */
  @Override
  public void loadDetails(CleanroomBatchPKBox cleanroombatchpkbox) throws ServerArchipelException {
    if(cleanroombatchpkbox.getCleanroomBatchCustomer() != null)
      genericLoad(cleanroombatchpkbox.getCleanroomBatchCustomer());

    if(cleanroombatchpkbox.getCleanroomBatch() != null)
        genericLoad(cleanroombatchpkbox.getCleanroomBatch());
  }

  /**Inserts/updates the data in the database. It is called by the create and store methods
   */
  public long createOrStore(PreparedStatement stmt, CleanroomBatchPKBox cleanroombatchpkbox, long sysUserID,
      boolean createOperation) throws Exception {

    // id stays 0 on the update path, and that 0 is the value returned, since only the create path
    // assigns a new key.
    long id = 0;
    // index tracks the next placeholder. An insert starts the data columns at 2 because
    // placeholder 1 takes the new key; an update starts at 1 and binds the key last.
    int index = 1;

    if(createOperation) {
      try {
        // A new key is drawn from getTableNextID for the table name before anything is bound, so
        // the object's ID is already changed if executeUpdate later fails.
        id = getTableNextID("CLEANROOMBATCHPKBOX");
      } catch (Exception ex) {
        // Any failure to obtain a key is replaced by an SQLException carrying the localized
        // msgFail_to_get_nextID text; the original exception is not attached as its cause.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }

      // The key is written onto the object before binding, so the caller's object carries its new
      // ID as well as receiving it as the return value.
      cleanroombatchpkbox.setID(id);

      // The key is read back from the object rather than from id; both hold the same value at this
      // point.
      stmt.setLong(1, cleanroombatchpkbox.getID());

      // Worked order for an insert: 1 key, 2 customer ID, 3 box number, 4 Y or N, 5 batch ID, 6
      // user, 7 timestamp, matching the INSERT column list.
      index++;
    }

    // Both the customer and the batch must be set before create or store. Their getID() is called
    // without a null check, so a missing reference throws a NullPointerException before the
    // statement executes.
    stmt.setLong(index++, cleanroombatchpkbox.getCleanroomBatchCustomer().getID());
    stmt.setLong(index++, cleanroombatchpkbox.getBoxNumber());
    // The boolean is stored as the one-character flag Y or N, the same encoding getCollection and
    // loadInfo map back.
    stmt.setString(index++, cleanroombatchpkbox.isDeleted() ? "Y": "N");
    stmt.setLong(index++, cleanroombatchpkbox.getCleanroomBatch().getID());
    // The user ID comes from the parameter, not from the object, so the object's own systemUserID
    // field plays no part in the write.
    stmt.setLong(index++, sysUserID);
    // The timestamp is the application server's clock at bind time. It is not copied back onto the
    // object, so the object keeps its old timestamp after the write.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));


    // For an update the key binds last and fills the WHERE placeholder: 1 customer, 2 box number,
    // 3 flag, 4 batch, 5 user, 6 timestamp, 7 key.
    if(!createOperation)
      stmt.setLong(index++, cleanroombatchpkbox.getID());

    // rows is the number of rows changed; it is checked only for updates.
    int rows = stmt.executeUpdate();

    // An update whose key matches no row is reported with the NO_DATA_FOUND vendor code rather
    // than passing as a success.
    if(!createOperation && rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); //nothing to store
    // Returns the new key for an insert and 0 for an update.
    return id;
  }

  /**Inserts the data in the persistent context for the object of type CleanroomBatchPKBox
    * encapsulated by the CleanroomBatchPKBox instance.
    * @param stmt represents the sql statement
    * @param cleanroombatchpkbox represents the CleanroomBatchPKBox that contains data.
    * @return New CleanroomBatchPKBox id
    */
  @Override
  public long create(PreparedStatement stmt, CleanroomBatchPKBox cleanroombatchpkbox, long sysUserID) throws Exception {
    // Delegates with createOperation true, so a fresh key is drawn and assigned to the object
    // before the insert.
    return createOrStore(stmt, cleanroombatchpkbox, sysUserID, true);
  }

  /**Updates the data in the persistent context for the object of type CleanroomBatchPKBox
   * encapsulated by the CleanroomBatchPKBox instance
   * @param stmt represents the sql statement
   * @param cleanroombatchpkbox represents the CleanroomBatchPKBox that contains data */
  @Override
  public void store(PreparedStatement stmt, CleanroomBatchPKBox cleanroombatchpkbox, long sysUserID) throws Exception {
    // Delegates with createOperation false. The returned 0 is discarded, and a missing row
    // surfaces as the NO_DATA_FOUND SQLException.
    createOrStore(stmt, cleanroombatchpkbox, sysUserID, false);
  }

  /** Generates a SELECT SQL statement for retrieving
   * all records of the table belonging to the persistence delegate.
   * @return SELECT SQL statement as a String.
   */
  private static String getSQLSelectAll() {
    // Seven columns with the key first. getCollection maps them by position, so a new column must
    // be added to both this list and that mapping at the same place.
    return " select CLEANROOMBATCHPKBOX_ID, CLEANROOMBATCHCUSTOMER_ID, BOXNUMBER, DELETED, CLEANROOMBATCH_ID, "+
           "SYSTEMUSER_ID, TIMESTAMP  from CLEANROOMBATCHPKBOX  where 0=0";
  }

  /** Generates the SELECT SQL statement for selecting
   * a single record of the table belonging to the persistence delegate.
   * @return the SELECT SQL statement with the record id as its only parameter.
   */
  private static String getSQLSelectOneRecord() {
    // Same seven columns as getSQLSelectAll, restricted to one key bound as the only parameter;
    // loadInfo reads this layout from column 2.
    return " select CLEANROOMBATCHPKBOX_ID, CLEANROOMBATCHCUSTOMER_ID, BOXNUMBER, DELETED, CLEANROOMBATCH_ID, "+
           "SYSTEMUSER_ID, TIMESTAMP  from CLEANROOMBATCHPKBOX  where CLEANROOMBATCHPKBOX_ID = ? ";
  }

  /** Generates an INSERT SQL statement for inserting
   * a new record into the table belonging to the persistence delegate.
   * @return The INSERT SQL statement for inserting
   * a new record into the table belonging to the persistence delegate.
   */
  private static String getSQLInsert() {
     // The column list has seven entries, and getParams(7) supplies the values part for them. The
     // key column comes first because createOrStore binds the new key at position 1.
     return " insert into CLEANROOMBATCHPKBOX  (CLEANROOMBATCHPKBOX_ID, CLEANROOMBATCHCUSTOMER_ID, BOXNUMBER, "+
            "DELETED, CLEANROOMBATCH_ID, SYSTEMUSER_ID, TIMESTAMP )  values ( " +
            getParams(7) + " )";

  }

  /** Generates an UPDATE SQL statement for modifying a single record
   * of the table belonging to the persistence delegate.
   * @return returns the UPDATE SQL statement for modifying a single record
   * of the table belonging to the persistence delegate.
   */
  private static String getSQLUpdate() {
    // Six SET placeholders followed by the key in the WHERE clause, seven in all, matching the
    // update branch of createOrStore.
    return " update CLEANROOMBATCHPKBOX  set  CLEANROOMBATCHCUSTOMER_ID = ?, BOXNUMBER = ?, DELETED = ?, CLEANROOMBATCH_ID = ? ,SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
           " where CLEANROOMBATCHPKBOX_ID = ? ";
  }

  /** Generates a DELETE SQL statement for deleting a single record
   * of the table belonging to the persistence delegate.
   * @return returns the DELETE SQL statement for deleting a single record
   * of the table belonging to the persistence delegate.
   */
  private static String getSQLDelete() {
    // Physically deletes one row by key; the DELETED flag column plays no part in this statement.
    return " delete from CLEANROOMBATCHPKBOX where CLEANROOMBATCHPKBOX_ID = ? ";
  }

  /**Will return the sql string which must be used in a transaction to lock the record and
    * get the system update info from the database
    * @return  a string which identifies the SQL, which will lock and return update info, the
    * 			   systemUser providing the last update <strong>systemUserID</strong> as the 1st column, and the
    *             last update    <strong>timestamp</strong> as 2nd column;
    */
  private static String getLockAndGetUpdateInfo() {
    // Only the audit columns are selected, and the row lock taken by FOR UPDATE lasts until the
    // enclosing transaction commits or rolls back.
    return (" select SYSTEMUSER_ID, TIMESTAMP from " +
            "CLEANROOMBATCHPKBOX" +
            " where CLEANROOMBATCHPKBOX_ID = ? for update ");
  }

  /** Returns the highest box number of the batch plus one, or 1 if the batch has no boxes yet. */
  @Override
  public int getNextBoxLabelNumber(long cleanroomBatchID)throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      // MAX runs over all boxes of the batch with no DELETED filter, so box numbers flagged as
      // deleted still count and are not handed out again. For boxes numbered 1, 2 and 5 the query
      // returns 5, and the method returns 6.
      String sqlStatement = "select max(box.boxnumber) "
                          + "from cleanroombatchpkbox box "
                          + "where box.cleanroombatch_id = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, cleanroomBatchID);
      rs = stmt.executeQuery();

      // An aggregate without GROUP BY returns exactly one row even when the batch has no boxes;
      // that row holds NULL, not zero.
      if (rs.next()) {
        int quantity = rs.getInt(1);

        // getInt maps NULL to 0, and wasNull sends the empty-batch case on to the final return of
        // 1 instead of the addition.
        if(!rs.wasNull())
          return quantity + 1;
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }

    // Reached when the batch has no boxes yet, so the first box gets number 1.
    return 1;
  }

  /** Returns the products expected for the distribution point in the batch, joined with the quantities
   * already recorded in the given box; optionally includes products of additional batches. */
  @Override
  public List<CleanroomBatchPKBoxQty> getProductsForBoxLabel(long cleanroomBatchID, long distributionPointID,
                                                             int boxNumber, boolean showAdditionalBatches)
      throws ServerArchipelException {

    // Runs one statement whose text and placeholder count depend on showAdditionalBatches: 16
    // parameters when it is false and 46 when it is true. The binds must follow the placeholders'
    // textual order exactly, so any edit to the SQL needs the same edit to the setLong and setInt
    // sequence below.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Returned as built, so a query with no rows yields an empty list, never null.
    List<CleanroomBatchPKBoxQty> cleanroomBatchBoxQty = new ArrayList<CleanroomBatchPKBoxQty>();
    CleanroomBatchPKBoxQty boxQty;
    // boxId remembers the box key of the last row that had one and stays -1 when no row did; after
    // the loop it is stamped on every result.
    long id, boxId = -1;
    int index;

    try {
      // PRODUCTS unions the expected parent product, finishing method and size combinations of the
      // batch's customers at the distribution point, taken from count content and from unique-item
      // content, and tags those rows with -1 for batch ID, number and status. BOX lists the
      // quantity lines of boxes with this number in this batch. PRODUCT, FINISHINGMETHOD and
      // SIZEDEFINITION are inner-joined on the line's columns, so a box without lines adds no row.
      // A full outer join on customer, product, finishing method and size keeps unpacked expected
      // lines and unexpected packed lines alike; NVL prefers PRODUCTS values and falls back to BOX
      // values.
      String sqlStatement = "select BOX.CLEANROOMBATCHPKBOXQTY_ID, "
                          + "       BOX.CLEANROOMBATCHPKBOX_ID, "
                          + "       BOX.QUANTITY, "
                          + "       BOX.DELETED, "
                          + "       BOX.SYSTEMUSER_ID, "
                          + "       BOX.TIMESTAMP, "
                          + (showAdditionalBatches ? "       case "
                                                    + "         when BOX.CLEANROOMBATCHPKBOX_ID is null then "
                                                    + "          (select CBCUST.CLEANROOMBATCHCUSTOMER_ID "
                                                    + "             from CLEANROOMBATCHCUSTOMER CBCUST "
                                                    + "            where CBCUST.CLEANROOMBATCH_ID = ? "
                                                    + "              and CBCUST.DISTRIBUTIONPOINT_LINK_ID = ? "
                                                    + "              and ROWNUM = 1) "
                                                    + "         else "
                                                    + "          NVL(PRODUCTS.CLEANROOMBATCHCUSTOMER_ID, BOX.CLEANROOMBATCHCUSTOMER_ID) "
                                                    + "       end CLEANROOMBATCHCUSTOMER_ID, "
                                                 :"\tNVL(PRODUCTS.CLEANROOMBATCHCUSTOMER_ID, BOX.CLEANROOMBATCHCUSTOMER_ID), ")
                          + " \t\t\tNVL(PRODUCTS.PRODUCTID, BOX.PRODUCT_LINK_ID), "
                          + "       NVL(PRODUCTS.PRODUCTCODE, BOX.PRODUCTCODE), "
                          + "       NVL(PRODUCTS.FINISHINGMETHODID, BOX.FINISHINGMETHOD_ID), "
                          + "       NVL(PRODUCTS.FINISHINGMETHODCODE, BOX.FINISHINGMETHODCODE), "
                          + "       NVL(PRODUCTS.FINISHMETHDESC, BOX.FINISHMETHDESC), "
                          + "       NVL(PRODUCTS.SIZEID, BOX.SIZEID), "
                          + "       NVL(PRODUCTS.SIZECODE, BOX.SIZECODE), "
                          + "       NVL(PRODUCTS.SIZEDESC, BOX.SIZEDESC), "
                          + "       NVL(PRODUCTS.PARENTPRODUCTDESC, BOX.PARENTPRODUCTDESC), "
                          + "\t\t\t  case "
                          + "         when BOX.QTYCLEANROOMBATCHCUSTOMER_ID is not null then "
                          + "          BOX.QTYCLEANROOMBATCHCUSTOMER_ID "
                          + "         when PRODUCTS.CLEANROOMBATCH_ID <> -1 then "
                          + "          PRODUCTS.CLEANROOMBATCHCUSTOMER_ID "
                          + "         else "
                          + "          null "
                          + "       end QTYCLEANROOMBATCHCUSTOMER_ID, "
                          + "\t\t\t\tNVL(DECODE(PRODUCTS.CLEANROOMBATCH_ID, "
                          + "                   -1, "
                          + "                   BOX.CLEANROOMBATCH_ID, "
                          + "                   PRODUCTS.CLEANROOMBATCH_ID), "
                          + "            BOX.CLEANROOMBATCH_ID), "
                          + "       NVL(DECODE(PRODUCTS.CLEANROOMBATCHNUMBER, "
                          + "                   -1, "
                          + "                   BOX.CLEANROOMBATCHNUMBER, "
                          + "                   PRODUCTS.CLEANROOMBATCHNUMBER), "
                          + "            BOX.CLEANROOMBATCHNUMBER), "
                          + "       NVL(DECODE(PRODUCTS.BATCHSTATUS, "
                          + "                   -1, "
                          + "                   BOX.BATCHSTATUS, "
                          + "                   PRODUCTS.BATCHSTATUS), "
                          + "            BOX.BATCHSTATUS), "
                          + "\t\t\t\t(select sum(BQ.QUANTITY) "
                          + "          from CLEANROOMBATCHPKBOXQTY BQ, "
                          + "               CLEANROOMBATCHPKBOX    B, "
                          + "               CLEANROOMBATCHCUSTOMER CCB, "
                          + "               CLEANROOMBATCHCUSTOMER CCBQ "
                          + "         where B.CLEANROOMBATCHPKBOX_ID = BQ.CLEANROOMBATCHPKBOX_ID "
                          + "           and CCB.CLEANROOMBATCHCUSTOMER_ID = B.CLEANROOMBATCHCUSTOMER_ID "
                          + "           and CCB.CLEANROOMBATCH_ID = "
                          + "               NVL(DECODE(PRODUCTS.CLEANROOMBATCH_ID, "
                          + "                          -1, "
                          + "                          BOX.CLEANROOMBATCH_ID, "
                          + "                          PRODUCTS.CLEANROOMBATCH_ID), "
                          + "                   BOX.CLEANROOMBATCH_ID) "
                          + "           and BQ.CLEANROOMBATCHCUSTOMER_ID = CCBQ.CLEANROOMBATCHCUSTOMER_ID "
                          + "           and CCBQ.CLEANROOMBATCH_ID = ? "
                          + "           and BQ.PRODUCT_LINK_ID = PRODUCTS.PRODUCTID "
                          + "           and BQ.FINISHINGMETHOD_ID = PRODUCTS.FINISHINGMETHODID "
                          + "           and BQ.SIZEDEFINITION_ID = PRODUCTS.SIZEID ) ITEMS_IN_AN_ADDITIONAL_BATCH "
                          + "  from (select -1 CLEANROOMBATCH_ID, "
                          + "               CBC.CLEANROOMBATCHCUSTOMER_ID CLEANROOMBATCHCUSTOMER_ID, "
                          + "               -1 BATCHSTATUS, "
                          + "               -1 CLEANROOMBATCHNUMBER, "
                          + "               PARENTPRODUCT.PRODUCT_ID PRODUCTID, "
                          + "               PARENTPRODUCT.CODE PRODUCTCODE, "
                          + "               FM.FINISHINGMETHOD_ID FINISHINGMETHODID, "
                          + "               FM.CODE FINISHINGMETHODCODE, "
                          + "               (select PD.DESCRIPTION "
                          + "                  from PRODUCT_DESC PD "
                          + "                 where PD.PRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                          + "                   and PD.LANGUAGE_ID = ?) PARENTPRODUCTDESC, "
                          + "               (select FINISHINGMETHOD_DESC.DESCRIPTION "
                          + "                  from FINISHINGMETHOD_DESC "
                          + "                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID = "
                          + "                       FM.FINISHINGMETHOD_ID "
                          + "                   and LANGUAGE_ID = ?) FINISHMETHDESC, "
                          + "               SD.SIZEDEFINITION_ID SIZEID, "
                          + "               SD.CODE SIZECODE, "
                          + "               (select sizedefinition_desc.DESCRIPTION "
                          + "                  from sizedefinition_desc "
                          + "                 where sizedefinition_desc.SIZEDEFINITION_ID = "
                          + "                       SD.SIZEDEFINITION_ID "
                          + "                   and LANGUAGE_ID = ?) SIZEDESC "
                          + "          from CLEANROOMBATCHCUSTOMER     CBC, "
                          + "               CLEANROOMBATCH             CB, "
                          + "               CLEANROOMBATCHCOUNTCONTENT CBCOUNT, "
                          + "               PRODUCT                    P, "
                          + "               PRODUCT                    PARENTPRODUCT, "
                          + "               FINISHINGMETHOD            FM, "
                          + "               SIZEDEFINITION             SD "
                          + "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "
                          + "           and CBC.CLEANROOMBATCH_ID = ? "
                          + "           and CBC.DISTRIBUTIONPOINT_LINK_ID = ? "
                          + "           and CBC.CLEANROOMBATCHCUSTOMER_ID = "
                          + "               CBCOUNT.CLEANROOMBATCHCUSTOMER_ID "
                          + "           and CBCOUNT.PRODUCT_LINK_ID = P.PRODUCT_ID "
                          + "           and P.PARENTPRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                          + "           and FM.FINISHINGMETHOD_ID = CBCOUNT.FINISHINGMETHOD_ID "
                          + "           and SD.SIZEDEFINITION_ID = CBCOUNT.SIZEDEFINITION_LINK_ID "
                          + "         group by CBC.CLEANROOMBATCH_ID, "
                          + "                  CBC.CLEANROOMBATCHCUSTOMER_ID, "
                          + "                  CB.BATCHSTATUS, "
                          + "\t\t\t\t\t\t\t\t\t CB.CLEANROOMBATCHNUMBER,"
                          + "                  PARENTPRODUCT.PRODUCT_ID, "
                          + "                  PARENTPRODUCT.CODE, "
                          + "                  FM.FINISHINGMETHOD_ID, "
                          + "                  FM.CODE, "
                          + "                  SD.SIZEDEFINITION_ID, SD.CODE "
                          + "        union all "
                          + "        select -1 CLEANROOMBATCH_ID, "
                          + "               CBC.CLEANROOMBATCHCUSTOMER_ID CLEANROOMBATCHCUSTOMER_ID, "
                          + "               -1 BATCHSTATUS, "
                          + "               -1 CLEANROOMBATCHNUMBER, "
                          + "               PARENTPRODUCT.PRODUCT_ID PRODUCTID, "
                          + "               PARENTPRODUCT.CODE PRODUCTCODE, "
                          + "               FM.FINISHINGMETHOD_ID FINISHINGMETHODID, "
                          + "               FM.CODE FINISHINGMETHODCODE, "
                          + "               (select PD.DESCRIPTION "
                          + "                  from PRODUCT_DESC PD "
                          + "                 where PD.PRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                          + "                   and PD.LANGUAGE_ID = ?) PARENTPRODUCTDESC, "
                          + "               (select FINISHINGMETHOD_DESC.DESCRIPTION "
                          + "                  from FINISHINGMETHOD_DESC "
                          + "                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID = "
                          + "                       FM.FINISHINGMETHOD_ID "
                          + "                   and LANGUAGE_ID = ?) FINISHMETHDESC, "
                          + "               SD.SIZEDEFINITION_ID SIZEID, "
                          + "               SD.CODE SIZECODE, "
                          + "               (select sizedefinition_desc.DESCRIPTION "
                          + "                  from sizedefinition_desc "
                          + "                 where sizedefinition_desc.SIZEDEFINITION_ID = "
                          + "                       SD.SIZEDEFINITION_ID "
                          + "                   and LANGUAGE_ID = ?) SIZEDESC "
                          + "          from CLEANROOMBATCHCUSTOMER CBC, "
                          + "               CLEANROOMBATCH         CB, "
                          + "               CLEANROOMBATCHCONTENT  CBCONTENT, "
                          + "               PRODUCT                P, "
                          + "               PRODUCT                PARENTPRODUCT, "
                          + "               FINISHINGMETHOD        FM, "
                          + "               SIZEDEFINITION             SD, "
                          + "               UNIQUEITEM             UI "
                          + "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "
                          + "           and CBC.CLEANROOMBATCH_ID = ? "
                          + "           and CBC.DISTRIBUTIONPOINT_LINK_ID = ? "
                          + "           and CBC.CLEANROOMBATCHCUSTOMER_ID = "
                          + "               CBCONTENT.CLEANROOMBATCHCUSTOMER_ID "
                          + "           and CBCONTENT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
                          + "           and UI.PRODUCT_ID = P.PRODUCT_ID "
                          + "           and P.PARENTPRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                          + "           and FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID "
                          + "           and SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID "
                          + "         group by CBC.CLEANROOMBATCH_ID, "
                          + "                  CBC.CLEANROOMBATCHCUSTOMER_ID, "
                          + "                  CB.BATCHSTATUS, "
                          + "\t\t\t\t\t\t\t\t\t CB.CLEANROOMBATCHNUMBER,"
                          + "                  PARENTPRODUCT.PRODUCT_ID, "
                          + "                  PARENTPRODUCT.CODE, "
                          + "                  FM.FINISHINGMETHOD_ID, "
                          + "                  FM.CODE, "
                          + "                  SD.SIZEDEFINITION_ID, SD.CODE "
                          + (showAdditionalBatches
                            ?
                       "        union all "
                   + "        select CBC.CLEANROOMBATCH_ID, "
                   + "               CBC.CLEANROOMBATCHCUSTOMER_ID CLEANROOMBATCHCUSTOMER_ID, "
                   + "               CB.BATCHSTATUS, "
                   + "               CB.CLEANROOMBATCHNUMBER, "
                   + "               PARENTPRODUCT.PRODUCT_ID PRODUCTID, "
                   + "               PARENTPRODUCT.CODE PRODUCTCODE, "
                   + "               FM.FINISHINGMETHOD_ID FINISHINGMETHODID, "
                   + "               FM.CODE FINISHINGMETHODCODE, "
                   + "               (select PD.DESCRIPTION "
                   + "                  from PRODUCT_DESC PD "
                   + "                 where PD.PRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                   + "                   and PD.LANGUAGE_ID = ?) PARENTPRODUCTDESC, "
                   + "               (select FINISHINGMETHOD_DESC.DESCRIPTION "
                   + "                  from FINISHINGMETHOD_DESC "
                   + "                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID = "
                   + "                       FM.FINISHINGMETHOD_ID "
                   + "                   and LANGUAGE_ID = ?) FINISHMETHDESC, "
                   + "               SD.SIZEDEFINITION_ID SIZEID, "
                   + "               SD.CODE SIZECODE, "
                   + "               (select sizedefinition_desc.DESCRIPTION "
                   + "                  from sizedefinition_desc "
                   + "                 where sizedefinition_desc.SIZEDEFINITION_ID = "
                   + "                       SD.SIZEDEFINITION_ID "
                   + "                   and LANGUAGE_ID = ?) SIZEDESC "
                   + "          from CLEANROOMBATCHCUSTOMER     CBC, "
                   + "               CLEANROOMBATCH             CB, "
                   + "               CLEANROOMBATCHCOUNTCONTENT CBCOUNT, "
                   + "               PRODUCT                    P, "
                   + "               PRODUCT                    PARENTPRODUCT, "
                   + "               FINISHINGMETHOD            FM, "
                   + "               SIZEDEFINITION             SD "
                   + "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "
                   + "           and CBC.CLEANROOMBATCH_ID in "
                   + "               (select A.CLEANROOMBATCH_ID "
                   + "                  from CLEANROOMBATCH         A, "
                   + "                       CLEANROOMBATCHCUSTOMER B, "
                   + "                       CLEANROOMBATCH         CB1, "
                   + "                       CLEANROOMBATCHCUSTOMER CBC1 "
                   + "                 where A.CLEANROOMBATCH_ID = B.CLEANROOMBATCH_ID "
                   + "                   and B.DISTRIBUTIONPOINT_LINK_ID = ? "
                   + "                   and B.DISTRIBUTIONPOINT_LINK_ID = "
                   + "                       CBC1.DISTRIBUTIONPOINT_LINK_ID "
                   + "                   and CB1.CLEANROOMBATCH_ID = CBC1.CLEANROOMBATCH_ID "
                   + "                   and CB1.CLEANROOMBATCH_ID = ? "
                   + "                   and CBC1.DELIVERYDATE = B.DELIVERYDATE "
                   + "                   and CBC1.DELIVERYROUTE_ID = B.DELIVERYROUTE_ID "
                   + "                   and B.DISTRIBUTIONPOINT_LINK_ID = "
                   + "                       CBC1.DISTRIBUTIONPOINT_LINK_ID "
                   + "                   and A.CLEANROOMBATCH_ID <> CB1.CLEANROOMBATCH_ID) "
                   + "           and CBC.DISTRIBUTIONPOINT_LINK_ID = ? "
                   + "           and CBC.CLEANROOMBATCHCUSTOMER_ID = "
                   + "               CBCOUNT.CLEANROOMBATCHCUSTOMER_ID "
                   + "           and CBCOUNT.PRODUCT_LINK_ID = P.PRODUCT_ID "
                   + "           and P.PARENTPRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                   + "           and FM.FINISHINGMETHOD_ID = CBCOUNT.FINISHINGMETHOD_ID "
                   + "           and SD.SIZEDEFINITION_ID = CBCOUNT.SIZEDEFINITION_LINK_ID "
                   + "           and CB.BATCHSTATUS in (?, ?, ?) " //7,8,2
                   + "  \t\t\t\t\tand not exists "
                   + "               (select 1 "
                   + "                  from CLEANROOMBATCHPKBOXQTY BQ, "
                   + "                       CLEANROOMBATCHPKBOX    B, "
                   + "                       CLEANROOMBATCHCUSTOMER CC "
                   + "                 where B.CLEANROOMBATCHPKBOX_ID = BQ.CLEANROOMBATCHPKBOX_ID "
                   + "                   and CC.CLEANROOMBATCHCUSTOMER_ID = "
                   + "                       B.CLEANROOMBATCHCUSTOMER_ID "
                   + "                   and CC.CLEANROOMBATCH_ID = ? "
                   + "                   and BQ.CLEANROOMBATCHCUSTOMER_ID = "
                   + "                       CBC.CLEANROOMBATCHCUSTOMER_ID "
                   + "\t\t\t\t\t\t\t\t\t\tand BQ.PRODUCT_LINK_ID = PARENTPRODUCT.PRODUCT_ID "
                   + "                   and BQ.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID "
                   + "                   and BQ.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
                   + "\t\t\t\t\t\t\t\t\t\tand B.BOXNUMBER = ?) "
                   + "         group by CBC.CLEANROOMBATCH_ID, "
                   + "                  CBC.CLEANROOMBATCHCUSTOMER_ID, "
                   + "                  CB.BATCHSTATUS, "
                   + "\t\t\t\t\t\t\t\t\t CB.CLEANROOMBATCHNUMBER,"
                   + "                  PARENTPRODUCT.PRODUCT_ID, "
                   + "                  PARENTPRODUCT.CODE, "
                   + "                  FM.FINISHINGMETHOD_ID, "
                   + "                  FM.CODE, "
                   + "                  SD.SIZEDEFINITION_ID, SD.CODE "
                   + "        union all "
                   + "        select CBC.CLEANROOMBATCH_ID, "
                   + "               CBC.CLEANROOMBATCHCUSTOMER_ID CLEANROOMBATCHCUSTOMER_ID, "
                   + "               CB.BATCHSTATUS, "
                   + "               CB.CLEANROOMBATCHNUMBER, "
                   + "               PARENTPRODUCT.PRODUCT_ID PRODUCTID, "
                   + "               PARENTPRODUCT.CODE PRODUCTCODE, "
                   + "               FM.FINISHINGMETHOD_ID FINISHINGMETHODID, "
                   + "               FM.CODE FINISHINGMETHODCODE, "
                   + "               (select PD.DESCRIPTION "
                   + "                  from PRODUCT_DESC PD "
                   + "                 where PD.PRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                   + "                   and PD.LANGUAGE_ID = ?) PARENTPRODUCTDESC, "
                   + "               (select FINISHINGMETHOD_DESC.DESCRIPTION "
                   + "                  from FINISHINGMETHOD_DESC "
                   + "                 where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID = "
                   + "                       FM.FINISHINGMETHOD_ID "
                   + "                   and LANGUAGE_ID = ?) FINISHMETHDESC, "
                   + "               SD.SIZEDEFINITION_ID SIZEID, "
                   + "               SD.CODE SIZECODE, "
                   + "               (select sizedefinition_desc.DESCRIPTION "
                   + "                  from sizedefinition_desc "
                   + "                 where sizedefinition_desc.SIZEDEFINITION_ID = "
                   + "                       SD.SIZEDEFINITION_ID "
                   + "                   and LANGUAGE_ID = ?) SIZEDESC "
                   + "          from CLEANROOMBATCHCUSTOMER CBC, "
                   + "               CLEANROOMBATCH         CB, "
                   + "               CLEANROOMBATCHCONTENT  CBCONTENT, "
                   + "               PRODUCT                P, "
                   + "               PRODUCT                PARENTPRODUCT, "
                   + "               FINISHINGMETHOD        FM, "
                   + "               SIZEDEFINITION         SD, "
                   + "               UNIQUEITEM             UI "
                   + "         where CBC.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID "
                   + "           and CBC.CLEANROOMBATCH_ID in "
                   + "               (select A.CLEANROOMBATCH_ID "
                   + "                  from CLEANROOMBATCH         A, "
                   + "                       CLEANROOMBATCHCUSTOMER B, "
                   + "                       CLEANROOMBATCH         CB1, "
                   + "                       CLEANROOMBATCHCUSTOMER CBC1 "
                   + "                 where A.CLEANROOMBATCH_ID = B.CLEANROOMBATCH_ID "
                   + "                   and B.DISTRIBUTIONPOINT_LINK_ID = ? "
                   + "                   and B.DISTRIBUTIONPOINT_LINK_ID = "
                   + "                       CBC1.DISTRIBUTIONPOINT_LINK_ID "
                   + "                   and CB1.CLEANROOMBATCH_ID = CBC1.CLEANROOMBATCH_ID "
                   + "                   and CB1.CLEANROOMBATCH_ID = ? "
                   + "                   and CBC1.DELIVERYDATE = B.DELIVERYDATE "
                   + "                   and CBC1.DELIVERYROUTE_ID = B.DELIVERYROUTE_ID "
                   + "                   and B.DISTRIBUTIONPOINT_LINK_ID = "
                   + "                       CBC1.DISTRIBUTIONPOINT_LINK_ID "
                   + "                   and A.CLEANROOMBATCH_ID <> CB1.CLEANROOMBATCH_ID) "
                   + "           and CBC.DISTRIBUTIONPOINT_LINK_ID = ? "
                   + "           and CBC.CLEANROOMBATCHCUSTOMER_ID = "
                   + "               CBCONTENT.CLEANROOMBATCHCUSTOMER_ID "
                   + "           and CBCONTENT.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
                   + "           and UI.PRODUCT_ID = P.PRODUCT_ID "
                   + "           and P.PARENTPRODUCT_ID = PARENTPRODUCT.PRODUCT_ID "
                   + "           and FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID "
                   + "           and UI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
                   + "           and CB.BATCHSTATUS in (?, ?, ?) " //7,8,2
                   + "  \t\t\t\t\tand not exists "
                   + "               (select 1 "
                   + "                  from CLEANROOMBATCHPKBOXQTY BQ, "
                   + "                       CLEANROOMBATCHPKBOX    B, "
                   + "                       CLEANROOMBATCHCUSTOMER CC "
                   + "                 where B.CLEANROOMBATCHPKBOX_ID = BQ.CLEANROOMBATCHPKBOX_ID "
                   + "                   and CC.CLEANROOMBATCHCUSTOMER_ID = "
                   + "                       B.CLEANROOMBATCHCUSTOMER_ID "
                   + "                   and CC.CLEANROOMBATCH_ID = ? "
                   + "                   and BQ.CLEANROOMBATCHCUSTOMER_ID = "
                   + "                       CBC.CLEANROOMBATCHCUSTOMER_ID "
                   + "\t\t\t\t\t\t\t\t\t\tand BQ.PRODUCT_LINK_ID = PARENTPRODUCT.PRODUCT_ID "
                   + "                   and BQ.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID "
                   + "                   and BQ.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
                   + "\t\t\t\t\t\t\t\t\t\tand B.BOXNUMBER = ?) "
                   + "         group by CBC.CLEANROOMBATCH_ID, "
                   + "                  CBC.CLEANROOMBATCHCUSTOMER_ID, "
                   + "                  CB.BATCHSTATUS, "
                   + "\t\t\t\t\t\t\t\t\t CB.CLEANROOMBATCHNUMBER,"
                   + "                  PARENTPRODUCT.PRODUCT_ID, "
                   + "                  PARENTPRODUCT.CODE, "
                   + "                  FM.FINISHINGMETHOD_ID, "
                   + "                  FM.CODE, "
                   + "                  SD.SIZEDEFINITION_ID, SD.CODE " : "")
                          + ") PRODUCTS "
                          + "  full outer join (select CBOX.CLEANROOMBATCHPKBOX_ID, "
                          + "                          CBOX.CLEANROOMBATCHCUSTOMER_ID, "
                          + "                          CBOX.BOXNUMBER, "
                          + "                          CBOX.DELETED, "
                          + "                          CBOXQTY.CLEANROOMBATCHPKBOXQTY_ID, "
                          + "                          CBOXQTY.PRODUCT_LINK_ID, "
                          + "                          P.CODE PRODUCTCODE, "
                          + "                          CBOXQTY.FINISHINGMETHOD_ID, "
                          + "                          FM.CODE FINISHINGMETHODCODE, "
                          + "                          (select PD.DESCRIPTION "
                          + "                             from PRODUCT_DESC PD "
                          + "                            where PD.PRODUCT_ID = P.PRODUCT_ID "
                          + "                              and PD.LANGUAGE_ID = ?) PARENTPRODUCTDESC, "
                          + "                          (select FINISHINGMETHOD_DESC.DESCRIPTION "
                          + "                             from FINISHINGMETHOD_DESC "
                          + "                            where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID = "
                          + "                                  FM.FINISHINGMETHOD_ID "
                          + "                              and LANGUAGE_ID = ?) FINISHMETHDESC, "
                          + "               SD.SIZEDEFINITION_ID SIZEID, "
                          + "               SD.CODE SIZECODE, "
                          + "               (select sizedefinition_desc.DESCRIPTION "
                          + "                  from sizedefinition_desc "
                          + "                 where sizedefinition_desc.SIZEDEFINITION_ID = "
                          + "                       SD.SIZEDEFINITION_ID "
                          + "                   and LANGUAGE_ID = ?) SIZEDESC, "
                          + "                          CBOXQTY.QUANTITY, "
                          + "                          CBOXQTY.SYSTEMUSER_ID, "
                          + "                          CBOXQTY.TIMESTAMP "
                          + "\t\t\t\t\t\t\t\t\t\t\t\t\t , CBOXQTY.CLEANROOMBATCHCUSTOMER_ID QTYCLEANROOMBATCHCUSTOMER_ID, "
                          + "                          EXTBATCH.CLEANROOMBATCH_ID, "
                          + "                          EXTBATCH.CLEANROOMBATCHNUMBER, "
                          + "                          EXTBATCH.BATCHSTATUS "
                          + "                     from CLEANROOMBATCHPKBOX CBOX "
                          + "                     left outer join CLEANROOMBATCHPKBOXQTY CBOXQTY "
                          + "                       on CBOX.CLEANROOMBATCHPKBOX_ID = "
                          + "                          CBOXQTY.CLEANROOMBATCHPKBOX_ID "
                          + "                     left outer join (select A1.CLEANROOMBATCH_ID, "
                          + "                                            A1.CLEANROOMBATCHNUMBER, "
                          + "                                            A1.BATCHSTATUS, "
                          + "                                            A2.CLEANROOMBATCHCUSTOMER_ID "
                          + "                                       from CLEANROOMBATCH         A1, "
                          + "                                            CLEANROOMBATCHCUSTOMER A2 "
                          + "                                      where A1.CLEANROOMBATCH_ID = "
                          + "                                            A2.CLEANROOMBATCH_ID) EXTBATCH "
                          + "                       on EXTBATCH.CLEANROOMBATCHCUSTOMER_ID = "
                          + "                          CBOXQTY.CLEANROOMBATCHCUSTOMER_ID "
                          + "\t\t\t\t\t\t\t\t\t\t\tjoin PRODUCT P "
                          + "                       on P.PRODUCT_ID = CBOXQTY.PRODUCT_LINK_ID "
                          + "                     join FINISHINGMETHOD FM "
                          + "                       on FM.FINISHINGMETHOD_ID = CBOXQTY.FINISHINGMETHOD_ID "
                          + "                    join SIZEDEFINITION SD "
                          + "                       on SD.SIZEDEFINITION_ID = CBOXQTY.SIZEDEFINITION_ID "
                          + "				   where CBOX.BOXNUMBER = ? "
                          + "							 \t\t\t\t\t\t\t\t\t\t and CBOX.CLEANROOMBATCH_ID = ?) BOX "
                          + "    on PRODUCTS.CLEANROOMBATCHCUSTOMER_ID = BOX.CLEANROOMBATCHCUSTOMER_ID "
                          + "   and PRODUCTS.PRODUCTID = BOX.PRODUCT_LINK_ID "
                          + "   and PRODUCTS.FINISHINGMETHODID = BOX.FINISHINGMETHOD_ID "
                          + "   and PRODUCTS.SIZEID = BOX.SIZEID "
                          + " group by BOX.CLEANROOMBATCHPKBOX_ID, "
                          + "          BOX.CLEANROOMBATCHPKBOXQTY_ID, "
                          + "          BOX.QUANTITY, "
                          + "          BOX.DELETED, "
                          + "          BOX.SYSTEMUSER_ID, "
                          + "          BOX.TIMESTAMP, "
                          + "          PRODUCTS.CLEANROOMBATCHCUSTOMER_ID, "
                          + "\t\t\t\t\t BOX.CLEANROOMBATCHCUSTOMER_ID, "
                          + "          PRODUCTS.PRODUCTID, "
                          + "          PRODUCTS.PRODUCTCODE, "
                          + "          PRODUCTS.FINISHINGMETHODID, "
                          + "          PRODUCTS.FINISHINGMETHODCODE, "
                          + "          PRODUCTS.FINISHMETHDESC, "
                          + "          PRODUCTS.SIZEID, "
                          + "          PRODUCTS.SIZECODE, "
                          + "          PRODUCTS.SIZEDESC, "
                          + "          PRODUCTS.PARENTPRODUCTDESC, "
                          + "\t\t\t\t\t BOX.PRODUCT_LINK_ID, "
                          + "          BOX.PRODUCTCODE, "
                          + "          BOX.FINISHINGMETHOD_ID, "
                          + "          BOX.FINISHINGMETHODCODE, "
                          + "          BOX.FINISHMETHDESC, "
                          + "          BOX.SIZEID, "
                          + "          BOX.SIZECODE, "
                          + "          BOX.SIZEDESC, "
                          + "          BOX.PARENTPRODUCTDESC, "
                          + "          BOX.CLEANROOMBATCH_ID, "
                          + "          BOX.CLEANROOMBATCHNUMBER, "
                          + "          BOX.BATCHSTATUS, "
                          + "\t\t\t\t\t BOX.QTYCLEANROOMBATCHCUSTOMER_ID, "
                          + "          PRODUCTS.CLEANROOMBATCH_ID, "
                          + "          PRODUCTS.CLEANROOMBATCHNUMBER, "
                          + "          PRODUCTS.BATCHSTATUS "
                          + (showAdditionalBatches ?" union all select ?, "
                                                  + "       null, "
                                                  + "       null, "
                                                  + "       null, "
                                                  + "       null, "
                                                  + "       null, "
                                                  + "       null, "
                                                  + "       CBOXQTY.PRODUCT_LINK_ID, "
                                                  + "       P.CODE PRODUCTCODE, "
                                                  + "       CBOXQTY.FINISHINGMETHOD_ID, "
                                                  + "       FM.CODE FINISHINGMETHODCODE, "
                                                  + "       (select FINISHINGMETHOD_DESC.DESCRIPTION "
                                                  + "          from FINISHINGMETHOD_DESC "
                                                  + "         where FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID = "
                                                  + "               FM.FINISHINGMETHOD_ID "
                                                  + "           and LANGUAGE_ID = ?) FINISHMETHDESC, "
                                                  + "        SD.SIZEDEFINITION_ID SIZEID, "
                                                  + "        SD.CODE SIZECODE, "
                                                  + "       (select sizedefinition_desc.DESCRIPTION "
                                                  + "                  from sizedefinition_desc "
                                                  + "                 where sizedefinition_desc.SIZEDEFINITION_ID = "
                                                  + "                       SD.SIZEDEFINITION_ID "
                                                  + "                   and LANGUAGE_ID = ?) SIZEDESC, "
                                                  + "       (select PD.DESCRIPTION "
                                                  + "          from PRODUCT_DESC PD "
                                                  + "         where PD.PRODUCT_ID = P.PRODUCT_ID "
                                                  + "           and PD.LANGUAGE_ID = ?) PARENTPRODUCTDESC, "
                                                  + "       CBOX.CLEANROOMBATCHCUSTOMER_ID, "
                                                  + "       CB.CLEANROOMBATCH_ID, "
                                                  + "       CB.CLEANROOMBATCHNUMBER, "
                                                  + "       CB.BATCHSTATUS, "
                                                  + "       sum(CBOXQTY.QUANTITY) ITEMS_IN_AN_ADDITIONAL_BATCH "
                                                  + "  from CLEANROOMBATCHPKBOX CBOX "
                                                  + "  join CLEANROOMBATCHPKBOXQTY CBOXQTY "
                                                  + "    on CBOX.CLEANROOMBATCHPKBOX_ID = CBOXQTY.CLEANROOMBATCHPKBOX_ID "
                                                  + "  join (select A2.CLEANROOMBATCHCUSTOMER_ID "
                                                  + "          from CLEANROOMBATCHCUSTOMER A2 "
                                                  + "         where A2.CLEANROOMBATCH_ID = ? "
                                                  + "           and A2.DISTRIBUTIONPOINT_LINK_ID = ?) EXTBATCH "
                                                  + "    on EXTBATCH.CLEANROOMBATCHCUSTOMER_ID = "
                                                  + "       CBOXQTY.CLEANROOMBATCHCUSTOMER_ID "
                                                  + "  join CLEANROOMBATCH CB "
                                                  + "    on CB.CLEANROOMBATCH_ID = CBOX.CLEANROOMBATCH_ID "
                                                  + "  join PRODUCT P "
                                                  + "    on P.PRODUCT_ID = CBOXQTY.PRODUCT_LINK_ID "
                                                  + "  join FINISHINGMETHOD FM "
                                                  + "    on FM.FINISHINGMETHOD_ID = CBOXQTY.FINISHINGMETHOD_ID "
                                                  + "  join SIZEDEFINITION SD "
                                                  + "    on SD.SIZEDEFINITION_ID = CBOXQTY.SIZEDEFINITION_ID "
                                                  + "where not exists "
                                                  + " (select 1 "
                                                  + "          from CLEANROOMBATCHCOUNTCONTENT CC1, PRODUCT PC "
                                                  + "         where CC1.CLEANROOMBATCHCUSTOMER_ID = "
                                                  + "               cbox.CLEANROOMBATCHCUSTOMER_ID "
                                                  + "           and CC1.PRODUCT_LINK_ID = PC.PRODUCT_ID "
                                                  + "           and PC.PARENTPRODUCT_ID = CBOXQTY.PRODUCT_LINK_ID "
                                                  + "           and CC1.FINISHINGMETHOD_ID = CBOXQTY.FINISHINGMETHOD_ID "
                                                  + "           and CC1.SIZEDEFINITION_LINK_ID = CBOXQTY.SIZEDEFINITION_ID) "
                                                  + "   and not exists "
                                                  + " (select 1 "
                                                  + "          from CLEANROOMBATCHCONTENT CC1, UNIQUEITEM UI, PRODUCT PC "
                                                  + "         where CC1.CLEANROOMBATCHCUSTOMER_ID = "
                                                  + "               cbox.CLEANROOMBATCHCUSTOMER_ID "
                                                  + "           and CC1.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
                                                  + "           and UI.PRODUCT_ID = PC.PRODUCT_ID "
                                                  + "           and PC.PARENTPRODUCT_ID = CBOXQTY.PRODUCT_LINK_ID "
                                                  + "           and UI.FINISHINGMETHOD_ID = CBOXQTY.FINISHINGMETHOD_ID "
                                                  + "           and UI.SIZEDEFINITION_ID = CBOXQTY.SIZEDEFINITION_ID) "
                                                  + " group by CBOXQTY.PRODUCT_LINK_ID, "
                                                  + "          P.CODE, "
                                                  + "          CBOXQTY.FINISHINGMETHOD_ID, "
                                                  + "          FM.CODE, "
                                                  + "          P.PRODUCT_ID, "
                                                  + "          FM.FINISHINGMETHOD_ID, "
                                                  + "          SD.CODE,  "
                                                  + "          SD.SIZEDEFINITION_ID, "
                                                  + "          CBOX.CLEANROOMBATCHCUSTOMER_ID, "
                                                  + "          CB.CLEANROOMBATCH_ID, "
                                                  + "          CB.CLEANROOMBATCHNUMBER, "
                                                  + "          CB.BATCHSTATUS" : "");

      // With showAdditionalBatches, PRODUCTS also takes rows from other batches that share this
      // batch's distribution point, delivery date and delivery route, have status 7, 8 or 2, and
      // are not yet in a line of a box with this number in this batch; these rows carry their real
      // batch ID, number and status. A trailing UNION ALL sums quantity lines whose customer
      // belongs to this batch at this distribution point, packed in any box, for products missing
      // from that box customer's own count and unique-item content.
      stmt = con.prepareStatement(sqlStatement);
      // Every description is picked through a correlated subquery for the session's current
      // language, and a missing translation yields NULL. The same ID fills all nine language
      // placeholders when the flag is off and all eighteen when it is on.
      long languageID = getSession().getCurrentLanguage().getID();
      // index is the shared position counter, and each set call below consumes the next
      // placeholder.
      index = 1;


      // These two feed the CASE in the select list, present only with the flag. For rows with no
      // matching box line, the customer is the first customer of this batch at the distribution
      // point (ROWNUM = 1) instead of the PRODUCTS customer.
      if(showAdditionalBatches) {
        stmt.setLong(index++, cleanroomBatchID);
        stmt.setLong(index++, distributionPointID);
      }
      // Feeds the ITEMS_IN_AN_ADDITIONAL_BATCH subquery. It sums the quantities of lines whose own
      // customer belongs to this batch, packed in boxes whose customer belongs to the row's batch,
      // for the row's product, finishing method and size.
      stmt.setLong(index++, cleanroomBatchID);
      // First PRODUCTS branch, from count content: three language IDs for the product, finishing
      // method and size descriptions, then the batch and the distribution point.
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, cleanroomBatchID);
      stmt.setLong(index++, distributionPointID);
      // Second PRODUCTS branch, from unique-item content through UNIQUEITEM, with the same five
      // parameters in the same order.
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, cleanroomBatchID);
      stmt.setLong(index++, distributionPointID);

      // Each extra branch binds eleven values: three language IDs, then the distribution point and
      // batch for the subquery that finds other batches with the same delivery date and route, the
      // distribution point for the customer filter, statuses 7, 8 and 2, and the batch and box
      // number for the NOT EXISTS that drops combinations already packed in this box.
      if(showAdditionalBatches) {
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, distributionPointID);
        stmt.setLong(index++, cleanroomBatchID);
        stmt.setLong(index++, distributionPointID);
        stmt.setInt(index++, 7);
        stmt.setInt(index++, 8);
        stmt.setInt(index++, 2);
        stmt.setLong(index++, cleanroomBatchID);
        // The box number is bound with setInt to match its int parameter, while keys are bound
        // with setLong.
        stmt.setInt(index++, boxNumber);
        // Second extra branch, from unique-item content, repeats the same eleven-value sequence.
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, distributionPointID);
        stmt.setLong(index++, cleanroomBatchID);
        stmt.setLong(index++, distributionPointID);
        stmt.setInt(index++, 7);
        stmt.setInt(index++, 8);
        stmt.setInt(index++, 2);
        stmt.setLong(index++, cleanroomBatchID);
        stmt.setInt(index++, boxNumber);
      }

      // BOX subquery: three language IDs for its descriptions, then the box number and this batch,
      // which pick the boxes whose lines are listed.
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setInt(index++, boxNumber);
      stmt.setLong(index++, cleanroomBatchID);

      // Trailing UNION ALL, bound only with the flag. After the literal ID come three language IDs
      // in the order finishing method, size, product, which differs from the other branches but is
      // harmless because all three are the same value. The batch and distribution point then
      // choose whose quantity lines are summed.
      if(showAdditionalBatches) {
        // The literal is not NULL, so these rows get a quantity ID of -999 in the loop, which sets
        // them apart from -1 and from real keys.
        stmt.setLong(index++, -999);  //box quantity id of the additional batch rows
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, languageID);
        stmt.setLong(index++, cleanroomBatchID);
        stmt.setLong(index++, distributionPointID);
      }

      // Result columns shared by every branch: 1 line ID, 2 box ID, 3 quantity, 4 deleted flag, 5
      // user, 6 timestamp, 7 box customer, 8 to 16 product, finishing method and size fields, 17
      // line customer, 18 to 20 batch ID, number and status, 21 quantity in an additional batch.
      rs = stmt.executeQuery();
      // id is reused as a scratch variable for several nullable long columns.
      id = 0;
      boxId = -1;
      while (rs.next()) {
        index = 1;
        // getLong returns 0 for NULL, so each nullable key is checked with wasNull right after it
        // is read.
        id = rs.getLong(index++);
        boxQty = null;
        // NULL here means the row is an expected product with no line in the box; it becomes a
        // line object with ID -1.
        if (rs.wasNull()) {
            boxQty = new CleanroomBatchPKBoxQty(-1);
        } else {
            boxQty = new CleanroomBatchPKBoxQty(id);
        }

        id = rs.getLong(index++);
        // Rows without a box get a box object with ID -1, and rows with one record their key in
        // boxId for the stamp after the loop.
        if (rs.wasNull()) {
            boxQty.setCleanroomBatchPKBox(new CleanroomBatchPKBox(-1));
        } else {
            boxQty.setCleanroomBatchPKBox(new CleanroomBatchPKBox(id));
            boxId = id;
        }

        // Quantity keeps its default when NULL, which is the case for expected products not yet
        // packed and for trailing-union rows.
        int quantity = rs.getInt(index++);
        if(!rs.wasNull())
          boxQty.setQuantity(quantity);

        // The box number and batch come from the arguments, not from the row, so every result,
        // including rows from other batches, carries the requested box number and batch on its box
        // object.
        boxQty.getCleanroomBatchPKBox().setBoxNumber(boxNumber);
        boxQty.getCleanroomBatchPKBox().setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
        // A NULL flag, as on rows with no box line, reads as not deleted.
        boxQty.getCleanroomBatchPKBox().setDeleted("Y".equals(rs.getString(index++)));
        long systemUserID = rs.getLong(index++);
        if(!rs.wasNull())
          boxQty.setSystemUserID(systemUserID);
        Timestamp boxQtyTimestamp = rs.getTimestamp(index++);
        if(!rs.wasNull())
          boxQty.setTimestamp(boxQtyTimestamp);
        // Not checked with wasNull: a NULL customer, as in trailing-union rows, yields a customer
        // with ID 0.
        boxQty.getCleanroomBatchPKBox().setCleanroomBatchCustomer(new CleanroomBatchCustomer(rs.getLong(index++)));
        // Columns 8 to 16 are read in select order: product ID and code, finishing method ID, code
        // and description, size ID, code and description, and last the product description, even
        // though it belongs to the product created first.
        boxQty.setProduct(new Product(rs.getLong(index++)));
        boxQty.getProduct().setCode(rs.getString(index++));
        boxQty.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
        boxQty.getFinishingMethod().setCode(rs.getString(index++));
        boxQty.getFinishingMethod().setDescription(rs.getString(index++));
        boxQty.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
        boxQty.getSizeDefinition().setCode(rs.getString(index++));
        boxQty.getSizeDefinition().setDescription(rs.getString(index++));
        boxQty.getProduct().setDescription(rs.getString(index++));
        // The line customer is set only when column 17 is not NULL. Expected products of this
        // batch with no box line leave it null, and that also skips the batch block below.
        id = rs.getLong(index++);
        if(!rs.wasNull())
          boxQty.setCleanroomBatchCustomer(new CleanroomBatchCustomer(id));

        // A positive batch ID attaches a batch with its number and status to the line customer;
        // getLong gives 0 for NULL, which fails the test.
        id = rs.getLong(index++);
        if(id > 0 && boxQty.getCleanroomBatchCustomer() != null) {
          boxQty.getCleanroomBatchCustomer().setCleanroomBatch(new CleanroomBatch(id));
          boxQty.getCleanroomBatchCustomer().getCleanroomBatch().setCleanRoomBatchNumber(rs.getLong(index++));
          boxQty.getCleanroomBatchCustomer().getCleanroomBatch().setBatchStatus(rs.getInt(index++));
        } else {
          // Skipping the number and status columns keeps index aligned so column 21 is read next;
          // without it the batch number would be read as the additional-batch quantity.
          index += 2;
        }

        // The additional-batch quantity is set only when the sum is not NULL, and a SUM over no
        // matching lines is NULL.
        quantity = rs.getInt(index++);
        if(!rs.wasNull())
          boxQty.setQuantityInAdditionalBatch(quantity);

        cleanroomBatchBoxQty.add(boxQty);
      }

      // With the flag on, once any row had a real box key, every result's box gets that key,
      // including boxes built with -1. Rows with box IDs 55, -1 and -1 all end with 55, and when
      // several keys occur, the last one read wins.
      if(showAdditionalBatches && boxId > 0 && !ABSSystemUtils.isEmpty(cleanroomBatchBoxQty)) {
        for(CleanroomBatchPKBoxQty boxQty2: cleanroomBatchBoxQty)
          boxQty2.getCleanroomBatchPKBox().setID(boxId);
      }

    } catch (SQLException sqle) {
      // Only SQLException is caught here. A runtime exception from mapping propagates to the
      // caller after the finally block closes the result set and statement.
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return cleanroomBatchBoxQty;
  }

}
