/*
 * Maps customer-specific repair prices between the CUSTOMERREPAIRPRICE table and
 * CustomerRepairPrice objects through the SQL templates of the persistence base class. Single rows
 * are read by loadInfo and written by createOrStore, which binds parameters in the exact column
 * order of the CREATE and STORE statements built in the constructor. getCollection lists customer
 * prices joined with their repair type. It hands off to getCollectionExtended when the criteria
 * carry a showOnlyProducts condition, and that method merges customer prices with the general list
 * prices linked to customers into one ordered list. Filter properties become columns of the table
 * aliased A through getDBColumnByProperty.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.IRepairType;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Instances keep no query state between calls; each method builds its SQL and binds its values
 * afresh, apart from the four statement templates set once in the constructor.
 */
@Repository
public final class PDCustomerRepairPrice extends PersistenceDelegate<CustomerRepairPrice> implements IPDCustomerRepairPrice {

	/**
	 * Delegate for general price lists, used here only when the master account management module
	 * is present, to fill each general price list read by getCollectionExtended.
	 */
	private IPDGeneralPriceList pdGeneralPriceList;
	
	public PDCustomerRepairPrice() {
		// Eleven columns in the order createOrStore binds them: the new ID first, then the ten
		// data columns. Creation user and creation timestamp are never written by these
		// statements.
		CREATE = "insert into CUSTOMERREPAIRPRICE (customerrepairprice_id, customer_id, repairtype_id, price, startdate, priceperminute "
				+ "\t, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp) values (" + getParams(11) + ")";
		// Ten set columns followed by the ID in the where clause, so on update createOrStore binds
		// the ID last, as parameter 11.
		STORE = "update CUSTOMERREPAIRPRICE set customer_id = ?, repairtype_id = ?, price = ?, startdate = ?, "
				+ " \tpriceperminute = ?, systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? "
				+ "  where customerrepairprice_id = ?";
		// The ID is selected as column 1, but loadInfo starts reading at column 2 because its
		// counter is already 2 after binding the ID.
		LOAD = "select customerrepairprice_id, customer_id, repairtype_id, price, startdate, priceperminute "
				+ "\t, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp from CUSTOMERREPAIRPRICE where customerrepairprice_id = ? ";
		REMOVE = "delete from CUSTOMERREPAIRPRICE where customerrepairprice_id = ?";
	}

