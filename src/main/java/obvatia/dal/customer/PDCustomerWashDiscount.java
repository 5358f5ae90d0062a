/*
 * Moves customer wash discounts between CustomerWashDiscount objects and the CUSTOMERWASHDISCOUNT
 * table through JDBC on the connection held by Transaction. The constructor fills the inherited
 * CREATE, STORE, REMOVE and LOAD statements. createOrStore binds one shared parameter sequence for
 * inserts and updates, and store and create both route through it. getCollection builds a list by
 * joining each discount to its product list entry and that entry's product, size definition and
 * finishing method, with descriptions in the session language. storeAllCustomerWashDiscounts
 * updates a batch through one statement, and copyCustomerWashDiscount duplicates the discounts of
 * one product list entry onto another.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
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
 * Persistent CustomerWashDiscount
 */
@Repository
public final class PDCustomerWashDiscount extends PersistenceDelegate<CustomerWashDiscount>
    implements IPDCustomerWashDiscount
{
    /**
     * Constructor, inits the SQL statements
     */
    public PDCustomerWashDiscount()
    {
        super();

        // The nine columns must stay in the order createOrStore binds them: the new id first, then
        // the eight values it shares with STORE; creationuser_id and creationtimestamp are never
        // written here.
        this.CREATE = "insert into CUSTOMERWASHDISCOUNT (customerwashdiscount_id, productlistpercustomer_id, discount, startdate, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp) "
                    + "values (" + getParams(9)+ ")";
        
        // Same eight values in the same order as CREATE, with the id moved to the last
        // placeholder, so createOrStore differs between insert and update only at the first and
        // last positions.
        this.STORE = "update CUSTOMERWASHDISCOUNT set productlistpercustomer_id = ?, discount = ?"
                   + ", startdate = ?"
                   + ", systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? "
                   + "where customerwashdiscount_id = ? ";
        
        this.REMOVE = "delete from CUSTOMERWASHDISCOUNT "
                    + "where customerwashdiscount_id = ? ";
        
        // The id is selected first even though it is already known; loadInfo relies on this and
        // starts reading at column 2.
        this.LOAD = "select customerwashdiscount_id, productlistpercustomer_id, discount"
                    + ", startdate"
                    + ", systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp from CUSTOMERWASHDISCOUNT "
                    + "where customerwashdiscount_id = ? ";
        
    }
    
    /**
     * Load subset of properties to optimize data loading into the object list
     * @param SelectionCriteria
     * @throw ServerArchipelException
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // The language id fills the placeholder inside each of the three description subselects
        // below.
        long currLangID = getSession().getCurrentLanguage().getID();
        try
        {
            String sqlStatement = "SELECT  A.CUSTOMERWASHDISCOUNT_ID, A.PRODUCTLISTPERCUSTOMER_ID, A.DISCOUNT"
                                 + ", A.STARTDATE"
                                 + ", A.SYSTEMUSER_ID, A.TIMESTAMP"
                                 + ", PRODUCT.PRODUCT_ID, PRODUCT.CODE, "
                    + PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", "
                    + "SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, "
                    + PersistenceDelegate.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", "
                    + "FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, "
                    + PersistenceDelegate.getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
                                 + ", A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP FROM CUSTOMERWASHDISCOUNT A,PRODUCTLISTPERCUSTOMER, PRODUCT, SIZEDEFINITION, FINISHINGMETHOD WHERE A.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID AND PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID "
                    + "AND PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID ";
            // A null result means no selection criteria, so neither the extra condition nor its
            // bind values are added.
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }
            // Rows come grouped by product, size and finishing codes, with the newest start date
            // first inside each group.
            sqlStatement += " ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE, FINISHINGMETHOD.CODE ASC, A.STARTDATE DESC";
            
            // Parameter order follows the text: the three language placeholders sit in the select
            // list before the WHERE clause, so criteria values start at position 4.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,currLangID);
            stmt.setLong(2,currLangID);
            stmt.setLong(3,currLangID);
            if(sqlWhere != null) {
                doBindVariables(4, stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only serves as the initial capacity; a value of 0 still gives a
            // usable list.
            al = new ArrayList(rs.getFetchSize());
            while(rs.next()) 
            {
                // Column layout: 1 to 6 come from the discount row, 7 to 9 are product id, code
                // and description, 10 to 12 are the same for the size definition, 13 to 15 for the
                // finishing method, and 16 to 20 are ratification and creation data.
                long id = rs.getLong(1);
                CustomerWashDiscount customerwashdiscount = new CustomerWashDiscount(id);
          
                long id2 = rs.getLong(2);
                ProductListPerCustomer plpc = new ProductListPerCustomer(id2);
                
                Product product = new Product(rs.getLong(7));
                product.setCode(rs.getString(8));
                // Each description list holds a single entry in the current session language only.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(9));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                product.setAllDescriptions(descr);
                plpc.setProduct(product);
                SizeDefinition sd = new SizeDefinition(rs.getLong(10));
                sd.setCode(rs.getString(11));
                dob =  new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(12));
                descr = new ArrayList();
                descr.add(dob);
                sd.setAllDescriptions(descr);
                plpc.setSizeDefinition(sd);
                FinishingMethod fm = new FinishingMethod(rs.getLong(13));
                fm.setCode(rs.getString(14));
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(15));
                descr = new ArrayList();
                descr.add(dob);
                fm.setAllDescriptions(descr);
                plpc.setFinishingMethod(fm);
                
                customerwashdiscount.setProductListPerCustomer(plpc);
                
                customerwashdiscount.setDiscount(rs.getDouble(3));
                
                customerwashdiscount.setStartDate(rs.getDate(4));
                
                customerwashdiscount.setSystemUserID(rs.getLong(5));
                customerwashdiscount.setTimestamp(rs.getTimestamp(6));
                customerwashdiscount.setRatificationStartDate(rs.getDate(16));
                customerwashdiscount.setRatificationUserID(rs.getLong(17));
                customerwashdiscount.setRatificationTimestamp(rs.getTimestamp(18));
                customerwashdiscount.setCreationUserID(rs.getLong(19));
                customerwashdiscount.setCreationTimestamp(rs.getTimestamp(20));
                al.add(customerwashdiscount);
            }
        }
        catch(SQLException e)
        {
            // If the handler returns rather than throws, the method returns whatever al holds,
            // which is null when the failure happened before the query ran.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Only the result set and statement are closed; the connection stays with Transaction.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Load information for this object. This method doesn't load details objects
     * @param stmt
     * @param customerwashdiscount
     * @throw Exception
     */
    public void loadInfo(PreparedStatement stmt, CustomerWashDiscount customerwashdiscount) throws Exception
    {
        ResultSet rs = null;

        try
        {
            //One line for each attribute
			// The index is reused after binding the id, so reading starts at column 2 and skips
			// the id column that LOAD selects first.
			int idx = 1;
            stmt.setLong(idx++,customerwashdiscount.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // After binding, idx is 2, so this reads productlistpercustomer_id; only its id is
                // set here, and loadDetails fills the entry in.
                long id2 = rs.getLong(idx++);   
                customerwashdiscount.setProductListPerCustomer(new ProductListPerCustomer(id2));
                customerwashdiscount.setDiscount(rs.getDouble(idx++));
                customerwashdiscount.setStartDate(rs.getDate(idx++));
                customerwashdiscount.setSystemUserID(rs.getLong(idx++));
                customerwashdiscount.setTimestamp(rs.getTimestamp(idx++));
                customerwashdiscount.setRatificationStartDate(rs.getDate(idx++));
                customerwashdiscount.setRatificationUserID(rs.getLong(idx++));
                customerwashdiscount.setRatificationTimestamp(rs.getTimestamp(idx++));
                customerwashdiscount.setCreationUserID(rs.getLong(idx++));
                customerwashdiscount.setCreationTimestamp(rs.getTimestamp(idx++));
            }
            else
            {
                // No row for the id is reported as an SQLException carrying NO_DATA_FOUND as its
                // vendor code.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        finally
        {
            DbUtils.close(rs);
        }
    }

    /**
     * Load details for this object
     * @param CustomerWashDiscount
     * @throw ServerArchipelException
     */
    public void loadDetails(CustomerWashDiscount customerwashdiscount) throws ServerArchipelException
    {
                    // Depends on loadInfo having run first, because the product list entry is only
                    // created there.
                    genericLoad(customerwashdiscount.getProductListPerCustomer());
    }
    
    /**
     * Store and create same call
     * @param stmt
     * @param po
     * @param sysUserID
     * @param createOperation
     * @throw SQLException
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
    {
        // Stays 0 on an update, so store effectively returns nothing useful.
        long id = 0;
        CustomerWashDiscount customerwashdiscount = (CustomerWashDiscount) po;
            
        int idx = 1;
        
        if(createOperation) 
        {           
            try 
            {
                id = getTableNextID(Transaction.getConnection(), "CUSTOMERWASHDISCOUNT");
            }
            catch (Exception ex) 
            {
                // Any failure getting the next id is reported as an SQLException with a localized
                // message.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            stmt.setLong(idx++, id);
            // The id is set on the object before the insert runs, so a failed insert leaves the
            // object carrying the new id.
            po.setID(id);
        }
        stmt.setLong(idx++, customerwashdiscount.getProductListPerCustomer().getID());
        stmt.setDouble(idx++, customerwashdiscount.getDiscount());
        stmt.setDate(idx++, customerwashdiscount.getStartDate());
        // The row records the calling system user and the current time, not the values stored on
        // the object.
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, customerwashdiscount.getRatificationStartDate());
        // A ratification user id of 0 means none and is written as SQL NULL; the ratification
        // dates are passed as they are.
        if (customerwashdiscount.getRatificationUserID() != 0L) {
            stmt.setLong(idx++, customerwashdiscount.getRatificationUserID());
        }
        else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setTimestamp(idx++, customerwashdiscount.getRatificationTimestamp());
        
        if(!createOperation) 
        {
            // On update the id fills the ninth placeholder, matching the WHERE clause of STORE.
            stmt.setLong(idx++, po.getID());
        }
        int rows = stmt.executeUpdate();
        
        // an update that touches no row means the record is gone
        if (!createOperation && (rows == 0)) 
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        
        return id;
    }
    
    /**
     * Store
     * @param stmt
     * @param po
     * @param sysUserID
     * @throw SQLException
     */
    public void store(PreparedStatement stmt, CustomerWashDiscount po, long sysUserID) throws SQLException
    {
        createOrStore(stmt, po, sysUserID, false);
    }
    
    /**
     * Create
     * @param stmt
     * @param po
     * @param sysUserID
     * @throw SQLException
     */
    public long create(PreparedStatement stmt, CustomerWashDiscount po, long sysUserID) throws SQLException
    {
        return createOrStore(stmt, po, sysUserID, true);
    }
    
    /**
     * Call by generic Persistence
     * @param po
     * @return a string to identify this persistent object
     */
    protected String getErrorMessage(PersistentObject po)
    {
        CustomerWashDiscount cwd = (CustomerWashDiscount)po;
        
        ProductListPerCustomer plpc = cwd.getProductListPerCustomer();
        
        // Builds the message prefix followed by product, size and finishing codes and the start
        // date, e.g. "P10/M/F2/" plus the date. It needs those three objects set on the entry, as
        // getCollection sets them.
        return getResourceBundle().getString("msgCustomer_Wash") + " " + plpc.getProduct().getCode() + "/" + plpc.getSizeDefinition().getCode() + "/" + plpc.getFinishingMethod().getCode() + "/" + cwd.getStartDate();
    }
  
  /**
   * Return parent ID
   * @param PersistentObject po
   * @return long  
   **/
  protected long getParentID(PersistentObject po) 
  { 
      CustomerWashDiscount cwd = (CustomerWashDiscount) po;
      // The product list entry is the parent of a discount.
      return cwd.getProductListPerCustomer().getID(); 
  }
  
  /**
   * Return table column name by property name
   * @param String property
   * @return String
   **/
  public String getDBColumnByProperty(String property) 
  { 
      // Maps selection property names to columns of getCollection's query: "customer" goes to the
      // joined product list table, and the rest go to alias A. Any other name throws, and a null
      // property fails with a NullPointerException at the second test.
      if ("customer".equals(property)){ return "PRODUCTLISTPERCUSTOMER.CUSTOMER_ID";}
      else if (property.equals("ratificationstartdate")) {return "A.RATIFICATIONSTARTDATE";}
      else if (property.equals("ratificationuser_id")) {return "A.RATIFICATIONUSER_ID";}
      else if (property.equals("ratificationtimestamp")) {return "A.RATIFICATIONTIMESTAMP";}
      else if (property.equals("creationuser_id")) {return "A.CREATIONUSER_ID";}
      else if (property.equals("creationtimestamp")) {return "A.CREATIONTIMESTAMP";}
      else {throw new IllegalArgumentException("Wrong property : " + property);} 
  }
  
  /**
   * Store List with objects passed as parameter
   * @param objectList
   * @throws ServerArchipelException 
   **/
  public void storeAllCustomerWashDiscounts(List objectList) throws ServerArchipelException 
  {
      // A null or empty list returns at once, without touching the connection.
      if ((objectList == null)||objectList.isEmpty()) {return;}
      Connection con = Transaction.getConnection();
      long sysUserID = getSysUserID();
      PreparedStatement stmtStore = null;

      try
      {
          // One prepared statement serves the whole list; each store call rebinds all nine
          // parameters, and the loop stops at the first failure.
          stmtStore = con.prepareStatement(STORE);
          for (Iterator it = objectList.iterator(); it.hasNext();)
          {
              CustomerWashDiscount po = (CustomerWashDiscount) it.next();
              store(stmtStore, po, sysUserID);
          } 
      }
      catch (Exception e) 
      {
          // Updates already executed before the failure remain in the current transaction.
          ExceptionHandlerServer.handle(e, getResourceBundle().getString("Customer_Wash1"));
      }
      finally
      {
          try
          {
              // A failure while closing is only logged, so it cannot hide an exception from the
              // loop.
              if (stmtStore != null)
              {
                  stmtStore.close();
              }
          }
          catch (Exception ex)
          {
              ExceptionHandlerServer.handleWithLogOnly(ex, "");
          }
      }
    }

    @Override
    public List<CustomerWashDiscount> copyCustomerWashDiscount(long plpcOldID, long plpcNewID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<CustomerWashDiscount> cwdList = new ArrayList();
        
        try{
            //load customerwashdiscounts from product-duplicated
            stmt = conn.prepareStatement("select cwd.customerwashdiscount_id  from customerwashdiscount cwd " +
                    " where cwd.productlistpercustomer_id = ?");
            stmt.setLong(1, plpcOldID);
            rs = stmt.executeQuery();
            
            while(rs.next()){
                long cwdID = rs.getLong(1);
                CustomerWashDiscount cwd = new CustomerWashDiscount(cwdID);
                loadInfo(cwd);

                // create customerwashdiscount and update the productlistpercustomer_id
                cwd.setID(-1); // for create
                // Only the parent changes; discount, dates and ratification data carry over from
                // the loaded row.
                cwd.setProductListPerCustomer(new ProductListPerCustomer(plpcNewID));

                try {
                    create(cwd);
                } catch (UniqueConstrainedException uce) {
                    cwdList.add(cwd);
                }
            }
        }catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return cwdList;
    }
}
