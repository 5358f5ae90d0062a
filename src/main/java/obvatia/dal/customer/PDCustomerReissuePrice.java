/*
 * Maps rows of the CUSTOMERREISSUEPRICE table to CustomerReissuePrice objects and back. The
 * insert, update and delete SQL is built once and handed to the PDPOChild base constructor, and
 * createOrStore binds values for both insert and update on a statement prepared elsewhere. Reads
 * use the connection from Transaction.getConnection. loadAll and getActualPrice join with
 * productlistpercustomer on customer, product and size definition to find the prices of one
 * product-list entry, and load fills an existing object by its ID. Each read catches every
 * exception and passes it to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerReissuePrice extends PDPOChild<CustomerReissuePrice> 
                                             implements IPDCustomerReissuePrice  {

    /**
     * Built once when the class loads. It takes one parameter, the record ID, and its columns are
     * in the same order that load reads them from column 2 on.
     */
    private final static String LOAD = PDCustomerReissuePrice.getSQLSelectOneRecord();

    public PDCustomerReissuePrice() {
        // The insert binds the ID first and the update binds it last, and createOrStore's bind
        // order depends on this.
        super(PDCustomerReissuePrice.getSQLInsert(), PDCustomerReissuePrice.getSQLUpdate(), 
                                                     PDCustomerReissuePrice.getSQLDelete());
    }
    
    /**
     * Returns every reissue price whose customer, product and size definition match the
     * productlistpercustomer row with ID parentId, with no date filter and no ordering. If nothing
     * matches, the list is empty. If the handler returns after a failure before the list is
     * created, the method returns null.
     */
    @Override
    public ArrayList loadAll(long parentId) throws ServerArchipelException { 
        CustomerReissuePrice customerReissuePrice = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CustomerReissuePrice> al = null;
        try {
            String sqlStatement  = "SELECT c.customerreissueprice_id, c.customer_id, c.product_id, c.sizedefinition_id \n" +
                                  "       , c.startdate, c.price, c.systemuser_id, c.timestamp \n" +
                                  "FROM CUSTOMERREISSUEPRICE c, productlistpercustomer p \n" +
                                  "WHERE p.productlistpercustomer_id = ? \n" +
                                  "      AND p.customer_id = c.customer_id \n" +
                                  "      AND p.product_id = c.product_id \n" +
                                  "      AND p.sizedefinition_id = c.sizedefinition_id \n" ;                  
 
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, parentId);
            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                // The index restarts for each row so that reads follow the SELECT column order,
                // with the ID in column 1.
                int index = 1;
                customerReissuePrice = new CustomerReissuePrice(rs.getLong(index++)) ;
                customerReissuePrice.setCustomer(new Customer(rs.getLong(index++))) ;
                customerReissuePrice.setProduct(new Product(rs.getLong(index++))) ;
                customerReissuePrice.setSizeDefinition(new SizeDefinition(rs.getLong(index++))) ;
                customerReissuePrice.setStartDate(rs.getDate(index++));
                customerReissuePrice.setPrice(rs.getDouble(index++));
                customerReissuePrice.setSystemUserID(rs.getLong(index++));
                customerReissuePrice.setTimestamp(rs.getTimestamp(index++));
                // The parent gets parentId as its ID and shares the row's own Customer, Product
                // and SizeDefinition instances.
                ProductListPerCustomer plpc = new ProductListPerCustomer(parentId);
                plpc.setCustomer(customerReissuePrice.getCustomer());
                plpc.setProduct(customerReissuePrice.getProduct());
                plpc.setSizeDefinition(customerReissuePrice.getSizeDefinition());
                customerReissuePrice.setParentPriceObject(plpc);
                al.add(customerReissuePrice);
            }
        }catch (Exception e) {
            // log exception, but do not rethrow
            ExceptionHandlerServer.handle(e);                
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);                
            }
        }
        
        return al;
    } 
      
    /**
     * Fills the passed object in place, so its ID must already be set.
     */
    @Override
    public void load(CustomerReissuePrice customerReissuePrice ) 
    throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(index++, customerReissuePrice.getID()) ;
            rs = stmt.executeQuery();
            if ( rs.next() ) {
                // Starts at 2 because column 1 is the ID the caller already supplied.
                index = 2;
                customerReissuePrice.setCustomer(new Customer(rs.getLong(index++))) ;
                customerReissuePrice.setProduct(new Product(rs.getLong(index++))) ;
                customerReissuePrice.setSizeDefinition(new SizeDefinition(rs.getLong(index++))) ;
                customerReissuePrice.setStartDate(rs.getDate(index++));
                customerReissuePrice.setPrice(rs.getDouble(index++));
                customerReissuePrice.setSystemUserID(rs.getLong(index++));
                customerReissuePrice.setTimestamp(rs.getTimestamp(index++));
            }
            else {
                // This is caught by the catch just below, so a missing row reaches the caller only
                // if the handler throws.
                throw new SQLException("",
                                  "",
                                  ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }catch (Exception e) {
            // log exception, but do not rethrow
            ExceptionHandlerServer.handle(e);                
        } finally {
            try {
                DbUtils.close(rs, stmt); 
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);                
            }           
        }
    }

	/**
	 * On create, fetches the next table ID, stores it on the object and binds it at index 1, so
	 * the fields take indexes 2 to 8. On update, the fields take indexes 1 to 7 and the ID goes to
	 * index 8 for the WHERE clause. Returns the new ID on create and 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long systemUserID, 
			boolean createOperation) throws SQLException {
        long id = 0;
        CustomerReissuePrice customerReissuePrice = (CustomerReissuePrice) po;
        int cnt = 0;
        int index = 1;
        if(createOperation) {
	        try {
	 	        id = getTableNextID(Transaction.getConnection(), "CUSTOMERREISSUEPRICE");
	 	    } catch (Exception ex) {
	 	       // The original exception is dropped and replaced by the bundle message for
	 	       // msgFail_to_get_nextID.
	 	       throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
	 	   }
	        customerReissuePrice.setID(id);
	        stmt.setLong(index++, customerReissuePrice.getID()) ;
	    }
        
        // Customer, product and size definition must all be non-null, or these calls throw
        // NullPointerException.
        stmt.setLong(index++, customerReissuePrice.getCustomer().getID()) ;
        stmt.setLong(index++, customerReissuePrice.getProduct().getID()) ;
        stmt.setLong(index++, customerReissuePrice.getSizeDefinition().getID()) ;
        stmt.setDate(index++, customerReissuePrice.getStartDate()) ;
        stmt.setDouble(index++, customerReissuePrice.getPrice()) ;
        // The row records the acting systemUserID and the current time, not the values held on the
        // object.
        stmt.setLong(index++, systemUserID) ;
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if(!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        
        cnt = stmt.executeUpdate();                
  
        // An update that matched no row is reported as NO_DATA_FOUND. The row count of an insert
        // is not checked.
        if(!createOperation && cnt == 0) {
	        throw new SQLException("",
	                               "",
	                               ExceptionHandlerServer.NO_DATA_FOUND);          
        }
        return id;
    } 
 
    /**
     * parentID is not used. The generated ID comes back from createOrStore.
     */
    @Override
    public long create(PreparedStatement stmt, 
                     long parentID,
                      CustomerReissuePrice customerReissuePrice,
                      long systemUserID) throws SQLException {
    	return createOrStore(stmt, customerReissuePrice, systemUserID, true);
    }             
        
    /**
     * parentID is not used here either. The ID bound in the WHERE clause is the object's own.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerReissuePrice customerReissuePrice,
    						long systemUserID) throws SQLException {
        createOrStore(stmt, customerReissuePrice, systemUserID, false);
    }

    /**
     * Returns -1 whatever the object holds. The cast throws ClassCastException for any other
     * PersistentObject type.
     */
    @Override
    public long getParentID(PersistentObject po) {
        CustomerReissuePrice customerReissuePrice = (CustomerReissuePrice) po;
        return -1;
    }
    
    @Override
    public String getErrorMessage(PersistentObject po) { 
        // The error text is just the object's toString.
        CustomerReissuePrice customerReissuePrice = (CustomerReissuePrice) po;
        return customerReissuePrice.toString();
    }
   
   
    private static String getSQLSelectOneRecord() {
        return " select CUSTOMERREISSUEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, " +
               "STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP "  +
               " from CUSTOMERREISSUEPRICE  where CUSTOMERREISSUEPRICE_ID = ? "  ;
    }
        
	/**
	 * getParams(8) supplies the value list for the eight columns, in the order createOrStore binds
	 * them on create.
	 */
	private static String getSQLInsert() {
	    return " insert into CUSTOMERREISSUEPRICE  (CUSTOMERREISSUEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, " +
	           "STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP )  values ( "  + getParams(8) + " )"  ;
	}
	
	/**
	 * The ID is the eighth and last parameter, matching createOrStore's update path.
	 */
	private static String getSQLUpdate() {
	    return " update CUSTOMERREISSUEPRICE  set  CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, " +
	           "STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
	           " where CUSTOMERREISSUEPRICE_ID = ? "  ;
	}
	 
    private static String getSQLDelete() {
        return " delete from CUSTOMERREISSUEPRICE where CUSTOMERREISSUEPRICE_ID = ? "  ;
    }
    
    /**
     * Returns the latest price already in effect on the given date, or null if none has started.
     * For example, with start dates on day 10 and day 40, a query for day 25 returns the day-10
     * row, and a query for day 40 returns the day-40 row because the test is <=.
     */
    @Override
    public CustomerReissuePrice getActualPrice(long pPriceListPerCustomerId, Date date) 
    		throws ServerArchipelException {
        CustomerReissuePrice customerReissuePrice = null;
        
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = Transaction.getConnection();
            String sqlStatement  = "SELECT c.customerreissueprice_id, c.customer_id, c.product_id, c.sizedefinition_id \n" +
                                  "       , c.startdate, c.price, c.systemuser_id, c.timestamp \n" +
                                  "FROM CUSTOMERREISSUEPRICE c, productlistpercustomer p \n" +
                                  "WHERE p.productlistpercustomer_id = ? \n" +
                                  "      AND p.customer_id = c.customer_id \n" +
                                  "      AND p.product_id = c.product_id \n" +
                                  "      AND p.sizedefinition_id = c.sizedefinition_id \n" +
                                  "      AND c.startdate <= ? \n" +
                                  "ORDER BY c.startdate DESC \n" ;                  
 
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // The first parameter is the productlistpercustomer ID and the second is the cut-off
            // date.
            stmt.setLong(idx++, pPriceListPerCustomerId);
            stmt.setDate(idx++, date);
            rs = stmt.executeQuery();
            // Only the first row is read. Because of the descending start-date order, that row is
            // the most recent eligible price.
            if (rs.next()) {
                idx = 1;
                customerReissuePrice = new CustomerReissuePrice(rs.getLong(idx++)) ;
                customerReissuePrice.setCustomer(new Customer(rs.getLong(idx++))) ;
                customerReissuePrice.setProduct(new Product(rs.getLong(idx++))) ;
                customerReissuePrice.setSizeDefinition(new SizeDefinition(rs.getLong(idx++))) ;
                customerReissuePrice.setStartDate(rs.getDate(idx++));
                customerReissuePrice.setPrice(rs.getDouble(idx++));
                customerReissuePrice.setSystemUserID(rs.getLong(idx++));
                customerReissuePrice.setTimestamp(rs.getTimestamp(idx++));
                // The parent uses the requested list ID and shares the row's customer, product and
                // size references, as in loadAll.
                ProductListPerCustomer plpc = new ProductListPerCustomer(pPriceListPerCustomerId);
                plpc.setCustomer(customerReissuePrice.getCustomer());
                plpc.setProduct(customerReissuePrice.getProduct());
                plpc.setSizeDefinition(customerReissuePrice.getSizeDefinition());
                customerReissuePrice.setParentPriceObject(plpc);
            }
        }catch (Exception e) {
            ExceptionHandlerServer.handle(e);                
        } finally {
            // Unlike the other read methods, this close call is not wrapped in its own try block.
            DbUtils.close(rs, stmt);          
        }
        
        return customerReissuePrice;
    }
    	
}
