package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerBudgetInvLineType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate class for CustomerBudgetDefInvoiceLineTypes.<p>
 */
@Repository
public final class PDCustomerBudgetDefInvoiceLineType extends PersistenceDelegate<CustomerBudgetInvLineType>
      implements IPDCustomerBudgetDefInvoiceLineType {

   /**
    * Each statement's SQL is built once, when the instance is created, and is kept in the
    * inherited fields.
    */
   public PDCustomerBudgetDefInvoiceLineType() {
      CREATE = getSQLInsert();
      STORE = getSQLUpdate();
      REMOVE = getSQLDelete();
      LOAD = getSQLSelectOneRecord();
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
   }

   /**
    * Removes a customer budget invoice line type by its ID.
    *
    * @param customerbudgetinvlinetypeId - customer budget invoice line type ID.
    * @throws ServerArchipelException - described by the exception type.
    */
   @Override
   public void remove(long customerbudgetinvlinetypeId) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try {
         stmt = con.prepareStatement(REMOVE);
         stmt.setLong(1, customerbudgetinvlinetypeId);
         stmt.executeUpdate();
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
    * Removes all Invoice Line Types with a given Customer Budget Definition id.
    *
    * @param customerbudgetdefinitionId - Customer Budget Definition ID.
    * @throws ServerArchipelException - described by the exception type.
    */
   @Override
   public void deleteAllCustomerBudgetInvLineTypesPerCustomerBudgetDef(long customerbudgetdefinitionId) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      try {
         // All links of one definition are removed in a single statement. No matching row is not
         // an error.
         String sqlStatement = " delete from customerbudgetinvlinetype where customerbudgetdefinition_Id = ? ";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, customerbudgetdefinitionId);
         stmt.executeUpdate();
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
    * Gets an ArrayList of CustomerBudgetInvLineType objects.
    *
    * @param sc - selection criteria.
    * @return ArrayList - ArrayList of PersistentObject objects.
    * @throws ServerArchipelException - described by the exception type.
    */
   @Override
   public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      try {
         String sqlStatement = getSQLSelectAll();
         String sqlWhere = getSQLWhere(sc);
         if (sqlWhere != null) {
            sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
         }
         stmt = con.prepareStatement(sqlStatement);
         if (sqlWhere != null) {
            doBindVariables(stmt, sc);
         }
         rs = stmt.executeQuery();
         // The fetch size is only a starting capacity for the list. The list grows as rows are
         // read.
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            // The columns are read in select order: link ID, definition ID, line type ID. The
            // definition and line type objects carry only their IDs.
            int index = 1;
            long id = rs.getLong(index++);
            CustomerBudgetInvLineType customerBudgetInvLineType = new CustomerBudgetInvLineType(id);
            customerBudgetInvLineType.setCustomerBudgetDefinition(new CustomerBudgetDefinition(rs.getLong(index++)));
            customerBudgetInvLineType.setInvoiceLineType(new InvoiceLineType(rs.getLong(index++)));
            al.add(customerBudgetInvLineType);
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      // If the handler returns instead of throwing, this may be null or only partly filled.
      return al;
   }

   /**
    * Loads all properties of a given customer budget invoice line type.
    *
    * @param stmt - given prepared statement
    * @param customerBudgetInvLineType - PersistentObject object.
    * @throws Exception - tells that an exception has been found.
    */
   @Override
   public void loadInfo(PreparedStatement stmt, CustomerBudgetInvLineType customerBudgetInvLineType)
         throws Exception {
      int index = 1;
      ResultSet rs = null;
      try {
         stmt.setLong(1, customerBudgetInvLineType.getID());
         rs = stmt.executeQuery();
         if (!rs.next()) {
            // An empty result is turned into an SQLException carrying the NO_DATA_FOUND code.
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
         } else {
            // Column 1 is the ID that is already known, so reading starts at column 2. The column
            // order follows getSQLSelectAll.
            index = 2;
            customerBudgetInvLineType.setCustomerBudgetDefinition(new CustomerBudgetDefinition(rs.getLong(index++)));
            customerBudgetInvLineType.setInvoiceLineType(new InvoiceLineType(rs.getLong(index++)));
         }
      } finally {
         DbUtils.close(rs);
      }
   }

   /**
    * Creates or updates a customer budget definition invoice line type.
    *
    * @param stmt - given prepared statement.
    * @param po - PersistentObject object.
    * @param createOperation - tells if an create operation should be performed.
    * @return - long value with next ID in case of creating a new record.
    * @throws Exception - tells that an exception has been found.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation)
         throws Exception {
      // The ID stays 0 for an update, so store callers always get 0 back from this method.
      long id = 0;
      // The column positions differ between the two statements. The insert takes the ID at
      // position 1 and the data at positions 2 to 5. The update takes the data at positions 1 to 4
      // and the ID at position 5, for the WHERE clause.
      int index = 1;
      CustomerBudgetInvLineType customerBudgetInvLineType = (CustomerBudgetInvLineType) po;
      if (createOperation) {
         try {
            // A new ID is drawn from the table's sequence before binding. The object gets it
            // through setID, so after the insert the caller holds the stored ID.
            id = getTableNextID(Transaction.getConnection(), "CUSTOMERBUDGETINVLINETYPE");
         } catch (Exception ex) {
            // The cause is replaced by a localized message, so the original exception is not kept.
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
         }
         customerBudgetInvLineType.setID(id);
         stmt.setLong(1, customerBudgetInvLineType.getID());
         index++;
      }
      // A missing definition or line type is written as NULL rather than failing here. Whether the
      // table accepts that is up to the schema.
      if (customerBudgetInvLineType.getCustomerBudgetDefinition() != null) {
         stmt.setLong(index++, customerBudgetInvLineType.getCustomerBudgetDefinition().getID());
      } else {
         stmt.setNull(index++, Types.NUMERIC);
      }
      if (customerBudgetInvLineType.getInvoiceLineType() != null) {
         stmt.setLong(index++, customerBudgetInvLineType.getInvoiceLineType().getID());
      } else {
         stmt.setNull(index++, Types.NUMERIC);
      }
      stmt.setLong(index++, customerBudgetInvLineType.getSystemUserID());
      // The timestamp comes from the application server's clock at bind time, not from the
      // database.
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      if (!createOperation) {
         stmt.setLong(index++, customerBudgetInvLineType.getID());
      }
      int rows = stmt.executeUpdate();
      if (!createOperation) {
         // An update that matches no row is reported as NO_DATA_FOUND. An insert's row count is
         // not checked.
         if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
         }
      }
      return id;
   }

   /**
    * Creates a customer budget definition invoice line type.
    *
    * @param stmt - given prepared statement.
    * @param po - PersistentObject object.
    * @param sysUserID - system user ID.
    * @return - next ID.
    * @throws Exception - tells that an exception has been found.
    */
   @Override
   public long create(PreparedStatement stmt, CustomerBudgetInvLineType po, long sysUserID)
         throws Exception {
      return createOrStore(stmt, po, true);
   }

   /**
    * Updates a customer budget definition invoice line type based on using a given id.
    *
    * @param stmt - given prepared statement.
    * @param po - PersistentObject object.
    * @param sysUserID - sys user id
    * @throws Exception - tells that an exception has been found.
    */
   @Override
   public void store(PreparedStatement stmt, CustomerBudgetInvLineType po, long sysUserID)
         throws Exception {
      createOrStore(stmt, po, false);
   }

   /**
    * Gets all customer budget invoice line types.
    *
    * @return - SQL statement
    */
   private static String getSQLSelectAll() {
      // Column order here fixes the read indexes used in getCollection, loadInfo and
      // getInvoiceLinesTypesForCustomerBudget.
      return " select cbil.customerbudgetinvlinetype_id, cbil.customerbudgetdefinition_id, cbil.invoicelinetype_id, cbil.systemuser_id, cbil.timestamp "
            + " from customerbudgetinvlinetype cbil";
   }

   /**
    * Gets customer budget invoice line type.
    *
    * @return - SQL statement
    */
   private static String getSQLSelectOneRecord() {
      return getSQLSelectAll()
            + "  where cbil.customerbudgetinvlinetype_id = ? ";
   }

   /**
    * Inserts a customer budget invoice line type.
    *
    * @return - SQL statement
    */
   private static String getSQLInsert() {
      return " insert into customerbudgetinvlinetype"
            + " (customerbudgetinvlinetype_id, customerbudgetdefinition_id, invoicelinetype_id, systemuser_id, timestamp) "
            + " values ( " + getParams(5) + " )";
   }

   /**
    * Updates a customer budget customer budget invoice line type.
    *
    * @return - SQL statement
    */
   private static String getSQLUpdate() {
      return " update customerbudgetinvlinetype cbil "
            + " set cbil.customerbudgetdefinition_id = ?, cbil.invoicelinetype_id = ?, cbil.systemuser_id = ?, cbil.timestamp = ? "
            + " where cbil.customerbudgetinvlinetype_id = ? ";
   }

   /**
    * Removes a customer budget invoice line type.
    *
    * @return - SQL statement
    */
   private static String getSQLDelete() {
      return " delete from customerbudgetinvlinetype where customerbudgetinvlinetype_id = ? ";
   }

   /**
    * Locks and gets update information.
    *
    * @return - SQL statement
    */
   private static String getLockAndGetUpdateInfo() {
      // FOR UPDATE locks the row until the surrounding transaction ends.
      return " select SYSTEMUSER_ID, TIMESTAMP from customerbudgetinvlinetype where customerbudgetinvlinetype_id = ? for update ";
   }

   /**
    * Converts a property to the column used in SQL
    *
    * @param property - property
    * @return - correspondent column
    */
   @Override
   public String getDBColumnByProperty(String property) {
      // customer_id maps to a column without the table alias. The other two are qualified with the
      // cbil alias used in the select. Any other name throws. A null property fails on the second
      // comparison with a NullPointerException.
      if ("customer_id".equals(property)) {
         return "CUSTOMER_ID";
      } else if (property.equals("CUSTOMERBUDGETINVLINETYPE_ID")) {
         return "cbil.CUSTOMERBUDGETINVLINETYPE_ID";
      } else if (property.equals("CUSTOMERBUDGETDEFINITION_ID")) {
         return "cbil.CUSTOMERBUDGETDEFINITION_ID";
      } else {
         throw new IllegalArgumentException("Wrong column property " + property);
      }
   }

   /**
    * Update a group of invoice line types for a given Customer Budget Definition.
    *
    * @param customerBudgetLineTypes - ArrayList - CustomerBudgetInvLineType objects.
    * @throws ServerArchipelException - tells that an exception has been found.
    */
   @Override
   public void updateInvoiceLineTypesForCustomerBudget(List customerBudgetLineTypes) throws ServerArchipelException {
      PreparedStatement stmtCreate = null;
      try {
         Connection con = Transaction.getConnection();
         long sysUserID = getSysUserID();
         stmtCreate = con.prepareStatement(CREATE);
         // A null list does nothing, but the insert statement is still prepared and then closed.
         if (customerBudgetLineTypes != null) {
            for (Iterator it = customerBudgetLineTypes.iterator(); it.hasNext();) {
               CustomerBudgetInvLineType currinv = (CustomerBudgetInvLineType) it.next();
               // Only 'I' and 'D' are acted on. Any other flag leaves the item untouched. Deletes
               // go through remove, which prepares its own statement on the same transaction
               // connection, while all inserts reuse one prepared CREATE statement.
               switch (currinv.getDbFlag()) {
                  case 'I':
                     create(stmtCreate, currinv, sysUserID);
                     break;
                  case 'D':
                     remove(currinv.getID());
                     break;
               }
            }
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            if (stmtCreate != null) {
               stmtCreate.close();
            }
         } catch (Exception ex) {
            // A failure while closing is only logged, so it cannot hide an earlier error.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
         }
      }
   }

   /**
    * Gets a list of CustomerBudgetInvoiceLineType objects for a given Customer Budget Definition..
    *
    * @param customerBudgetDefID - id to be used for filtering.
    * @return - ArrayList of CustomerBudgetInvoiceLineType objects related to the Customer Budget Definition.
    * @throws ServerArchipelException - tells that an exception has been found.
    */
   @Override
   public ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = null;
      try {
         String sqlStatement = getSQLSelectAll() + " where cbil.customerbudgetdefinition_id = ?";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, customerBudgetDefID);
         rs = stmt.executeQuery();
         // The fetch size is only a starting capacity for the list. The list grows as rows are
         // read.
         al = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
            int index = 1;
            CustomerBudgetInvLineType customerBudgetInvLineType = new CustomerBudgetInvLineType(rs.getLong(index++));
            customerBudgetInvLineType.setCustomerBudgetDefinition(new CustomerBudgetDefinition(rs.getLong(index++)));
            InvoiceLineType invoiceLineType = new InvoiceLineType(rs.getLong(index++));
            // Each row loads its full invoice line type, which means one more lookup per returned
            // row.
            genericLoadInfo(invoiceLineType);
            customerBudgetInvLineType.setInvoiceLineType(invoiceLineType);
            al.add(customerBudgetInvLineType);
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      // If the handler returns instead of throwing, this may be null or only partly filled.
      return al;
   }

   /**
    * Checks if exists a Customer Budget Definition Invoice Line Type overlap with another Customer Budget Definition.
    *
    * @param customerBudgetDefID id for Customer Budget Definition
    * @param customerBudgetDefStartDate start date of Customer Budget Definition
    * @param customerBudgetDefEndDate end date of Customer Budget Definition
    * @return boolean - true if an overlap exists, false otherwise.
    * @throws ServerArchipelException - described by the exception type.
    */
   @Override
   public boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, Date customerBudgetDefStartDate, Date customerBudgetDefEndDate) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         // The overlap query returns a row when this definition shares an invoice line type with
         // another definition of the same customer whose dates meet this range. A match is counted
         // if the other start or end date falls inside the given range, or if the given range lies
         // wholly inside the other one. Both given dates are bound three times, in the order
         // start, end.
         String sqlStatement = "SELECT CBILT.INVOICELINETYPE_ID "
               + " FROM CUSTOMERBUDGETINVLINETYPE CBILT, CUSTOMERBUDGETDEFINITION CBD "
               + "WHERE CBD.CUSTOMERBUDGETDEFINITION_ID = CBILT.CUSTOMERBUDGETDEFINITION_ID "
               + "  AND CBD.CUSTOMERBUDGETDEFINITION_ID = ? "
               + "\t\tAND EXISTS (SELECT 1 "
               + "         FROM CUSTOMERBUDGETINVLINETYPE CBILT1, CUSTOMERBUDGETDEFINITION CBD1 "
               + "        WHERE CBD1.CUSTOMERBUDGETDEFINITION_ID = CBILT1.CUSTOMERBUDGETDEFINITION_ID "
               + "          AND CBILT.INVOICELINETYPE_ID = CBILT1.INVOICELINETYPE_ID "
               + "          AND CBD.CUSTOMER_ID = CBD1.CUSTOMER_ID "
               + "          AND CBD1.CUSTOMERBUDGETDEFINITION_ID <> CBD.CUSTOMERBUDGETDEFINITION_ID "
               + "          AND (((CBD1.STARTDATE BETWEEN ? AND ?) OR "
               + "              (CBD1.ENDDATE BETWEEN ? AND ?)) OR "
               + "              ((? BETWEEN CBD1.STARTDATE AND CBD1.ENDDATE) AND "
               + "              (? BETWEEN CBD1.STARTDATE AND CBD1.ENDDATE))))";
         stmt = con.prepareStatement(sqlStatement);
         // The seven placeholders are filled strictly in SQL order: the definition ID first, then
         // the start/end pair three times. Changing the query text means changing this sequence
         // too.
         int i = 1;
         stmt.setLong(i++, customerBudgetDefID);
         stmt.setDate(i++, customerBudgetDefStartDate);
         stmt.setDate(i++, customerBudgetDefEndDate);
         stmt.setDate(i++, customerBudgetDefStartDate);
         stmt.setDate(i++, customerBudgetDefEndDate);
         stmt.setDate(i++, customerBudgetDefStartDate);
         stmt.setDate(i++, customerBudgetDefEndDate);
         rs = stmt.executeQuery();
         // One matching row is enough, so only the first is read. Any row means an overlap.
         if (rs.next()) {
            return true;
         } else {
            return false;
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(rs, stmt);
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }
      }
      // This is reached only after the exception handler returns without throwing, so the caller
      // then sees "no overlap".
      return false;
   }
}
