/*
 * Maps rows of the MASTERAGREEMENT table to MasterAgreement objects and back, for the generic
 * persistence base class. The constructor fills the inherited insert, update, delete, load and
 * lock SQL templates, and createOrStore and loadInfo bind or read columns in the same order those
 * templates list them. Reads come in three forms: getCollection builds complete agreements and
 * their contracts, dynamicGetCollection fills only the grid columns the criteria ask for, and
 * loadInfo followed by loadDetails fills one agreement and then its linked objects. The before and
 * after hooks persist the address before the agreement row and persist the contracts after it.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.MasterAgreement;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.StringReader;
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
 * The persistence delegate for the MasterAgreement entity 
 */
@Repository
final public class PDMasterAgreement  extends PersistenceDelegate<MasterAgreement> implements IPDMasterAgreement {
	
	/**
	 * Used to load the contracts of each agreement read, and to push a changed scheduled end date
	 * down to those contracts after a store.
	 */
	private IPDContract 	pdContract;
	private IPDCustomer  	pdCustomer;
	
	public PDMasterAgreement(){
		CREATE = getSQLInsert();
		STORE  = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

		// Indexes 10 and 11 match columns[10] and columns[11] in dynamicGetCollection, which
		// getDBColumnNameByIndex does not cover (it returns "" for them), so these two columns are
		// named here instead.
		additionalColumnsByRowNum = new Object[][]{
			//key: dynamicsearch index, value: columnname to append
			new Object[]{new Integer(10), "MA.SYSTEMUSER_ID"},
			new Object[]{new Integer(11), "MA.TIMESTAMP"}	
		};
	}
		
	/**
	 * Returns entities with fields necesary for searching (used in grids)
	 */
	public List <?> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException { 
		 // Returns the same complete agreements as getCollection, contracts included.
		 return getCollection(sc);
	}
	
