/*
 * Reads and writes SQCOSTSPBA rows: cost figures tied to optional status quo header, customer,
 * product, size definition and finishing method links. All SQL is built once in static helpers;
 * the insert, update and delete texts go to the PDPOChild constructor, while the select texts stay
 * in static fields used by loadAll and load. Select, insert and update all share one 16-column
 * order, so the read and bind indexes in loadAll, load and createOrStore must change together with
 * the SQL. Null links are stored as SQL NULL and read back as null references.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.SQCostsPBA;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSQCostsPBA extends PDPOChild<SQCostsPBA> implements IPDSQCostsPBA
{
   /**
    * Holds the select text; a field and a method may share the name loadAll because Java keeps the
    * two in separate namespaces.
    */
   private static final String loadAll = getSQLSelectAll();
   private static final String LOAD = getSQLSelectOneRecord();

   public PDSQCostsPBA()
   {
      // The parent class receives the insert, update and delete SQL; the select texts are kept
      // here.
      super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
   }

   /**
    * Returns every SQCOSTSPBA row; parentID is not used and no parameter is bound, since the
    * query's where clause is always true.
    */
   @Override
	public java.util.ArrayList loadAll(long parentID) throws ServerArchipelException
   {
      Connection con = Transaction.getConnection();

      PreparedStatement stmtLoadAll = null;
      ResultSet rs = null;
      java.util.ArrayList al = null;

      try {
         stmtLoadAll = con.prepareStatement(loadAll);
         rs = stmtLoadAll.executeQuery();
         al = new java.util.ArrayList();

         SQCostsPBA sqcostspba;

         while (rs.next()) {
            long id = rs.getLong(1);

            // Column 1 has already been read as the ID, so reading resumes at column 2.
            int index = 1;
            index++;

            sqcostspba = new SQCostsPBA(id);

            long statusQuoHeaderID = rs.getLong(index++);

            // getLong returns 0 for SQL NULL, so wasNull decides; a NULL header yields a null
            // reference instead of a StatusQuoHeader with ID 0.
            if (rs.wasNull())
               sqcostspba.setStatusQuoHeader(null);
            else
               sqcostspba.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));

            long customerID = rs.getLong(index++);

            if (rs.wasNull())
               sqcostspba.setCustomer(null);
            else
               sqcostspba.setCustomer(new Customer(customerID));

            long productID = rs.getLong(index++);

            if (rs.wasNull())
               sqcostspba.setProduct(null);
            else
               sqcostspba.setProduct(new Product(productID));

            long sizeDefinitionID = rs.getLong(index++);

            if (rs.wasNull())
               sqcostspba.setSizeDefinition(null);
            else
               sqcostspba.setSizeDefinition(new SizeDefinition(sizeDefinitionID));

            long finishingMethodID = rs.getLong(index++);

            if (rs.wasNull())
               sqcostspba.setFinishingMethod(null);
            else
               sqcostspba.setFinishingMethod(new FinishingMethod(finishingMethodID));

            // These numeric columns have no NULL check, so NULL reads as 0 or 0.0.
            sqcostspba.setProcessedQty(rs.getLong(index++));
            sqcostspba.setProcessingCostPrice(rs.getDouble(index++));
            sqcostspba.setCirculatingInventory(rs.getLong(index++));
            sqcostspba.setMerchandiseCostPrice(rs.getDouble(index++));
            sqcostspba.setSoldQty(rs.getLong(index++));
            sqcostspba.setPurchaseCostPrice(rs.getDouble(index++));
            sqcostspba.setResidualValue(rs.getDouble(index++));
            sqcostspba.setSystemUserID(rs.getLong(index++));
            sqcostspba.setTimestamp(rs.getTimestamp(index++));
            sqcostspba.setPriceFactor(rs.getInt(index++)); 
         
            al.add(sqcostspba);
         }
    
      }
      catch(Exception e) {
          // Failures go to the server handler; the finally block then closes the result set and
          // statement, with close errors also sent to the handler.
          ExceptionHandlerServer.handle(e, " ");
      }
      finally {
         try { 
            DbUtils.close(rs);

            if (stmtLoadAll != null)
               stmtLoadAll.close();
         }
         catch (Exception e) {
            
            ExceptionHandlerServer.handle(e, " ");
         }
      }

      return al;
   }

   /**
    * Fills the given object from the row whose ID matches its own, in place; a missing row raises
    * NO_DATA_FOUND, which the catch below passes to the handler.
    */
   @Override
	public void load(SQCostsPBA sqcostspba) throws ServerArchipelException
   {
      int index = 1;


      Connection con = Transaction.getConnection();
      getSysUserID();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         stmt = con.prepareStatement(LOAD);
         stmt.setLong(1, sqcostspba.getID());

         index++;

         rs = stmt.executeQuery();
         
         if (rs.next() != true)
           throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

         // Column 1 is the ID already on the object, so reading starts at column 2.
         index = 2;

         long statusQuoHeaderID = rs.getLong(index++);

         if (rs.wasNull())
            sqcostspba.setStatusQuoHeader(null);
         else
            sqcostspba.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));

         long customerID = rs.getLong(index++);

         if (rs.wasNull())
            sqcostspba.setCustomer(null);
         else
            sqcostspba.setCustomer(new Customer(customerID));

         long productID = rs.getLong(index++);

         if (rs.wasNull())
            sqcostspba.setProduct(null);
         else
            sqcostspba.setProduct(new Product(productID));

         long sizeDefinitionID = rs.getLong(index++);

         if (rs.wasNull())
            sqcostspba.setSizeDefinition(null);
         else
            sqcostspba.setSizeDefinition(new SizeDefinition(sizeDefinitionID));

         long finishingMethodID = rs.getLong(index++);

         if (rs.wasNull())
            sqcostspba.setFinishingMethod(null);
         else
            sqcostspba.setFinishingMethod(new FinishingMethod(finishingMethodID));

         sqcostspba.setProcessedQty(rs.getLong(index++));
         sqcostspba.setProcessingCostPrice(rs.getDouble(index++));
         sqcostspba.setCirculatingInventory(rs.getLong(index++));
         sqcostspba.setMerchandiseCostPrice(rs.getDouble(index++));
         sqcostspba.setSoldQty(rs.getLong(index++));
         sqcostspba.setPurchaseCostPrice(rs.getDouble(index++));
         sqcostspba.setResidualValue(rs.getDouble(index++));
         sqcostspba.setSystemUserID(rs.getLong(index++));
         sqcostspba.setTimestamp(rs.getTimestamp(index++));
         sqcostspba.setPriceFactor(rs.getInt(index++)); 
      
      }
      catch(Exception e) {
          ExceptionHandlerServer.handle(e, " ");
      }
      finally {
         try { 
            DbUtils.close(rs, stmt);
         }
         catch (Exception e) {
            
            ExceptionHandlerServer.handle(e, " ");
         }
      }
   }

   /**
    * Binds the 16 parameters in shared column order and runs the statement. On create the new ID
    * goes first and is returned; on update the ID goes last for the where clause and 0 is
    * returned.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
   {
      long id = 0;

      SQCostsPBA sqcostspba;
      sqcostspba = (SQCostsPBA) po;

      int index = 1;

      if (createOperation) {
         try {
            // The ID is drawn from the table's own sequence; any failure is turned into an
            // SQLException with a message from the resource bundle.
            id = getTableNextID(Transaction.getConnection(),"SQCOSTSPBA");
         } catch(Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
         } 
 
         // Written back so the caller's object carries its new key after the insert.
         sqcostspba.setID(id);
         stmt.setLong(1, sqcostspba.getID());
         index++;
      }

      // Each optional link is bound as a NUMERIC NULL when absent, matching the wasNull checks on
      // read.
      if (sqcostspba.getStatusQuoHeader() == null)
         stmt.setNull(index, Types.NUMERIC);
      else
         stmt.setLong(index, sqcostspba.getStatusQuoHeader().getID());

      index++;

      if (sqcostspba.getCustomer() == null)
         stmt.setNull(index, Types.NUMERIC);
      else
         stmt.setLong(index, sqcostspba.getCustomer().getID());

      index++;

      if (sqcostspba.getProduct() == null)
         stmt.setNull(index, Types.NUMERIC);
      else
         stmt.setLong(index, sqcostspba.getProduct().getID());

      index++;

      if (sqcostspba.getSizeDefinition() == null)
         stmt.setNull(index, Types.NUMERIC);
      else
         stmt.setLong(index, sqcostspba.getSizeDefinition().getID());

      index++;

      if (sqcostspba.getFinishingMethod() == null)
         stmt.setNull(index, Types.NUMERIC);
      else
         stmt.setLong(index, sqcostspba.getFinishingMethod().getID());

      index++;

      // The figures follow the link columns in the same order as the SQL, ending with user, time
      // and price factor.
      stmt.setLong(index++, sqcostspba.getProcessedQty());
      stmt.setDouble(index++, sqcostspba.getProcessingCostPrice());
      stmt.setLong(index++, sqcostspba.getCirculatingInventory());
      stmt.setDouble(index++, sqcostspba.getMerchandiseCostPrice());
      stmt.setLong(index++, sqcostspba.getSoldQty());
      stmt.setDouble(index++, sqcostspba.getPurchaseCostPrice());
      stmt.setDouble(index++, sqcostspba.getResidualValue());
      stmt.setLong(index++, sysUserID);
      // The current time is stored, not the object's timestamp.
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setInt(index++, sqcostspba.getPriceFactor());
      
      // Position 16 on update, the where-clause ID.
      if (!createOperation)
         stmt.setLong(index++, po.getID());

      int rows = stmt.executeUpdate();

      // A zero-row update means the ID no longer exists and is raised as NO_DATA_FOUND.
      if (!createOperation && rows == 0)
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

      return id;
   }

   /**
    * parentID is not bound; the row is written from the object's own link fields.
    */
   @Override
	public long create(PreparedStatement stmt, long parentID, SQCostsPBA po, long sysUserID) throws SQLException
   {
      long id = createOrStore(stmt, po, sysUserID, true);

      return id;
   }

   @Override
	public void store(PreparedStatement stmt, long parentID, SQCostsPBA po, long sysUserID) throws SQLException
   {
      createOrStore(stmt, po, sysUserID, false);

      return;
   }

   /**
    * get the ID of the parent object against the child is looked for.
    * @param po PersistentObject
    * @return long
    */
   @Override
	public long getParentID(PersistentObject po)
   {
      return -1;
   }

   /**
    * Method getErrorMessage.
    * @param po po
    * @return String
    */
   @Override
	public String getErrorMessage(PersistentObject po)
   {
      return "formatted message here";
   }

   /**
    * Method getSQLSelectAll.
    * @return String
    */
   private static String getSQLSelectAll()
   {
      // The condition 0=0 is always true, so every row is selected.
      return "select SQCOSTSPBA_ID, STATUSQUOHEADER_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, PROCESSEDQTY, PROCESSINGCOSTPRICE, CIRCULATINGINVENTORY, MERCHANDISECOSTPRICE, SOLDQTY, PURCHASECOSTPRICE, RESIDUALVALUE, SYSTEMUSER_ID, TIMESTAMP, PRICEFACTOR from SQCOSTSPBA where 0=0";
   }

   /**
    * Method getSQLSelectOneRecord.
    * @return String
    */
   private static String getSQLSelectOneRecord()
   {
      return "select SQCOSTSPBA_ID, STATUSQUOHEADER_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, PROCESSEDQTY, PROCESSINGCOSTPRICE, CIRCULATINGINVENTORY, MERCHANDISECOSTPRICE, SOLDQTY, PURCHASECOSTPRICE, RESIDUALVALUE, SYSTEMUSER_ID, TIMESTAMP, PRICEFACTOR from SQCOSTSPBA where SQCOSTSPBA_ID = ?";
   }

   /**
    * Method getSQLInsert.
    * @return String
    */
   private static String getSQLInsert()
   {
      // Sixteen columns, so getParams(16) supplies the placeholders in the order createOrStore
      // binds on insert.
      return "insert into SQCOSTSPBA (SQCOSTSPBA_ID, STATUSQUOHEADER_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, PROCESSEDQTY, PROCESSINGCOSTPRICE, CIRCULATINGINVENTORY, MERCHANDISECOSTPRICE, SOLDQTY, PURCHASECOSTPRICE, RESIDUALVALUE, SYSTEMUSER_ID, TIMESTAMP, PRICEFACTOR ) values ( " + getParams(16) + " )";
   }

   /**
    * Method getSQLUpdate.
    * @return String
    */
   private static String getSQLUpdate()
   {
      // Fifteen set columns plus the where-clause ID, giving sixteen parameters as on insert but
      // with the ID last.
      return "update SQCOSTSPBA set STATUSQUOHEADER_ID = ?, CUSTOMER_LINK_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, PROCESSEDQTY = ?, PROCESSINGCOSTPRICE = ?, CIRCULATINGINVENTORY = ?, MERCHANDISECOSTPRICE = ?, SOLDQTY = ?, PURCHASECOSTPRICE = ?, RESIDUALVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, PRICEFACTOR = ? where SQCOSTSPBA_ID = ? ";
   }

   /**
    * Method getSQLDelete.
    * @return String
    */
   private static String getSQLDelete()
   {
      return "delete from SQCOSTSPBA where SQCOSTSPBA_ID = ? ";
   }
}
