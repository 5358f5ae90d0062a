package obvatia.dal.applicationaccess;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {
	private static final String YES = "Y";
    
    private IPDCustomer pdCustomer;
    private IPDContactFollowUpNote pdContactFollowUpNote;
    private ContractService contractService;
	
    public PDContact() {
        
        // getParams(41) must match the 41 columns listed here, in the same order that the create
        // binding uses.
        CREATE = 
            " insert into CONTACT" +
            " (CONTACT_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, BUSINESSUNIT_ID, CONTACTCATEGORY_ID," +
            "    CALLNUMBER, STATUS, PRIORITY, CREATEDBYUSER_ID, CREATEDBYUSERNAME, NEWDATE, INPROGRESSBYUSER_ID, INPROGRESSBYUSERNAME," +
            "    INPROGRESSDATE, COMPLETEDBYUSER_ID, COMPLETEDBYUSERNAME, COMPLETEDDATE, REVIEWEDBYUSER_ID, REVIEWEDBYUSERNAME," +
            "    REVIEWDATE, CLOSEDBYUSER_ID, CLOSEDBYUSERNAME, CLOSEDATE, FOLLOWUPBYUSER_ID, FOLLOWUPBYUSERNAME, FOLLOWUPDATE," +
            "    FOLLOWUPBYROUTE, BLOCKDEPARTUREONSTOP, CHECKBEFOREROUTESTART, CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTNOTES, FOLLOWUPNOTES," +
            "    ATTACHMENT, SHOWONROUTELIST, STOP_ID, CONTACTCAUSE_ID, CONTACTRESOLUTION_ID, ORIGINALCONTACT_ID, SYSTEMUSER_ID, TIMESTAMP)" +
            "\tvalues (" + getParams(41) + ") ";
        
        // There are 40 set placeholders, with CONTACT_ID bound last as the 41st.
        STORE =
            "update CONTACT " +
            "   set CUSTOMER_LINK_ID     = ?, DEPARTMENT_LINK_ID   = ?, BUSINESSUNIT_ID      = ?, " +
            "       CONTACTCATEGORY_ID   = ?, CALLNUMBER           = ?, STATUS               = ?, PRIORITY             = ?, " +
            "       CREATEDBYUSER_ID     = ?, CREATEDBYUSERNAME    = ?, NEWDATE              = ?, INPROGRESSBYUSER_ID  = ?, " +
            "       INPROGRESSBYUSERNAME = ?, INPROGRESSDATE       = ?, COMPLETEDBYUSER_ID   = ?, COMPLETEDBYUSERNAME  = ?, " +
            "       COMPLETEDDATE        = ?, REVIEWEDBYUSER_ID    = ?, REVIEWEDBYUSERNAME   = ?, REVIEWDATE           = ?, " +
            "       CLOSEDBYUSER_ID      = ?, CLOSEDBYUSERNAME     = ?, CLOSEDATE            = ?, FOLLOWUPBYUSER_ID    = ?, " +
            "       FOLLOWUPBYUSERNAME   = ?, FOLLOWUPDATE         = ?, FOLLOWUPBYROUTE      = ?, BLOCKDEPARTUREONSTOP = ?, CHECKBEFOREROUTESTART = ?, " +
            "       CONTACTPERSON_ID     = ?, CONTACTPERSONNAME    = ?, CONTACTNOTES         = ?, FOLLOWUPNOTES        = ?, " +
            "       ATTACHMENT           = ?, SHOWONROUTELIST      = ?, STOP_ID              = ?, CONTACTCAUSE_ID      = ?, " +
            "       CONTACTRESOLUTION_ID = ?, ORIGINALCONTACT_ID   = ?, SYSTEMUSER_ID        = ?, TIMESTAMP            = ?" +
            "   where CONTACT_ID = ? ";
        
        // The first parameter is the DATEINACTIVE cut-off for route stops and the second is the
        // contact id. When the customer's still-active route stops yield more than one distinct
        // code, the last column is the literal '<Multiple>'. Otherwise it is that single code, or
        // null when no stop joins.
        LOAD = 
            "select C.CONTACT_ID, C.CUSTOMER_LINK_ID, C.DEPARTMENT_LINK_ID, DL.DEPARTMENTNUMBER, DL.DESCRIPTION, C.BUSINESSUNIT_ID, BU.CODE, " +
            "       C.CONTACTCATEGORY_ID, C.CREATEDBYUSER_ID, C.CREATEDBYUSERNAME, C.NEWDATE, C.INPROGRESSBYUSER_ID, C.INPROGRESSBYUSERNAME, " +
            "       C.INPROGRESSDATE, C.COMPLETEDBYUSER_ID, C.COMPLETEDBYUSERNAME, C.COMPLETEDDATE, C.REVIEWEDBYUSER_ID, C.REVIEWEDBYUSERNAME, " +
            "       C.REVIEWDATE, C.CLOSEDBYUSER_ID, C.CLOSEDBYUSERNAME, C.CLOSEDATE, C.FOLLOWUPBYUSER_ID, C.FOLLOWUPBYUSERNAME, " +
            "       C.FOLLOWUPDATE, C.CALLNUMBER, C.STATUS, C.CONTACTPERSON_ID, C.CONTACTPERSONNAME, CP.CONTACTPERSONNUMBER, CP.EMAIL, " +
            "       CP.ACTIVE, C.CONTACTNOTES, C.FOLLOWUPNOTES, C.ATTACHMENT, C.SYSTEMUSER_ID, C.TIMESTAMP, C.SHOWONROUTELIST, " +
            "       C.BLOCKDEPARTUREONSTOP, C.CHECKBEFOREROUTESTART, C.PRIORITY, C.STOP_ID, C.CONTACTCAUSE_ID, C.CONTACTRESOLUTION_ID, ORIGINALCONTACT_ID, FOLLOWUPBYROUTE, " + 
            "\t\t\t\t(case " +
            "         when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) " +
            "          OVER(partition by CONTACT_ID) > 1 then " +
            "          '<Multiple>' " +
            "         else " +
            "          GETROUTESTOPCODE(RS.ROUTESTOP_ID) " +
            "       end) " + 
            "  from CONTACT C " +
            "  left outer join ROUTESTOP RS " +
            "    on (RS.CUSTOMER_ID = C.CUSTOMER_LINK_ID and " +
            "       RS.DATEINACTIVE > ?) " +
            "  left outer join CONTACTPERSON CP " +
            "    on C.CONTACTPERSON_ID = CP.CONTACTPERSON_ID " +
            "  left outer join DEPARTMENT_LINK DL " +
            "    on C.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID, " +
            "BUSINESSUNIT BU " +
            " where C.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
            "   and CONTACT_ID = ? ";
        
        REMOVE = 
            "delete from CONTACT where CONTACT_ID = ? ";
        
        // for update locks the contact row until the transaction ends. The returned SYSTEMUSER_ID
        // and TIMESTAMP are then compared by the caller before storing.
        LOCK_AND_GET_UPD_INFO =
            "select SYSTEMUSER_ID, TIMESTAMP " +
            "  from CONTACT " +
            " where CONTACT_ID = ? " +
            "   for update";
        
        // Each entry lists integers followed by the SQL expression they go with, and that
        // expression is always the last element. Several expressions share the same integer group.
        additionalColumnsByRowNum = new Object[][]
        {
            {3, 4,
                                  "CONTACT.CUSTOMER_LINK_ID"},
            {7, 8,
                                                             "CONTACT.CONTACTCATEGORY_ID"},
            {13, 14,
                                  "CONTACT.DEPARTMENT_LINK_ID"},
            {15,
                                                             "CONTACT.BUSINESSUNIT_ID"},
            {20, 21, 22, 23, 24, 25, 26, 27, 28,
                                  "stop.stop_id"},
            {20, 21, 22, 23, 24, 25, 26, 27, 28,
                                  "rc.routecontrol_id"},
            {20, 21, 22, 23, 24, 25, 26, 27, 28,
                                  "route.route_id"},
            {20, 21, 22,
                                  "day.day_id"},
            {23, 24,
                                  "DISTRICT.DISTRICT_ID"},
            {25, 26,
                                  "e.employee_id"},
            {27, 28,
                                  "rm.employee_id"},
            {5,
                                                             "CONTACT.CONTACTPERSON_ID"},
            {5,/* contact person active flag */
                                                              "(SELECT CP.ACTIVE " +
                                                              "   FROM CONTACTPERSON CP " +
                                                              "   WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)"},
            {5,
                                                              "(SELECT CP.EMAIL " +
                                                              "   FROM CONTACTPERSON CP " +
                                                              "   WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)"},
            {33,
                              "CONTACT.CREATEDBYUSER_ID"},
            {34,
                              "CONTACT.FOLLOWUPBYUSER_ID"},
            {37,
                              "CONTACT.REVIEWEDBYUSER_ID"},
            {40,
                              "CONTACT.COMPLETEDBYUSER_ID"},
            {42,
                              "CONTACT.INPROGRESSBYUSER_ID"},
            {44,
                              "CONTACT.CLOSEDBYUSER_ID"}
        };
    }
    @Override
    public ArrayList<Contact> getCollection(SelectionCriteria sc) throws ServerArchipelException{
        // Returns null when a failure occurs before the list is created and the exception handler
        // returns instead of throwing; callers then get null rather than an empty list.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForRoute = null;
        ResultSet rs = null;
        ResultSet rsForRoute = null;
        ArrayList<Contact> al = null;
       
        try{
			
        	String sqlStatement =
    				"SELECT CONTACT.CONTACT_ID,CONTACT.CUSTOMER_LINK_ID,CONTACT.DEPARTMENT_LINK_ID, CONTACT.BUSINESSUNIT_ID," +
    	    		"CONTACT.CONTACTCATEGORY_ID,CONTACT.CREATEDBYUSER_ID,CONTACT.FOLLOWUPBYUSER_ID,CONTACT.NEWDATE," +
    	    		"CONTACT.CALLNUMBER,CONTACT.FOLLOWUPDATE,CONTACT.INPROGRESSDATE,CONTACT.CLOSEDATE,CONTACT.STATUS," +
    	    		"CONTACT.CONTACTPERSONNAME,CONTACT.CONTACTPERSON_ID,CONTACT.FOLLOWUPBYUSERNAME,CONTACT.CREATEDBYUSERNAME," +
    	    		"CONTACT.CONTACTNOTES,CONTACT.FOLLOWUPNOTES,CONTACT.ATTACHMENT,CONTACT.SYSTEMUSER_ID," +
    	    		"CONTACT.TIMESTAMP," + 
    	    		" CUSTOMER_LINK.CUSTOMERNUMBER,CUSTOMER_LINK.NAME," +
    	    		"DEPARTMENT_LINK.DEPARTMENTNUMBER,DEPARTMENT_LINK.DESCRIPTION," +
    	    		"CONTACTCATEGORY.CODE, " +
                    getCFsDescriptionSubSelect("CONTACTCATEGORY.CONTACTCATEGORY_ID", "CONTACTCATEGORY") + " DESCR," +
    	    		"BUSINESSUNIT.CODE, CONTACT.SHOWONROUTELIST, CP.CONTACTPERSONNUMBER " +
    	    		", CONTACT.PRIORITY, CONTACT.STOP_ID, PLANT.PLANT_ID, CP.ACTIVE, CONTACT.CONTACTCAUSE_ID, CONTACT.CONTACTRESOLUTION_ID, CONTACT.ORIGINALCONTACT_ID, CONTACT.FOLLOWUPBYROUTE " +
    	    		" FROM CONTACT " +
    	    		"left outer join DEPARTMENT_LINK on CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID " +
    	    		" left outer join CONTACTPERSON CP on CONTACT.CONTACTPERSON_ID = CP.CONTACTPERSON_ID, " +
    	    		"CUSTOMER_LINK,CONTACTCATEGORY,BUSINESSUNIT, PLANT " +
    	    		" WHERE " +
    	    		"CONTACT.CUSTOMER_LINK_ID=CUSTOMER_LINK.CUSTOMER_LINK_ID" +
    	    		" AND CONTACT.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID" +
    	    		" AND CONTACT.CONTACTCATEGORY_ID = CONTACTCATEGORY.CONTACTCATEGORY_ID" +
    	    		" AND BUSINESSUNIT.PLANT_ID = PLANT.PLANT_ID ";
   
        	// -1 means no user filter. The value is read as a Long, so any other type in the
        	// condition throws a ClassCastException.
        	long userID = -1;
        	if(sc != null) {
	  			SelectionCriteria.ConditionObject co=sc.getConditionForField("USERID_OR_CONDITION");
				if(co != null) {
					userID=(Long)co.value;
					// Both pseudo-conditions are removed from the criteria before getSQLWhere, so
					// neither becomes a column condition in the generated SQL. This removal
					// changes the caller's SelectionCriteria object.
					sc.removeCondition(co);	
				}
        	}

        	boolean showExtraCol = false;
        	if(sc != null) {
	  			SelectionCriteria.ConditionObject co=sc.getConditionForField("SHOW_EXTRACOL");
				if(co != null) {
					// The value must be a Boolean. A null value fails on unboxing.
					showExtraCol = (Boolean)co.value;
					sc.removeCondition(co);	
				}
        	}

	        String sqlWhere=getSQLWhere(sc);
	        if (sqlWhere!=null) {
	     	   sqlStatement=sqlStatement.concat(" AND "+sqlWhere);
	     	   if(userID != -1) {
	     			// The user id is a long, so concatenating it adds only digits. The filter
	     			// matches a contact that the user created, is following up, has in progress or
	     			// has closed. It is only appended when other criteria produced a where clause.
	     			sqlStatement+= " AND "
	     					+ "( CONTACT.FOLLOWUPBYUSER_ID = " + userID
	     					+ " OR CONTACT.CREATEDBYUSER_ID = " + userID
	     					+ " OR CONTACT.CLOSEDBYUSER_ID = " + userID
	     					+ " OR CONTACT.INPROGRESSBYUSER_ID = " + userID + " ) ";
	     	   }
	        }
	        
	        stmt=con.prepareStatement(sqlStatement);
	        // The only placeholder ahead of the criteria comes from the description sub-select, so
	        // it takes index 1 and the criteria bind from index 2. Adding a placeholder to the
	        // select list shifts every later index.
	        stmt.setLong(1, getSession().getCurrentLanguage().getID());
	  		if (sqlWhere!=null) {
	  			doBindVariables(2,stmt,sc);
	  		}
	  		rs=stmt.executeQuery();
	  		al=new ArrayList<Contact>();
	  		
	  		// route details of each contact's stop are loaded only when the extra column is requested
	  		if(showExtraCol) {
	  			String sql = "";
	    		// The route row is reached only through the stop's route control. The driving day
	    		// description is filtered to the language bound at index 2, so a day with no text
	    		// in that language yields no row.
	    		sql = "select r.route_id, r.routenumber, r.description, DAY_DESC.Description, d.district_id, d.code, d.description, \n"
	    				+ "      e.employee_id, e.employeenumber, e.name , rm.employee_id, rm.employeenumber, rm.name\n"
	    				+ "  from stop s,\n"
	    				+ "       route r left outer join employee e on r.driver_id = e.employee_id \n"
	    				+ "       left outer join employee rm on rm.employee_id = r.routemanager_id,\n"
	    				+ "       routecontrol rc, district d, DAY_DESC, DAY\n"
	    				+ "   where s.routecontrol_id = rc.routecontrol_id and rc.route_id = r.route_id\n"
	    				+ "      and s.stop_id = ? \n"
	    				+ "        and r.district_id = d.district_id and r.drivingday_id = DAY.DAY_ID AND DAY.DAY_ID = DAY_DESC.DAY_ID\n"
	    				+ "        and DAY_DESC.language_id = ? ";
	    		
	    		stmtForRoute = con.prepareStatement(sql);
	  		}
	  		
	  		while (rs.next()) {
	  			long contactId = rs.getLong(1);
	  			
	  			Contact contact = new Contact(contactId);
	  			contact.setCustomerLink(new CustomerLink(rs.getLong(2)));
	  			
	  			long departmentLinkId = rs.getLong(3);
	  			// getLong returns 0 for SQL NULL, so wasNull decides whether a reference object is
	  			// created at all.
	  			if (rs.wasNull()) {
	  				contact.setDepartmentLink(null);
	  			}
	  			else {
	  				contact.setDepartmentLink(new DepartmentLink(departmentLinkId));
	  			}
	  			
	  			long businessUnitId = rs.getLong(4);
	  			if (rs.wasNull()) {
	  				// BUSINESSUNIT and PLANT are inner joined, so the business unit exists for
	  				// every returned row.
	  				contact.setBusinessUnit(null);
	  			}
	  			else {
	  				contact.setBusinessUnit(new BusinessUnit(businessUnitId));
	  			}
	  			
	  			long contactCategoryId = rs.getLong(5);
	  			if (rs.wasNull()) {
	  				// The inner join on CONTACTCATEGORY means this id is never null here, which is
	  				// why setCode below needs no null check.
	  				contact.setContactCategory(null);
	  			}
	  			else {
	  				contact.setContactCategory(new ContactCategory(contactCategoryId));
	  			}

	  			long createdByUserId = rs.getLong(6);
	  			if (rs.wasNull()) {
	  				contact.setCreatedByUser(null);
	  			}
	  			else {
	  				contact.setCreatedByUser(new SysUserProfile(createdByUserId));
	  			}
	  			
	  			long followUpByUserId = rs.getLong(7);
	  			if (rs.wasNull()) {
	  				contact.setFollowUpByUser(null);
	  			}
	  			else {
	  				contact.setFollowUpByUser(new SysUserProfile(followUpByUserId));
	  			}
	  			
	  			contact.setNewDate(rs.getTimestamp(8));
	  			contact.setCallNumber(rs.getLong(9));
	  			contact.setFollowUpDate(rs.getTimestamp(10));
	  			contact.setInProgressDate(rs.getTimestamp(11));
	  			contact.setCloseDate(rs.getTimestamp(12));
	  			contact.setStatus(rs.getInt(13));
	  			
	  			contact.setContactPersonName(rs.getString(14));
	  			
	  			long contactPersonId = rs.getLong(15);
	  			if (rs.wasNull()) {
	  				contact.setContactPerson(null);
	  			}
	  			else {
	  				contact.setContactPerson(new ContactPerson(contactPersonId));
	  			}
	  			
	  			if (contact.getContactPerson() != null) {
	  				// The linked person takes its name from the name stored on the contact, not
	  				// from CONTACTPERSON.
	  				contact.getContactPerson().setName(contact.getContactPersonName());
	  			}

	  			contact.setFollowUpByUserName(rs.getString(16));
	  			contact.setCreatedByUserName(rs.getString(17));
	  			contact.setContactNotes(rs.getString(18));
	  			contact.setFollowUpNotes(rs.getString(19));
	  			contact.setAttachment(rs.getString(20));
	  			contact.setSystemUserID(rs.getLong(21));
	  			contact.setTimestamp(rs.getTimestamp(22));
	  			
	  			contact.getCustomerLink().setCustomerNumber(rs.getLong(23));
	  			contact.getCustomerLink().setName(rs.getString(24));
	  				
	  			if (contact.getDepartmentLink() != null) {
	  				contact.getDepartmentLink().setDepartmentNumber(rs.getLong(25));
	  				contact.getDepartmentLink().setDescription(rs.getString(26));
	  			}

	  			contact.getContactCategory().setCode(rs.getString(27));
	  			
	  			ArrayList<DescriptionObject> allDescriptions = new ArrayList<DescriptionObject>();
	  			allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(28)));
	  			contact.getContactCategory().setAllDescriptions(allDescriptions);
	  			
	  			contact.getBusinessUnit().setCode(rs.getString(29));
  				// Only an exact "Y" counts as true; null and any other value give false.
  				contact.setShowOnRouteAssistant(YES.equals(rs.getString(30)));
	  			if (contact.getContactPerson() != null) {
	  				contact.getContactPerson().setContactPersonNumber(rs.getInt(31));
	  			}
	  			contact.setPriority(rs.getInt(32));
	  			
  				// A Stop is always created, with id 0 when STOP_ID is null, so getStop() is never
  				// null and the route lookup below runs for every contact.
  				contact.setStop(new Stop(rs.getLong(33)));
  				
	  			contact.getBusinessUnit().setPlant(new Plant(rs.getLong(34)));
	  			
	  			// the contact person's active flag is only set when the column has a value
	  			if (contact.getContactPerson() != null) {
	  				// When the column is null the person's active flag is left at its default
	  				// instead of being forced to false.
	  				String active = rs.getString(35);
	  				if (!rs.wasNull()) {
	  					contact.getContactPerson().setActive(YES.equals(active));
	  				}
	  			}

	  			long contactCauseID = rs.getLong(36);
	  			if (rs.wasNull()) {
	  				contact.setContactCause(null);
	  			}
	  			else {
	  				contact.setContactCause(new ContactCause(contactCauseID));
	  			}
	  			
	  			long contactResolutionID = rs.getLong(37);
	  			if (rs.wasNull()) {
	  				contact.setContactResolution(null);
	  			}
	  			else {
	  				contact.setContactResolution(new ContactResolution(contactResolutionID));
	  			}

	  			long originalContactID = rs.getLong(38);
	  			// The original contact stays unset when the column is null; no explicit null is
	  			// assigned.
	  			if (!rs.wasNull()) {
	  				contact.setOriginalContact(new Contact(originalContactID));
	  			}
	  			
	  			if (showExtraCol && contact.getStop() != null) {
	  				// The same prepared statement is reused for each contact, with only its two
	  				// parameters rebound.
	  				stmtForRoute.setLong(1, contact.getStop().getID());
	  				stmtForRoute.setLong(2, getSession().getCurrentLanguage().getID());
	  				rsForRoute = stmtForRoute.executeQuery();
	  				while (rsForRoute.next()) {
	  					// Each route row replaces the route control, so if the stop matches
	  					// several rows the last one wins.
	  					contact.getStop().setRouteControl(new RouteControl());

	  					contact.getStop().getRouteControl().setRoute(new Route(rsForRoute.getLong(1)));

	  					contact.getStop().getRouteControl().getRoute().setRouteNumber(rsForRoute.getInt(2));
	  					contact.getStop().getRouteControl().getRoute().setDescription(rsForRoute.getString(3));

	  					contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
	  					contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(
	  							new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4))
	  					);

	  					contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(rsForRoute.getLong(5)));
	  					contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rsForRoute.getString(6));
	  					contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rsForRoute.getString(7));

	  					// The driver is always created, with id 0 when the route has no driver.
	  					// The route manager, in contrast, is only set when its id is present.
	  					contact.getStop().getRouteControl().getRoute().setDriver(new Employee(rsForRoute.getLong(8)));
	  					contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rsForRoute.getLong(9));
	  					contact.getStop().getRouteControl().getRoute().getDriver().setName(rsForRoute.getString(10));

	  					long routemanager_id = rsForRoute.getLong(11);
	  					if(!rsForRoute.wasNull()) {
	  						contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(routemanager_id));
	  						contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rsForRoute.getLong(12));
	  						contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rsForRoute.getString(13));
	  					}
	  				}
	  			}
	  			
	  			// Column 39 is read after the route lookup. This works because the lookup uses its
	  			// own result set and leaves rs on the current row.
	  			contact.setFollowUpByRoute(YES.equals(rs.getString(39)));
	  			
	  			al.add(contact);
	  		}

        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            try {
            	// Route resources are closed separately, since DbUtils.close here receives only
            	// the main result set and statement.
            	DbUtils.close(rs, stmt);
            	if (rsForRoute != null) rsForRoute.close();
            	if (stmtForRoute != null) stmtForRoute.close();
            }  
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
    	}
        return al;
    }
}