	/**
	 * Returns a collection of complete master agreement 
	 */
	public ArrayList <MasterAgreement>  getCollection(SelectionCriteria sc) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList <MasterAgreement> al = null;
		try {
			// The base query ends in "where 0=0", so any generated condition can be appended with
			// a plain " AND ".
			String sqlStatement= getSQLSelectAll();
			String sqlWhere=getSQLWhere(sc);
			if (sqlWhere!=null) 
				sqlStatement=sqlStatement.concat(" AND "+ sqlWhere);
			stmt= con.prepareStatement(sqlStatement);
			// Values are bound only when getSQLWhere produced a clause, because otherwise the
			// statement has no placeholders.
			if (sqlWhere!=null) 
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity of the list, not how many rows it
			// ends up holding.
			al = new ArrayList <MasterAgreement> (rs.getFetchSize());	
			while(rs.next()) {
				// The column index advances in the exact order of getSQLSelectAll, so adding or
				// moving a selected column means changing this sequence too.
				int index=1;
				long id = rs.getLong(index++);
				MasterAgreement masteragreement = new MasterAgreement(id);
				masteragreement.setCode(rs.getString(index++));
				masteragreement.setDescription(rs.getString(index++));
				// getLong returns 0 for SQL NULL, so wasNull is what separates a missing user
				// group from an ID of 0; the same pattern is used for customer link, address and
				// country.
				id = rs.getLong(index++);
				if (rs.wasNull())
					masteragreement.setUserGroup(null);
				else
					masteragreement.setUserGroup(new UserGroup(id));
				id = rs.getLong(index++);
				if (rs.wasNull())
					masteragreement.setCustomerLink(null);
				else
					masteragreement.setCustomerLink(new CustomerLink(id));
				masteragreement.setOwner(rs.getString(index++));
				id= rs.getLong(index++);
				if(rs.wasNull())
					masteragreement.setAddress(null);
				else
					masteragreement.setAddress(new Address(id));
				id= rs.getLong(index++);
				if(rs.wasNull())
					masteragreement.setCountry(null);
				else
					masteragreement.setCountry(new Country(id));
				masteragreement.setPhoneNumber(rs.getString(index++));
				masteragreement.setEmail(rs.getString(index++));
				masteragreement.setSignDate(rs.getDate(index++));
				masteragreement.setStartDate(rs.getDate(index++));
				masteragreement.setScheduledEndDate(rs.getDate(index++));
				masteragreement.setRenegotiationDate(rs.getDate(index++));
				masteragreement.setDuration(rs.getInt(index++));
				masteragreement.setTermOfNotice(rs.getInt(index++));
				masteragreement.setTerminationDate(rs.getDate(index++));
				masteragreement.setAutExtensionPeriod(rs.getInt(index++));
				masteragreement.setRemark(saveReader(rs.getCharacterStream(index++)));
				masteragreement.setSystemUserID(rs.getLong(index++));
				masteragreement.setTimestamp(rs.getTimestamp(index++));
				// A separate contract query runs for every agreement row, filtered on
				// masteragreement_id; a list of 50 agreements therefore issues 51 queries.
				SelectionCriteria sc2= new SelectionCriteria();
				sc2.addCondition("masteragreement_id",SelectionCriteria.EQUAL,new Long(masteragreement.getID()),SelectionCriteria.AND);
				masteragreement.setContracts(pdContract.getCollectionForMasterAgreement(sc2));
				al.add(masteragreement);
			}
		}catch(Exception e) {			
			// Any failure goes to ExceptionHandlerServer; if the handler returns, the method
			// returns al as it stands, which is null when the failure came before the list was
			// created.
			ExceptionHandlerServer.handle(e);
		}finally{
			try{DbUtils.close(rs,stmt);} catch(Exception e){ExceptionHandlerServer.handle(e); }
		}
		return al;		
	}
		
	/**
	 * Executes a dynamic search and returns the corresponding results.
	 * 
	 * @param sc the search criteria
	 * @return a collection containing 0 or more master agreement objects that match the specified
	 * 			criteria
	 */
	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		List <MasterAgreement> al = null;
		MasterAgreement ma;
		try{
			// The customer link is joined with LEFT OUTER JOIN so that agreements without a
			// customer link still appear; "WHERE 0 = 0" lets each filter below start with " AND ".
			String sqlStatement = 
				"   FROM MASTERAGREEMENT MA " +
				" LEFT OUTER JOIN CUSTOMER_LINK CUST " +
				" ON MA.CUSTOMER_LINK_ID = CUST.CUSTOMER_LINK_ID " +
				" WHERE 0 = 0 ";
			
			//search must be done on MASTERAGREEMENT table, not joined tables
			SelectionCriteria.ConditionObject co = null;
			//create input params for masterAgreementCode
			String masterAgreementCode = "";
			// CODE, DESCRIPTION and OWNER are taken out of the criteria so getSQLWhere does not
			// turn them into exact matches; each one becomes a substring LIKE on the
			// MASTERAGREEMENT columns further down.
			co=sc.getConditionForField("CODE");
			if (sc != null && co != null) {
				masterAgreementCode=((String)co.value).toString();
				sc.removeCondition(co);						
			}
			//create input params for masterAgreementDescription
			String masterAgreementDesc = "";
			co=sc.getConditionForField("DESCRIPTION");
			if (sc != null && co != null) {
				masterAgreementDesc=((String)co.value).toString();
				sc.removeCondition(co);						
			}
			//create input params for masterAgreementOwner
			String masterAgreementOwner = "";
			co=sc.getConditionForField("OWNER");
			if (sc != null && co != null) {
				masterAgreementOwner=((String)co.value).toString();
				sc.removeCondition(co);						
			}
			
			String sqlWhere = getSQLWhere(sc);	
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			// An empty value counts as no filter, because each string starts as "" and only a
			// matching condition replaces it.
			if (!"".equals(masterAgreementCode))
				sqlStatement = sqlStatement.concat(" AND MA.CODE LIKE ? ");
			if (!"".equals(masterAgreementDesc))
				sqlStatement = sqlStatement.concat(" AND MA.DESCRIPTION LIKE ? ");
			if (!"".equals(masterAgreementOwner))
				sqlStatement = sqlStatement.concat(" AND MA.OWNER LIKE ? ");
		
			//get information about visible, ordered, dynamic in sqlStatement columns
			int nrCols =  12;
			boolean[] columns = getVisibleColumns(sc, nrCols);
			getOrdereredColumns(sc, nrCols);
			getVisibleAdditionalColumns(sc);

			//fixedColumn will hold column from sqlStatement that ara always included as wanted
			//the other colums will be include based on columns array information
			String fixedColumns = " MA.MASTERAGREEMENT_ID, CUST.CUSTOMER_LINK_ID ";
			// The fixed columns are always selected first, so every row starts with the agreement
			// ID and the customer link ID whatever the criteria make visible.
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "MA.MASTERAGREEMENT_ID", this);
			
			stmt= con.prepareStatement(sqlToExecute);
			index=1;

			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			// The index moves past one placeholder per condition left in the criteria. Example:
			// with two remaining conditions, the first LIKE value binds at position 3.
			index += sc.getNoConditions();
			
			// Each LIKE value is wrapped in % on both sides. Example: code "AB" binds "%AB%" and
			// matches "XABY".
			if (!"".equals(masterAgreementCode))
				stmt.setString(index++,"%" + masterAgreementCode + "%");
			if (!"".equals(masterAgreementDesc))
				stmt.setString(index++,"%" + masterAgreementDesc + "%");
			if (!"".equals(masterAgreementOwner))
				stmt.setString(index++,"%" + masterAgreementOwner + "%");
		
			// The remaining criteria-driven values are bound last, after the LIKE values, in the
			// order the prepared SQL places them.
			doBindRowLoadVariables(stmt, sc);
			
			rs = stmt.executeQuery();
			
			al = new ArrayList<MasterAgreement>();	
			
			while(rs.next()) {
				index=1;
				ma = new MasterAgreement(rs.getLong(index++));
				// A CustomerLink is created even when the outer join found no link; getLong then
				// yields 0, so the link carries ID 0.
				ma.setCustomerLink(new CustomerLink(rs.getLong(index++)));
				// index moves forward only for visible columns, so these checks must keep the
				// order 0 to 11 in which the dynamic SELECT emits the columns.
				if (columns[0])
					ma.setCode(rs.getString(index++));
				if (columns[1])
					ma.setDescription(rs.getString(index++));
				if (columns[2])
					ma.getCustomerLink().setName(rs.getString(index++));
				if (columns[3])
					ma.setOwner(rs.getString(index++));
				if (columns[4])
					ma.setStartDate(rs.getDate(index++));
				if (columns[5])
					ma.setScheduledEndDate(rs.getDate(index++));
				if (columns[6])
					ma.getCustomerLink().setCustomerNumber(rs.getLong(index++));
				if (columns[7])
					ma.setSignDate(rs.getDate(index++));
				if (columns[8])
					ma.setTerminationDate(rs.getDate(index++));
				if (columns[9])
					ma.setRenegotiationDate(rs.getDate(index++));
				if (columns[10])
					ma.setSystemUserID(rs.getLong(index++));
				if (columns[11])
					ma.setTimestamp(rs.getTimestamp(index++));										
				
				al.add(ma);
			}
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Fills all the fields of the master agreement specified by ID
	 */
	public void loadInfo(PreparedStatement stmt, MasterAgreement masterAgreement) throws Exception {
		int index=1;
		ResultSet rs=null;
		try {
			// The load template has exactly one placeholder, the agreement ID.
			stmt.setLong(1,masterAgreement.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND,
			// so callers can tell "not found" apart from other SQL errors.
			if(!rs.next())
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			// Reading starts at column 2 because column 1 is the ID the object already holds.
			index=2;
			masterAgreement.setCode(rs.getString(index++));
			masterAgreement.setDescription(rs.getString(index++));
			//get user group
			long id = rs.getLong(index++);
			if (rs.wasNull())
				masterAgreement.setUserGroup(null);
			else
				masterAgreement.setUserGroup(new UserGroup(id));
			//get customer link
			id = rs.getLong(index++);
			if (rs.wasNull())
				masterAgreement.setCustomerLink(null);
			else
				masterAgreement.setCustomerLink(new CustomerLink(id));
			
			masterAgreement.setOwner(rs.getString(index++));
			id= rs.getLong(index++);
			if(rs.wasNull())
				masterAgreement.setAddress(null);
			else
				masterAgreement.setAddress(new Address(id));
			id= rs.getLong(index++);
			if(rs.wasNull())
				masterAgreement.setCountry(null);
			else
				masterAgreement.setCountry(new Country(id));
			
			masterAgreement.setPhoneNumber(rs.getString(index++));
			masterAgreement.setEmail(rs.getString(index++));
			masterAgreement.setSignDate(rs.getDate(index++));
			masterAgreement.setStartDate(rs.getDate(index++));
			masterAgreement.setScheduledEndDate(rs.getDate(index++));
			masterAgreement.setRenegotiationDate(rs.getDate(index++));
			masterAgreement.setDuration(rs.getInt(index++));
			masterAgreement.setTermOfNotice(rs.getInt(index++));
			masterAgreement.setTerminationDate(rs.getDate(index++));
			masterAgreement.setAutExtensionPeriod(rs.getInt(index++));
			masterAgreement.setRemark(saveReader(rs.getCharacterStream(index++)));
			masterAgreement.setSystemUserID(rs.getLong(index++));
			masterAgreement.setTimestamp(rs.getTimestamp(index++));
		}
		finally{
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Fills the related objects after loadInfo: the customer link and the address are loaded only
	 * when they have a positive ID, while the contract list is always queried again and replaces
	 * what the agreement held.
	 */
	public void loadDetails(MasterAgreement masterAgreement) throws ServerArchipelException{
			//load customer link and customer info 
			if (masterAgreement.getCustomerLink() != null && masterAgreement.getCustomerLink().getID() > 0)
				pdCustomer.loadInfoLink(masterAgreement.getCustomerLink());
			//load additional info for master agreement's address
			if (masterAgreement.getAddress() != null && masterAgreement.getAddress().getID() > 0)
				genericLoad(masterAgreement.getAddress());
			SelectionCriteria sc= new SelectionCriteria();
			sc.addCondition("masteragreement_id",SelectionCriteria.EQUAL,new Long(masterAgreement.getID()),SelectionCriteria.AND);
			masterAgreement.setContracts(pdContract.getCollectionForMasterAgreement(sc));	
	}
	
	/**
	 * Defines actions before the creation of the master agreement based on the 
	 * POs Persistent Objects , or collection that the master 
	 * agreement  object contains.
	 * @param masterAgreement
	 * @throws ServerArchipelException
	 */
	protected void actionsBeforeCreatePO(MasterAgreement masterAgreement)  throws ServerArchipelException {
		//create address
		if (masterAgreement.getAddress() != null && masterAgreement.getAddress().getID() <= 0)
			genericCreate(masterAgreement.getAddress());
	}
	
	/**
	 * Defines actions before the store operation of the master agreement based on the 
	 * POs Persistent Objects , or collection that the master 
	 * agreement  object contains.
	 * @param masterAgreement
	 * @throws ServerArchipelException
	 */
	protected void actionsBeforeStorePO(MasterAgreement masterAgreement)  throws ServerArchipelException {
		//create or store address
		if (masterAgreement.getAddress() != null && masterAgreement.getAddress().getID() > 0)
			genericStore(masterAgreement.getAddress());
		else if (masterAgreement.getAddress() != null && masterAgreement.getAddress().getID() <= 0)
			genericCreate(masterAgreement.getAddress());
	}	
	
	
	/**
	 * Creates or stores a master agreement to/from the database
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// On a store, id stays 0, so store gets 0 back; only create returns the newly assigned ID.
		long id=0;
		int index=1;
		MasterAgreement masteragreement= (MasterAgreement)po;
		if (createOperation) {
			try{
				// Any failure while fetching the next ID is turned into an SQLException with the
				// resource-bundle message "msgFail_to_get_nextID".
				id = getTableNextID(Transaction.getConnection(), "MASTERAGREEMENT");	
			}
			catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}	
			masteragreement.setID(id);
			// Only a create binds the ID first. The insert's 21 placeholders are the ID plus 20
			// fields, while the update binds the 20 fields at positions 1 to 20 and the ID last,
			// at position 21.
			stmt.setLong(index++,masteragreement.getID());
		}
		stmt.setString(index++, masteragreement.getCode());
		stmt.setString(index++, masteragreement.getDescription());
		if(masteragreement.getUserGroup()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++,masteragreement.getUserGroup().getID());
		if(masteragreement.getCustomerLink()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++,masteragreement.getCustomerLink().getID());
		stmt.setString(index++, masteragreement.getOwner());
		if(masteragreement.getAddress()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++,masteragreement.getAddress().getID());
		if(masteragreement.getCountry()==null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++,masteragreement.getCountry().getID());
		stmt.setString(index++, masteragreement.getPhoneNumber());
		stmt.setString(index++, masteragreement.getEmail());
		stmt.setDate(index++, masteragreement.getSignDate());
		stmt.setDate(index++, masteragreement.getStartDate());
		stmt.setDate(index++, masteragreement.getScheduledDate());
		stmt.setDate(index++, masteragreement.getRenegotiationDate());
		stmt.setInt(index++, masteragreement.getDuration());
		stmt.setInt(index++, masteragreement.getTermOfNotice());
		stmt.setDate(index++, masteragreement.getTerminationDate());
		stmt.setInt(index++, masteragreement.getAutExtensionPeriod());
		// A null remark is written as a single space; substring(0) returns the same text.
		String str = masteragreement.getRemark() != null ? masteragreement.getRemark().substring(0) : " ";
		// The reader length is the string length, for example 1 for the space written in place of
		// a null remark.
		stmt.setCharacterStream(index++, new StringReader(str),str.length());
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always the current time of the write, not the timestamp held by the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		// The update template's WHERE placeholder comes after all the SET values, so the ID is
		// bound last.
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows=stmt.executeUpdate();
		// An update that changes no row raises NO_DATA_FOUND; the update count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	
	/**
	 * Inserts a new master agreement 
	 */
	public long create(PreparedStatement stmt, MasterAgreement masterAgreement,long sysUserID) throws Exception {
		// Passes true, so the next table ID is assigned to the agreement and returned.
		return createOrStore(stmt, masterAgreement, sysUserID, true);
	}
	
	/**
	 * Updates the master agreement specified by ID
	 */
	public void store(PreparedStatement stmt, MasterAgreement masterAgreement,long sysUserID) throws Exception {
		// Passes false, so the existing ID is bound in the WHERE clause and the returned 0 is
		// ignored.
		createOrStore(stmt, masterAgreement, sysUserID, false);
	}
	
	/**
	 * Defines actions after the creation of the master agreement based on the 
	 * POs Persistent Objects , or collection that the master 
	 * agreement  object contains. The contracts must be related to the 
	 * master agreement then they must be created 
	 * @param masterAgreement
	 * @throws ServerArchipelException
	 */
	protected void actionsAfterCreatePO(MasterAgreement masterAgreement)  throws ServerArchipelException {
		//create contracts
		if (masterAgreement.getContracts() != null && masterAgreement.getContracts().size() > 0)
			for(Iterator <Contract> it=masterAgreement.getContracts().iterator();it.hasNext();){
				// Contracts are created only after the agreement row exists, and each one first
				// gets the agreement as its parent so its own insert can refer to it.
				Contract con=it.next();
				con.setMasterAgreement(masterAgreement);
				//relate the contracts with the master agreement and then create them
				genericCreate(con);
			}
	}
	
	/**
	 * Defines actions after the store of the master agreement based on the 
	 * POs Persistent Objects , or collection that the master 
	 * agreement  object contains. If the scheduled end date  was 
	 * modified the contracts related to the master agreement must be changed
	 * @param masterAgreement
	 * @throws ServerArchipelException
	 */
	protected void actionsAfterStorePO(MasterAgreement masterAgreement)  throws ServerArchipelException {
		//update the contracts with the new scheduled end date
		if (masterAgreement.isShouldUpdateContracts())
			pdContract.updateContractsWithNewScheduledEndDate(masterAgreement.getID(), 
			      masterAgreement.getOldScheduledEndDate(), masterAgreement.getScheduledDate());
	}
	
	/**
	 * Column order here is the read order used in getCollection; the trailing "where 0=0" lets
	 * callers append conditions with " AND ".
	 */
	private static String getSQLSelectAll(){
		return 	" select MA.MASTERAGREEMENT_ID, MA.CODE, " +
				"MA.DESCRIPTION, MA.USERGROUP_ID, MA.CUSTOMER_LINK_ID, " +
				"MA.OWNER, MA.ADDRESS_ID, MA.COUNTRY_ID, " +
				"MA.PHONENUMBER, MA.EMAIL, MA.SIGNDATE, " +
				"MA.STARTDATE, MA.ENDDATE, MA.RENEGOTIATIONDATE, " +
				"MA.DURATION, MA.TERMOFNOTICE, MA.TERMINATIONDATE, " +
				"MA.AUTEXTENSIONPERIOD, MA.REMARK, MA.SYSTEMUSER_ID, " +
				"MA.TIMESTAMP " +
			" from MASTERAGREEMENT MA where 0=0";
	}
	/**
	 * Lists the same columns in the same order as getSQLSelectAll, so loadInfo can read it the way
	 * getCollection reads the full list; it selects a single row by ID.
	 */
	private static String getSQLSelectOneRecord(){
		return 	" select MA.MASTERAGREEMENT_ID, MA.CODE, " +
		"MA.DESCRIPTION, MA.USERGROUP_ID, MA.CUSTOMER_LINK_ID, " +
		"MA.OWNER, MA.ADDRESS_ID, MA.COUNTRY_ID, " +
		"MA.PHONENUMBER, MA.EMAIL, MA.SIGNDATE, " +
		"MA.STARTDATE, MA.ENDDATE, MA.RENEGOTIATIONDATE, " +
		"MA.DURATION, MA.TERMOFNOTICE, MA.TERMINATIONDATE, " +
		"MA.AUTEXTENSIONPERIOD, MA.REMARK, MA.SYSTEMUSER_ID, " +
		"MA.TIMESTAMP " +
			" from MASTERAGREEMENT MA where MA.MASTERAGREEMENT_ID = ? ";
	}	
	/**
	 * The 21 listed columns match, in order, the values bound by createOrStore on a create.
	 */
	private static String getSQLInsert(){
		return 	" insert into MASTERAGREEMENT " +
				" (MASTERAGREEMENT_ID, CODE, DESCRIPTION, " +
				"USERGROUP_ID, CUSTOMER_LINK_ID, OWNER, " +
				"ADDRESS_ID, COUNTRY_ID, PHONENUMBER, " +
				"EMAIL, SIGNDATE, STARTDATE, " +
				"ENDDATE, RENEGOTIATIONDATE, DURATION, " + 
				"TERMOFNOTICE, TERMINATIONDATE, AUTEXTENSIONPERIOD, " +
				"REMARK, SYSTEMUSER_ID, TIMESTAMP " +
				") " +
			" values ( " + getParams(21) + " )"; 
	}
	/**
	 * Twenty SET placeholders followed by the ID in the WHERE clause, matching the bind order of
	 * createOrStore on a store.
	 */
	private static String getSQLUpdate(){
		return 	" update MASTERAGREEMENT MA set " +
				" MA.CODE = ?, MA.DESCRIPTION = ?, MA.USERGROUP_ID = ?, " +
				"MA.CUSTOMER_LINK_ID = ?, MA.OWNER = ?, MA.ADDRESS_ID = ?, " +
				"MA.COUNTRY_ID = ?, MA.PHONENUMBER = ?, MA.EMAIL = ?, " +
				"MA.SIGNDATE = ?, MA.STARTDATE = ?, MA.ENDDATE = ?, " +
				"MA.RENEGOTIATIONDATE = ?, MA.DURATION = ?, MA.TERMOFNOTICE = ?, " +
		        "MA.TERMINATIONDATE = ?, MA.AUTEXTENSIONPERIOD = ?, " +
		        "MA.REMARK = ?, MA.SYSTEMUSER_ID = ?, MA.TIMESTAMP = ? " +
		    " where MA.MASTERAGREEMENT_ID = ? "; 
	}
	/**
	 * One placeholder, the agreement ID.
	 */
	private static String getSQLDelete(){
		return " delete from MASTERAGREEMENT where MASTERAGREEMENT_ID = ? "; 
	}
	/**
	 * FOR UPDATE locks the row for the rest of the transaction while the system user and timestamp
	 * of the last write are read.
	 */
	private static String getLockAndGetUpdateInfo(){
		return " select SYSTEMUSER_ID, TIMESTAMP from MASTERAGREEMENT " +
			   "where MASTERAGREEMENT_ID = ? for update ";	
	}
	
	/**
	 * Maps grid column indexes 0 to 9 to qualified column names; 2 and 6 point at the joined
	 * CUSTOMER_LINK table. Every other index, including 10 and 11, returns "".
	 */
	public String getDBColumnNameByIndex(int index){
		switch(index){
			case 0:
				return "MA.CODE";
			case 1:
				return "MA.DESCRIPTION";
			case 2:
				return "CUST.NAME";
			case 3:
				return "MA.OWNER";
			case 4:
				return "MA.STARTDATE";
			case 5:
				return "MA.ENDDATE";
			case 6:
				return "CUST.CUSTOMERNUMBER";			
			case 7:
				return "MA.SIGNDATE";
			case 8:
				return "MA.TERMINATIONDATE";
			case 9:
				return "MA.RENEGOTIATIONDATE";			
		}
		return "";
	}
	
	/**
	 * Maps grid property names to qualified columns. CUSTOMER_LINK_ID maps to the MASTERAGREEMENT
	 * column, not the joined table. An unknown name throws IllegalArgumentException, and a null
	 * property throws NullPointerException at the first equals call.
	 */
	public String getDBColumnByProperty(String property){
		if(property.equals("CODE"))
			return "MA.CODE";
		if(property.equals("DESCRIPTION"))
			return "MA.DESCRIPTION";		
		if(property.equals("CUSTOMER_LINK_NAME"))
			return "CUST.NAME";	
		if(property.equals("OWNER"))
			return "MA.OWNER";
		if(property.equals("STARTDATE"))
			return "MA.STARTDATE";
		if(property.equals("ENDDATE"))
			return "MA.ENDDATE";
		if(property.equals("CUSTOMER_LINK_NO"))
			return "CUST.CUSTOMERNUMBER";	
		if(property.equals("SIGNDATE"))
			return "MA.SIGNDATE";
		if(property.equals("TERMINATIONDATE"))
			return "MA.TERMINATIONDATE";
		if(property.equals("RENEGOTIATIONDATE"))
			return "MA.RENEGOTIATIONDATE";	
		if(property.equals("CUSTOMER_LINK_ID"))
			return "MA.CUSTOMER_LINK_ID";
		throw new IllegalArgumentException("Wrong property : "+property);
	}
}
