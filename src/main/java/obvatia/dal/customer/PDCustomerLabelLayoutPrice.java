/*
 * Stores and reads customer label-layout prices in the CUSTOMERLABELLAYOUTPRICE table. The
 * constructor passes insert, update and delete SQL to PDPOChild and sets LOAD, which selects every
 * row of one customer. createOrStore binds parameters for both insert and update in the column
 * order of those statements. readDataIntoObject maps the shared column order used by LOAD,
 * getActualPrice and getCollection. The price lookups pick the row with the newest start date not
 * after a given date. Query errors go to ExceptionHandlerServer.handle, after which the methods
 * return whatever they have built so far.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerLabelLayoutPrice extends PDPOChild<CustomerLabelLayoutPrice> implements IPDCustomerLabelLayoutPrice{
	/**
	 * Passed to getParams to build the insert's placeholder list, so it must equal the eight
	 * columns named in the insert.
	 */
	private static final int NO_OF_COLUMNS=8;
	public PDCustomerLabelLayoutPrice() {
		super("insert into CUSTOMERLABELLAYOUTPRICE (customerlabellayoutprice_id, labeltype, customer_id, LABELLAYOUT_ID, price, startdate, systemuser_id, timestamp) "
				+ "values ("+getParams(NO_OF_COLUMNS)+")", 
			"update CUSTOMERLABELLAYOUTPRICE set labeltype = ?, customer_id = ?, LABELLAYOUT_ID = ?, price = ?, startdate = ?, "+ 
			" systemuser_id = ?, timestamp = ? where customerlabellayoutprice_id = ? ", "delete from CUSTOMERLABELLAYOUTPRICE where customerlabellayoutprice_id = ? ");
		// LOAD filters only by customer; label-type filtering is done in Java by the
		// three-argument loadAll.
		LOAD = "select customerlabellayoutprice_id, labeltype, customer_id, LABELLAYOUT_ID, price, startdate, systemuser_id, timestamp from customerlabellayoutprice where customer_id = ? ";
	}
	
	@Override
	public ArrayList<CustomerLabelLayoutPrice> loadAll(long parentID) throws ServerArchipelException{
		// The default load keeps only label types 1 and 4. The cast holds because the
		// three-argument overload builds an ArrayList.
		return (ArrayList<CustomerLabelLayoutPrice>) loadAll(parentID,1,4);
	}

	@Override
	public List<CustomerLabelLayoutPrice> loadAll(long parentID, int type) throws ServerArchipelException {
		// A secondType of -1 turns off the second match, because loadAll only tests secondType
		// when it is above 0.
		return loadAll(parentID,type,-1);
	}
	
	@Override
	public List<CustomerLabelLayoutPrice> loadAll(long parentID, int type, int secondType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs=null;
		List<CustomerLabelLayoutPrice> al=null;
		try{
		stmtLoadAll = con.prepareStatement(LOAD);
		stmtLoadAll.setLong(1, parentID);
		rs = stmtLoadAll.executeQuery();
		al=new ArrayList<CustomerLabelLayoutPrice>();
		while (rs.next()){
			int idx = 1;
				long id = rs.getLong(idx++);
				CustomerLabelLayoutPrice customerlabellayoutprice=new CustomerLabelLayoutPrice(id);
				// Column 1 holds the id, so readDataIntoObject starts reading at column 2.
				idx = readDataIntoObject(rs, customerlabellayoutprice, idx);
				// readDataIntoObject always sets a new Customer, so getCustomer is non-null here;
				// the layout may be null when its column was NULL.
				genericLoadInfo(customerlabellayoutprice.getCustomer());
				if(customerlabellayoutprice.getLabelLayout() != null){
					genericLoadInfo(customerlabellayoutprice.getLabelLayout());
				}
				
				// Example: type 2 and secondType 3 keep rows of label type 2 or 3, while
				// secondType -1 keeps only type 2. Filtering comes after genericLoadInfo, so rows
				// that are dropped are still loaded.
				if(customerlabellayoutprice.getLabelType() == type || (secondType > 0 && customerlabellayoutprice.getLabelType() == secondType)){
					al.add(customerlabellayoutprice);
				}
		}
		} catch (Exception e) {
		ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) stmtLoadAll.close();
			} catch (Exception e) { ExceptionHandlerServer.handle(e);}
		}
		// Null if the failure came before the list was created; otherwise the rows collected up to
		// the failure.
		return al;
	}

	/**
	 * Does nothing; the rows are filled by loadAll instead.
	 */
	@Override
	public void load(CustomerLabelLayoutPrice po) throws ServerArchipelException {
	}
	
	/**
	 * On create, the new id is bound first and the WHERE id is never bound. On update, the seven
	 * data fields start at index 1 and the id is bound eighth for the WHERE clause. Create returns
	 * the new id; update returns 0.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException{
		long id = 0;
		int index=1;
		CustomerLabelLayoutPrice customerlabellayoutprice = (CustomerLabelLayoutPrice)po;
		if (createOperation){
			try{
				id=getTableNextID(Transaction.getConnection(), "CUSTOMERLABELLAYOUTPRICE");
			}catch(Exception ex){
				// Any failure to get the next id is rethrown as an SQLException carrying the
				// localized message.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			stmt.setLong(index++,id);
			// The generated id is written back to the object so the caller sees it after insert.
			po.setID(id);
		}
		stmt.setInt(index++,customerlabellayoutprice.getLabelType());
		// The customer column comes from parentID, not from the object's own customer.
		stmt.setLong(index++, parentID);
		if(customerlabellayoutprice.getLabelLayout() != null){
			stmt.setLong(index++,customerlabellayoutprice.getLabelLayout().getID());
		} else {
			// A missing layout is stored as SQL NULL, which readDataIntoObject detects with
			// wasNull.
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setDouble(index++,customerlabellayoutprice.getPrice());
		stmt.setDate(index++,customerlabellayoutprice.getStartDate());
		stmt.setLong(index++,sysUserID);
		// The row's timestamp is always the current server time, whatever the object holds.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if(createOperation==false){
			stmt.setLong(index++,po.getID());
		}
		int rows = stmt.executeUpdate();
		// Zero rows on update means no row had that id. This is reported as an SQLException with
		// the NO_DATA_FOUND error code.
		if (createOperation==false && rows==0){
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID, CustomerLabelLayoutPrice po, long sysUserID) throws SQLException{
		return createOrStore(stmt,parentID, po, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, long parentID, CustomerLabelLayoutPrice po, long sysUserID) throws SQLException{
		createOrStore(stmt,parentID, po, sysUserID, false);
	}
	
	@Override
	public long getParentID(PersistentObject po){
		CustomerLabelLayoutPrice customerlabellayoutprice = (CustomerLabelLayoutPrice) po;
		// Throws NullPointerException if the object has no customer.
		return customerlabellayoutprice.getCustomer().getID();
	}
	
	@Override
	public String getErrorMessage(PersistentObject po){
		CustomerLabelLayoutPrice customerlabellayoutprice = (CustomerLabelLayoutPrice) po;
		return customerlabellayoutprice.toString();
	}

	@Override
	public IPOPrice getActualPrice(long parentID, Date date, int type) throws ServerArchipelException {
		// The overloads fill in the defaults: secondType -1 (no second type) and labelLayoutNull
		// false.
		return getActualPrice(parentID, date, type,-1);
	}
	
	@Override
	public IPOPrice getActualPrice(long parentID, Date date, int type, boolean labelLayoutNull) throws ServerArchipelException {
		return getActualPrice(parentID, date, type,-1,labelLayoutNull);
	}
	
	@Override
	public IPOPrice getActualPrice(long parentID, Date date, int type, int secondType) throws ServerArchipelException {
		return getActualPrice(parentID, date, type,secondType,false);
	}

	@Override
	public IPOPrice getActualPrice(long parentID, Date date, int type, int secondType, boolean labelLayoutNull) throws ServerArchipelException {
		Connection con=null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			stmt = null;
			rs = null;
			String sqlStatement = "SELECT CUSTOMERLABELLAYOUTPRICE_ID, LABELTYPE, CUSTOMER_ID, LABELLAYOUT_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP FROM " +
					" CUSTOMERLABELLAYOUTPRICE " +
					" where CUSTOMER_ID = ? and " +
					" LABELTYPE in ( ? "+(secondType > 0 ? ", ?" : "")+") and STARTDATE <= ? " ;
			if(labelLayoutNull) {
				// With this filter, only prices that apply to no specific layout are considered.
				sqlStatement += " and LABELLAYOUT_ID is null ";
			}
			// Only the first row is read, so the newest start on or before date wins. Example:
			// rows starting on days 1 and 60 with date at day 45 return the day-1 row.
			sqlStatement += " ORDER BY STARTDATE DESC ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1 ;
			stmt.setLong(index++, parentID);
			stmt.setInt(index++, type);
			if(secondType > 0) {
				stmt.setInt(index++, secondType);
			}
			stmt.setDate(index++, date);
			rs = stmt.executeQuery();
			if(rs.next()){
				index=1;
				long idcol=rs.getLong(index++);
				CustomerLabelLayoutPrice customerlabelLayoutPrice = new CustomerLabelLayoutPrice(idcol);
				// genericLoadInfo is not called here, so the customer and layout carry only their
				// ids.
				readDataIntoObject(rs, customerlabelLayoutPrice, index);
				return customerlabelLayoutPrice;
			}
			// Null when no row starts on or before date.
			return null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@Override
	public void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			// Deletes all of the customer's rows starting now or later, plus the rows sharing the
			// latest start date before now. Example: starts at 30 and 10 days ago and 5 days ahead
			// delete the last two and keep the first. sysdate is the Oracle current date. The
			// customer id is bound twice: once for the outer query and once for the subquery.
			sqlStatement =" delete from customerLabelLayoutPrice cp \r\n"+
					" where cp.customer_id = ? \r\n"+
					"   and ((cp.startdate >= sysdate) or \r\n"+ 
					"       ((cp.startdate < sysdate) and \r\n"+
					"       cp.startdate = (select max(cpr.startdate) \r\n"+
					"                           from customerLabelLayoutPrice cpr \r\n"+ 
					"                          where cpr.customer_id = ? \r\n"+
					"                            and cpr.startdate < sysdate))) " ;
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++,customerID);
			stmt.setLong(index++,customerID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
			 DbUtils.close(stmt);
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
	}
	
	@Override
	public List<CustomerLabelLayoutPrice> getCollectionForInvoice(long customerID, Date date) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CustomerLabelLayoutPrice> result = new ArrayList<CustomerLabelLayoutPrice>();
		try {
			// For each label type and non-null layout, B finds the latest start on or before date,
			// and the join returns the rows at that date. MAX_DATE is therefore read as the start
			// date. The column order differs from readDataIntoObject and has no user or timestamp,
			// so rows are mapped by hand.
			String sqlStatement = "select A.CUSTOMERLABELLAYOUTPRICE_ID,\r\n" +
					"       A.CUSTOMER_ID,\r\n" +
					"       A.LABELTYPE,\r\n" +
					"       A.LABELLAYOUT_ID,\r\n" +
					"       A.PRICE,\r\n" +
					"       MAX_DATE\r\n" +
					"  from CUSTOMERLABELLAYOUTPRICE A\r\n" +
					" inner join (select LABELTYPE, LABELLAYOUT_ID, max(STARTDATE) as MAX_DATE\r\n" +
					"               from CUSTOMERLABELLAYOUTPRICE\r\n" +
					"              where CUSTOMER_ID = ?\r\n" +
					"                and STARTDATE <= ? \r\n" +
					"                and LABELLAYOUT_ID is not null\r\n" +
					"              group by LABELTYPE, LABELLAYOUT_ID) B\r\n" +
					"    on A.LABELTYPE = B.LABELTYPE\r\n" +
					"   and A.LABELLAYOUT_ID = B.LABELLAYOUT_ID\r\n" +
					"   and B.MAX_DATE = STARTDATE\r\n" +
					"   and A.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++,customerID);
			stmt.setDate(idx++,date);
			stmt.setLong(idx++,customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				long id = rs.getLong(index++);
				CustomerLabelLayoutPrice customerlabellayoutprice=new CustomerLabelLayoutPrice(id);
				customerlabellayoutprice.setCustomer(new Customer(rs.getLong(index++)));
				customerlabellayoutprice.setLabelType(rs.getInt(index++));
				long idLblLayout = rs.getLong(index++);
				// getLong returns 0 for NULL; the query already excludes null layouts, so the else
				// branch is defensive.
				if(idLblLayout > 0){
					customerlabellayoutprice.setLabelLayout(new LabelLayout(idLblLayout));
					genericLoadInfo(customerlabellayoutprice.getLabelLayout());
				} else {
					customerlabellayoutprice.setLabelLayout(null);
				}
				customerlabellayoutprice.setPrice(rs.getDouble(index++));
				customerlabellayoutprice.setStartDate(rs.getDate(index++));
				result.add(customerlabellayoutprice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return result;
	}

	
	@Override
	public ArrayList<CustomerLabelLayoutPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerLabelLayoutPrice> al = new ArrayList<CustomerLabelLayoutPrice>();
		try {
			// The select ends in "where 0 = 0", so any criteria can be appended with AND.
			String sqlStatement = getSqlSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere!=null){
				sqlStatement=sqlStatement.concat(" AND "+sqlWhere);		
			}
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere!=null){
				// Values are bound only when criteria produced WHERE text, keeping the placeholder
				// count equal to the bound values.
				doBindVariables(stmt, sc);
			}		
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				CustomerLabelLayoutPrice customerlabellayoutprice = new CustomerLabelLayoutPrice(rs.getLong(index++));
				index = readDataIntoObject(rs, customerlabellayoutprice, index);
				genericLoadInfo(customerlabellayoutprice.getCustomer());
				if(customerlabellayoutprice.getLabelLayout() != null){
					genericLoadInfo(customerlabellayoutprice.getLabelLayout());
				}
				al.add(customerlabellayoutprice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	private static String getSqlSelectAll(){
		return "select CUSTOMERLABELLAYOUTPRICE_ID,\r\n" +
				"       LABELTYPE,\r\n" +
				"       CUSTOMER_ID,\r\n" +
				"       LABELLAYOUT_ID,\r\n" +
				"       PRICE,\r\n" +
				"       STARTDATE,\r\n" +
				"       SYSTEMUSER_ID,\r\n" +
				"       timestamp\r\n" +
				"  from CUSTOMERLABELLAYOUTPRICE\r\n" +
				" where 0 = 0 " ;
	}
	
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerLabelLayoutPrice customerlabellayoutprice, int index) throws SQLException {
		customerlabellayoutprice.setLabelType(rs.getInt(index++));
		customerlabellayoutprice.setCustomer(new Customer(rs.getLong(index++)));
		long idLblLayout = rs.getLong(index++);
		// wasNull separates a NULL layout from a genuine 0, since getLong returns 0 for both.
		if(!rs.wasNull()){
			customerlabellayoutprice.setLabelLayout(new LabelLayout(idLblLayout));
		} else {
			customerlabellayoutprice.setLabelLayout(null);
		}
		customerlabellayoutprice.setPrice(rs.getDouble(index++));
		customerlabellayoutprice.setStartDate(rs.getDate(index++));
		customerlabellayoutprice.setSystemUserID(rs.getLong(index++));
		customerlabellayoutprice.setTimestamp(rs.getTimestamp(index));
		return index;
	}
	
	@Override
	public String getDBColumnByProperty(String property) {
		// The match is case-sensitive; these three strings are the only accepted keys, and
		// anything else throws IllegalArgumentException.
		if (property.equals("LABELLAYOUT_ID")) return "LABELLAYOUT_ID";
		if (property.equals("CUSTOMER_ID")) return "CUSTOMER_ID";
		if (property.equals("labelType")) return "LABELTYPE";
		
		throw new IllegalArgumentException ("Wrong column property " + property);
	}
	

}
