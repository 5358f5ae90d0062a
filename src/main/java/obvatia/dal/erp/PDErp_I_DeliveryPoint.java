/*
 * Reads and writes rows of the ERP_I_DELIVERYPOINT table for the generic persistence base class.
 * The constructor builds the insert, update, delete and load SQL that the base class runs, and
 * readDataIntoObject and createOrStore read and bind columns in that same order. getCollection
 * lists rows with a flag for whether the customer exists, keeping one row per customer number and
 * code pair. getAbsObjectForErpObject turns one row into a DeliveryPoint with its Customer, and
 * getSqlStatement gives a query for pending rows of one customer that have no matching delivery
 * point yet.
 */
package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.erp.Erp_I_DeliveryPoint;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDErp_I_DeliveryPoint extends PDErp_I_General<Erp_I_DeliveryPoint> implements IPDErp_I_DeliveryPoint
{
	public PDErp_I_DeliveryPoint()
	{
		// The column order here fixes the parameter order in createOrStore and the read order in
		// readDataIntoObject, so all three must change together.
		TABLE_FIELDS = "TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, DELIVERYPOINTCODE, DELIVERYPOINTCODE_OLD, DESCRIPTION, ADDRESS, ADDRESS2, ZIPCODE, CITY";
		
		CREATE = " insert into ERP_I_DELIVERYPOINT " +
		         " (" + TABLE_FIELDS + ") " +
		         " values ( " + getParams(10) + " )";

		// The nine SET columns are bound first and TRANSFER_ID is bound last, matching how
		// createOrStore binds a store.
		STORE = " update ERP_I_DELIVERYPOINT " +
		        " set " +
				" TRANSFER_STATUS = ?, " +
				"CUSTOMERNUMBER = ?, " +
				"DELIVERYPOINTCODE = ?, " +
				"DELIVERYPOINTCODE_OLD = ?, " +
				"DESCRIPTION = ?, " +
				"ADDRESS = ?, " +
				"ADDRESS2 = ?, " +
				"ZIPCODE = ?, " +
				"CITY = ? " +
				" where TRANSFER_ID = ? ";

		REMOVE = " delete from ERP_I_DELIVERYPOINT " +
				 "where TRANSFER_ID = ? ";

		LOAD = " select " + TABLE_FIELDS + " " +
			   " from ERP_I_DELIVERYPOINT " +
			   " where TRANSFER_ID = ? ";
	}
	
	/**
	 * Each property name maps to a column qualified with the IDP alias used in getCollection's
	 * FROM clause; an unknown name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if(property.equals("TRANSFER_ID"))
			return "IDP.TRANSFER_ID";
		else if(property.equals("TRANSFER_STATUS"))
			return "IDP.TRANSFER_STATUS";
		else if(property.equals("CUSTOMERNUMBER"))
			return "IDP.CUSTOMERNUMBER";
		else if(property.equals("DELIVERYPOINTCODE"))
			return "IDP.DELIVERYPOINTCODE";
		else if(property.equals("DELIVERYPOINTCODE_OLD"))
			return "IDP.DELIVERYPOINTCODE_OLD";
		else if(property.equals("DESCRIPTION"))
			return "IDP.DESCRIPTION";
		else if(property.equals("ADDRESS"))
			return "IDP.ADDRESS";
		else if(property.equals("ADDRESS2"))
			return "IDP.ADDRESS2";
		else if(property.equals("ZIPCODE"))
			return "IDP.ZIPCODE";
		else if(property.equals("CITY"))
			return "IDP.CITY";
		else throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
				
		try
		{
			// Remove the "does not exist in Absolute" condition from the selection criteria; it is handled as a NOT EXISTS clause.
			SelectionCriteria.ConditionObject co = null;
			// The condition is removed from the caller's SelectionCriteria so getSQLWhere does not
			// render it; a null criteria object is allowed.
			co = (sc == null ? null : sc.getConditionForField("KEYDOESNOTEXISTSINABSSOLUTE"));
			boolean notExistsClause = false;
			if (co != null)
			{
				notExistsClause = true;
				sc.removeCondition(co);
			}
			
			// The scalar subquery yields 1 when a customer with that number exists and NULL
			// otherwise, and it is column 11, after the ten table fields; "where 0 = 0" lets every
			// later clause start with AND.
			String sqlStatement =
				  " select " + getTableFields("IDP") + "         , (SELECT 1 FROM customer c WHERE c.customernumber = IDP.Customernumber) " +
				  " from ERP_I_DELIVERYPOINT IDP " +
				  " where 0 = 0 ";		
				
			// Keeps only rows whose customer number and code pair has no deliverypoint yet for
			// that customer.
			if (notExistsClause)
				sqlStatement += " AND NOT EXISTS (SELECT 1 FROM customer c, deliverypoint d " + 
		                "                  WHERE d.customer_id = c.customer_id " + 
		                "                        AND c.customernumber = IDP.customernumber " + 
		                "                        AND d.code = IDP.deliverypointcode) ";
					
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
									
			// Rows with the same customer and code come together, lowest TRANSFER_ID first, which
			// the duplicate check in the loop depends on.
			sqlStatement = sqlStatement + " ORDER BY IDP.customernumber ASC, IDP.deliverypointcode ASC, IDP.TRANSFER_ID ASC ";

			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a clause, since only then does
			// the SQL contain its placeholders.
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			
			int index;
			Erp_I_DeliveryPoint erp_i_deliverypoint = null;
			long prevCustNr = -1;
			String prevDipCode = "";
			// The fetch size only serves as an initial capacity for the list.
			al = new ArrayList(rs.getFetchSize());

			while(rs.next())
			{
				index = 1;
				// Column 1 is TRANSFER_ID; readDataIntoObject reads columns 2 to 10 and returns
				// 11.
				erp_i_deliverypoint = new Erp_I_DeliveryPoint(rs.getLong(index++));
				index = readDataIntoObject(rs, erp_i_deliverypoint, index);
				// Only the first row of each customer and code run is added. For example, ordered
				// rows (5,"A",id 3), (5,"A",id 7), (5,"B",id 4) give ids 3 and 4.
				if (prevCustNr != erp_i_deliverypoint.getCustomerNumber() || !prevDipCode.equals(erp_i_deliverypoint.getDeliveryPointCode()))
				{
					prevCustNr = erp_i_deliverypoint.getCustomerNumber();
					prevDipCode = erp_i_deliverypoint.getDeliveryPointCode();
					// The value itself is ignored; wasNull tells whether the customer subquery
					// found a match.
					rs.getInt(index++);
					erp_i_deliverypoint.setCustomerExists(!rs.wasNull());
					al.add(erp_i_deliverypoint);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
		
	@Override
	public void loadInfo(PreparedStatement stmt, Erp_I_DeliveryPoint erp_i_deliverypoint) throws Exception
	{
		int index = 1;
		ResultSet rs = null;
		try 
		{
			// LOAD has a single placeholder, the TRANSFER_ID.
			stmt.setLong(1, erp_i_deliverypoint.getID());
												
			rs = stmt.executeQuery();	
			// When no row matches, an SQLException carrying the NO_DATA_FOUND code is thrown.
			if (rs.next())
			{
				// Column 1 is skipped because the ID is already on the object.
				index = 2;
				index = readDataIntoObject(rs, erp_i_deliverypoint, index);
			}
			else throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally 
		{
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Reads nine columns in TABLE_FIELDS order after TRANSFER_ID, starting at index, and returns
	 * the next unread index so callers can read further columns.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Erp_I_DeliveryPoint erp_i_deliverypoint, int index) throws SQLException
	{
		erp_i_deliverypoint.setTransfer_status(rs.getInt(index++));
		erp_i_deliverypoint.setCustomerNumber(rs.getLong(index++));
		erp_i_deliverypoint.setDeliveryPointCode(rs.getString(index++));
		erp_i_deliverypoint.setDeliveryPointCode_old(rs.getString(index++));
		erp_i_deliverypoint.setDescription(rs.getString(index++));
		erp_i_deliverypoint.setAddress(rs.getString(index++));
		erp_i_deliverypoint.setAddress2(rs.getString(index++));
		erp_i_deliverypoint.setZipCodeNotNull(rs.getString(index++));
		erp_i_deliverypoint.setCity(rs.getString(index++));
		return index;
	}
		
	@Override
	public void loadDetails(Erp_I_DeliveryPoint po) throws ServerArchipelException
	{
	}
	
	/**
	 * Inserts or updates an Erp_I_DeliveryPoint in the table ERP_I_DELIVERYPOINT. On insert, a new ID is assigned to the object. 
	 * @param stmt PreparedStatement that indicates the sql statement to execute.
	 * @param po The Erp_I_DeliveryPoint object to be inserted or updated. 
	 * @return The ID assigned to the object in the database. If createOperation is 'true' then this is the Erp_I_DeliveryPoint ID , 0 otherwise.
	 * @throws SQLException
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception
	{
		// Stays 0 for a store, which is what the method then returns.
		long id = 0;
		int index = 1;
		Erp_I_DeliveryPoint erp_i_deliverypoint = (Erp_I_DeliveryPoint)po;
				
		if(createOperation)
		{
			try
			{
				// Any failure to get the next ID is reported as an SQLException with the localized
				// message.
				id = getTableNextID(Transaction.getConnection(), "ERP_I_DELIVERYPOINT");
			}
			catch(Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			erp_i_deliverypoint.setID(id);
			
			// On create, parameter 1 is the new TRANSFER_ID and the fields start at 2; on store
			// they start at 1 and the ID goes last.
			stmt.setLong(1, erp_i_deliverypoint.getID());
			index ++;
		}
	  					 
	    stmt.setInt(index ++, erp_i_deliverypoint.getTransfer_status());
		stmt.setLong(index ++, erp_i_deliverypoint.getCustomerNumber());
		stmt.setString(index ++, erp_i_deliverypoint.getDeliveryPointCode());
		stmt.setString(index ++, erp_i_deliverypoint.getDeliveryPointCode_old());
		stmt.setString(index ++, erp_i_deliverypoint.getDescription());
		stmt.setString(index ++, erp_i_deliverypoint.getAddress());
		stmt.setString(index ++, erp_i_deliverypoint.getAddress2());
		// A null zip code is bound explicitly as a VARCHAR null.
		if (erp_i_deliverypoint.getZipCode() != null)
		  stmt.setString(index ++, erp_i_deliverypoint.getZipCode());
		else
		  stmt.setNull(index ++, Types.VARCHAR);
	    stmt.setString(index ++, erp_i_deliverypoint.getCity());
		
		// If it is not a creation operation (so, it is store) then binds the ID
		// for the where clause
		if(!createOperation) stmt.setLong(index ++, po.getID());
		
		int rows = stmt.executeUpdate();
		
		// An update that matched no row signals NO_DATA_FOUND; the insert's row count is not
		// checked.
		if(!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, Erp_I_DeliveryPoint po, long sysUserID) throws Exception
	{
		// Returns the newly assigned TRANSFER_ID.
		return createOrStore(stmt, po, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, Erp_I_DeliveryPoint po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, false);
	}
	
	@Override
	public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException
	{
		// Stays null when no row matches, including when no customer has the row's customer
		// number, because the query uses an inner join.
		DeliveryPoint deliveryPoint = null;
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			sqlStatement =  
				  "SELECT c.customer_id, c.customernumber, c.name, c.visitaddress_id, c.consignmentnotelevel, c.consignmentcontactperson_id \n"
				+ "       , ep.deliverypointcode, ep.description, ep.address, ep.address2, ep.zipcode, ep.city \n"
				+ "FROM erp_i_deliverypoint ep, customer c \n"
				+ "WHERE ep.customernumber = c.customernumber \n"
				+ "      AND ep.transfer_id = ? ";
				
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx ++, erpObjectId);
				
			rs = stmt.executeQuery();
			if(rs.next())
			{
				idx = 1;
				// The DeliveryPoint gets ID -1; it is linked to the row only through setTransferId
				// at the end.
				deliveryPoint = new DeliveryPoint(-1);
				deliveryPoint.setCustomer(new Customer(rs.getLong(idx ++)));
				deliveryPoint.getCustomer().setNumber(rs.getLong(idx ++));
				deliveryPoint.getCustomer().setName(rs.getString(idx ++));
				deliveryPoint.getCustomer().setVisitAddress(new Address(rs.getLong(idx ++)));
				// The visit address is built from its ID alone, then filled by the base class's
				// genericLoadInfo.
				genericLoadInfo(deliveryPoint.getCustomer().getVisitAddress());
				deliveryPoint.getCustomer().setConsignmentNoteLevel(rs.getInt(idx ++));
				// A NULL contact person ID leaves no contact person instead of one with ID 0.
				long id = rs.getLong(idx ++);
				if(rs.wasNull())
					deliveryPoint.getCustomer().setConsignmentContactPerson(null);
				else
					deliveryPoint.getCustomer().setConsignmentContactPerson(new ContactPerson(id));

				deliveryPoint.setCode(rs.getString(idx ++));
				deliveryPoint.setDescription(rs.getString(idx ++));
				String adr = rs.getString(idx ++);
				// A null or blank street, such as "  ", reuses the customer's visit address
				// object, and idx moves past address2, zipcode and city so the column count stays
				// aligned.
				if(adr == null || "".equalsIgnoreCase(adr.trim())) // no extra deliver address. Asign the customer's visit address.
				{
					deliveryPoint.setDeliveryAddress(deliveryPoint.getCustomer().getVisitAddress());
					idx ++;
					idx ++;
					idx ++;
				}
				else // new delivery address
				{
					deliveryPoint.setDeliveryAddress(new Address());
					deliveryPoint.getDeliveryAddress().setStreet(adr);
					deliveryPoint.getDeliveryAddress().setStreet2(rs.getString(idx ++));
					deliveryPoint.getDeliveryAddress().setZipCodeNotNull(rs.getString(idx ++));
					deliveryPoint.getDeliveryAddress().setCity(rs.getString(idx ++));
				}
				deliveryPoint.setTransferId(erpObjectId);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// If the handler returns, the caller gets whatever was built so far, possibly null.
			return deliveryPoint;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return deliveryPoint;
	}
	
	@Override
	public <U extends PersistentObject> String getInfo(U d)
	{
		// Returns null for anything that is not a DeliveryPoint; otherwise a number and code such
		// as "1042 DP1".
		if (!(d instanceof DeliveryPoint))
			return null;
		
		return ((DeliveryPoint)d).getCustomer().getNumber() + " " + ((DeliveryPoint)d).getCode();
	}

	@Override
	protected String getSqlStatement()
	{
		// Selects pending rows (status 0) for the one customer number bound to the placeholder,
		// oldest first, skipping those whose customer and code already exist as a deliverypoint.
		return " select e.transfer_id\n" 
			 + "  from erp_i_deliverypoint e "
			 + " where e.transfer_status = 0 "
			 + "   and e.customernumber = ? "
			 + " AND NOT EXISTS (SELECT 1 FROM customer c, deliverypoint d " + 
				"                  WHERE d.customer_id = c.customer_id " + 
				"                        AND c.customernumber = e.customernumber " + 
				"                        AND d.code = e.deliverypointcode) "
			 + "   order by e.transfer_id asc ";
	}
}