	/**
	 * Lists customer repair prices joined with their repair type, ordered by repair type code and
	 * then by start date, newest first. The language ID is bound to the first placeholder, ahead
	 * of the criteria values, which are bound from position 2. Each row also fills the repair
	 * type's code, category, selectable flag and one description in the current language.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		// With a null sc this branch is not taken and the plain query runs.
		if ((sc != null) && (sc.getConditionForField("showOnlyProducts") != null))  return getCollectionExtended(sc);

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		getSession().getCurrentLanguage().getID();
		try {
			String sqlStatement = "SELECT A.CUSTOMERREPAIRPRICE_ID, A.CUSTOMER_ID, A.REPAIRTYPE_ID, A.PRICE, A.STARTDATE, A.PRICEPERMINUTE, A.SYSTEMUSER_ID, A.TIMESTAMP, REPAIRTYPE.CODE, " 
							+ PersistenceDelegate.getCFsDescriptionSubSelect("REPAIRTYPE.REPAIRTYPE_ID", "REPAIRTYPE") + ", REPAIRTYPE.CATEGORY, REPAIRTYPE.SELECTABLEFOR, "
								+ "A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP "
								+ "FROM CUSTOMERREPAIRPRICE A ,REPAIRTYPE WHERE A.REPAIRTYPE_ID = REPAIRTYPE.REPAIRTYPE_ID ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)  sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			sqlStatement = sqlStatement + " ORDER BY REPAIRTYPE.CODE ASC, A.STARTDATE DESC";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			if (sqlWhere != null) doBindVariables(idx, stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's initial capacity; the list still grows as rows
			// are added.
			al = new ArrayList(rs.getFetchSize());
			
			while (rs.next()) {
				idx = 1;
				// Column layout: 1 ID, 2 customer, 3 repair type, 4 to 8 price, start date, price
				// per minute, user and timestamp, 9 code, 10 description, 11 category, 12
				// selectable flag, 13 to 17 ratification and creation fields.
				long id = rs.getLong(idx++);
				CustomerRepairPrice customerrepairprice = new CustomerRepairPrice(id);
				long id2 = rs.getLong(idx++);
				if (rs.wasNull())customerrepairprice.setCustomer(null);
				else customerrepairprice.setCustomer(new Customer(id2));
				id2 = rs.getLong(idx++);
				if (rs.wasNull())customerrepairprice.setRepairType(null);
				else customerrepairprice.setRepairType(new RepairType(id2));
				customerrepairprice.setPrice(rs.getDouble(idx++));
				customerrepairprice.setStartDate(rs.getDate(idx++));
				customerrepairprice.setPricePerMinute(rs.getDouble(idx++));
				customerrepairprice.setSystemUserID(rs.getLong(idx++));
				customerrepairprice.setTimestamp(rs.getTimestamp(idx++));
				// The equality join on REPAIRTYPE_ID leaves out rows whose repair type ID is NULL,
				// so the repair type set above is present here.
				customerrepairprice.getRepairType().setCode(rs.getString(idx++));
				idx++; // description column, read below
				customerrepairprice.getRepairType().setCategory(rs.getInt(idx++));
				customerrepairprice.getRepairType().setSelectableFor(rs.getInt(idx++));
				customerrepairprice.setRatificationStartDate(rs.getDate(idx++));
				customerrepairprice.setRatificationUserID(rs.getLong(idx++));
				customerrepairprice.setRatificationTimestamp(rs.getTimestamp(idx++));
				customerrepairprice.setCreationUserID(rs.getLong(idx++));
				customerrepairprice.setCreationTimestamp(rs.getTimestamp(idx++));
				
				// Column 10 is the description skipped above. It becomes the repair type's only
				// description, tagged with the session's current language.
				DescriptionObject dob = new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(10));
				ArrayList descr = new ArrayList();
				descr.add(dob);
				customerrepairprice.getRepairType().setAllDescriptions(descr);
				
				al.add(customerrepairprice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		} // try/catch
		finally {
			DbUtils.close(rs, stmt);
		} // try/catch/finally

		return al;
	}
	

	/**
	 * Checked on every call, and getCollectionExtended makes this call once per general-price row.
	 */
	private boolean isUseMasterAccManagement() {
		return AppServer.getInstance().hasModule( ABSModules.MASTERACCOUNTMANAGEMENT ); 
	}


	/**
	 * Returns the smallest priority among the customer's price-list links with price type 6 and no
	 * general price list, where NULL and 0 both count as none. MIN without GROUP BY always yields
	 * one row, so a customer with no such link gets SQL NULL, which getInt reads as 0; the default
	 * 99 stays only when no row is read at all.
	 */
	private int getCustomerRepairPricePriority(long custRepairPriceID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int priority = 99;

		try {
			String sqlStatement = 
					" SELECT MIN(PLC.PRIORITY) FROM PRICELISTPERCUSTOMER PLC, CUSTOMERREPAIRPRICE A  "+
							"WHERE A.CUSTOMERREPAIRPRICE_ID = ?"+        
							"        AND PLC.CUSTOMER_ID = A.CUSTOMER_ID"  + 
							"        AND PLC.PRICETYPE = 6" +
							"        AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0 "; 

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, custRepairPriceID);
			rs = stmt.executeQuery();
			if (rs.next()) priority = rs.getInt(1);
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		} // try/catch
		finally {
			DbUtils.close(rs, stmt);
		} // try/catch/finally
		
