/*
 * Maps rows of CUSTOMERCOSTREPORTPRICE to CustomerCostReportPrice objects: dated prices that
 * belong to a ProductListPerCustomer. Write and load paths follow the PDPOChild pattern. The
 * constructor supplies the insert, update and delete SQL, create and store both delegate to
 * createOrStore, and loadAll and load read columns by position in select order. The product list
 * link may be absent: createOrStore writes SQL NULL, load sets null, and getParentID returns -1.
 * getActualPrice picks the price in force on a given date.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCostReportPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.IPOPrice;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerCostReportPrice extends PDPOChild<CustomerCostReportPrice> implements IPDCustomerCostReportPrice {
	
	/**
	 * The single-record select is built once, when the class is initialised, and reused by every
	 * load call.
	 */
	private static final String LOAD = getSQLSelectOneRecord();

	public PDCustomerCostReportPrice() {
    // create and store bind the placeholders of these statements in createOrStore, so column order
    // here and there must stay in step.
    super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
  }
	
  /**
   * Loads all PersistentObject's children from the database into the
   * parent's PO children list.
   * @param parentID the parent's unique identifier
   * @return the ArrayList of loaded PersistentObjects
   * @throws ServerArchipelException 
   */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con;
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
    ArrayList al = null;
	   int index = 1;
	   con = Transaction.getConnection();
	   try	{
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			// parentID fills PRODUCTLISTPERCUSTOMER_ID, so it is a product list ID, not a customer
			// ID.
			stmtLoadAll.setLong(index++, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList();
			while(rs.next())	{
				// Rows are matched on PRODUCTLISTPERCUSTOMER_ID = ?, and SQL equality never
				// matches NULL, so unlike load this column needs no wasNull check.
				index = 1;
				CustomerCostReportPrice plpcservicecostsprice = new CustomerCostReportPrice(rs.getLong(index++));
				plpcservicecostsprice.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(index++)));
				plpcservicecostsprice.setStartDate(rs.getDate(index++));
				// JDBC getDouble returns 0.0 for a NULL price, so a missing price is read as zero.
				plpcservicecostsprice.setPrice(rs.getDouble(index++));
				plpcservicecostsprice.setSystemUserID(rs.getLong(index++));
				plpcservicecostsprice.setTimestamp(rs.getTimestamp(index++));
				al.add(plpcservicecostsprice);					
			}
		}	catch (Exception e)	{
			ExceptionHandlerServer.handle(e);
		}	finally	{
			try	{
				DbUtils.close(rs);
				if (stmtLoadAll != null)	{
					stmtLoadAll.close();
				}
			}	catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
		
 }
	
	 /**
	   * Loads the PersistentObject's data from the database.
	   * @param costReportPrice the PersistentObject to load
	   * @throws ServerArchipelException 
	   */
	  @Override
	  public void load(CustomerCostReportPrice costReportPrice) throws ServerArchipelException {
	  	int index = 1;
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null; 
			ResultSet rs = null;
			try	{
			  stmt = con.prepareStatement(LOAD);
			  stmt.setLong(index++, (costReportPrice.getID()));
			  // The second increment has no effect on reading, because the index is reset to 2
			  // before the columns are read.
			  index++;
			  rs = stmt.executeQuery();
			  if (!(rs.next())) {
			    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			  }	
			  index = 2;
			  long id2 = rs.getLong(index++);
			  // wasNull has to follow the getLong of the same column directly; getLong gives 0 for
			  // NULL, so this is what tells a missing link apart from ID 0.
			  if (rs.wasNull()) {
			    costReportPrice.setProductListPerCustomer(null);
			  }	else {
			    costReportPrice.setProductListPerCustomer(new ProductListPerCustomer(id2));
			  }
			  costReportPrice.setStartDate(rs.getDate(index++));  
			  costReportPrice.setPrice(rs.getDouble(index++));
			  costReportPrice.setSystemUserID(rs.getLong(index++));
				costReportPrice.setTimestamp(rs.getTimestamp(index++));
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}	finally {
				try {
					DbUtils.close(rs, stmt);
				}
				catch (Exception e2) {
					ExceptionHandlerServer.handle(e2);
				}
			}
	  }

	  /**
	   * Store or create the persistent information about the
	   * PersistentObject to persistent storage.
	   * @param stmt the PreparedStatement execute to create the persistent 
	   * information of the PO
	   * @param po the PO to create or store
	   * @param sysUserID the unique identifier of a user of the system
	   * @param createOperation true to create, false to store
	   * @return the generated identifier, or 0 if a new identifier is not generated
	   * @throws SQLException if a database erros occurs.
	   */
	  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
	  	long id = 0;
			// The caller must pass a CustomerCostReportPrice; any other PersistentObject fails
			// this cast.
			CustomerCostReportPrice costReportPrice = (CustomerCostReportPrice) po;
			int index = 1;
		  if (createOperation)  {
		    try {
		      // Any failure to get the next key becomes an SQLException with a resource-bundle
		      // message, and the cause is dropped.
		      id = getTableNextID(Transaction.getConnection(), "CUSTOMERCOSTREPORTPRICE");
		    } catch (Exception ex) { 
		      throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID")); 
		    }
		    // The ID is set on the object before the insert, so the object keeps it even if the
		    // insert then fails.
		    costReportPrice.setID(id);
				stmt.setLong(index++, costReportPrice.getID());
		  }
			// On insert the positions are 1 ID, 2 product list, 3 start date, 4 price, 5 user, 6
			// timestamp; on update they start at 1 with the product list and end with the ID at 6.
			if (costReportPrice.getProductListPerCustomer() == null) {
			  // A missing product list is written as a NUMERIC NULL, which load turns back into
			  // null.
			  stmt.setNull(index++, Types.NUMERIC);
			}	else {
	  		stmt.setLong(index++, costReportPrice.getProductListPerCustomer().getID());
		  }
	  	stmt.setDate(index++, costReportPrice.getStartDate());
	  	stmt.setDouble(index++, costReportPrice.getPrice());
	  	stmt.setLong(index++, sysUserID);
	    // The timestamp is the server clock at bind time, not the object's own timestamp.
	    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	  	if (!createOperation) 
	  	  stmt.setLong(index++, po.getID());
	  	int rows = stmt.executeUpdate();
	  	// An update matching no row is treated as not found; an insert's row count is not checked.
	  	if (!createOperation && rows == 0) {
	      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	  	}
			return id;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.PDPOChild#create(java.sql.PreparedStatement, long, obvatia.bl.PersistentObject, long)
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, CustomerCostReportPrice po, long sysUserID) throws SQLException {
		// parentID is not used; the product list is taken from the object.
		return this.createOrStore(stmt, po, sysUserID, true);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.PDPOChild#store(java.sql.PreparedStatement, long, obvatia.bl.PersistentObject, long)
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, CustomerCostReportPrice po, long sysUserID) throws SQLException {
		this.createOrStore(stmt,  po, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {
		CustomerCostReportPrice costReportPrice = (CustomerCostReportPrice) po;
	  // Returns -1 when no product list is linked, matching the NULL that createOrStore stores in
	  // that case.
	  return costReportPrice.getProductListPerCustomer() != null ? costReportPrice.getProductListPerCustomer().getID() : -1;
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		CustomerCostReportPrice costReportPrice = (CustomerCostReportPrice) po;
	  return costReportPrice.toString(); 
	}


	private static String getSQLSelectAll() {
		return 	" select CUSTOMERCOSTREPORTPRICE_ID,"
					+		" PRODUCTLISTPERCUSTOMER_ID,"
					+		" STARTDATE,"
					+		" PRICE,"	
					+		" SYSTEMUSER_ID,"
					+		" TIMESTAMP "
					+		" from CUSTOMERCOSTREPORTPRICE "
					+		" where PRODUCTLISTPERCUSTOMER_ID=? ";
	}

	private static String getSQLSelectOneRecord() {
		return 	" select CUSTOMERCOSTREPORTPRICE_ID,"
					+		" PRODUCTLISTPERCUSTOMER_ID,"
					+		" STARTDATE,"
					+		" PRICE,"	
					+		" SYSTEMUSER_ID,"
					+		" TIMESTAMP "
					+		" from CUSTOMERCOSTREPORTPRICE "
					+		" where CUSTOMERCOSTREPORTPRICE_ID = ? ";
	}

	private static String getSQLInsert() {
		return 	" insert into CUSTOMERCOSTREPORTPRICE " 
					+	" (CUSTOMERCOSTREPORTPRICE_ID,"
					+	" PRODUCTLISTPERCUSTOMER_ID,"
					+	" STARTDATE,"
					+	" PRICE,"
					+	" SYSTEMUSER_ID,"
					+	" TIMESTAMP )"
					+	" values ( "				
					+	getParams(6)
					+	" )";
	}

	private static String getSQLUpdate() {
		return 	" update CUSTOMERCOSTREPORTPRICE " 
					+ " set "
					+	" PRODUCTLISTPERCUSTOMER_ID = ?," 
					+ " STARTDATE = ?,"
					+ " PRICE = ?,"
					+	" SYSTEMUSER_ID = ?,"
					+	" TIMESTAMP = ? "
					+	" where CUSTOMERCOSTREPORTPRICE_ID = ? ";		
	}

	private static String getSQLDelete() {
		return 	" delete from CUSTOMERCOSTREPORTPRICE" 
					+	" where CUSTOMERCOSTREPORTPRICE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return 	" select SYSTEMUSER_ID, TIMESTAMP"
					+ " from CUSTOMERCOSTREPORTPRICE" 
					+ " where CUSTOMERCOSTREPORTPRICE_ID = ?"
					+ " for update ";
	}


	@Override
	public IPOPrice getActualPrice(long parentID, Date date) throws ServerArchipelException {
		Connection con;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			String sqlStatement = "SELECT CUSTOMERCOSTREPORTPRICE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP"
												+ " FROM  CUSTOMERCOSTREPORTPRICE "
												+ " where PRODUCTLISTPERCUSTOMER_ID = ? and STARTDATE <= ? ORDER BY STARTDATE DESC";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			// Rows are sorted by STARTDATE descending, so the first row is the newest start date
			// that qualifies; later rows are never read.
			if (!rs.next()) {
				return null;
			}
			long id = rs.getLong(1);
			CustomerCostReportPrice price = new CustomerCostReportPrice(id);
			// The query does not select PRODUCTLISTPERCUSTOMER_ID, so the link is rebuilt from
			// parentID, which the WHERE clause guarantees equals it.
			price.setProductListPerCustomer(new ProductListPerCustomer(parentID));
			price.setStartDate(rs.getDate(2));  
			price.setPrice(rs.getDouble(3));
			price.setSystemUserID(rs.getLong(4));
			price.setTimestamp(rs.getTimestamp(5));
			return price;
		} catch (Exception e1) {
			ExceptionHandlerServer.handle(e1);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when an exception was passed to the handler and the handler returned.
		return null;
	}
}
