package obvatia.dal.applicationaccess;
import obvatia.bl.applicationaccess.Contact;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Maps Contact properties and field indices to SQL column expressions, and runs contact queries.
 */
@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact
{
	/**
	 * Get database column name by object property name
	 *
	 * @param property object property (=field id)
	 *
	 * @return database column name
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		// The property is dereferenced first, so a null property throws a NullPointerException
		// instead of the IllegalArgumentException at the end.
		if (property.equals("newDate"))
			return "CONTACT.NEWDATE";

		else if (property.equals("callNumber"))
			return "CONTACT.CALLNUMBER";

		else if (property.equals("status"))
			return "CONTACT.STATUS";

		else if (property.equals("customerLink"))
			return "CONTACT.CUSTOMER_LINK_ID";

		else if (property.equals("customerNumber"))
			return "CUSTOMER_LINK.CUSTOMERNUMBER";

		else if (property.equals("name"))
			return "CUSTOMER_LINK.NAME";

		else if (property.equals("contactPersonName"))
			return getDBColumnNameByIndex(5);

		else if (property.equals("createdByUserName"))
			return "CONTACT.CREATEDBYUSERNAME";

		else if (property.equals("code"))
			return "CONTACTCATEGORY.CODE";

		else if (property.equals("category_description"))
			return " (select DESCRIPTION "
			        + "          from CONTACTCATEGORY_DESC "
			        + "         where CONTACTCATEGORY_DESC.CONTACTCATEGORY_ID = " 
			        + "               CONTACTCATEGORY.CONTACTCATEGORY_ID "
			        + "           and LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") ";

		else if (property.equals("followUpdate"))
			return "CONTACT.FOLLOWUPDATE";

		else if (property.equals("inprogressDate"))
			return "CONTACT.INPROGRESSDATE";

		else if (property.equals("closeDate"))
			return "CONTACT.CLOSEDATE";

		else if (property.equals("followUpByUserName"))
			return "CONTACT.FOLLOWUPBYUSERNAME";

		else if (property.equals("departmentNumber"))
			return "DEPARTMENT_LINK.DEPARTMENTNUMBER";

		else if (property.equals("description"))
			return "DEPARTMENT_LINK.DESCRIPTION";

		else if (property.equals("bu_code"))
			return "BUSINESSUNIT.CODE";

		else if (property.equals("showonroutelist"))
			return "CONTACT.SHOWONROUTELIST";

		else if (property.equals("followUpByUser"))
			return "CONTACT.FOLLOWUPBYUSER_ID";

		else if (property.equals("createdByUser"))
			return "CONTACT.CREATEDBYUSER_ID";

		else if (property.equals("closedByUser"))
			return "CONTACT.CLOSEDBYUSER_ID";

		else if (property.equals("inProgressByUser"))
			return "CONTACT.INPROGRESSBYUSER_ID";

		else if (property.equals("priority"))
			return "CONTACT.PRIORITY";

		else if ("USERID_OR_CONDITION".equals(property))
			return "USER_OR_CONDITION";

		else if (property.equals("routenumber"))
			return "ROUTE.ROUTENUMBER";
			
		else if (property.equals("routeDescription"))
			return "ROUTE.DESCRIPTION";
			
		else if (property.equals("drivingDay"))
			return "DAY.DAYNUMBER";

		else if (property.equals("districtCode"))
			return "DISTRICT.CODE";

		else if (property.equals("districtDescription"))
			return "DISTRICT.DESCRIPTION";

		else if (property.equals("driverNumber"))
			return "E.EMPLOYEENUMBER";

		else if (property.equals("driverName"))
			return "E.NAME";

		else if (property.equals("routemanagerNumber"))
			return "RM.EMPLOYEENUMBER";

		else if (property.equals("routemanagerName"))
			return "RM.NAME";

		else if (property.equals("createdByFullName"))
			return getDBColumnNameByIndex(33);

		else if (property.equals("followedUpByFullName"))
			return getDBColumnNameByIndex(34);

		else if (property.equals("causecode"))
			return "CONTACTCAUSE.CODE";

		else if (property.equals("contact_cause_description"))
			return getCFsDescriptionSubSelect("CONTACTCAUSE.CONTACTCAUSE_ID", "CONTACTCAUSE",
					String.valueOf(getSession().getCurrentLanguage().getID()));

		else if (property.equals("resolutioncode"))
			return "CONTACTRESOLUTION.CODE";

		else if (property.equals("contact_resolution_description"))
			return getCFsDescriptionSubSelect("CONTACTRESOLUTION.CONTACTRESOLUTION_ID", "CONTACTRESOLUTION",
					String.valueOf(getSession().getCurrentLanguage().getID()));

		else if (property.equals("reviewedByUserName"))
			return "CONTACT.REVIEWEDBYUSERNAME";

		else if (property.equals("reviewedDate"))
			return "CONTACT.REVIEWDATE";

		else if (property.equals("reviewedByFullName"))
			return getDBColumnNameByIndex(37);

		else if (property.equals("completedByUserName"))
			return "CONTACT.COMPLETEDBYUSERNAME";

		else if (property.equals("completedDate"))
			return "CONTACT.COMPLETEDDATE";

		else if (property.equals("completedByFullName"))
			return getDBColumnNameByIndex(40);

		else if (property.equals("inProgressByUserName"))
			return "CONTACT.INPROGRESSBYUSERNAME";

		else if (property.equals("inProgressByFullName"))
			return getDBColumnNameByIndex(42);

		else if (property.equals("closedByUserName"))
			return "CONTACT.CLOSEDBYUSERNAME";

		else if (property.equals("closedByFullName"))
			return getDBColumnNameByIndex(44);

		else if (property.equals("blockDepartureOnStop"))
			return getDBColumnNameByIndex(45);

		else if (property.equals("checkBeforeRouteStart"))
			return getDBColumnNameByIndex(46);

		else if (property.equals("followUpByRoute"))
			return getDBColumnNameByIndex(47);

		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Get totals pending contacts
	 */
	@Override
	@SuppressWarnings({ "PMD.LocalVariableNamingConventions" })
	public ArrayList<Integer> getCountersPendingContacts(long systemUserID)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		ArrayList<Integer> counters = new ArrayList<Integer>();
		try
		{
			// Each union half groups a single status, so the query yields at most one row per
			// status, at most two rows in all.
			String sqlStatement =
					"select X.STATUS, X.COUNTER\r\n" +
					"  from (select A.STATUS, count(A.CONTACT_ID) COUNTER \r\n" +
					"          from CONTACT A \r\n" +
					"         where (A.STATUS = 1" + 
								" and A.CREATEDBYUSER_ID = ?) \r\n" +
					"         group by STATUS \r\n" +
					"        union all \r\n" +
					"        select A.STATUS, count(A.CONTACT_ID) COUNTER \r\n" +
					"          from CONTACT A \r\n" +
					"         where (A.STATUS = 3" + 
								" and A.CREATEDBYUSER_ID = ?) \r\n" +
					"         group by STATUS) X";

			stmt = con.prepareStatement(sqlStatement);
			// Both placeholders take the same user ID, one for each half of the union.
			stmt.setLong(1, systemUserID);
			stmt.setLong(2, systemUserID);
			rs = stmt.executeQuery();
			
			int qty1 =0;
			int qty2 =0;
			int qty3 =0; 
			while(rs.next()) 
			{
				int status = rs.getInt(1);
				if (status == 1)
				{	
					// The subquery only selects status 1 or 3 rows, so the status 2 branch never
					// fires and qty2 stays 0.
					qty1   = rs.getInt(2);;
				} 
				if (status == 2)
				{
					qty2   = rs.getInt(2);
				}
				if (status == 3){
					qty3   = rs.getInt(2);
				}
			}

			// Always three entries in status order 1, 2, 3, with 0 for a status that has no rows,
			// so callers can read by position.
			counters.add(qty1);
			counters.add(qty2);
			counters.add(qty3);			
		}
		catch (Exception e)
		{
			// If the handler returns instead of throwing, the caller gets an empty list, not three
			// zeros, so callers must not assume size 3.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return counters;
	}
		
	/**
	 * Get database column name by object field index
	 *
	 * @param index index of object's field to work with
	 *
	 * @return database column name
	 */
	@Override
	public String getDBColumnNameByIndex(int index)
	{
		switch (index)
		{
			case 0 : return "CONTACT.NEWDATE";
			case 1 : return "CONTACT.CALLNUMBER";
			case 2 : return "CONTACT.STATUS";
			// Customer, department, business unit, cause and resolution values are read through
			// correlated subqueries on CONTACT rather than joins, so the main query works without
			// joining those tables.
			case 3 : return "(SELECT CUST.CUSTOMERNUMBER "
			             + "    FROM CUSTOMER_LINK CUST "
			             + "   WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID)";
			case 4 : return " (SELECT CUST.NAME "  
			             + "    FROM CUSTOMER_LINK CUST "
			             + "   WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID )";
			case 5 : return "(select CP.NAME"
					 + "\r\n  from CONTACTPERSON CP"
					 + "\r\n where CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID\r\n)";
			case 6 : return "CONTACT.CREATEDBYUSERNAME";
			case 7 : return "CONTACTCATEGORY.CODE";
			case 8 : return getCFsDescriptionSubSelect("CONTACTCATEGORY.CONTACTCATEGORY_ID",
			                                           "CONTACTCATEGORY");
			case 9 : return "CONTACT.FOLLOWUPDATE";
			case 10: return "CONTACT.INPROGRESSDATE";
			case 11: return "CONTACT.CLOSEDATE";
			case 12: return "CONTACT.FOLLOWUPBYUSERNAME";
			case 13: return "(select DEPARTMENT_LINK.DEPARTMENTNUMBER "
			             + " from DEPARTMENT_LINK "
			             + " where CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID)";
			case 14: return "(select DEPARTMENT_LINK.DESCRIPTION "  
			             + "  from DEPARTMENT_LINK "
			             + "  where CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID)";
			case 15: return "(SELECT BU.CODE " 
			             + "    FROM BUSINESSUNIT BU "
			             + "   WHERE BU.BUSINESSUNIT_ID = CONTACT.BUSINESSUNIT_ID)";
			case 16: return "CONTACT.SYSTEMUSER_ID";
			case 17: return "CONTACT.TIMESTAMP";
			case 18: return "CONTACT.SHOWONROUTELIST";
			case 19: return "CONTACT.PRIORITY";
			// Indices 20 to 28 refer to the aliases route, DAY_DESC, district, e and rm, which
			// exist only when the route joins are added; see isRouteJoinNeeded.
			case 20: return "route.routenumber";
			case 21: return "route.description";
			case 22: return "DAY_DESC.Description";
			case 23: return "district.code";
			case 24: return "district.description";
			case 25: return "e.employeenumber";
			case 26: return "e.name";
			case 27: return "rm.employeenumber";
			case 28: return "rm.name";
			case 29: return "(SELECT CONTACTCAUSE.CODE "
					 + "  FROM CONTACTCAUSE "
					 + "  WHERE CONTACT.CONTACTCAUSE_ID = CONTACTCAUSE.CONTACTCAUSE_ID) ";
			case 30: return getCFsDescriptionSubSelect("CONTACT.CONTACTCAUSE_ID",
			                                           "CONTACTCAUSE");
			case 31: return "(SELECT CONTACTRESOLUTION.CODE "
			         + "          FROM CONTACTRESOLUTION "
			         + "         WHERE CONTACT.CONTACTRESOLUTION_ID = CONTACTRESOLUTION.CONTACTRESOLUTION_ID)";
			case 32: return getCFsDescriptionSubSelect("CONTACT.CONTACTRESOLUTION_ID",
			                                           "CONTACTRESOLUTION");
			case 33: return "(SELECT CUSER.FULLNAME "
			         + "FROM SYSTEMUSER CUSER "
			         + "WHERE CUSER.SYSTEMUSER_ID = CONTACT.CREATEDBYUSER_ID)";
			// Unlike the other full-name columns, this one uses the alias su and so depends on a
			// join in the main query.
			case 34: return "su.fullname";
			case 35: return "CONTACT.REVIEWEDBYUSERNAME";
			case 36: return "CONTACT.REVIEWDATE";
			case 37: return "(SELECT CUSER.FULLNAME "
			         + "\t\tFROM SYSTEMUSER CUSER "
			         + "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.REVIEWEDBYUSER_ID)";
			case 38: return "CONTACT.COMPLETEDBYUSERNAME";
			case 39: return "CONTACT.COMPLETEDDATE";
			case 40: return "(SELECT CUSER.FULLNAME "
			         + "\t\tFROM SYSTEMUSER CUSER "
			         + "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.COMPLETEDBYUSER_ID)";
			case 41: return "CONTACT.INPROGRESSBYUSERNAME";
			case 42: return "(SELECT CUSER.FULLNAME "
			         + "\t\tFROM SYSTEMUSER CUSER "
			         + "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.INPROGRESSBYUSER_ID)";
			case 43: return "CONTACT.CLOSEDBYUSERNAME";
			case 44: return "(SELECT CUSER.FULLNAME "
			         + "\t\tFROM SYSTEMUSER CUSER "
			         + "\t WHERE CUSER.SYSTEMUSER_ID = CONTACT.CLOSEDBYUSER_ID)";
			case 45: return "CONTACT.BLOCKDEPARTUREONSTOP";
			case 46: return "CONTACT.CHECKBEFOREROUTESTART";
			case 47: return "CONTACT.FOLLOWUPBYROUTE";
			// The window count is taken per contact; when the contact's route stops give more than
			// one distinct code, every row shows '<Multiple>'. With codes A and B, both rows show
			// '<Multiple>'; with only A, they show A. The RS alias must be joined in the main
			// query.
			case 48: return "(case\r\n" + 
					"  when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) OVER(partition by CONTACT_ID) > 1 then\r\n" + 
					"   '<Multiple>'\r\n" + 
					"  else\r\n" + 
					"   GETROUTESTOPCODE(RS.ROUTESTOP_ID)\r\n" + 
					"   end) "; 
		}
		return "";
	}

	/**
	 * @param columns, extraColumns, sc
	 * @return true if the route related joins are needed by any requested column
	 * 					or by the selection criteria
	 */
	public boolean isRouteJoinNeeded(boolean columns[], boolean[] extraColumns, SelectionCriteria sc)
	{
		// The flags map to entries of getDBColumnNameByIndex, so columns[20] to columns[28] are
		// the route, day, district, driver and route manager expressions. Both arrays must be long
		// enough for these indices or an ArrayIndexOutOfBoundsException is thrown.
		if (extraColumns[8] || columns[23] || columns[24] ||
			extraColumns[9] || columns[25] || columns[26] ||
			extraColumns[10] || columns[27] || columns[28] ||
			columns[22] ||
			extraColumns[7] || extraColumns[6] ||
			columns[20] || columns[21])
		{
			return true;
		}
		else
		{
			// Even when no route column is displayed, a filter on one of these properties still
			// needs the joins, because getDBColumnByProperty maps them onto the ROUTE, DAY,
			// DISTRICT, E and RM aliases.
			return
				isColumnUsedForSelectionCriteria(sc, "drivingDay") ||
				isColumnUsedForSelectionCriteria(sc, "routemanagerNumber") ||
				isColumnUsedForSelectionCriteria(sc, "routemanagerName") ||
				isColumnUsedForSelectionCriteria(sc, "driverName") ||
				isColumnUsedForSelectionCriteria(sc, "driverNumber") ||
				isColumnUsedForSelectionCriteria(sc, "districtCode") ||
				isColumnUsedForSelectionCriteria(sc, "districtDescription") ||
				isColumnUsedForSelectionCriteria(sc, "routenumber") ||
				isColumnUsedForSelectionCriteria(sc, "routeDescription");
		}
	}

	/**
	 * @param sc selection criteria, may be null
	 * @param columnValue property name
	 * @return true if the selection criteria hold a condition for the property
	 */
	public boolean isColumnUsedForSelectionCriteria(SelectionCriteria sc, String columnValue)
	{
		// A null selection criteria means no filter, so nothing counts as used.
		if (sc != null)
		{
			SelectionCriteria.ConditionObject co = sc.getConditionForField(columnValue);
			if (co != null)
			{
				return true;
			}
		}
		return false;
	}

	}