		return priority;
	}



	/**
	 * 
	 * @param sc e.g. customer and repairtype value is needed
	 */
	public ArrayList getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException {
		// Builds a UNION of customer prices (tag 1) and general prices reached through
		// PRICELISTPERCUSTOMER (tag 2), both shaped into 21 matching columns; customer rows fill
		// the price-list columns 11 to 13 with -1, null, null. Rows sort by repair type code
		// (column 9), then priority (14), then start date newest first (4). sc must not be null,
		// since its showOnlyProducts condition is read right away.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long languageID = getSession().getCurrentLanguage().getID();
		
		try {

			SelectionCriteria.ConditionObject co = null;
			// -999 marks that no customer condition was given, and then neither branch is filtered
			// by customer.
			long customerID = -999L;
			//Extra: erkennen dass nur die Ergebnisstabelle der CUSTOMERREPAIRPRICE benötigt wird
			co = sc.getConditionForField("showOnlyProducts");
			// Removes the marker so it is not turned into a filter; getDBColumnByProperty has no
			// mapping for it.
			if (sc != null && co != null)		sc.removeCondition(co);				//clean up
			
			//Get the extra conditions
			co = sc.getConditionForField("customer");
			if (co != null) {
				// The value must be a Long, or the cast fails. The condition is taken out of sc
				// because the two branches filter the customer on different columns, which are
				// added per branch below.
				customerID =  (Long)co.value ;
				sc.removeCondition(co);
			}

			// The remaining criteria yield one where clause that is appended to both branches, so
			// its A. columns must exist in both CUSTOMERREPAIRPRICE and GENERALREPAIRPRICE.
			String sqlWhere = this.getSQLWhere(sc);			
			
			String sqlStatement = "";
			sqlStatement = "SELECT  1, A.CUSTOMERREPAIRPRICE_ID, A.PRICE, A.STARTDATE, A.PRICEPERMINUTE, A.SYSTEMUSER_ID, A.TIMESTAMP, " + 
					"        REPAIRTYPE.REPAIRTYPE_ID, REPAIRTYPE.CODE, " + 
					 PersistenceDelegate.getCFsDescriptionSubSelect("REPAIRTYPE.REPAIRTYPE_ID", "REPAIRTYPE") + ", " + 
					"        -1, null, null" + 
	                "         , (SELECT MIN(PLC.PRIORITY) FROM PRICELISTPERCUSTOMER PLC" +
	                "            WHERE PLC.CUSTOMER_ID = A.CUSTOMER_ID"  + 
	                "              AND PLC.PRICETYPE = 6 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0), " +
	                "\t\t\t\t REPAIRTYPE.CATEGORY, REPAIRTYPE.SELECTABLEFOR, "  +  
	                "\t\t\t\t A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP "+ 
	                "\t\tFROM CUSTOMERREPAIRPRICE A, REPAIRTYPE " + 
					"\t WHERE A.REPAIRTYPE_ID = REPAIRTYPE.REPAIRTYPE_ID ";
			
			// wenn nach ein bestimmten Customer gefragt wird
			if (customerID != -999L) {
				// The ID is a long, so it goes into the SQL text as a number rather than as a
				// bound value.
				sqlStatement = sqlStatement + "      AND A.CUSTOMER_ID = " + customerID + " ";
			}
			if (sqlWhere != null)  sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
						
			
			// UNION drops duplicate rows; the leading tag keeps a customer row and a general row
			// with equal values apart.
			sqlStatement = sqlStatement + " UNION \n";

			// ------------ General Prices
			sqlStatement = sqlStatement + "SELECT 2, A.GENERALREPAIRPRICE_ID, A.PRICE, A.STARTDATE, A.PRICEPERMINUTE, A.SYSTEMUSER_ID, A.TIMESTAMP, \n" + 
					"       REPAIRTYPE.REPAIRTYPE_ID, REPAIRTYPE.CODE, \n" + 
					 PersistenceDelegate.getCFsDescriptionSubSelect("REPAIRTYPE.REPAIRTYPE_ID", "REPAIRTYPE") + "," + 
					"        GENERALPRICELIST.GENERALPRICELIST_ID, GENERALPRICELIST.CODE, GENERALPRICELIST.DESCRIPTION, PRICELISTPERCUSTOMER.PRIORITY, \n" + 
					"       REPAIRTYPE.CATEGORY, REPAIRTYPE.SELECTABLEFOR, "  +  
	                "\t\t\t\tA.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP "+ 
	                "\t FROM GENERALREPAIRPRICE A, GENERALPRICELIST, PRICELISTPERCUSTOMER, REPAIRTYPE \n" +
					"\tWHERE PRICELISTPERCUSTOMER.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" + 
					"     \tAND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" + 
					"     \tAND A.REPAIRTYPE_ID = REPAIRTYPE.REPAIRTYPE_ID \n " ;
					
			// wenn nach ein bestimmten Customer gefragt wird
			if (customerID != -999L) {
				// Here the customer filter goes through the price-list link, selecting the general
				// prices of every list assigned to that customer.
				sqlStatement = sqlStatement + "      AND PRICELISTPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";
			}
			if (sqlWhere != null)  sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
						
			sqlStatement = sqlStatement + " ORDER BY 9 ASC, 14 ASC, 4 DESC ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Placeholders run in this order: language, criteria, language, criteria. With two
			// criteria that is 1 language, 2 and 3 criteria, 4 language, 5 and 6 criteria.
			// Advancing idx by getNoConditions assumes each condition takes one placeholder.
			stmt.setLong(idx++, languageID);	// Language Parameter
			if (sqlWhere != null)  {
				doBindVariables(idx, stmt, sc);
				idx += sc.getNoConditions();
			}
			stmt.setLong(idx++, languageID);	// Language Parameter
			if (sqlWhere != null)  {
				doBindVariables(idx, stmt, sc);
				idx += sc.getNoConditions();
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			GenericRepairPrice gp = null;
			RepairType rt = null;
			DescriptionObject dob = null;
			ArrayList descr = null;
			while (rs.next()) {
				idx = 1;
				// Tag 1 is a customer price and any other tag a general one. A general price's ID
				// is stored negated, for example 42 becomes -42, so a negative ID marks a general
				// price in the mixed list.
				int type = rs.getInt(idx++);
				if (type == 1) {
					gp = new CustomerRepairPrice();
					gp.setID(rs.getLong(idx++));
				}
				else {
					gp = new GeneralRepairPrice();
					gp.setID(-1 * rs.getLong(idx++));
				}
				gp.setPrice(rs.getDouble(idx++));
				gp.setStartDate(rs.getDate(idx++));
				gp.setPricePerMinute(rs.getDouble(idx++));
				gp.setSystemUserID(rs.getLong(idx++));
				gp.setTimestamp(rs.getTimestamp(idx++));
				rt = new RepairType(rs.getLong(idx++));
				rt.setCode(rs.getString(idx++));
				// Column 10, the description, is read here in sequence.
				dob = new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add(dob);
				rt.setAllDescriptions(descr);
				if (gp instanceof CustomerRepairPrice)  ((CustomerRepairPrice)gp).setRepairType(rt);
				else ((GeneralRepairPrice)gp).setRepairType(rt);
				if (gp instanceof GeneralRepairPrice) {
					((GeneralRepairPrice)gp).setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
					((GeneralRepairPrice)gp).getGeneralPriceList().setCode(rs.getString(idx++));
					((GeneralRepairPrice)gp).getGeneralPriceList().setDescription(rs.getString(idx++));
					// The price list is filled further for customerID, which is still -999 when no
					// customer condition was given.
					if (this.isUseMasterAccManagement())
						pdGeneralPriceList.fillGenericPriceForMasterAccManagement(((GeneralRepairPrice)gp).getGeneralPriceList(), customerID);
				}
				else {
					// Customer rows skip columns 11 to 13, the -1, null, null fillers, to land on
					// the priority in column 14.
					idx++;
					idx++;
					idx++;
				}
				// For customer rows this is the sub-selected minimum priority of the customer's
				// own price-list links, so both kinds sort on the same scale in column 14.
				gp.setPriority(rs.getInt(idx++));	
				// Both price kinds carry the repair type set above, read here through IRepairType.
				IRepairType price = (IRepairType)gp;
				price.getRepairType().setCategory(rs.getInt(idx++));
				price.getRepairType().setSelectableFor(rs.getInt(idx++));
				gp.setRatificationStartDate(rs.getDate(idx++));
				gp.setRatificationUserID(rs.getLong(idx++));
				gp.setRatificationTimestamp(rs.getTimestamp(idx++));
				gp.setCreationUserID(rs.getLong(idx++));
				gp.setCreationTimestamp(rs.getTimestamp(idx++));
				al.add(gp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		} // try/catch
		finally {
			DbUtils.close(rs, stmt);
		} // try/catch/finally

		return al;
	}

	/**
	 * Binds the ID at 1 and reuses idx, now 2, so reading starts at customer_id. A missing row
	 * raises SQLException with NO_DATA_FOUND; the result set is closed even then, while the
	 * statement is left to the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerRepairPrice customerrepairprice) throws Exception {
		ResultSet rs = null;
		try {
			int idx = 1;
			stmt.setLong(idx++, customerrepairprice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())  throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
			long id2 = rs.getLong(idx++);
			if (rs.wasNull())customerrepairprice.setCustomer(null);
			else customerrepairprice.setCustomer(new Customer(id2));
			id2 = rs.getLong(idx++);
			if (rs.wasNull())customerrepairprice.setRepairType(null);
			else customerrepairprice.setRepairType(new RepairType(id2));
			customerrepairprice.setPrice(rs.getDouble(idx++));
			customerrepairprice.setStartDate(rs.getDate(idx++));
			customerrepairprice.setPricePerMinute(rs.getDouble(idx++));
			customerrepairprice.setSystemUserID(rs.getLong(idx++));
			customerrepairprice.setTimestamp(rs.getTimestamp(idx++));
			customerrepairprice.setRatificationStartDate(rs.getDate(idx++));
			customerrepairprice.setRatificationUserID(rs.getLong(idx++));
			customerrepairprice.setRatificationTimestamp(rs.getTimestamp(idx++));
			customerrepairprice.setCreationUserID(rs.getLong(idx++));
			customerrepairprice.setCreationTimestamp(rs.getTimestamp(idx++));
		} 		/*** Caution : throws => finally **/
		finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads the repair type's details, then sets the priority from getCustomerRepairPricePriority,
	 * which is 0 when the customer has no matching price-list link.
	 */
	@Override
	public void loadDetails(CustomerRepairPrice customerrepairprice) throws ServerArchipelException {
		
			genericLoadInfo(customerrepairprice.getRepairType());
			customerrepairprice.setPriority(this.getCustomerRepairPricePriority(customerrepairprice.getID()));
	}

	/**
	 * Creates or stores the data of CustomerRepairPrice
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// On create, parameters follow CREATE with the new ID first; on update, they follow STORE
		// with the ID last. The new ID comes from getTableNextID and is set on po before the
		// insert runs. Returns the new ID on create and 0 on update.
		long id = 0;
		CustomerRepairPrice customerrepairprice = (CustomerRepairPrice) po;
		int idx = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERREPAIRPRICE") ;
			stmt.setLong(idx++, id);
            po.setID( id );
		}
        // A missing customer or repair type is written as NULL instead of failing.
        if (customerrepairprice.getCustomer() == null) {
        	stmt.setNull(idx++, Types.NUMERIC);
		}
        else {
        	stmt.setLong(idx++, customerrepairprice.getCustomer().getID());
		}
        if (customerrepairprice.getRepairType() == null) {
        	stmt.setNull(idx++, Types.NUMERIC);
		}
        else {
        	stmt.setLong(idx++, customerrepairprice.getRepairType().getID());
		}
        stmt.setDouble(idx++, customerrepairprice.getPrice());
        stmt.setDate(idx++, customerrepairprice.getStartDate());
        stmt.setDouble(idx++, customerrepairprice.getPricePerMinute());
        stmt.setLong(idx++, sysUserID);
        // The timestamp is always the server's current time, whatever the object holds.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, customerrepairprice.getRatificationStartDate());
        // A ratification user ID of 0 is written as NULL.
        if (customerrepairprice.getRatificationUserID() != 0) stmt.setLong(idx++, customerrepairprice.getRatificationUserID());
		else stmt.setNull(idx++, Types.NUMERIC);
        stmt.setTimestamp(idx++, customerrepairprice.getRatificationTimestamp());
		/*** Update ***/
		if (!createOperation)  stmt.setLong(idx++, po.getID());

		// Only updates are checked: an update touching no row throws SQLException with
		// NO_DATA_FOUND, while an insert's row count is not checked.
		int rows = stmt.executeUpdate();
		/*** Nothing updated : throw exception ***/
		if (!createOperation && rows == 0)  throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
    public long create(PreparedStatement stmt, CustomerRepairPrice po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
    public void store(PreparedStatement stmt, CustomerRepairPrice po, long sysUserID) throws Exception {
        // The 0 returned for an update is discarded.
        createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Maps filter property names, compared case-sensitively, to columns of the table aliased A in
	 * the list queries. Any other name throws IllegalArgumentException, and a null name throws
	 * NullPointerException.
	 */
	@Override
        public String getDBColumnByProperty(String property) {
            if (property.equals("customer")) {
                return "A.CUSTOMER_ID";
            }
            if (property.equals("ratificationstartdate")) {
                return "A.RATIFICATIONSTARTDATE";
            }
            if (property.equals("ratificationuser_id")) {
                return "A.RATIFICATIONUSER_ID";
            }
            if (property.equals("ratificationtimestamp")) {
                return "A.RATIFICATIONTIMESTAMP";
            }
            if (property.equals("creationuser_id")) {
                return "A.CREATIONUSER_ID";
            }
            if (property.equals("creationtimestamp")) {
                return "A.CREATIONTIMESTAMP";
            }
            throw new IllegalArgumentException("Wrong property : " + property);
	}
}
