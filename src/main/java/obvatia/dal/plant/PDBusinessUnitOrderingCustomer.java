/*
 * Stores and reads business-unit ordering-customer links in the buorderingcustomer table. The
 * constructor places the SQL strings in fields inherited from PersistenceDelegate. loadInfo,
 * create and store get a PreparedStatement built from those strings and only bind and execute it.
 * The two collection readers build their own query, append an optional criteria clause and read
 * columns by position. One returns entities and the other returns DTOs enriched with customer and
 * contact person data. Create and store both go through createOrStore, so its binding order must
 * match both the insert and update strings.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnitOrderingCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.plant.DTOBusinessUnitOrderingCustomer;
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

/*
Table Code : "buorderingcustomer"
*/
@Repository
public final class PDBusinessUnitOrderingCustomer
		extends PersistenceDelegate<BusinessUnitOrderingCustomer> 
		implements IPDBusinessUnitOrderingCustomer {


	/**
	 * Each SQL string is built once per instance, and the parameter order in these strings is the
	 * order that createOrStore and loadInfo bind against.
	 */
	public PDBusinessUnitOrderingCustomer() {
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * The criteria clause goes after the select's 'where 0=0' with AND, so a null clause returns
	 * every row and variables are bound only when a clause exists. Exceptions go to
	 * ExceptionHandlerServer.handle, and finally closes the result set and statement but not the
	 * Transaction connection.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con 				= Transaction.getConnection();
		PreparedStatement stmt 		= null;
		ResultSet         rs 		= null;
		ArrayList al 				= null;
	
		try {
	
			String sqlStatement = getSQLSelectAll();
			
			String sqlWhere = getSQLWhere(sc);
			if(null != sqlWhere)
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			
			stmt = con.prepareStatement(sqlStatement);
			if(null != sqlWhere)
				doBindVariables(stmt, sc);
	
			rs = stmt.executeQuery();
	
			// getFetchSize is only a driver hint used as the initial capacity; the list still
			// grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// index is bumped once to skip the id column already read, so the setters read
				// from column 2 (businessunit_id) onward, in getSQLSelectAll order.
				int index =1;
				BusinessUnitOrderingCustomer buorderingcustomer = new BusinessUnitOrderingCustomer(id);
				index++;
				buorderingcustomer.setBusinessUnitID( rs.getLong(index++) );
buorderingcustomer.setCustomerID( rs.getLong(index++) );
buorderingcustomer.setOkContactPersonID( rs.getLong(index++) );
buorderingcustomer.setFailContactPersonID( rs.getLong(index++) );
buorderingcustomer.setImportFileName( rs.getString(index++) );
buorderingcustomer.setSystemUserID( rs.getLong(index++) );
buorderingcustomer.setTimestamp( rs.getTimestamp(index++) );

			
				al.add(buorderingcustomer);
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	@Override
	public ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException {
		Connection con 				= Transaction.getConnection();
		PreparedStatement stmt 		= null;
		ResultSet         rs 		= null;
		ArrayList al 				= null;
	
		try {
			
			// The customer join is an inner join through the where clause, and both contact
			// persons use left outer joins, so links without an OK or fail contact still appear.
			// Because the base condition is present, criteria are appended with AND, and the buoc
			// alias matches the columns returned by getDBColumnByProperty.
			String sqlStatement = "select buorderingcustomer_id,\n" + 
					"       businessunit_id,\n" + 
					"       buoc.customer_id,\n" + 
					"       c.customernumber,\n" +
					"       c.name,\n" +
					"       okcontactperson_id,\n" + 
					"       cpOK.Email,\n" + 
					"       cpOK.Name,\n" + 
					"       cpOK.Contactpersonnumber,\n" + 
					"       failcontactperson_ID,\n" + 
					"       cpFail.Email,\n" + 
					"       cpFail.Name,\n" + 
					"       cpFail.Contactpersonnumber,\n" + 
					"       importfilename,\n" + 
					"       buoc.systemuser_id,\n" + 
					"       buoc.timestamp,\n" +
					"       c.dateInactive,\n" +
					"       c.active\n" +
					"  from customer c, buorderingcustomer buoc\n" + 
					"  left outer join contactperson cpOK\n" + 
					"    on buoc.okcontactperson_id = cpOK.Contactperson_Id\n" + 
					"  left outer join contactperson cpFail\n" + 
					"    on buoc.failcontactperson_id = cpFail.Contactperson_Id\n" + 
					" where buoc.customer_id = c.customer_id";
			
			String sqlWhere = getSQLWhere(sc);
			if(null != sqlWhere)
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			
			stmt = con.prepareStatement(sqlStatement);
			if(null != sqlWhere)
				doBindVariables(stmt, sc);
	
			rs = stmt.executeQuery();
	
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				int index =1;
				DTOBusinessUnitOrderingCustomer buorderingcustomer = new DTOBusinessUnitOrderingCustomer(id);
				index++;
				buorderingcustomer.setBusinessUnitID( rs.getLong(index++) );
				buorderingcustomer.setCustomerID( rs.getLong(index++) );
				buorderingcustomer.setCustomerNumber( rs.getLong(index++) );
				buorderingcustomer.setCustomerName( rs.getString(index++) );
				// For a missing contact the left join yields NULLs, which getLong returns as 0 and
				// getString as null, so an absent contact shows id 0 and number 0.
				buorderingcustomer.setOkContactPersonID( rs.getLong(index++) );
				buorderingcustomer.setOkEmailContactPerson( rs.getString(index++) );
				buorderingcustomer.setOkContactPersonName( rs.getString(index++) );
				buorderingcustomer.setOkContactPersonNumber( rs.getLong(index++) );
				buorderingcustomer.setFailContactPersonID( rs.getLong(index++) );
				buorderingcustomer.setFailEmailContactPerson( rs.getString(index++) );
				buorderingcustomer.setFailContactPersonName( rs.getString(index++) );
				buorderingcustomer.setFailContactPersonNumber( rs.getLong(index++) );
				buorderingcustomer.setImportFileName( rs.getString(index++) );
				buorderingcustomer.setSystemUserID( rs.getLong(index++) );
				buorderingcustomer.setTimestamp( rs.getTimestamp(index++) );
				buorderingcustomer.setCustomerDateInactive( rs.getDate(index++) );
				// Only 'Y' or 'y' counts as active; a NULL column gives null here and
				// equalsIgnoreCase(null) is false.
				buorderingcustomer.setCustomerActive("Y".equalsIgnoreCase(rs.getString(index++)) );
			
				al.add(buorderingcustomer);
			}
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getContactPersonEmailforBuOrdering(long customerID) throws ServerArchipelException {
		Connection con 				= Transaction.getConnection();
		PreparedStatement stmt 		= null;
		ResultSet         rs 		= null;
	
		String eMail = null;
		try {
	
			String sqlStatement = " select CP.EMAIL "+ 
								  " from BUORDERINGCUSTOMER BU "+
								  "	join CONTACTPERSON CP "+
								  "	on BU.OKCONTACTPERSON_ID = CP.CONTACTPERSON_ID "+
								  "	where BU.CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			
			rs = stmt.executeQuery();
			
			if(rs.next())
				eMail = rs.getString(1);
				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return eMail;
	}	
	
	
	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnitOrderingCustomer buorderingcustomer)
			throws Exception {
		int index = 1;
		stmt.setLong(1, buorderingcustomer.getID());
		ResultSet rs = null; 
		try
		{
			rs = stmt.executeQuery();
	
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}		
			// Column 1 is the id the object already holds, so reading starts at column 2, in
			// getSQLSelectOneRecord order.
			index= 2;
			buorderingcustomer.setBusinessUnitID( rs.getLong(index++) );
buorderingcustomer.setCustomerID( rs.getLong(index++) );
buorderingcustomer.setOkContactPersonID( rs.getLong(index++) );
buorderingcustomer.setFailContactPersonID( rs.getLong(index++) );
buorderingcustomer.setImportFileName( rs.getString(index++) );
buorderingcustomer.setSystemUserID( rs.getLong(index++) );
buorderingcustomer.setTimestamp( rs.getTimestamp(index++) );

		}
		finally
		{
			DbUtils.close(rs);
		}
	}
	
	@Override
	public void loadDetails(BusinessUnitOrderingCustomer buorderingcustomer) throws ServerArchipelException {
	}	

	
	/**
	 * On create it takes the table's next id, sets it on the object and binds it as parameter 1.
	 * The seven values follow at 2 to 8, matching the eight insert columns. On store the same
	 * values go to 1 to 7 and the id is bound as 8 for the where clause. It returns the new id on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		long   id   = 0;
		int    index= 1;
		BusinessUnitOrderingCustomer  buorderingcustomer  = (BusinessUnitOrderingCustomer) po;
		if ( createOperation )
		{
			try {
				id = getTableNextID(Transaction.getConnection(), "buorderingcustomer"); 
			} 
			catch ( Exception ex) {
				// Any failure while getting the next id is rethrown as an SQLException with the
				// localized msgFail_to_get_nextID text.
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			buorderingcustomer.setID( id );
			stmt.setLong(index++, buorderingcustomer.getID()); 
		}
		stmt.setLong(index++, buorderingcustomer.getBusinessUnitID());
stmt.setLong(index++, buorderingcustomer.getCustomerID());
//A contact person id below 1 means none is set, so NULL is stored.
if(buorderingcustomer.getOkContactPersonID() < 1){
	stmt.setNull(index++, java.sql.Types.NUMERIC);
} else {
	stmt.setLong(index++,buorderingcustomer.getOkContactPersonID()); 
} 
if(buorderingcustomer.getFailContactPersonID() < 1){
	stmt.setNull(index++, java.sql.Types.NUMERIC);
} else {
	stmt.setLong(index++, buorderingcustomer.getFailContactPersonID());
}
stmt.setString(index++, buorderingcustomer.getImportFileName());
// The audit columns take the caller's sysUserID and the current time, not the values already on
// the object.
stmt.setLong(index++, sysUserID);
stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

if ( createOperation == false )
	{
		stmt.setLong(index++,  po.getID() );
	}
	int rows = stmt.executeUpdate();
	
	// A zero-row update means no record has that id and is reported with the same NO_DATA_FOUND
	// code as loadInfo; inserts are not checked this way.
	if ( createOperation == false && rows == 0 )
	{
		throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}
	
	return id;
	}
	@Override
	public long create(PreparedStatement stmt, BusinessUnitOrderingCustomer po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}
	@Override
	public void store(PreparedStatement stmt, BusinessUnitOrderingCustomer po, long sysUserID) throws Exception {
			createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * 'where 0=0' lets getCollection always append ' AND ' plus criteria. The column order must
	 * match getCollection's positional reads.
	 */
	private static String getSQLSelectAll() {
		return 	"select buorderingcustomer_id, "+
		"businessunit_id, "+
		"customer_id, "+
		"okcontactperson_id, "+
		"failcontactperson_ID, "+
		"importfilename, "+
		"systemuser_id, "+
		"timestamp "+
		"from buorderingcustomer where 0=0";


	}
	private static String getSQLSelectOneRecord() {
	return "select buorderingcustomer_id, "+
			"businessunit_id, "+
			"customer_id, "+
			"okcontactperson_id, "+
			"failcontactperson_ID, "+
			"importfilename, "+
			"systemuser_id, "+
			"timestamp "+
		"from buorderingcustomer where BUORDERINGCUSTOMER_ID = ?";

	}

	/**
	 * getParams(8) must equal the eight listed columns, bound in this order by createOrStore on
	 * create.
	 */
	private static String getSQLInsert() {
			return "insert into buorderingcustomer "+
				"(buorderingcustomer_id, "+
				"businessunit_id, "+
				"customer_id, "+
				"okcontactperson_id, "+
				"failcontactperson_ID, "+
				"importfilename, "+
				"systemuser_id, "+
				"TIMESTAMP "+
				") "+
				"values ( " + getParams(8) + " )";
		}

	/**
	 * The key comes last, so on store createOrStore binds the seven values first and the id as
	 * parameter 8.
	 */
	private static String getSQLUpdate() {
		return 	"update buorderingcustomer set "+ 
				"businessunit_id = ?, "+
				"customer_id = ?, "+
				"okcontactperson_id = ?, "+
				"failcontactperson_ID = ?, "+
				"importfilename = ?, "+
				"systemuser_id = ?, "+
				"TIMESTAMP = ? " + 
				" where buorderingcustomer_id = ? ";
		}

	private static String getSQLDelete() {
		return 	"delete from buorderingcustomer where buorderingcustomer_id = ? ";
		}

	/**
	 * Reads the audit columns and locks the row with FOR UPDATE until the surrounding transaction
	 * ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return	"select SYSTEMUSER_ID, TIMESTAMP from buorderingcustomer where buorderingcustomer_id = ? for update "; 	
		}


	@Override
	public String getDBColumnByProperty(String property) {
		if ( property.equals("buorderingcustomer_id" ) ) 
			return " buoc.buorderingcustomer_id ";
		if ( property.equals("businessunit_id" ) ) 
			return " buoc.businessunit_id ";		
		return null;
	}
}
