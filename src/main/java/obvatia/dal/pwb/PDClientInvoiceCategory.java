/*
 * Maps client invoice categories to and from the CLIENTINVOICECATEGORY table, and keeps their
 * product and special-charge child rows in step with the parent. The constructor puts the insert,
 * update, delete, single-row select and row-lock SQL into inherited statement fields.
 * readDataIntoObject decodes the 20-column row shape shared by getCollection and loadInfo.
 * createOrStore binds parameters in the same column order for both insert and update. The
 * before-create and before-store hooks reset the customer's default flag, and the after hooks
 * write the child collections. The remove hook deletes the children first. A few extra queries
 * return trimmed lists for the web layer and for client lookups.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PersistenceDelegate for table named CLIENTINVOICECATEGORY in data base
 */
@Repository
public final class PDClientInvoiceCategory extends PersistenceDelegate<ClientInvoiceCategory>

implements IPDClientInvoiceCategory {

	/**
	 * Used by actionsBeforeRemovePO to delete a category's product rows by parent ID before the
	 * category row itself is deleted.
	 */
	private IPDClientInvoiceCategoryProduct pdClientInvoiceCategoryProduct;

	/**
	 * Used by actionsBeforeRemovePO to delete a category's special-charge rows by parent ID,
	 * alongside the product rows.
	 */
	private IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;

	/**
	 * Each SQL string is built once per instance and kept in the inherited fields, so later
	 * operations reuse the text rather than rebuilding it.
	 */
	public PDClientInvoiceCategory() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// The lock statement reads only SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so the row
		// stays locked for the rest of the current transaction.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Reads data from a ResultSet and puts that data into ClientInvoiceCategory object
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ClientInvoiceCategory clientInvoiceCategory, int index) throws SQLException {
		// Reads exactly 20 consecutive columns in select-list order and returns the index just
		// past them; starting at 1, the payment terms ID is column 14, the business unit ID is 17,
		// its code and description are 18 and 19, MARKCLIENTPAIDPRODUCTS is 20, and the result is
		// 21.
		clientInvoiceCategory.setID(rs.getLong(index++));
		// Only the customer ID is read here, so the customer is a bare reference with no other
		// fields filled.
		clientInvoiceCategory.setCustomer(new Customer(rs.getLong(index++)));
		clientInvoiceCategory.setCode( rs.getString(index++) );
		clientInvoiceCategory.setDescription( rs.getString(index++) );
		// Flag columns store 'Y' or 'N'; anything other than exactly "Y", including SQL NULL,
		// becomes false.
		clientInvoiceCategory.setActive( "Y".equals( rs.getString(index++)));
		clientInvoiceCategory.setDefaultCategory( "Y".equals( rs.getString(index++) ));
		clientInvoiceCategory.setInvoiceTo( rs.getInt(index++) );
		clientInvoiceCategory.setMinInvoiceAmount( rs.getDouble(index++) );
		clientInvoiceCategory.setInvoiceWeight( rs.getDouble(index++) );
		clientInvoiceCategory.setMinimumInvoiceWeight( rs.getDouble(index++) );
		clientInvoiceCategory.setInvoiceLabels( rs.getInt(index++) );
		clientInvoiceCategory.setSystemUserID(rs.getLong(index++));
		clientInvoiceCategory.setTimestamp(rs.getTimestamp(index++));
		// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing payment
		// term from ID 0.
		long id = rs.getLong(index++);
		if (!rs.wasNull()) {
			clientInvoiceCategory.setPaymentTerms(new PaymentTerms(id));			
		}
		else {
			clientInvoiceCategory.setPaymentTerms(null);
		}
		clientInvoiceCategory.setCreditSqueezePerc( rs.getDouble(index++) );
		clientInvoiceCategory.setClientInvoiceType( rs.getInt(index++) );

		// The business unit's code and description come from the left outer join, so they are NULL
		// whenever BUSINESSUNIT_ID is NULL.
		id = rs.getLong(index++);
		String code;
		String description;
		if (!rs.wasNull()) {
			clientInvoiceCategory.setBusinessUnit( new BusinessUnit(id) );
			code = rs.getString(index++);
			if (code != null)
				clientInvoiceCategory.getBusinessUnit().setCode( code );
			description = rs.getString(index++);
			if (description != null)
				clientInvoiceCategory.getBusinessUnit().setDescription( description );
			
		}
		else {
			// The index still has to move past the two joined columns, or MARKCLIENTPAIDPRODUCTS
			// would be read from column 18 instead of 20.
			clientInvoiceCategory.setBusinessUnit(null);
			// skip the business unit code and description columns
			index ++;
			index ++;
		}

		clientInvoiceCategory.setMarkClientPaidProducts("Y".equals(rs.getString(index++)));
			
		return index;
	}

	/**
	 * Retrieves a collection of all ClientInvoiceCategory from DB
	 */
	@Override
	public ArrayList<ClientInvoiceCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection(); 
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList<ClientInvoiceCategory> al = null;
		try {
			// The base query ends in "where 0=0", so any criteria can always be added with a
			// leading AND.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);   
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Variables are bound only when getSQLWhere produced a clause; with null criteria
				// SQL the statement has no placeholders.
				doBindVariables(stmt, sc);
			}            			   
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity, not how many rows are read.
			al = new ArrayList<ClientInvoiceCategory>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				ClientInvoiceCategory clientInvoiceCategory = new ClientInvoiceCategory();
				index = readDataIntoObject(rs, clientInvoiceCategory, 1);
				if (clientInvoiceCategory.getPaymentTerms() != null) {
					// Each row's payment terms start as a bare ID reference, and genericLoadInfo
					// fills in the rest of each one, so every category with terms costs one more
					// lookup.
					genericLoadInfo(clientInvoiceCategory.getPaymentTerms());
				}				
				al.add(clientInvoiceCategory);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}  
		return al;
	}


	@Override
	public void loadInfo(java.sql.PreparedStatement stmt, ClientInvoiceCategory clientInvoiceCategory) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// Expects a statement with a single ID placeholder, in the shape of
			// getSQLSelectOneRecord, whose select list matches the 20 columns readDataIntoObject
			// reads.
			stmt.setLong(1, clientInvoiceCategory.getID() );
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 2; 
				index = readDataIntoObject(rs, clientInvoiceCategory, 1);
			}
			else {
				// A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND
				// rather than leaving the object untouched.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/* 
	 * 
	 * Loads details
	 */
	@Override
	public void loadDetails(ClientInvoiceCategory clientInvoiceCategory) throws ServerArchipelException {

		// Loads full payment terms and then replaces both child collections with the rows stored
		// under this category's ID; it assumes the ID and payment terms reference are already set.
		if (clientInvoiceCategory.getPaymentTerms() != null) {
			genericLoadInfo(clientInvoiceCategory.getPaymentTerms());
		}

		clientInvoiceCategory.setAllClientInvoiceCategoryProducts(genericLoadAll(clientInvoiceCategory.getID(), 
				ClientInvoiceCategoryProduct.class));

		clientInvoiceCategory.setAllClientInvoiceCategorySpecialCharges(genericLoadAll(clientInvoiceCategory.getID(), 
				ClientInvoiceCategoryCharge.class));
	}

	/**
	 * Create or store a ClientInvoiceCategory object
	 */
	public long createOrStore(java.sql.PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// The create path binds the new ID as parameter 1 and then 17 columns, giving the 18
		// placeholders of getSQLInsert. The update path binds the same 17 columns from 1 to 17 and
		// then the WHERE ID as parameter 18.
		long id = 0L;
		int index= 1;

		ClientInvoiceCategory clientInvoiceCategory = (ClientInvoiceCategory) po;
		if (createOperation) {
			try {
				// The ID is drawn before the insert and written back to the object, so the
				// after-create hook can use it as the parent key for the child rows.
				id = getTableNextID(Transaction.getConnection(), "CLIENTINVOICECATEGORY");
			} catch (Exception ex) {					
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
			}
			clientInvoiceCategory.setID( id);
			stmt.setLong(1,  clientInvoiceCategory.getID());					
			index ++;
		}
		// The customer must be set, because its ID is read here without a null check.
		stmt.setLong( index++, clientInvoiceCategory.getCustomer().getID() );
		stmt.setString( index++, clientInvoiceCategory.getCode() );
		stmt.setString( index++, clientInvoiceCategory.getDescription() );
		stmt.setString( index++, clientInvoiceCategory.isActive() ? "Y" : "N" );
		stmt.setString( index++, clientInvoiceCategory.isDefaultCategory() ? "Y" : "N" );
		stmt.setInt( index++, clientInvoiceCategory.getInvoiceTo() );
		stmt.setDouble( index++, clientInvoiceCategory.getMinInvoiceAmount() );
		stmt.setDouble( index++, clientInvoiceCategory.getInvoiceWeight() );
		stmt.setDouble( index++, clientInvoiceCategory.getMinimumInvoiceWeight() );
		stmt.setInt( index++, clientInvoiceCategory.getInvoiceLabels() );
		stmt.setLong( index++, sysUserID );
		// The stored timestamp is always the current server time, not the value held on the
		// object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis() ) );
		if (clientInvoiceCategory.getPaymentTerms() != null) {
			stmt.setLong( index++, clientInvoiceCategory.getPaymentTerms().getID() );
		}
		else {
			// A missing payment term or business unit is written as SQL NULL, which
			// readDataIntoObject turns back into a null reference.
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		stmt.setDouble( index++, clientInvoiceCategory.getCreditSqueezePerc() );
		stmt.setInt( index++, clientInvoiceCategory.getClientInvoiceType() );
		if (clientInvoiceCategory.getBusinessUnit() != null)
			stmt.setLong( index++, clientInvoiceCategory.getBusinessUnit().getID()  );
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);			
		stmt.setString( index++, clientInvoiceCategory.isMarkClientPaidProducts() ? "Y" : "N" );
		// Only the update needs the trailing ID, for its WHERE clause.
		if (!createOperation) {
			stmt.setLong(index++, po.getID() );
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row, for example because the category was deleted meanwhile,
		// is reported as NO_DATA_FOUND. A create returns the new ID, and an update returns 0.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;		
	}

	@Override
	public long create(java.sql.PreparedStatement stmt, ClientInvoiceCategory po, long sysUserID) throws Exception {
		// Delegates to createOrStore with the insert binding layout.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(java.sql.PreparedStatement stmt, ClientInvoiceCategory po, long sysUserID)  throws Exception {
		// Delegates to createOrStore with the update binding layout; the returned 0 is discarded.
		createOrStore(stmt, po, sysUserID, false);
	}
	/**
	 * SQL statements for ClientInvoiceCategory object
	 */
	private static String getSQLSelectAll() {
		// The select-list order here is the column order readDataIntoObject depends on, so adding
		// or moving a column means changing both.
		return" select " +
				"cic.CLIENTINVOICECATEGORY_ID, " +
				"cic.CUSTOMER_ID, " +
				"cic.CODE, " +
				"cic.DESCRIPTION,   " +
				"cic.ACTIVE, " +
				"cic.DEFAULTCATEGORY, " +
				"cic.INVOICETO, " +
				"cic.MINIMUMINVOICEAMOUNT, " +
				"cic.INVOICEWEIGHT,   " +
				"cic.MINIMUMINVOICEWEIGHT, " +
				"cic.INVOICELABELS, " +
				"cic.SYSTEMUSER_ID, " +
				"cic.TIMESTAMP,   " +
				"cic.PAYMENTTERMS_ID, " +
				"cic.CREDITSQUEEZEPERC, " +
				"cic.CLIENTINVOICETYPE, " +
				"cic.BUSINESSUNIT_ID, " +
				"BU.CODE, " +
				"BU.DESCRIPTION, " +
				"cic.MARKCLIENTPAIDPRODUCTS " + 
				" from CLIENTINVOICECATEGORY cic " + 
				" left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = cic.BUSINESSUNIT_ID "		+
				" where 0=0 ";
	}

	/**
	 * Same 20 columns as getSQLSelectAll, filtered by the one ID placeholder bound in loadInfo.
	 */
	private static String getSQLSelectOneRecord() {
		return "select " +
				"cic.CLIENTINVOICECATEGORY_ID, " +
				"cic.CUSTOMER_ID, " +
				"cic.CODE, " +
				"cic.DESCRIPTION, " +
				"cic.ACTIVE, " +
				"cic.DEFAULTCATEGORY, " +
				"cic.INVOICETO, " +
				"cic.MINIMUMINVOICEAMOUNT, " +
				"cic.INVOICEWEIGHT, " +
				"cic.MINIMUMINVOICEWEIGHT, " +
				"cic.INVOICELABELS, " +
				"cic.SYSTEMUSER_ID, " +
				"cic.TIMESTAMP, " +
				"cic.PAYMENTTERMS_ID, " +
				"cic.CREDITSQUEEZEPERC, " +
				"cic.CLIENTINVOICETYPE, " +
				"cic.BUSINESSUNIT_ID, " +
				"BU.CODE, " +
				"BU.DESCRIPTION, " +
				"cic.MARKCLIENTPAIDPRODUCTS " +
				" from CLIENTINVOICECATEGORY cic " +
				" left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = cic.BUSINESSUNIT_ID " +
				" where CLIENTINVOICECATEGORY_ID = ?";
	}

	/**
	 * Column order must match the binding order in createOrStore on the create path.
	 */
	private static String getSQLInsert() {
		return "insert into CLIENTINVOICECATEGORY (CLIENTINVOICECATEGORY_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE, " +
				"DEFAULTCATEGORY, INVOICETO, MINIMUMINVOICEAMOUNT, INVOICEWEIGHT, MINIMUMINVOICEWEIGHT, INVOICELABELS, " +
				"SYSTEMUSER_ID, TIMESTAMP, PAYMENTTERMS_ID, CREDITSQUEEZEPERC, CLIENTINVOICETYPE, BUSINESSUNIT_ID, " +
				"MARKCLIENTPAIDPRODUCTS) " +
				"values ( " + getParams(18) + " )";
	}

	/**
	 * The SET order must match createOrStore's binding order on the update path, with the ID last.
	 */
	private static String getSQLUpdate() {
		return "update CLIENTINVOICECATEGORY " +
				"set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, ACTIVE = ?, " +
				"DEFAULTCATEGORY = ?, INVOICETO = ?, MINIMUMINVOICEAMOUNT = ?, INVOICEWEIGHT = ?, MINIMUMINVOICEWEIGHT = ?, " +
				"INVOICELABELS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, " +
				" PAYMENTTERMS_ID = ?, CREDITSQUEEZEPERC = ?, CLIENTINVOICETYPE = ?, BUSINESSUNIT_ID = ?, " +
				"MARKCLIENTPAIDPRODUCTS = ? " +
				" where CLIENTINVOICECATEGORY_ID = ? ";				
	}

	private static String getSQLDelete() {
		return "delete from CLIENTINVOICECATEGORY where CLIENTINVOICECATEGORY_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CLIENTINVOICECATEGORY where CLIENTINVOICECATEGORY_ID = ? for update ";				
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Children are removed by parent ID before the category row is removed, so no product or
		// charge rows are left pointing at a deleted category.
		pdClientInvoiceCategoryProduct.removeAll(id, false);
		pdClientInvoiceCategoryCharge.removeAll(id, false);
	}


	@Override
	protected void actionsAfterStorePO(ClientInvoiceCategory cic) throws ServerArchipelException {
		// After an update the current in-memory product and special-charge collections are written
		// under the category's ID.
		genericStoreAll(cic.getID(), cic.getAllClientInvoiceCategoryProducts());
		genericStoreAll(cic.getID(), cic.getAllClientInvoiceCategorySpecialCharges());
	}

	@Override
	protected void actionsAfterCreatePO(ClientInvoiceCategory cic) throws ServerArchipelException {
		// On create, the ID used here is the one createOrStore assigned just before the insert.
		genericStoreAll(cic.getID(), cic.getAllClientInvoiceCategoryProducts());
		genericStoreAll(cic.getID(), cic.getAllClientInvoiceCategorySpecialCharges());
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Returned columns carry the cic alias of the select-all query. A property outside these
		// seven throws IllegalArgumentException, and a null property throws NullPointerException
		// from equals.
		if (property.equals("customer")) {
			return "cic.CUSTOMER_ID";
		}
		else if (property.equals("code")) {
			return "cic.CODE";
		}
		else if (property.equals("description")) {
			return "cic.DESCRIPTION";
		}
		else if (property.equals("defaultCategory")) {
			return "cic.DEFAULTCATEGORY";
		}
		else if (property.equals("active")) {
			return "cic.ACTIVE";
		}
		else if (property.equals("invoiceTo")) {
			return "cic.INVOICETO";
		}
		else if (property.equals("invoiceLabels")) {
			return "cic.INVOICELABELS";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	* Updates CATEGORY default for all invoice categories
	*/
	@Override
	protected void actionsBeforeCreatePO(ClientInvoiceCategory cic) throws ServerArchipelException {
		// When the new category is the default, the flag is first cleared on all of the customer's
		// categories, so after the insert only this one holds 'Y'.
		if (cic.isDefaultCategory()) {
			updateDefaultAllClientInvocieCategories(cic.getCustomer().getID());
		}
	}

	/**
	 * Updates CATEGORY default for all invoice categories
	 */
	@Override
	protected void actionsBeforeStorePO(ClientInvoiceCategory cic) throws ServerArchipelException {
		// Same reset as on create; the category being stored is included in the reset, but its own
		// update then writes 'Y' back, leaving it the only default.
		if (cic.isDefaultCategory()) {
			updateDefaultAllClientInvocieCategories(cic.getCustomer().getID());
		}		
	}

	/**
	 * Clears the default flag on all invoice categories of the customer
	 */
	protected void updateDefaultAllClientInvocieCategories(long customerID) throws ServerArchipelException{
		PreparedStatement stmt = null;
		Connection conn = null;
		long sysUserID = 0;
		long id = -1;
		try {
			sysUserID = getSysUserID();
			conn = Transaction.getConnection();
			// The update touches every category of the customer, default or not, and stamps each
			// one with the current user and time.
			String sqlStatement = "update clientinvoicecategory set defaultcategory = 'N', systemuser_id=?, timestamp=? where customer_id = ? ";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setObject(1,  Long.valueOf(getSysUserID()) );
			stmt.setObject(2,  new java.sql.Timestamp(System.currentTimeMillis()) );
			stmt.setObject(3,  Long.valueOf(customerID) );
			stmt.executeUpdate();
		} catch(Exception ex) {			
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}   

	}

	/**
	 * Retrieve clients of parameter customerID and that are getting invoices 
	 * with the Invoice Category indicated by clientInvoiceCategoryID. 
	 * Clients is ClientResident object.
	 */
	@Override
	public ArrayList getAllClientsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) 
	throws ServerArchipelException {
		// Returns ClientResident objects filled from the client row, plus the room number when a
		// resident room exists.
		Connection con = Transaction.getConnection(); 
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList al = null;
		try {
			// The client table is left-joined to the resident-and-room pair, so clients without a
			// room are still returned. The comma join to clientbillinginfo is an inner join, so a
			// client is returned once for each matching billing-info row.
			String sqlStatement = "select " +
			"c.client_id, c.clientnumber, c.name, " +
			"        c.searchname, c.firstname, c.gender, c.email, c.phonenumber, " +
			"       c.mobilephonenumber, c.dateactive, c.dateinactive, " +
			"       c.remark, " +
			"       cr.departmentroom_id, dr.roomnumber " +
			"from client c left outer join (clientresident cr join departmentroom dr on cr.departmentroom_id = dr.departmentroom_id)" +
			"             on c.client_id = cr.client_id " +
			"     , clientbillinginfo cb " +
			"where c.customer_id = ? " +
			"      and c.client_id = cb.client_id " +
			"      and cb.clientinvoicecategory_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, clientInvoiceCategoryID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				ClientResident c = new ClientResident(rs.getLong(1));
				c.setClientNumber(rs.getLong(2));
				c.setName(rs.getString(3));
				c.setSearchName(rs.getString(4));
				c.setFirstName(rs.getString(5));
				c.setGender(rs.getByte(6));
				c.setEmail(rs.getString(7));
				c.setPhoneNumber(rs.getString(8));
				c.setMobilePhoneNumber(rs.getString(9));
				c.setDateActive(rs.getDate(10));
				c.setDateInactive(rs.getDate(11));
				c.setRemark(rs.getString(12));
				long id = rs.getLong(13);
				// A client with no room still gets an empty DepartmentRoom with a null room
				// number, so callers can read getDepartmentRoom() without a null check.
				if (!rs.wasNull()) {
					c.setDepartmentRoom(new DepartmentRoom(id));
					c.getDepartmentRoom().setRoomNumber(rs.getString(14));
				}
				else {
					c.setDepartmentRoom(new DepartmentRoom());
					c.getDepartmentRoom().setRoomNumber(null);
				}
				al.add(c);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}  
		return al;


	}

	@Override
	public ArrayList<ClientInvoiceCategory> getAllClientInvoiceCategoryForWeb(long customerID, boolean onlyDefault) throws ServerArchipelException {
		// Returns lightweight categories holding only ID, description, invoiceTo and the default
		// flag, and only for active categories of the customer.
		Connection con = Transaction.getConnection(); 
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList<ClientInvoiceCategory> al = null;
		try {
			String sqlStatement ="select cat.clientinvoicecategory_id,cat.description,cat.invoiceto,cat.defaultcategory "
					+ " from clientinvoicecategory cat \n" 
					+ "where cat.customer_id=?\n"
					+ "and cat.active='Y'\n";
			// When onlyDefault is true the list is cut to the active default categories, normally
			// zero or one after the default reset in the before-create and before-store hooks.
			if(onlyDefault)
				sqlStatement+="and cat.defaultcategory='Y'";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			al = new ArrayList<ClientInvoiceCategory>(rs.getFetchSize());
			while (rs.next()) {
				ClientInvoiceCategory category = new ClientInvoiceCategory(rs.getLong(1));
				category.setDescription(rs.getString(2));
				category.setInvoiceTo(rs.getInt(3));
				category.setDefaultCategory("Y".equals(rs.getString(4)));
				al.add(category);
			}			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}  
		return al;
	}

	@Override
	public boolean hasDefaultCategory(long customerID) throws ServerArchipelException {
		// Only active categories count, so an inactive category flagged as default gives false.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select *\r\n" + 
				"  from CLIENTINVOICECATEGORY\r\n" + 
				" where CUSTOMER_ID = ?\r\n" + 
				"   and DEFAULTCATEGORY = 'Y'\r\n" + 
				"   and ACTIVE = 'Y'\r\n";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// True as soon as a first matching row exists; the row's contents are not read.
			return rs.next();     
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only if ExceptionHandlerServer.handle returns instead of throwing.
		return false;
	}

}
