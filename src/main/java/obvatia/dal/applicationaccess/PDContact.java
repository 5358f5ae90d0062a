/*
 * Reads and writes contact rows in the CONTACT table over JDBC, always on the connection of the
 * current Transaction, and closes the statements it prepares in finally blocks. The constructor
 * fills the inherited CREATE, STORE, LOAD, REMOVE and lock statements: createOrStore binds CREATE
 * and STORE in one shared column order, and loadInfo walks the LOAD columns with a running index.
 * After a create or store, hooks export the customer, copy a new contact to its linked extra
 * customers and save the follow-up notes. Listing comes in a fixed form (getCollection) and a grid
 * form (dynamicGetCollection), whose SQL, joins and bind positions depend on the visible columns
 * and on filter conditions that are read and then removed from the SelectionCriteria. Status codes
 * across the queries are 1 new, 2 follow-up, 3 in progress, 4 completed, 5 reviewed and 6 closed.
 */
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
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.customer.Customer;
import obvatia.util.ABSDateUtils;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import obvatia.bl.session.AppServer;
import java.sql.Date;
import java.util.List;
import obvatia.bl.applicationaccess.LinkContactExtraCustomers;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.util.ABSStringUtils;
import java.sql.Time;
import java.text.SimpleDateFormat;
import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.billing.ContactHelper;
import obvatia.dto.ra.ContactDTO;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSMobileUtils;
import java.sql.CallableStatement;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import obvatia.dto.billing.DTOContactNotesDates;

/**
 * The Spring stereotype registers the class as a repository bean. The class is typed on Contact,
 * so the inherited delegate methods hand Contact objects to loadInfo, create and store.
 */
@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {
	/**
	 * Text that CONTACT stores for true in its Y/N columns. Comparisons put this constant first,
	 * so a NULL column, which getString returns as null, reads as false instead of throwing.
	 */
	private static final String YES = "Y";
    
    /**
     * Customer delegate used by both after-save hooks to export the contact's customer. This class
     * never assigns it, so it has to be set before a contact is created or stored.
     */
    private IPDCustomer pdCustomer;
    /**
     * Supplies the follow-up note DTOs that getContactsForRA attaches to each contact, with one
     * call per contact row.
     */
    private IPDContactFollowUpNote pdContactFollowUpNote;
    /**
     * Gives the customer's next delivery date in getFollowUpDateForLinkedContact. Any exception
     * from that call is caught there and treated as no date.
     */
    private ContractService contractService;
	
    public PDContact() {
        
        // The column list and the placeholder count must agree. The list names 41 columns with
        // CONTACT_ID first, and createOrStore binds them in exactly this order for a create.
        CREATE = 
            " insert into CONTACT" +
            " (CONTACT_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, BUSINESSUNIT_ID, CONTACTCATEGORY_ID," +
            "    CALLNUMBER, STATUS, PRIORITY, CREATEDBYUSER_ID, CREATEDBYUSERNAME, NEWDATE, INPROGRESSBYUSER_ID, INPROGRESSBYUSERNAME," +
            "    INPROGRESSDATE, COMPLETEDBYUSER_ID, COMPLETEDBYUSERNAME, COMPLETEDDATE, REVIEWEDBYUSER_ID, REVIEWEDBYUSERNAME," +
            "    REVIEWDATE, CLOSEDBYUSER_ID, CLOSEDBYUSERNAME, CLOSEDATE, FOLLOWUPBYUSER_ID, FOLLOWUPBYUSERNAME, FOLLOWUPDATE," +
            "    FOLLOWUPBYROUTE, BLOCKDEPARTUREONSTOP, CHECKBEFOREROUTESTART, CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTNOTES, FOLLOWUPNOTES," +
            "    ATTACHMENT, SHOWONROUTELIST, STOP_ID, CONTACTCAUSE_ID, CONTACTRESOLUTION_ID, ORIGINALCONTACT_ID, SYSTEMUSER_ID, TIMESTAMP)" +
            "\tvalues (" + getParams(41) + ") ";
        
        // The 40 SET columns follow the CREATE order without CONTACT_ID, and the key is
        // placeholder 41. For a store, createOrStore binds the same 40 values and then the id
        // last.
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
        
        // Placeholder 1 is the cut-off time for active route stops and placeholder 2 is the
        // contact id. ROUTESTOP is outer-joined per customer, so one contact can give several
        // rows. The windowed distinct count turns the last column into '<Multiple>' when those
        // rows carry more than one route stop code, and loadInfo reads only the first row.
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
        
        // Deletes one row by key. Copies that point at it through ORIGINALCONTACT_ID are not
        // changed here; disconnectLinkedContactsAndDeleteContact detaches them before it calls
        // remove.
        REMOVE = 
            "delete from CONTACT where CONTACT_ID = ? ";
        
        // FOR UPDATE holds a lock on the row until the surrounding transaction ends. The query
        // returns the last writing user and the timestamp of that row.
        LOCK_AND_GET_UPD_INFO =
            "select SYSTEMUSER_ID, TIMESTAMP " +
            "  from CONTACT " +
            " where CONTACT_ID = ? " +
            "   for update";
        
        // Each row pairs visible column indexes of getDBColumnNameByIndex with the id expression
        // those columns need; for example, indexes 3 and 4 (customer number and name) pair with
        // CONTACT.CUSTOMER_LINK_ID. Row order is the order of the extraColumns flags in
        // dynamicGetCollection: flag 0 is the customer link id, flags 4 to 10 are stop, route
        // control, route, day, district, driver and manager, and flag 19 is the closed-by user id.
        // The selected ids are read back in that order.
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
    /**
     * Returns every contact that matches the criteria, with customer, department, category,
     * business unit, plant and contact person data read in one joined query. Route details are
     * added per stop only when the SHOW_EXTRACOL condition is true. The result is null if a
     * failure happens before the query returns.
     */
    @Override
    public ArrayList<Contact> getCollection(SelectionCriteria sc) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForRoute = null;
        ResultSet rs = null;
        ResultSet rsForRoute = null;
        ArrayList<Contact> al = null;
       
        try{
			
        	// The column order here is the read order in the loop below, from 1 (contact id) to 39
        	// (follow-up by route). CUSTOMER_LINK, CONTACTCATEGORY, BUSINESSUNIT and PLANT are
        	// inner-joined, so a contact missing any of them is left out. Department and contact
        	// person are outer-joined and may be null.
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
   
        	// USERID_OR_CONDITION must carry a Long. It is taken out of the criteria so
        	// getSQLWhere builds only from the conditions that remain. A value of -1 means no user
        	// filter.
        	long userID = -1;
        	if(sc != null) {
	  			SelectionCriteria.ConditionObject co=sc.getConditionForField("USERID_OR_CONDITION");
				if(co != null) {
					userID=(Long)co.value;
					sc.removeCondition(co);	
				}
        	}

        	// SHOW_EXTRACOL is removed for the same reason. Its value must be a Boolean, and
        	// without the condition route loading stays off.
        	boolean showExtraCol = false;
        	if(sc != null) {
	  			SelectionCriteria.ConditionObject co=sc.getConditionForField("SHOW_EXTRACOL");
				if(co != null) {
					showExtraCol = (Boolean)co.value;
					sc.removeCondition(co);	
				}
        	}

	        // getSQLWhere gives null when no criteria remain. The statement then ends with the
	        // fixed join conditions.
	        String sqlWhere=getSQLWhere(sc);
	        if (sqlWhere!=null) {
	     	   sqlStatement=sqlStatement.concat(" AND "+sqlWhere);
	        }
	     	   if(userID != -1) {
	     			// The user id is a long, so concatenating it adds only digits. The filter
	     			// matches a contact that the user created, is following up, has in progress or
	     			// has closed. It is appended whether or not other criteria produced a where clause.
	     			sqlStatement+= " AND "
	     					+ "( CONTACT.FOLLOWUPBYUSER_ID = " + userID
	     					+ " OR CONTACT.CREATEDBYUSER_ID = " + userID
	     					+ " OR CONTACT.CLOSEDBYUSER_ID = " + userID
	     					+ " OR CONTACT.INPROGRESSBYUSER_ID = " + userID + " ) ";
	     	   }
	        
	        stmt=con.prepareStatement(sqlStatement);
	        // Position 1 takes the current language id, ahead of every criteria placeholder, so
	        // the criteria are bound from position 2. The user-id filter adds no placeholder
	        // because its value is written into the text.
	        stmt.setLong(1, getSession().getCurrentLanguage().getID());
	  		// Binding is skipped when there are no criteria, because no criteria placeholders were
	  		// added.
	  		if (sqlWhere!=null) {
	  			doBindVariables(2,stmt,sc);
	  		}
	  		rs=stmt.executeQuery();
	  		al=new ArrayList<Contact>();
	  		
	  		// route details of each contact's stop are loaded only when the extra column is requested
	  		if(showExtraCol) {
	  			// The route lookup is prepared once, before the loop, and executed again for each
	  			// contact with that contact's stop id and the language of the driving-day
	  			// description.
	  			String sql = "";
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
	  		
	  		// Each row becomes one contact. Nullable ids are checked with wasNull right after
	  		// getLong, because getLong returns 0 for SQL NULL.
	  		while (rs.next()) {
	  			long contactId = rs.getLong(1);
	  			
	  			Contact contact = new Contact(contactId);
	  			contact.setCustomerLink(new CustomerLink(rs.getLong(2)));
	  			
	  			// wasNull refers to the last column read, so it must come directly after the
	  			// matching getLong. A NULL department link leaves the contact without one.
	  			long departmentLinkId = rs.getLong(3);
	  			if (rs.wasNull()) {
	  				contact.setDepartmentLink(null);
	  			}
	  			else {
	  				contact.setDepartmentLink(new DepartmentLink(departmentLinkId));
	  			}
	  			
	  			long businessUnitId = rs.getLong(4);
	  			if (rs.wasNull()) {
	  				contact.setBusinessUnit(null);
	  			}
	  			else {
	  				contact.setBusinessUnit(new BusinessUnit(businessUnitId));
	  			}
	  			
	  			long contactCategoryId = rs.getLong(5);
	  			if (rs.wasNull()) {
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
	  			
	  			// The person's name comes from CONTACTPERSONNAME on the contact row, not from the
	  			// CONTACTPERSON table.
	  			if (contact.getContactPerson() != null) {
	  				contact.getContactPerson().setName(contact.getContactPersonName());
	  			}

	  			contact.setFollowUpByUserName(rs.getString(16));
	  			contact.setCreatedByUserName(rs.getString(17));
	  			contact.setContactNotes(rs.getString(18));
	  			contact.setFollowUpNotes(rs.getString(19));
	  			contact.setAttachment(rs.getString(20));
	  			contact.setSystemUserID(rs.getLong(21));
	  			contact.setTimestamp(rs.getTimestamp(22));
	  			
	  			// The customer link was created above for every row, so its number and name are
	  			// set without a check.
	  			contact.getCustomerLink().setCustomerNumber(rs.getLong(23));
	  			contact.getCustomerLink().setName(rs.getString(24));
	  				
	  			// Columns 25 and 26 are applied only when a department link exists; otherwise they
	  			// are null and ignored.
	  			if (contact.getDepartmentLink() != null) {
	  				contact.getDepartmentLink().setDepartmentNumber(rs.getLong(25));
	  				contact.getDepartmentLink().setDescription(rs.getString(26));
	  			}

	  			// The inner join on CONTACTCATEGORY drops rows with a NULL category id, so the
	  			// category set above is not null here. The join on BUSINESSUNIT gives the same
	  			// guarantee for the business unit used below.
	  			contact.getContactCategory().setCode(rs.getString(27));
	  			
	  			// Only the description in the session's current language is loaded, and it
	  			// replaces the category's whole description list.
	  			ArrayList<DescriptionObject> allDescriptions = new ArrayList<DescriptionObject>();
	  			allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(28)));
	  			contact.getContactCategory().setAllDescriptions(allDescriptions);
	  			
	  			contact.getBusinessUnit().setCode(rs.getString(29));
  				// Any value other than Y, including NULL, leaves the route-assistant flag false.
  				contact.setShowOnRouteAssistant(YES.equals(rs.getString(30)));
	  			if (contact.getContactPerson() != null) {
	  				contact.getContactPerson().setContactPersonNumber(rs.getInt(31));
	  			}
	  			contact.setPriority(rs.getInt(32));
	  			
  				// A Stop is created even when STOP_ID is NULL, and it then carries id 0. The extra
  				// route lookup below therefore also runs for such contacts, with stop id 0.
  				contact.setStop(new Stop(rs.getLong(33)));
  				
	  			// The plant id comes from the inner join BUSINESSUNIT.PLANT_ID = PLANT.PLANT_ID,
	  			// so every contact returned has one.
	  			contact.getBusinessUnit().setPlant(new Plant(rs.getLong(34)));
	  			
	  			// the contact person's active flag is only set when the column has a value
	  			if (contact.getContactPerson() != null) {
	  				String active = rs.getString(35);
	  				if (!rs.wasNull()) {
	  					contact.getContactPerson().setActive(YES.equals(active));
	  				}
	  			}

	  			// Cause and resolution are optional: a NULL id leaves the reference null,
	  			// otherwise only the id is set.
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

	  			// Without an original contact nothing is set here, so the contact keeps whatever a
	  			// new Contact starts with.
	  			long originalContactID = rs.getLong(38);
	  			if (!rs.wasNull()) {
	  				contact.setOriginalContact(new Contact(originalContactID));
	  			}
	  			
	  			// getStop() is not null at this point because a Stop was created for every row, so
	  			// with the flag on each contact runs one route query.
	  			if (showExtraCol && contact.getStop() != null) {
	  				stmtForRoute.setLong(1, contact.getStop().getID());
	  				stmtForRoute.setLong(2, getSession().getCurrentLanguage().getID());
	  				rsForRoute = stmtForRoute.executeQuery();
	  				// Each result row replaces the route control built from the row before it, so
	  				// with several rows the last row's route is kept. The driver is set in every
	  				// case, with employee id 0 when the outer-joined driver is missing. The route
	  				// manager is set only when present.
	  				while (rsForRoute.next()) {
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

	  					contact.getStop().getRouteControl().getRoute().setDriver(new Employee(rsForRoute.getLong(8)));
	  					contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rsForRoute.getLong(9));
	  					contact.getStop().getRouteControl().getRoute().getDriver().setName(rsForRoute.getString(10));

	  					// A route without a manager keeps no manager object; later code that reads
	  					// it has to handle null.
	  					long routemanager_id = rsForRoute.getLong(11);
	  					if(!rsForRoute.wasNull()) {
	  						contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(routemanager_id));
	  						contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rsForRoute.getLong(12));
	  						contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rsForRoute.getString(13));
	  					}
	  				}
	  			}
	  			
	  			// Column 39 is read last. Y means true, and any other value or NULL means false.
	  			contact.setFollowUpByRoute(YES.equals(rs.getString(39)));
	  			
	  			al.add(contact);
	  		}

        } catch (Exception e) {
        	// The handler receives the exception, so the list returned may be null or hold only
        	// the rows read before the failure.
        	ExceptionHandlerServer.handle(e);
        } finally {
            try {
            	// DbUtils closes the main result set and statement. The route statement and its
            	// last result set exist only when route loading was on, so they are closed
            	// separately.
            	DbUtils.close(rs, stmt);
            	if (rsForRoute != null) rsForRoute.close();
            	if (stmtForRoute != null) stmtForRoute.close();
            }  
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
    	}
        // The list is filled in query order; it is null when the query never ran.
        return al;
    }

    /**
     * Runs the LOAD statement, which the caller prepared, for one contact and copies the first
     * result row onto it. Columns are read through a running index. Each nullable group is either
     * read in full or skipped by the same number of columns, so the index stays aligned with the
     * LOAD select list. The statement belongs to the caller, and only the result set is closed
     * here.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Contact contact) throws Exception {


        int idx = 1;

        // Binds the two LOAD placeholders: the current time as the cut-off for active route stops,
        // then the contact id.
        stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis()) );
        stmt.setLong( idx++, contact.getID() );

        ResultSet rs = null;

        try {

            rs = stmt.executeQuery();

            // If no row exists for the id, an SQLException is thrown with NO_DATA_FOUND as its
            // error code, so callers get an error instead of an empty contact.
            if (!rs.next()) throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // Column 1 is CONTACT_ID, which is already on the object, so reading starts at column
            // 2, the customer link id.
            idx = 2; // build offset of 1 due to sysdate field
            contact.setCustomerLink( new CustomerLink( rs.getLong( idx++ )));

            // Without a department link, two increments skip the number and description columns,
            // so the next read lands on BUSINESSUNIT_ID at column 6 in both branches.
            long departmentLinkID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setDepartmentLink(new DepartmentLink(departmentLinkID));
                contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
                contact.getDepartmentLink().setDescription(rs.getString(idx++));
            } else {
                idx++; idx++;
            }

            // The business unit code (column 7) is read only with a business unit; otherwise it is
            // skipped, and both branches reach the category id at column 8.
            long businessUnitID = rs.getLong(idx++);
            if( rs.wasNull() ) {
                contact.setBusinessUnit( null );
                idx++;
            } else {
                contact.setBusinessUnit( new BusinessUnit(businessUnitID) );
                contact.getBusinessUnit().setCode( rs.getString(idx++) );
            }

            // A NULL category id gives a null category. loadDetails later calls genericLoadInfo on
            // it without a check.
            long contactCategoryID = rs.getLong(idx++);
            if( rs.wasNull() ) {
                contact.setContactCategory( null );
            } else {
                contact.setContactCategory( new ContactCategory( contactCategoryID ) );
            }

            // Each user role (created, in progress, completed, reviewed, closed) has its id, name
            // and date in three adjacent columns. Name and date are read only when the id is
            // present. Example: with no creator, the index moves from 9 to 10, skips two columns
            // to 12, and lands on the in-progress user id.
            long createdSystemUserID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setCreatedByUser( new SysUserProfile( createdSystemUserID) );
                contact.setCreatedByUserName( rs.getString(idx++) );
                contact.getCreatedByUser().setName( contact.getCreatedByUserName() );
                contact.setNewDate( rs.getTimestamp(idx++) );
            } else {
                idx++; idx++;
            }

            long inProgressSystemUserID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setInProgressByUser( new SysUserProfile( inProgressSystemUserID) );
                contact.setInProgressByUserName( rs.getString(idx++) );
                contact.getInProgressByUser().setName( contact.getInProgressByUserName() );
                contact.setInProgressDate( rs.getTimestamp(idx++) );
            } else {
                idx++; idx++;
            }

            long completeSystemUserID = rs.getLong(idx++);
            if (!rs.wasNull()) {
                contact.setCompletedByUser( new SysUserProfile( completeSystemUserID) );
                contact.setCompletedByUserName( rs.getString(idx++) );
                contact.getCompletedByUser().setName( contact.getCompletedByUserName() );
                contact.setCompletedDate( rs.getTimestamp(idx++) );
            } else {
                idx++; idx++;
            }

            long reviewSystemUserID = rs.getLong(idx++);
            if (!rs.wasNull()) {
                contact.setReviewedByUser(new SysUserProfile(reviewSystemUserID));
                contact.setReviewedByUserName(rs.getString(idx++));
                contact.getReviewedByUser().setName(contact.getReviewedByUserName());
                contact.setReviewedDate(rs.getTimestamp(idx++));
            } else {
                idx++; idx++;
            }

            long closeSystemUserID = rs.getLong(idx++);
            if (!rs.wasNull()) {
                contact.setClosedByUser( new SysUserProfile( closeSystemUserID) );
                contact.setClosedByUserName( rs.getString(idx++) );
                contact.getClosedByUser().setName( contact.getClosedByUserName() );
                contact.setCloseDate( rs.getTimestamp(idx++) );
            } else {
                idx++; idx++;
            }

            // The follow-up role ties only the name to the id. The follow-up date at column 26 is
            // read in every case, so a contact without a follow-up user still gets its date.
            long followUpSystemUserID = rs.getLong( idx++ );

            if (!rs.wasNull()) {

                contact.setFollowUpByUser( new SysUserProfile( followUpSystemUserID) );
                contact.setFollowUpByUserName( rs.getString(idx++) );
                contact.getFollowUpByUser().setName( contact.getFollowUpByUserName() );

            } else {
                idx++;
            }
            // After the follow-up date come the call number (27) and the status (28), read without
            // checks; a NULL reads as 0.
            contact.setFollowUpDate( rs.getTimestamp(idx++) );
            contact.setCallNumber( rs.getLong( idx++ ) );
            contact.setStatus(rs.getInt(idx++));

            // The contact person group spans five columns, from the id at 29 to the active flag at
            // 33. Without a person, the four detail columns are skipped and reading continues at
            // CONTACTNOTES, column 34.
            long contactPersonID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setContactPerson(new ContactPerson(contactPersonID));
                contact.setContactPersonName(rs.getString(idx++));
                contact.getContactPerson().setName(contact.getContactPersonName());

                contact.getContactPerson().setContactPersonNumber(rs.getInt(idx++));
                contact.getContactPerson().setEMail(rs.getString(idx++));
                contact.getContactPerson().setActive("Y".equals(rs.getString(idx++)));

            } else {
                idx++; idx++; idx++; idx++;
            }

            // From here, columns 34 to 48 are read in a fixed order with no skips. The order must
            // stay in line with the LOAD text if either one changes.
            contact.setContactNotes( rs.getString( idx++ ));
            contact.setFollowUpNotes(rs.getString(idx++));
            contact.setAttachment(rs.getString(idx++));
            contact.setSystemUserID(rs.getLong(idx++));
            contact.setTimestamp(rs.getTimestamp(idx++));
            contact.setShowOnRouteAssistant( "Y".equals(rs.getString(idx++)));
            contact.setBlockDepartureOnStop( rs.getInt( idx++ ));
            contact.setCheckBeforeRouteStart( rs.getInt( idx++) );
            contact.setPriority(rs.getInt(idx++));

            // Stop, cause and resolution (columns 43 to 45) each become null when their id is
            // NULL; otherwise only the id is set.
            long stopID = rs.getLong(idx++);

            if( rs.wasNull()) {
                contact.setStop( null );
            } else {
                contact.setStop( new Stop(stopID) );
            }

            long contactCauseID = rs.getLong(idx++);
            if( rs.wasNull()) {
                contact.setContactCause( null );
            } else {
                contact.setContactCause( new ContactCause(contactCauseID) );
            }

            long contactResolutionID = rs.getLong(idx++);
            if( rs.wasNull()) {
                contact.setContactResolution( null );
            } else {
                contact.setContactResolution( new ContactResolution(contactResolutionID) );
            }

            long originalContactID = rs.getLong(idx++);
            if(!rs.wasNull()) {
                contact.setOriginalContact( new Contact(originalContactID) );
            }

            contact.setFollowUpByRoute("Y".equals( rs.getString(idx++)));

            // Column 48 holds the route stop code or '<Multiple>'. It is null when the customer
            // has no active route stop.
            contact.setRouteStopCode(rs.getString(idx++));

        } finally {

            // Only the result set is closed. The statement was passed in and is closed by its
            // owner.
            DbUtils.close( rs );
        }
    }

    /**
     * Fills the related objects of a contact that loadInfo has already loaded: cause and
     * resolution in full, the customer name and number from the Customer record, the route data of
     * the stop, the category and user profiles, and the follow-up notes. Category and creator are
     * loaded without a null check, so the contact must carry both. The follow-up, completed,
     * reviewed and closed users are loaded only when present.
     */
    @Override
    public void loadDetails(Contact contact) throws ServerArchipelException {

        if (contact.getContactCause() != null) genericLoad( contact.getContactCause() );
        if (contact.getContactResolution() != null) genericLoad(contact.getContactResolution());

        // Only positive customer ids are looked up. The name and number on the link are then
        // replaced with those of the Customer record.
        if( contact.getCustomerLink() != null && contact.getCustomerLink().getID() > 0 ) {

            Customer cust = new Customer( contact.getCustomerLink().getID() );
            genericLoadInfo( cust );
            contact.getCustomerLink().setName( cust.getName() );
            contact.getCustomerLink().setCustomerNumber( cust.getNumber() );
            
        }

        // loadRouteInfo returns at once for a contact without a stop, so no check is needed here.
        loadRouteInfo(contact);

        //Inne obiekty

        genericLoadInfo( contact.getContactCategory() );
        // The creator is loaded without a check, unlike the roles below, which are optional.
        genericLoadInfo( contact.getCreatedByUser() );

        if (contact.getFollowUpByUser() != null) genericLoadInfo( contact.getFollowUpByUser() );
        if (contact.getCompletedByUser() != null) genericLoadInfo( contact.getCompletedByUser() );
        if (contact.getReviewedByUser() != null) genericLoadInfo(contact.getReviewedByUser());
        if (contact.getClosedByUser() != null) genericLoadInfo( contact.getClosedByUser() );

        // The follow-up notes are loaded by contact id and replace the list held by the contact.
        contact.setFollowUpNotesList(genericLoadAll(contact.getID(), ContactFollowUpNote.class));

    }

    /**
     * Runs the same route lookup as the extra-column branch of getCollection, once for one
     * contact. It does nothing when the contact or its stop is null. With several rows, the stop
     * keeps the last row's route. Its own statement is prepared and closed here, while the
     * connection stays with the Transaction.
     */
    private void loadRouteInfo(Contact contact) throws ServerArchipelException {

        if (contact != null && contact.getStop() != null ) {

            PreparedStatement stmtForRoute = null;
            ResultSet rsForRoute = null;

            try {

                Connection con = Transaction.getConnection();

                String sql = "select r.route_id, r.routenumber, r.description, DAY_DESC.Description, d.district_id, d.code, d.description, \n" +
                        "      e.employee_id, e.employeenumber, e.name , rm.employee_id, rm.employeenumber, rm.name\n" +
                        "  from stop s,\n" +
                        "       route r left outer join employee e on r.driver_id = e.employee_id \n" +
                        "       left outer join employee rm on rm.employee_id = r.routemanager_id,\n" +
                        "       routecontrol rc, district d, DAY_DESC, DAY\n" +
                        "   where s.routecontrol_id = rc.routecontrol_id and rc.route_id = r.route_id\n" +
                        "      and s.stop_id = ? \n" +
                        "        and r.district_id = d.district_id and r.drivingday_id = DAY.DAY_ID AND DAY.DAY_ID = DAY_DESC.DAY_ID\n" +
                        "        and DAY_DESC.language_id = ? ";

                stmtForRoute = con.prepareStatement(sql);

                stmtForRoute.setLong( 1, contact.getStop().getID());
                stmtForRoute.setLong( 2, getSession().getCurrentLanguage().getID());

                rsForRoute = stmtForRoute.executeQuery();

                // Each row builds a new route control, route, day, district and driver. Only the
                // last row's objects remain on the stop.
                while (rsForRoute.next()) {

                    contact.getStop().setRouteControl( new RouteControl() );
                    contact.getStop().getRouteControl().setRoute( new Route( rsForRoute.getLong(1) ));
                    contact.getStop().getRouteControl().getRoute().setRouteNumber( rsForRoute.getInt( 2 ));
                    contact.getStop().getRouteControl().getRoute().setDescription( rsForRoute.getString( 3 ));
                    contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
                    contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription( new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4)));

                    contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant( rsForRoute.getLong(5)));
                    contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode( rsForRoute.getString(6) );
                    contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription( rsForRoute.getString(7) );

                    contact.getStop().getRouteControl().getRoute().setDriver( new Employee(rsForRoute.getLong(8)) );
                    contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber( rsForRoute.getLong(9) );
                    contact.getStop().getRouteControl().getRoute().getDriver().setName( rsForRoute.getString(10) );

                    // The route manager is outer-joined and set only when present. The driver
                    // above always gets an Employee, with id 0 when the driver is missing.
                    long routemanager_id = rsForRoute.getLong(11);
                    if (!rsForRoute.wasNull()) {
                        contact.getStop().getRouteControl().getRoute().setRouteManager( new Employee(routemanager_id));
                        contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber( rsForRoute.getLong(12) );
                        contact.getStop().getRouteControl().getRoute().getRouteManager().setName( rsForRoute.getString(13) );
                    }

                }


            } catch ( Exception e ) {

                ExceptionHandlerServer.handle( e );

            } finally {

                try	{
                    if( stmtForRoute != null ) {
                        stmtForRoute.close();
                    }

                    if( rsForRoute != null ) {
                        rsForRoute.close();
                    }

                } catch ( Exception e ) {

                    ExceptionHandlerServer.handle( e );
                }
            }
        }

    }

    /**
     * Binds every CONTACT column for either CREATE or STORE and executes the statement. The bind
     * order is the CREATE column order after CONTACT_ID, which is also the SET order of STORE, so
     * adding a column means changing both statements and this method together. Returns the new id
     * on a create and 0 on a store.
     */
    public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        long id = 0;
        Contact contact = ( Contact )po;

        int index = 1;
        if( createOperation ) {

            // On a create, the next id comes from getTableNextID for CONTACT. It is bound first
            // and written back to the object, so the caller sees it. Example: if the next id is
            // 501, position 1 gets 501 and po.getID() returns 501.
            id = getTableNextID( Transaction.getConnection(), "CONTACT" );
            stmt.setLong( index++, id );
            po.setID( id );

        }

        // Customer link, business unit, category and created-by user are dereferenced without null
        // checks, so a contact must have them. The department link is optional and is written as
        // NULL when missing.
        stmt.setLong( index++, contact.getCustomerLink().getID() );
        if( contact.getDepartmentLink() == null ) {

            stmt.setNull( index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getDepartmentLink().getID() );

        }

        stmt.setLong( index++, contact.getBusinessUnit().getID() );
        stmt.setLong( index++, contact.getContactCategory().getID() );
        stmt.setLong( index++, contact.getCallNumber() );
        stmt.setInt( index++, contact.getStatus() );
        stmt.setInt( index++, contact.getPriority() );

        stmt.setLong(index++, contact.getCreatedByUser().getID());
        stmt.setString( index++, contact.getCreatedByUser().getName() );
        // A missing date is written as ABSDateUtils.getABSMaxTimestamp(), not as NULL, and every
        // date column below follows the same rule. Queries elsewhere compare with the max date to
        // find contacts whose date is unset.
        stmt.setTimestamp( index++, contact.getNewDate() != null ? contact.getNewDate() : ABSDateUtils.getABSMaxTimestamp() );

        // Each optional user role takes two columns. Without a user, both are bound as typed NULLs
        // so the positions stay aligned.
        if( contact.getInProgressByUser() != null ) {

            stmt.setLong(index++, contact.getInProgressByUser().getID());
            stmt.setString(index++, contact.getInProgressByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        stmt.setTimestamp( index++, contact.getInProgressDate() != null ? contact.getInProgressDate() : ABSDateUtils.getABSMaxTimestamp() );

        if( contact.getCompletedByUser() != null ) {

            stmt.setLong(index++, contact.getCompletedByUser().getID());
            stmt.setString(index++, contact.getCompletedByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );
        }
        stmt.setTimestamp( index++, contact.getCompletedDate() != null ? contact.getCompletedDate() : ABSDateUtils.getABSMaxTimestamp());


        if( contact.getReviewedByUser() != null ) {

            stmt.setLong(index++, contact.getReviewedByUser().getID());
            stmt.setString(index++, contact.getReviewedByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        stmt.setTimestamp(index++, contact.getReviewedDate() != null ? contact.getReviewedDate() : ABSDateUtils.getABSMaxTimestamp());

        if( contact.getClosedByUser() != null ) {

            stmt.setLong(index++, contact.getClosedByUser().getID());
            stmt.setString(index++, contact.getClosedByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        stmt.setTimestamp(index++, contact.getCloseDate() != null ? contact.getCloseDate() : ABSDateUtils.getABSMaxTimestamp());

        if( contact.getFollowUpByUser() != null ) {

            stmt.setLong(index++, contact.getFollowUpByUser().getID());
            stmt.setString(index++, contact.getFollowUpByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }

        stmt.setTimestamp( index++, contact.getFollowUpDate() != null ? contact.getFollowUpDate() : ABSDateUtils.getABSMaxTimestamp() );

        // Booleans are stored as Y or N text, which the readers compare with Y.
        stmt.setString( index++, contact.isFollowUpByRoute() ? "Y" : "N" );
        // Block-departure and check-before-route-start are stored as integers, as they come from
        // the contact.
        stmt.setInt( index++, contact.getBlockDepartureOnStop() );
        stmt.setInt( index++, contact.getCheckBeforeRouteStart() );

        if( contact.getContactPerson() != null ) {

            stmt.setLong( index++, contact.getContactPerson().getID());
            stmt.setString(index++, contact.getContactPerson().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        stmt.setString( index++, contact.getContactNotes() );

        // The follow-up notes text is rebuilt by generateNewFollowUpNotesString before binding and
        // written back to the contact, so the object holds what is stored.
        contact.setFollowUpNotes(contact.generateNewFollowUpNotesString());

        if( contact.getFollowUpNotes() != null ) {

            stmt.setString( index++, contact.getFollowUpNotes());

        } else {

            stmt.setNull( index++, Types.VARCHAR );

        }

        // A null attachment becomes a typed VARCHAR NULL, keeping the positions aligned.
        if( contact.getAttachment() != null ) {

            stmt.setString( index++, contact.getAttachment());

        } else {

            stmt.setNull( index++, Types.VARCHAR );

        }

        // The route-assistant flag is stored in SHOWONROUTELIST, which getContactsForRA requires
        // to be Y.
        stmt.setString( index++, contact.isShowOnRouteAssistant() ? "Y" : "N" );

        // Stop, cause, resolution and original contact are optional ids, each bound as a NUMERIC
        // NULL when missing.
        if( contact.getStop() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {
            stmt.setLong( index++, contact.getStop().getID() );

        }

        if( contact.getContactCause() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getContactCause().getID() );
        }

        if( contact.getContactResolution() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getContactResolution().getID() );
        }

        if( contact.getOriginalContact() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getOriginalContact().getID() );
        }

        // The last writer is the sysUserID passed in, and the timestamp is the current time;
        // neither comes from the contact.
        stmt.setLong( index++, sysUserID );
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ));

        // On a store the index stands at 41 here, the WHERE placeholder of STORE. A create has no
        // WHERE, so nothing more is bound.
        if( !createOperation ) {
            stmt.setLong( index, contact.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row throws an SQLException with NO_DATA_FOUND, so storing a
        // deleted contact fails. The row count of a create is not checked.
        if( !createOperation && rows == 0 ) throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);

        // The id is 0 on a store, because only a create assigns one.
        return id;
    }

    /**
     * create and store only choose the mode. Both run createOrStore with the statement the caller
     * prepared from CREATE or STORE.
     */
    @Override
    public long create( PreparedStatement stmt, Contact po, long sysUserID ) throws Exception {
        return createOrStore( stmt, po, sysUserID, true );
    }

    @Override
    public void store( PreparedStatement stmt, Contact po, long sysUserID ) throws Exception {
        createOrStore( stmt, po, sysUserID, false );
    }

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
		// Properties are matched exactly, with case, in this order, and an unknown one throws
		// IllegalArgumentException. Several return a correlated subselect instead of a column,
		// either directly or through getDBColumnNameByIndex. The description properties write the
		// session language id into the text as a number. customerNumber and name refer to
		// CUSTOMER_LINK, and route, district, driver and manager properties refer to aliases;
		// dynamicGetCollection joins these only when such a property is a criterion or a matching
		// column is shown.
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
		// Counts, per status, the contacts a user created and returns three numbers in status
		// order 1, 2, 3. The query groups only statuses 1 and 3, so the middle entry is filled
		// only if a status 2 row arrives and stays 0 otherwise. A status with no contacts also
		// gives 0.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		ArrayList<Integer> counters = new ArrayList<Integer>();
		try
		{
			// The two halves of the union each take the same user id, bound at positions 1 and 2.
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
			stmt.setLong(1, systemUserID);
			stmt.setLong(2, systemUserID);
			rs = stmt.executeQuery();
			
			// Each counter starts at 0 and is set only by its own status row, so rows may arrive
			// in any order.
			int qty1 =0;
			int qty2 =0;
			int qty3 =0; 
			while(rs.next()) 
			{
				int status = rs.getInt(1);
				if (status == 1)
				{	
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

			// The three entries are added after the loop. If the query fails, the list comes back
			// with no entries instead of three.
			counters.add(qty1);
			counters.add(qty2);
			counters.add(qty3);			
		}
		catch (Exception e)
		{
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
		// Maps a grid column index from 0 to 48 to the SQL expression used for that column. The
		// row reader in dynamicGetCollection uses the same indexes, and getDBColumnByProperty
		// reuses several entries. Customer, department, business unit and user full-name columns
		// are correlated subselects on CONTACT, so they need no join. Any other index gives an
		// empty string.
		switch (index)
		{
			case 0 : return "CONTACT.NEWDATE";
			case 1 : return "CONTACT.CALLNUMBER";
			case 2 : return "CONTACT.STATUS";
			case 3 : return "(SELECT CUST.CUSTOMERNUMBER "
			             + "    FROM CUSTOMER_LINK CUST "
			             + "   WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID)";
			case 4 : return " (SELECT CUST.NAME "  
			             + "    FROM CUSTOMER_LINK CUST "
			             + "   WHERE CUST.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID )";
			// The contact person name comes from CONTACTPERSON.NAME here, while getCollection
			// reads the copy kept on the contact row.
			case 5 : return "(select CP.NAME"
					 + "\r\n  from CONTACTPERSON CP"
					 + "\r\n where CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID\r\n)";
			case 6 : return "CONTACT.CREATEDBYUSERNAME";
			case 7 : return "CONTACTCATEGORY.CODE";
			// The category description subselect needs one language id. dynamicGetCollection binds
			// it first whenever column 8 is visible in a row select.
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
			// Indexes 20 to 28 use the aliases route, DAY_DESC, district, e and rm. These exist
			// only when dynamicGetCollection adds the nested stop and route joins, as decided by
			// isRouteJoinNeeded.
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
			// The cause and resolution descriptions (30 and 32) each take one language id, bound
			// after the one for column 8.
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
			// Index 34 uses su, the SYSTEMUSER row of the follow-up user, which
			// dynamicGetCollection always outer-joins.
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
			// Index 48 relies on the RS join to active route stops and on the partition by
			// CONTACT_ID. More than one distinct code for a contact gives '<Multiple>'.
			case 48: return "(case\r\n" + 
					"  when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) OVER(partition by CONTACT_ID) > 1 then\r\n" + 
					"   '<Multiple>'\r\n" + 
					"  else\r\n" + 
					"   GETROUTESTOPCODE(RS.ROUTESTOP_ID)\r\n" + 
					"   end) "; 
		}
		// An index outside 0 to 48 gives an empty string, not an exception.
		return "";
	}

	/**
	 * @param columns, extraColumns, sc
	 * @return true if the route related joins are needed by any requested column
	 * 					or by the selection criteria
	 */
	public boolean isRouteJoinNeeded(boolean columns[], boolean[] extraColumns, SelectionCriteria sc)
	{
		// Returns true when any visible column or additional id from the route branch is
		// requested: indexes 20 to 28, or extra flags 6 to 10 (route, day, district, driver,
		// manager). Extra flags 4 and 5 (stop and route control) are not part of this test;
		// dynamicGetCollection checks them itself so it can join only the stop, or the stop and
		// the route control.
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
			// A criterion on a route property needs the join even when no route column is shown,
			// because its condition names the route, DAY, DISTRICT, E or RM alias.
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
		// Only presence counts: a condition with any value is reported as used, and a null sc
		// means no criteria.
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

	

    // dynamicGetCollection
    @Override
    public List dynamicGetCollection(SelectionCriteria sc)
    throws ServerArchipelException
    {
        // get the connection
        Connection con = Transaction.getConnection();
        // Builds the grid query in steps. The FROM clause gets only the joins that the visible
        // columns and criteria need. The WHERE gets the business-unit restriction, the special
        // filters, the generic criteria and the status choice. prepareDynamicSql then adds the
        // select list and the row window. Placeholders are bound afterwards in a fixed order, and
        // rows are read back column by column, so any change to what is emitted must be matched in
        // both the binding and the reading. A count select returns one Long.
        PreparedStatement stmt = null;
        PreparedStatement stmtForRoute = null;
        ResultSet rs = null;
        ResultSet rsForRoute = null;
        ArrayList al = null;

        try
        {
            // which are the visible columns?
            boolean[] columns = getVisibleColumns(sc, 49);
            // The extra flags follow the rows of additionalColumnsByRowNum. The 49 passed for
            // visible and ordered columns covers indexes 0 to 48 of getDBColumnNameByIndex.
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);
            boolean[] orderedColumns = getOrdereredColumns(sc, 49);

            // build the FROM clause
            String sqlStatement = " FROM CONTACT ";

            // Joins nest down from the stop: the stop alone for extra flag 4, stop and route
            // control for flag 5, and the route with district, driver, manager and day only when
            // isRouteJoinNeeded is true. Parentheses close in reverse order, so each join opened
            // here has its ON clause further down.
            if (isRouteJoinNeeded(columns, extraColumns, sc)
                || extraColumns[5] || extraColumns[4])
            {
                // The outer join keeps contacts without a stop. The inner joins inside the
                // parentheses tie the stop to its route control and route whenever those are
                // joined.
                sqlStatement = sqlStatement + "  left outer join(stop stop ";

                if (isRouteJoinNeeded(columns, extraColumns, sc)
                    || extraColumns[5])
                {
                    sqlStatement = sqlStatement + "  join(routecontrol rc\n";

                    if (isRouteJoinNeeded(columns, extraColumns, sc))
                    {
                        sqlStatement = sqlStatement + "  join(route route ";

                        if (extraColumns[8]
                            || columns[23] || columns[24]
                            || isColumnUsedForSelectionCriteria(sc, "districtCode")
                            || isColumnUsedForSelectionCriteria(sc, "districtDescription"))
                        {
                            sqlStatement = sqlStatement + "  join district DISTRICT on route.district_id = DISTRICT.district_id ";
                        }

                        if (extraColumns[9]
                            || columns[25] || columns[26]
                            || isColumnUsedForSelectionCriteria(sc, "driverName")
                            || isColumnUsedForSelectionCriteria(sc, "driverNumber"))
                        {
                            sqlStatement = sqlStatement + "  left outer join employee e on route.driver_id = e.employee_id ";
                        }

                        if (extraColumns[10]
                            || columns[27] || columns[28]
                            || isColumnUsedForSelectionCriteria(sc, "routemanagerNumber")
                            || isColumnUsedForSelectionCriteria(sc, "routemanagerName"))
                        {
                            sqlStatement = sqlStatement + "  left outer join employee rm on rm.employee_id = route.routemanager_id ";
                        }

                        // The day table is joined for the driving-day id (flag 7). DAY_DESC is
                        // joined only for description column 22 or a drivingDay criterion, and
                        // that join adds the language placeholder bound later.
                        if ((columns[22] ||
                             extraColumns[7] || isColumnUsedForSelectionCriteria(sc, "drivingDay")))
                        {
                            sqlStatement = sqlStatement + "  join(day ";
                            // The test here matches the one that binds the DAY_DESC language id,
                            // so the placeholder exists exactly when it is bound.
                            if (columns[22] || isColumnUsedForSelectionCriteria(sc, "drivingDay"))
                            {
                                sqlStatement = sqlStatement + "  join DAY_DESC on DAY.DAY_ID = DAY_DESC.DAY_ID " +
                                                              "               and DAY_DESC.language_id = ? ";
                            }

                            sqlStatement = sqlStatement + " ) on route.drivingday_id = DAY.DAY_ID ";
                        }

                        sqlStatement = sqlStatement + " ) on rc.route_id = route.route_id ";
                    }

                    sqlStatement = sqlStatement + " ) on stop.routecontrol_id = rc.routecontrol_id ";
                }

                sqlStatement = sqlStatement + ") on CONTACT.stop_id = stop.stop_id ";
            }

            // The follow-up user's SYSTEMUSER row and its employee are always outer-joined. The
            // employee EMAIL is in the fixed select list, and su.fullname serves column 34.
            sqlStatement = sqlStatement + " left outer join (SYSTEMUSER su " +
                                          " left outer join EMPLOYEE FOLLOWBY_EMPL on SU.EMPLOYEE_ID=FOLLOWBY_EMPL.EMPLOYEE_ID) " +
                                          "   on SU.SYSTEMUSER_ID=CONTACT.FOLLOWUPBYUSER_ID ";

            // Active route stops and their routes are always joined for the route stop code of
            // column 48. A customer can have several such stops, and the fixed select list starts
            // with distinct.
            sqlStatement = sqlStatement + " left outer join ROUTESTOP RS\r\n" +
                                          "    on (RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID and RS.DATEINACTIVE > sysdate)\r\n" +
                                          "  left outer join ROUTE R\r\n" +
                                          "    on RS.ROUTE_ID = R.ROUTE_ID\r\n";

            // Category, business unit, customer link and department link are added as
            // comma-separated tables only when a column or criterion needs them. Each one gets its
            // join condition in the WHERE text below.
            if (columns[7] || columns[8]
                || isColumnUsedForSelectionCriteria(sc, "code")
                || isColumnUsedForSelectionCriteria(sc, "category_description"))
            {
                sqlStatement = sqlStatement + ", CONTACTCATEGORY ";
            }

            if (isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                sqlStatement = sqlStatement + ", BUSINESSUNIT ";
            }

            if (isColumnUsedForSelectionCriteria(sc, "name")
                || isColumnUsedForSelectionCriteria(sc, "customerNumber"))
            {
                sqlStatement = sqlStatement + ", CUSTOMER_LINK ";
            }

            if (isColumnUsedForSelectionCriteria(sc, "departmentNumber")
                || isColumnUsedForSelectionCriteria(sc, "description"))
            {
                sqlStatement = sqlStatement + ", DEPARTMENT_LINK ";
            }

            // build the WHERE clause
            StringBuffer sqlWhereDinamically = new StringBuffer("");
            SelectionCriteria.ConditionObject co;
            // FILTER_CONTACT_MONITOR must hold a Boolean. It is removed so getSQLWhere does not
            // see it, and it switches the business-unit restriction and the route filters to their
            // monitor forms.
            boolean calledFromContactMonitor = false;
            if (sc != null)
            {
                co = sc.getConditionForField("FILTER_CONTACT_MONITOR");
                if (co != null)
                {
                    calledFromContactMonitor = ((Boolean)co.value).booleanValue();
                    sc.removeCondition(co);
                }
            }
            // Exactly one business-unit condition is appended: the user group's units for the
            // monitor, the current unit otherwise, or a join to BUSINESSUNIT when bu_code is a
            // criterion, which leaves the filtering to that criterion. The first two add one
            // placeholder. Because one of the three always applies, sqlWhereDinamically is not
            // empty and the statement always gets WHERE 0 = 0.
            if (!isColumnUsedForSelectionCriteria(sc, "bu_code")
                && calledFromContactMonitor)
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.BUSINESSUNIT_ID in (select B.BUSINESSUNIT_ID\r\n" +
                                                                 "  from BUSINESSUNITSPERUSERGROUP B\r\n" +
                                                                 "  join USERGROUP U\r\n" +
                                                                 "    on B.USERGROUP_ID = U.USERGROUP_ID\r\n" +
                                                                 " where U.USERGROUP_ID = ?)");
            }
            else if (!isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.BUSINESSUNIT_ID = ?");
            }
            if (isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID  ");
            }

            if (columns[7] || columns[8]
                || isColumnUsedForSelectionCriteria(sc, "code")
                || isColumnUsedForSelectionCriteria(sc, "category_description"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.CONTACTCATEGORY_ID = CONTACTCATEGORY.CONTACTCATEGORY_ID ");
            }

            if (isColumnUsedForSelectionCriteria(sc, "name")
                || isColumnUsedForSelectionCriteria(sc, "customerNumber"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID ");
            }

            if (isColumnUsedForSelectionCriteria(sc, "departmentNumber")
                || isColumnUsedForSelectionCriteria(sc, "description"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID ");
            }

            // finish building the WHERE clause
            sqlStatement += (sqlWhereDinamically.toString().isEmpty() ? "" : " WHERE 0 = 0 " + sqlWhereDinamically);


            // the extra filter conditions are read and then removed from the selection criteria
            long userID = -1;
            // These conditions are switches, not columns. Each is read if present, converted and
            // removed before getSQLWhere runs, and -1 marks one that is absent. They must be
            // removed before getSQLWhere is called, or it would see them.
            if (sc != null)
            {
                co = sc.getConditionForField("USERID_OR_CONDITION");

                if (co != null)
                {
                    userID = (Long)co.value;
                    sc.removeCondition(co);
                }
            }

            long masterContactID = -1;
            if (sc != null)
            {
                co = sc.getConditionForField("MASTER_CONTACT");

                if (co != null)
                {
                    masterContactID = (Long)co.value;
                    sc.removeCondition(co);
                }
            }

            long depotId = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_DEPOT");
            	if (co != null)
            	{
            		// Filter values go through String.valueOf and Long.parseLong, so any value
            		// whose text is a whole number works. Non-numeric text throws
            		// NumberFormatException, which the SQLException catch below does not handle.
            		depotId = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long routeNumber = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_ROUTE");
            	if (co != null)
            	{
            		routeNumber = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long allRoutes = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ALL_ROUTES");
            	if (co != null)
            	{
            		allRoutes = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long businessUnitId = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_BUSINESS_UNIT");
            	if (co != null)
            	{
            		businessUnitId = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long customerId = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_CUSTOMER");
            	if (co != null)
            	{
            		customerId = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            int filterFollowUpMessage = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_FOLLOW_UP_MESSAGE");
            	if (co != null)
            	{
            		// These values must be Integer objects. For the status filters the value is
            		// the status code itself and is written into the SQL; for the follow-up
            		// message and notification filters only presence matters.
            		filterFollowUpMessage = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int filterNotification = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_NOTIFICATION");
            	if (co != null)
            	{
            		filterNotification = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            // status filters
            int statusNew = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_NEW");
            	if (co != null)
            	{
            		statusNew = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusOverdue = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_OVERDUE");
            	if (co != null)
            	{
            		statusOverdue = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusInProgress = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_IN_PROGRESS");
            	if (co != null)
            	{
            		statusInProgress = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusCompleted = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_COMPLETED");
            	if (co != null)
            	{
            		statusCompleted = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusReviewd = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_REVIEW");
            	if (co != null)
            	{
            		statusReviewd = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusClosed = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_CLOSED");
            	if (co != null)
            	{
            		statusClosed = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int createdByMe = -1;
            if (sc != null)
            {
                co = sc.getConditionForField("FILTER_CREATED_BY_ME");

                if (co != null)
                {
                	createdByMe = ((Integer)co.value).intValue();
                    sc.removeCondition(co);
                }
            }


            //call the ORM to get a WHERE clause
            String sqlWhere = getSQLWhere(sc);
            // Without generic criteria the text starts as 0 = 0, so every addition below can begin
            // with AND.
            if(sqlWhere == null)
            {
              sqlWhere = "0 = 0";
            }

            // Limits the result to copies of the given contact. The long id is written into the
            // text as digits.
            if (masterContactID != -1)
            {
               sqlWhere += " AND CONTACT.ORIGINALCONTACT_ID=" +masterContactID;
            }


            //Append Follow Up Message
            if(filterFollowUpMessage != -1)
            {
              // The follow-up message filter drops contacts whose follow-up day equals the max
              // date bound later; the notification filter keeps only those. Each adds one TRUNC
              // placeholder, bound after the criteria.
              sqlWhere += " AND CONTACT.FOLLOWUPDATE != TRUNC(?)";
            }
            //Append Notification
            if(filterNotification != -1)
            {
              sqlWhere += " AND CONTACT.FOLLOWUPDATE = TRUNC(?)";
            }

  			// A customer filter takes precedence over a business-unit filter. The business-unit
  			// filter matches contacts of any customer whose default or default invoice business
  			// unit is the given unit.
  			if (customerId != -1)
  			{
  				sqlWhere += " AND CONTACT.CUSTOMER_LINK_ID = "+ customerId;
  			}
  			else
  			{
  				if (businessUnitId != -1)
  				{
  		  			sqlWhere += " AND CONTACT.CUSTOMER_LINK_ID in \r\n" +
  		  						"(select C.CUSTOMER_ID \r\n" +
  		  						"   from CUSTOMER C \r\n" +
  		  						"  where C.DEFAULTBUSINESSUNIT_ID = "+ businessUnitId +" \r\n" +
  		  						"     or C.DEFAULTINVOICEBUSINESSUNIT_ID = "+ businessUnitId +"\r\n" +
  		  						")";
  		  		}
  		  	}

            // Filter by Route, Depot in monitor
  		  	if(calledFromContactMonitor && (depotId != -1 || routeNumber != -1))
  		  	{
  		  		// Monitor with depot or route: for each route of the current plant that matches
  		  		// the given depot or route number, the case gives the contact's customer id when
  		  		// that customer has a route stop on the route that is inactive no earlier than
  		  		// today, or a stop on one of its route controls driven in the last 28 days with a
  		  		// stop status other than 1 or 2. Otherwise it gives 0. Example: depot 4 and route
  		  		// -1 add only R.DEPOT_ID = 4.
  		  		sqlWhere += " and CONTACT.CUSTOMER_LINK_ID in\r\n" + 
  		  					"       (select case\r\n" +
  		  					"                 when exists\r\n" +
  		  					"                  (select 1\r\n" +
  		  					"                         from ROUTESTOP RS\r\n" +
  		  					"                        where RS.ROUTE_ID = R.ROUTE_ID\r\n" +
  		  					"                          and RS.DATEINACTIVE >= TRUNC(sysdate)\r\n" +
  		  					"                          and RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID) then\r\n" +
  		  					"                  CONTACT.CUSTOMER_LINK_ID\r\n" +
  		  					"                 when exists\r\n" +
  		  					"                  (select 1\r\n" +
  		  					"                         from ROUTECONTROL RC, STOP S\r\n" +
  		  					"                        where RC.ROUTE_ID = R.ROUTE_ID\r\n" +
  		  					"                          and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" +
  		  					"                          and S.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID\r\n" +
  		  					"                          and RC.DRIVINGDATE >= TRUNC(sysdate) - 28\r\n" +
  		  					"                          and S.STATUS not in (1, 2)) then\r\n" +
  		  					"                  CONTACT.CUSTOMER_LINK_ID\r\n" +
  		  					"                 else\r\n" +
  		  					"                  0\r\n" +
  		  					"               end case\r\n" + 
  		  					"          from ROUTE R\r\n" + 
  		  					"         where 0 = 0\r\n" + 
  		  					(depotId != -1 ?
  		  					"\t\t\t\t\t\tand R.DEPOT_ID = " +depotId+" \r\n" : "") +
  		  					(routeNumber!= -1 ? 
  		  					"           and R.ROUTENUMBER = " + routeNumber + " \r\n" : "") +
  		  					"           and R.PLANT_ID = "+ getSession().getCurrentBusinessUnit().getPlant().getID() +") \r\n";
  		  	}
            
    		// all routes
  			else if(calledFromContactMonitor && allRoutes != -1)
  			{
  				// Monitor with all routes: the contact's customer must have a stop on a route of
  				// the current business unit's plant that was driven in the last 28 days.
  				sqlWhere += "\r\n AND exists (select 1 from ROUTECONTROL RC, STOP S, ROUTE R, ROUTESTOP RS, BUSINESSUNIT BU \r\n" + 
  							" \t\t\t\t\t\twhere CONTACT.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID\r\n" + 
  							"\t\t\t\t\t\t\tand RS.ROUTE_ID = R.ROUTE_ID\r\n" + 
  							"\t\t\t\t\t\t\tand S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" + 
  							"   \t\t\t\t\tand RC.ROUTE_ID = R.ROUTE_ID\r\n" + 
  							"   \t\t\t\t\tand R.PLANT_ID = BU.PLANT_ID\r\n" + 
  							"   \t\t\t\t\tand BU.BUSINESSUNIT_ID = "+ getSession().getCurrentBusinessUnit().getID() +"\r\n" + 
  							"   \t\t\t\t\tand RC.DRIVINGDATE >= TRUNC(sysdate) - 28)\r\n";
  			}
  			else if(!calledFromContactMonitor && (depotId != -1 || routeNumber != -1 || allRoutes != -1)) {
  				// Outside the monitor, any of the three switches requires such a stop in the last
  				// 28 days. The plant condition is added for all routes, or for a route number
  				// without a depot. Example: route 12 and depot -1 give RC.PLANT_ID = current plant
  				// and R.ROUTENUMBER = 12; depot 4 and route 12 give R.DEPOT_ID = 4 and
  				// R.ROUTENUMBER = 12 with no plant condition.
  				sqlWhere += " AND exists (select RC.PLANT_ID " +
  				" \t\t\t\t\t  from ROUTECONTROL RC, STOP S, ROUTE R " +
  				"\t\t\t\t\t\twhere S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID  " +
  				" \t\t\t\t\tand R.ROUTE_ID = RC.ROUTE_ID " +
  				" \t\t\t\t\t \tand S.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID" +
  				(depotId != -1 ?
  				" and R.DEPOT_ID = " + depotId
  				: "") +
  				(allRoutes != -1 || (routeNumber != -1 && depotId == -1) ? 
                " and RC.PLANT_ID = " + getSession().getCurrentBusinessUnit().getPlant().getID() 
          		: "") +
  				(routeNumber != -1 ?
  				" and R.ROUTENUMBER = " +routeNumber
  				: "") +
  				"   \t\t\t\t\tand RC.DRIVINGDATE >= TRUNC(sysdate) - 28)";
  			}
  		  	
            // The creator filter uses getSysUserID(), written into the text, rather than a value
            // from the condition.
            if(createdByMe != -1) {
				sqlWhere += " AND CONTACT.CREATEDBYUSER_ID =" + getSysUserID();
			}

            // allStatusesChecked leaves overdue out. When new, in progress, completed, reviewed
            // and closed are all ticked, no status condition is added; otherwise the ticked boxes
            // form one OR group. Example: statusNew 1 and statusInProgress 3 give AND (
            // CONTACT.STATUS=1 OR CONTACT.STATUS=3).
            boolean allStatusesChecked = statusNew != -1 && statusInProgress != -1 && statusCompleted != -1 && statusReviewd != -1 && statusClosed != -1;
            boolean atLeastOneStatusIsChecked =  statusNew != -1 || statusOverdue != -1 || statusInProgress != -1 || statusCompleted != -1 || statusReviewd != -1 || statusClosed != -1;
            if(!allStatusesChecked && atLeastOneStatusIsChecked)
            {
				sqlWhere += " AND (";

				// addOr counts the terms already written, so OR goes only between terms.
				int addOr = 0;
            	// Overdue contacts are a subset of status 1, so overdue is tested only when new is
            	// not ticked. With new ticked, the overdue box adds nothing.
            	if(statusNew != -1)
            	{
					sqlWhere += " CONTACT.STATUS="+statusNew;
					addOr++;
            	}
            	else
            	{
            		if(statusOverdue != -1)
                	{
            			int contactFollowUpTime = 0;
            			try
            			{
            				// CONTACTFOLLOWUPTIME picks the comparison. A positive value compares
            				// FOLLOWUPDATE with the bound date as given; 0, or a setting that
            				// cannot be read, compares with TRUNC of it.
            				contactFollowUpTime = AppServer.getIntSettingValue("CONTACTFOLLOWUPTIME");
            			}
            			catch(Exception e)
            			{
            				contactFollowUpTime = 0;
            			}
						// Example: only overdue ticked with the setting at 0 gives AND (
						// (CONTACT.STATUS=1 AND CONTACT.FOLLOWUPDATE < TRUNC(?))).
						sqlWhere += " (CONTACT.STATUS=1 AND CONTACT.FOLLOWUPDATE < "+(contactFollowUpTime > 0 ? "?)" : "TRUNC(?))");
						addOr++;
                	}
            	}
            	if(statusInProgress != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusInProgress;
					addOr++;
            	}
            	if(statusCompleted != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusCompleted;
					addOr++;
            	}
            	if(statusReviewd != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusReviewd;
					addOr++;
            	}
            	if(statusClosed != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusClosed;
					addOr++;
            	}

				sqlWhere += ")";
            }

            // The ternary gives an empty string because the WHERE was already opened above, so the
            // criteria text is joined with AND.
            sqlStatement = sqlStatement.concat((sqlWhereDinamically.toString().isEmpty() ? " WHERE 0 = 0 " : "") + " AND " + sqlWhere);

            // build the final SQL
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(
                                  sc,
                                  sqlStatement,
                                  "distinct CONTACT.CONTACT_ID, CONTACT.CREATEDBYUSER_ID, FOLLOWBY_EMPL.EMAIL, CONTACT.FOLLOWUPBYUSER_ID",
                                  "CONTACT.CONTACT_ID",
                                  this);

            // prepareDynamicSql gets the fixed leading select list: contact id, created-by id,
            // follow-up employee email and follow-up user id. The row loop reads these first, then
            // the additional ids and visible columns in flag order.
            stmt = con.prepareStatement(sqlToExecute);

            // need to bind CONTACTCATEGORY.LANGUAGE_ID
            int index = 1;
            // Language ids for the visible description subselects are bound first, in the order
            // category (8), cause (30) and resolution (32), and are skipped for a count select.
            if (columns[8]  && !isCountSelect(sc))
            {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }

                // cause and resolution descriptions
                if (columns[30]  && !isCountSelect(sc))
                {
                    stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                }

                if (columns[32]  && !isCountSelect(sc))
                {
                    stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                }

            // This binds the DAY_DESC.language_id placeholder in the join. That join is also added
            // when only "drivingDay" is a selection criterion, and this bind covers that case too.
            if (columns[22] || isColumnUsedForSelectionCriteria(sc, "drivingDay"))   // day description
            {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            // The business-unit placeholder is bound under the same test that added it: the user
            // group id for the monitor, the current business unit otherwise, and nothing when
            // bu_code is a criterion.
            if (!isColumnUsedForSelectionCriteria(sc, "bu_code")
                && calledFromContactMonitor)
            {
                stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());
            }
            else if (!isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            }
            // bind the language id for the ordered category description column
            int orderedColumnIndex = index;
            // sc is used without a null check from here on, so this method needs criteria. When
            // beginRow is not 0, ordering on column 8, given as 9 or -9 in getOrderedColumns,
            // binds another language id at index plus the number of criteria.
            long beginRow = sc.getBeginRow();
            for (Integer value :sc.getOrderedColumns())
            {
                // The test accepts value 9 (value - 1 == 8) or value -9 (value + 1 == -8).
                if ( beginRow != 0 && (value  - 1 == 8 || ((value < 0) && ((value + 1 == -8)))) )
                stmt.setLong(orderedColumnIndex++ + sc.getNoConditions(), getSession().getCurrentLanguage().getID());
            }

            // do the ORM bindvariables ...
            if(sqlWhere != null)
            {
              // sqlWhere is never null here because it was given a default above, so the generic
              // criteria are always bound, starting at index.
              doBindVariables(index, stmt, sc);
            }
            int nrEntries_orm = sc.getNoConditions();

            // The index moves past the criteria to the next free position.
            index = index + nrEntries_orm;

            // bind extra descriptions if needed
            if(beginRow != 0)
            {
                // While paging, ordering entries 9, 31 and 33, one above the description indexes
                // 8, 30 and 32, each take one more language id.
                if(orderedColumns[9])
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                if(orderedColumns[31])
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                if(orderedColumns[33])
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            // Both filters add exactly one TRUNC(?) placeholder each, and each gets its own date.
            if(filterFollowUpMessage != -1){
              stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            }
            if(filterNotification != -1){
              stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            }

            // The overdue date is bound under the same test that emitted its placeholder, because
            // that term is written only when new is not ticked.
            if(statusNew == -1 && statusOverdue != -1)
            {
            	stmt.setDate(index++,  new java.sql.Date(System.currentTimeMillis()));
            }
            // bind the row load variables
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            // just one row for a count select
            al = new ArrayList(rs.getFetchSize());
            // A count select reads a single Long. An empty result leaves the list empty.
            if (isCountSelect(sc)) // only get the number of records
            {
                if (rs.next())
                {
                    al.add(Long.valueOf(rs.getLong(1)));
                }
            }
            else  // fill the arrayList
            {
                while (rs.next())
                {
                    int idx = 1;
                    long id = rs.getLong(idx++);
                    Contact contact = new Contact(id);

                    // The creator is always set from the fixed column. The customer link starts as
                    // a -1 placeholder, so customer columns can be written even when its id is not
                    // selected.
                    contact.setCreatedByUser(new SysUserProfile(rs.getLong(idx++)));
                    contact.setCustomerLink(new CustomerLink(-1L));
                    // A follow-up employee email creates a placeholder follow-up user with id -1
                    // that carries an employee with that email. A non-null follow-up user id in
                    // the next column then sets a new profile with that id.
                    String email = rs.getString(idx++);
                    if (!rs.wasNull())
                    {
                        contact.setFollowUpByUser(new SysUserProfile(-1L));
                        contact.getFollowUpByUser().setEmployee(new Employee(-1L));
                        contact.getFollowUpByUser().getEmployee().setEmail(email);
                    }
                    id = rs.getLong(idx++);
                    if (!rs.wasNull())
                    {
                        contact.setFollowUpByUser(new SysUserProfile(id));
                    }

                    // fill the additional columns
                    if (extraColumns[0])
                    {
                        // Additional ids follow in flag order 0 to 19, each reading one column
                        // only when its flag is set. Route control, route, day, district, driver
                        // and manager are attached only to an existing stop, and each needs the
                        // object from the flag before it on the same row.
                        contact.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
                    }

                    if (extraColumns[1])
                    {
                        contact.setContactCategory(new ContactCategory(rs.getLong(idx++)));
                    }

                    if (extraColumns[2])
                    {
                        id = rs.getLong(idx++);
                        if (!rs.wasNull())
                        {
                            contact.setDepartmentLink(new DepartmentLink(id));
                        }
                        else
                        {
                            contact.setDepartmentLink(null);
                        }
                    }

                    if (extraColumns[3])
                    {
                        contact.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                    }

                    if (extraColumns[4])
                    {
                        id = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setStop(null);
                        }
                        else
                        {
                            contact.setStop(new Stop(id));
                        }
                    }

                    if (extraColumns[5])
                    {
                        id = rs.getLong(idx++);
                        // The id is read in every case so the columns stay aligned, even when
                        // there is no stop to attach it to.
                        if (contact.getStop() != null)
                        {
                            contact.getStop().setRouteControl(new RouteControl(id));
                        }
                    }

                    if (extraColumns[6])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            // setRoute is called on the route control from flag 5, so flag 6
                            // relies on flag 5 for the same row.
                            contact.getStop().getRouteControl().setRoute(new Route(id));
                        }
                    }

                    if (extraColumns[7])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day(id));
                        }
                    }

                    if (extraColumns[8])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(id));
                        }
                    }

                    if (extraColumns[9])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDriver(new Employee(id));
                        }
                    }

                    if (extraColumns[10])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(id));
                        }
                    }

                    if (extraColumns[11])
                    {
                        id = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setContactPerson(null);
                        }
                        else
                        {
                            contact.setContactPerson(new ContactPerson(id));
                        }
                    }

                    if (extraColumns[12])
                    {
                        String active = rs.getString(idx++);
                        if (contact.getContactPerson() != null)
                        {
                            // Y or y both count as active here.
                            contact.getContactPerson().setActive("Y".equalsIgnoreCase(active));
                        }
                    }

                    if (extraColumns[13])
                    {
                        String contactPersonEmail = rs.getString(idx++);
                        if (contact.getContactPerson() != null)
                        {
                            contact.getContactPerson().setEMail(contactPersonEmail);
                        }
                    }

                    if (extraColumns[14])
                    {
                        contact.setCreatedByUser(new SysUserProfile(rs.getLong(idx++)));
                    }

                    if (extraColumns[15])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setFollowUpByUser(null);
                        }
                        else
                        {
                            contact.setFollowUpByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[16])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setReviewedByUser(null);
                        }
                        else
                        {
                            contact.setReviewedByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[17])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setCompletedByUser(null);
                        }
                        else
                        {
                            contact.setCompletedByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[18])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setInProgressByUser(null);
                        }
                        else
                        {
                            contact.setInProgressByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[19])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setClosedByUser(null);
                        }
                        else
                        {
                            contact.setClosedByUser(new SysUserProfile(iduser));
                        }
                    }
                    // fill the normal columns
                    if (columns[0])
                    {
                        // Visible columns follow in index order 0 to 48, each reading one column
                        // when visible.
                        contact.setNewDate(rs.getTimestamp(idx++));
                    }

                    if (columns[1])
                    {
                        contact.setCallNumber(rs.getLong(idx++));
                    }

                    if (columns[2])
                    {
                        contact.setStatus(rs.getInt(idx++));
                    }

                    if (columns[3])
                    {
                        // This works without extra flag 0 thanks to the -1 customer link
                        // placeholder.
                        contact.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
                    }

                    if (columns[4])
                    {
                        contact.getCustomerLink().setName(rs.getString(idx++));
                    }

                    if (columns[5])
                    {
                        contact.setContactPersonName(rs.getString(idx++));
                        if (contact.getContactPerson() != null)
                        {
                            contact.getContactPerson().setName(contact.getContactPersonName());
                        }
                    }

                    if (columns[6])
                    {
                        contact.setCreatedByUserName(rs.getString(idx++));
                    }

                    if (columns[7])
                    {
                        // Category code and description use the category object from extra flag 1,
                        // which the additional column table ties to indexes 7 and 8.
                        contact.getContactCategory().setCode(rs.getString(idx++));
                    }

                    if (columns[8])
                    {
                        DescriptionObject descObj = new DescriptionObject();
                        descObj.setLanguage(getSession().getCurrentLanguage());
                        descObj.setDescription(rs.getString(idx++));
                        contact.getContactCategory().addDescription(descObj);
                    }

                    if (columns[9])
                    {
                        contact.setFollowUpDate(rs.getTimestamp(idx++));
                    }

                    if (columns[10])
                    {
                        contact.setInProgressDate(rs.getTimestamp(idx++));
                    }

                    if (columns[11])
                    {
                        contact.setCloseDate(rs.getTimestamp(idx++));
                    }

                    if (columns[12])
                    {
                        contact.setFollowUpByUserName(rs.getString(idx++));
                    }

                    if (columns[13])
                    {
                        // A visible department column always uses up its column. Without a
                        // department link the value is skipped with idx++, so later columns stay
                        // aligned.
                        if (contact.getDepartmentLink() != null)
                        {
                            contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[14])
                    {
                        if (contact.getDepartmentLink() != null)
                        {
                            contact.getDepartmentLink().setDescription(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[15])
                    {
                        // The business unit code uses the object from extra flag 3, which the
                        // additional column table ties to index 15.
                        contact.getBusinessUnit().setCode(rs.getString(idx++));
                    }

                    if (columns[16])
                    {
                        contact.setSystemUserID(rs.getLong(idx++));
                    }

                    if (columns[17])
                    {
                        contact.setTimestamp(rs.getTimestamp(idx++));
                    }

                    if (columns[18])
                    {
                        contact.setShowOnRouteAssistant("Y".equalsIgnoreCase(rs.getString(idx++)));
                    }

                    if (columns[19])
                    {
                        contact.setPriority(rs.getInt(idx++));
                    }

                    if (columns[20])
                    {
                        // Route columns use the stop, route control and route objects from extra
                        // flags 4 to 6, and the day, district, driver or manager from flags 7 to
                        // 10. A contact without a stop just skips the column.
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[21])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDescription(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[22])
                    {
                        if (contact.getStop() != null)
                        {
                            DescriptionObject descObj = new DescriptionObject();
                            descObj.setLanguage(getSession().getCurrentLanguage());
                            descObj.setDescription(rs.getString(idx++));
                            contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(descObj);
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[23])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[24])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[25])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rs.getLong(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[26])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDriver().setName(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[27])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rs.getLong(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[28])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    // cause and resolution
                      contact.setContactCause(new ContactCause(-1L));
                      // Cause and resolution are always reset to -1 placeholders, because their
                      // ids are not additional columns. Codes and descriptions can then be
                      // attached.
                      contact.setContactResolution(new ContactResolution(-1L));

                      if (columns[29])
                      {
                          contact.getContactCause().setCode(rs.getString(idx++));
                      }
                      if (columns[30])
                      {
                          DescriptionObject descObj = new DescriptionObject();
                          descObj.setLanguage(getSession().getCurrentLanguage());
                          descObj.setDescription(rs.getString(idx++));
                          contact.getContactCause().addDescription(descObj);
                      }
                      if (columns[31])
                      {
                          contact.getContactResolution().setCode(rs.getString(idx++));
                      }
                      if (columns[32])
                      {
                          DescriptionObject descObj = new DescriptionObject();
                          descObj.setLanguage(getSession().getCurrentLanguage());
                          descObj.setDescription(rs.getString(idx++));
                          contact.getContactResolution().addDescription(descObj);
                      }

                      if(columns[33])
                      {
                    	  // The creator exists from the fixed column, so its full name is set
                    	  // directly. The other roles set a full name only when their user object
                    	  // exists.
                    	  contact.getCreatedByUser().setFullName(rs.getString(idx++));
                      }

                      if(columns[34])
                      {
                    	  String name = rs.getString(idx++);
                    	  // The full name is read in every case to keep the columns aligned, and
                    	  // is dropped when there is no follow-up user.
                    	  if(contact.getFollowUpByUser() != null)
                    	  {
                    		  contact.getFollowUpByUser().setFullName(name);
                    	  }
                      }

                      if(columns[35])
                      {
                    	  contact.setReviewedByUserName(rs.getString(idx++));
                      }

                      if(columns[36])
                      {
                    	  contact.setReviewedDate(rs.getTimestamp(idx++));
                      }

                      if(columns[37])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getReviewedByUser() != null)
                    	  {
                    		  contact.getReviewedByUser().setFullName(name);
                    	  }
                      }

                      if(columns[38])
                      {
                    	  contact.setCompletedByUserName(rs.getString(idx++));
                      }

                      if(columns[39])
                      {
                    	  contact.setCompletedDate(rs.getTimestamp(idx++));
                      }

                      if(columns[40])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getCompletedByUser() != null)
                    	  {
                    		  contact.getCompletedByUser().setFullName(name);
                    	  }
                      }

                      if(columns[41])
                      {
                    	  contact.setInProgressByUserName(rs.getString(idx++));
                      }

                      if(columns[42])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getInProgressByUser() != null)
                    	  {
                    		  contact.getInProgressByUser().setFullName(name);
                    	  }
                      }
                      if(columns[43])
                      {
                    	  contact.setClosedByUserName(rs.getString(idx++));
                      }

                      if(columns[44])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getClosedByUser() != null)
                    	  {
                    		  contact.getClosedByUser().setFullName(name);
                    	  }
                      }

                      if(columns[45])
                      {
                    	  contact.setBlockDepartureOnStop(rs.getInt(idx++));
                      }

                      if(columns[46])
                      {
                    	  contact.setCheckBeforeRouteStart(rs.getInt(idx++));
                      }

                      if (columns[47])
                      {
                    	  contact.setFollowUpByRoute("Y".equals(rs.getString(idx++)));
                      }
                      
                      if (columns[48])
                      {
                    	  contact.setRouteStopCode(rs.getString(idx++));
                      }

                    al.add(contact);
                }
            }
        }
        catch (SQLException sqle)
        {
            // Only SQLException is handled. Failed casts, number parsing or a null sc throw
            // unchecked exceptions, which pass up after the finally block closes the statements.
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            try
            {
                DbUtils.close(rs, stmt);
                if (rsForRoute != null)
                    rsForRoute.close();
                if (stmtForRoute != null)
                    stmtForRoute.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

        // The list is null when a failure happens before the query returns.
        return al;
    } // dynamicGetCollection

  @Override
  public void updateContactForCancelStop(long stopID) throws ServerArchipelException {
    // A single stop is wrapped into a one-element list so both overloads share one statement.
    ArrayList<Stop> stopList = new ArrayList<>();
    stopList.add(new Stop(stopID));
    updateContactForCancelStop(stopList);
  }

  @Override
  public void updateContactForCancelStop(ArrayList stopList) throws ServerArchipelException {
    // Clears the stop reference on every contact that points at one of the given stops, and stamps
    // the session user and the current time. A null or empty list does nothing. Elements are cast
    // to Stop.
    if (stopList != null && !stopList.isEmpty()) {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStatement = null;
      try {
        sqlStatement = "UPDATE CONTACT SET STOP_ID     = NULL, "
            + "SYSTEMUSER_ID   = ?, "
            + "TIMESTAMP       = ? "
            + "WHERE STOP_ID  in (" + getParams(stopList.size()) + ")";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, getSession().getSysUserProfile().getID());
        stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
        for (int i = 0; i < stopList.size(); i++) {
          // Positions 1 and 2 hold the user and the time, so stop ids start at 3. Example: three
          // stops bind positions 3, 4 and 5.
          stmt.setLong(i + 3, ((Stop) stopList.get(i)).getID());
        }
        stmt.executeUpdate();
      } catch (SQLException e) {
        ExceptionHandlerServer.handle(e);
      } finally {
        DbUtils.close(stmt);
      }
    }
  }

  /**
   * Acctions after save of contact
   *
   * @param obj
   * @throws ServerArchipelException
   */
  @Override
  protected void actionsAfterStorePO(Contact obj) throws ServerArchipelException {
    // After a store, the contact's customer is exported through pdCustomer, and the follow-up
    // notes list is saved under the contact id.
    exportCustomerAxaptaDK(obj);
    genericStoreAll(obj.getID(), (ArrayList) obj.getFollowUpNotesList());
  }

  /**
   * Acctions after create of contact
   *
   * @param obj The contact
   * @throws ServerArchipelException
   */
  @Override
  protected void actionsAfterCreatePO(Contact obj) throws ServerArchipelException {
    // After a create, the same export runs, then copies are created for the linked extra
    // customers, and the original's notes are saved last. The copies start with empty notes lists.
    exportCustomerAxaptaDK(obj);
    createLinkedContacts(obj);
    genericStoreAll(obj.getID(), (ArrayList) obj.getFollowUpNotesList());
  }

  /**
   * Creates a copy of the contact for each linked extra customer
   *
   * @param obj The contact
   * @throws ServerArchipelException
   */
  private void createLinkedContacts(Contact obj) throws ServerArchipelException {
    // For each linked extra customer, the contact is copied and turned into a new contact for that
    // customer and business unit, pointing back to the original through setOriginalContact.
    for (LinkContactExtraCustomers customer : obj.getLinkContactCustomerList()) {
      Contact c = (Contact) obj.makeCopy();
      c.setID(-1L);
      c.setFollowUpDate(getFollowUpDateForLinkedContact(obj, customer, c));
      // Call numbers come from a sequence per business unit named SEQ_CONTACTMGR_ plus the unit's
      // code. A unit with code X1 uses SEQ_CONTACTMGR_X1.
      c.setCallNumber(getSequenceNextVal("SEQ_CONTACTMGR_" + customer.getBusinessUnit().getCode()));
      // The copy's own link list is emptied, so if the after-create hook runs for the copy there
      // is nothing more to copy.
      c.setLinkContactCustomerList(new ArrayList<>());
      c.setOriginalContact(obj);
      // Contact person and department belong to the original customer and are cleared on the copy.
      c.setContactPerson(null);
      c.setContactPersonName(null);
      c.setCustomerLink(new CustomerLink(customer.getCustomerID()));
      c.setDepartmentLink(null);
      c.setBusinessUnit(new BusinessUnit(customer.getBusinessUnit().getID()));
      c.setFollowUpNotesList(new ArrayList<>());
      create(c);
    }
  }

  /**
   * Get the followUpDate for a linked contact
   *
   * @param originalContact
   * @param customer
   * @param linkedContact
   * @return Followup date
   */
  private Timestamp getFollowUpDateForLinkedContact(Contact originalContact, LinkContactExtraCustomers customer, Contact linkedContact) {
    // Rules, in order: if the default follow-up date was changed, the copy keeps the original's
    // date. A copy without a follow-up date gets the max timestamp. If the original has a
    // follow-up user, the copy keeps the original's date. Otherwise the date is the customer's
    // next delivery date, or today when none is found, combined with the time of day of the copy's
    // follow-up date.
    Timestamp followUpDate = null;
    if (originalContact.isDefaultFollowUpDateChanged()) {
      followUpDate = originalContact.getFollowUpDate();
    } else if (linkedContact.getFollowUpDate() == null) {
      followUpDate = ABSDateUtils.getABSMaxTimestamp();
    } else if (originalContact.getFollowUpByUser() != null) {
      followUpDate = originalContact.getFollowUpDate();
    } else {
      Date nextDeliveryDate;
      try {
        // Exceptions from the delivery-date lookup are treated as no date found.
        nextDeliveryDate = contractService.getNextDeliveryDateWithinTrans(new Date(System.currentTimeMillis()), customer.getCustomerID(), -1L, -1, true, false, 0L, -2L);
      } catch (Exception ex) {
        nextDeliveryDate = null;
      }
      // Example: a follow-up time of 14:30 and a next delivery date D give D at 14:30; with no
      // date found, the result is today at 14:30.
      Time time = Time.valueOf(linkedContact.getFollowUpDate().toLocalDateTime().toLocalTime());
      followUpDate = (nextDeliveryDate == null || nextDeliveryDate == ABSDateUtils.getABSMaxDate())
          ? ABSDateUtils.getSQLTimestamp(new Date(System.currentTimeMillis()), time)
          : ABSDateUtils.getSQLTimestamp(nextDeliveryDate, time);
    }
    return followUpDate;
  }

  /**
   * Exports the customer to AXD system
   *
   * @param obj The contact with customer to export
   * @throws ServerArchipelException
   */
  private void exportCustomerAxaptaDK(PersistentObject obj) throws ServerArchipelException {
    Contact contact = (Contact) obj;
    // Loads the full Customer by the link id and passes it, with the contact, to pdCustomer. obj
    // must be a Contact with a customer link.
    Customer customer = new Customer(contact.getCustomerLink().getID());
    genericLoad(customer);
    pdCustomer.export_AxaptaDK(customer, contact);
  }

  /**
   * Updates the contact for reassignment
   *
   * @param reassignContacts The reassigncontacts dialog
   * @param fromSystemUserID The systemuser id to relocate
   * @param toSystemUserID The systemuser id to relocate to
   * @param customerID
   * @param contactCategoryID
   * @param isStatusNew
   * @param isStatusFollowUp
   * @param isStatusInProgress
   * @param isPriorityHigh
   * @param isPriorityMedium
   * @param isPriorityLow
   * @param canCommit
   * @throws ServerArchipelException
   */
  @Override
  public void updateContactsForReassign(ReassignContacts reassignContacts, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws ServerArchipelException {
    // Moves contacts that one user created, has in progress or follows up to another user, writing
    // a report line per contact into the reassign dialog. Only the roles the from-user holds on
    // each contact are changed. A contact whose business unit is outside the to-user's user group
    // is reported as an error and left unchanged.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    String line = "";
    long noOfErrors = 0;
    long totalContacts = 0;

    try {
      // Header widths are 15, 15, 50, 15 and 30 characters. They match the per-contact line below,
      // where customer number (10) and name (40) together fill the 50.
      String msg = ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCall"), 15, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgDate"), 15, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCustomer"), 50, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgStatus"), 15, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgMessage"), 30, ' ');
      reassignContacts.showMessage(msg);
      reassignContacts.showMessage(ABSStringUtils.rightPad("", 120, '-'));

      // The to-user's name is fetched once and written into every name column that changes.
      String toUserName = AppServer.getInstance().getSysUserName(toSystemUserID);

      // The BU subselect gives the contact's business unit when that unit belongs to the to-user's
      // group, and NULL otherwise. MIN reduces duplicate group rows to one value. Placeholder 1 is
      // the to-user, and 2 to 4 are the from-user.
      sqlStatement = "SELECT CONTACT.CONTACT_ID, CONTACT.CREATEDBYUSER_ID, "
          + "       CONTACT.INPROGRESSBYUSER_ID, CONTACT.FOLLOWUPBYUSER_ID, "
          + "       CONTACT.CALLNUMBER, CONTACT.STATUS, CONTACT.NEWDATE, CONTACT.FOLLOWUPDATE, CONTACT.INPROGRESSDATE, "
          + "       CUSTOMER_LINK.CUSTOMERNUMBER, CUSTOMER_LINK.NAME, "
          + "       (SELECT MIN(BUG.BUSINESSUNIT_ID) FROM BUSINESSUNITSPERUSERGROUP BUG, SYSTEMUSER SYSU "
          + "           WHERE BUG.USERGROUP_ID = SYSU.USERGROUP_ID "
          + "           AND SYSU.SYSTEMUSER_ID = ? "
          + "           AND BUG.BUSINESSUNIT_ID = CONTACT.BUSINESSUNIT_ID) BU "
          + " FROM CONTACT, CUSTOMER_LINK "
          + " WHERE CONTACT.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID "
          + " AND (CONTACT.CREATEDBYUSER_ID = ? "
          + "     OR CONTACT.INPROGRESSBYUSER_ID = ? "
          + "     OR CONTACT.FOLLOWUPBYUSER_ID = ?) ";

      // The customer and category filters apply only for positive ids, and each adds one
      // placeholder.
      if (customerID > 0) {
        sqlStatement += " AND CONTACT.CUSTOMER_LINK_ID = ? ";
      }
      if (contactCategoryID > 0) {
        sqlStatement += " AND CONTACT.CONTACTCATEGORY_ID = ? ";
      }
      int noOfStatus = 0;
      if (isStatusFollowUp) {
        noOfStatus++;
      }
      if (isStatusInProgress) {
        noOfStatus++;
      }
      if (isStatusNew) {
        noOfStatus++;
      }
      // The count passed for the IN list equals the number of status values bound below. Their
      // order inside an IN list does not matter.
      if (noOfStatus > 0) {
        sqlStatement += " AND CONTACT.STATUS IN " + addMarksInSQLStatement(noOfStatus);
      }
      int noOfPriority = 0;
      if (isPriorityHigh) {
        noOfPriority++;
      }
      if (isPriorityMedium) {
        noOfPriority++;
      }
      if (isPriorityLow) {
        noOfPriority++;
      }
      if (noOfPriority > 0) {
        sqlStatement += " AND CONTACT.PRIORITY IN " + addMarksInSQLStatement(noOfPriority);
      }
      sqlStatement += " ORDER BY CONTACT.CALLNUMBER ";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      // Binding follows the text: to-user, the from-user three times, then the optional customer,
      // category, statuses and priorities.
      stmt.setLong(index++, toSystemUserID);
      stmt.setLong(index++, fromSystemUserID);
      stmt.setLong(index++, fromSystemUserID);
      stmt.setLong(index++, fromSystemUserID);
      if (customerID > 0) {
        stmt.setLong(index++, customerID);
      }
      if (contactCategoryID > 0) {
        stmt.setLong(index++, contactCategoryID);
      }
      // Status codes: 1 = new, 2 = follow up, 3 = in progress
      if (isStatusFollowUp) {
        stmt.setInt(index++, 2);
      }
      if (isStatusInProgress) {
        stmt.setInt(index++, 3);
      }
      if (isStatusNew) {
        stmt.setInt(index++, 1);
      }
      // Priority codes: 3 = high, 2 = medium, 1 = low
      if (isPriorityHigh) {
        stmt.setInt(index++, 3);
      }
      if (isPriorityMedium) {
        stmt.setInt(index++, 2);
      }
      if (isPriorityLow) {
        stmt.setInt(index++, 1);
      }
      rs = stmt.executeQuery();
      int status;
      String statusDesc;
      // Dates are shown as day, abbreviated month and four-digit year joined by hyphens. The month
      // name follows the default locale.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
      while (rs.next()) {
        index = 1;
        long contactID = rs.getLong(index++);
        long createdByUserID = rs.getLong(index++);
        long inProgressByUserID = rs.getLong(index++);
        long followUpByUserID = rs.getLong(index++);
        String callNumber = rs.getString(index++);
        status = rs.getInt(index++);
        java.sql.Date date = null;
        statusDesc = "";
        // Columns 7 to 9 are the new, follow-up and in-progress dates. Each branch reads one of
        // them and skips the others, so the index reaches the customer number at column 10. Status
        // 1 reads column 7 and status 2 reads column 8.
        if (status == 1) {
          date = rs.getDate(index++);
          statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusNew");
          index += 2;
        } else if (status == 2) {
          index++;
          date = rs.getDate(index++);
          statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusFollowUp");
          index++;
        } else if (status == 3) {
          // Status 3 skips NEWDATE and FOLLOWUPDATE and reads INPROGRESSDATE. Any other status
          // skips all three date columns and shows no date.
          index += 2;
          date = rs.getDate(index++);
          statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusInProgress");
        } else {
          index += 3;
        }
        String customerNumber = rs.getString(index++);
        String customerName = rs.getString(index++);

        // The date column is left blank when the status is not 1, 2 or 3.
        line = ABSStringUtils.rightPad(callNumber, 15, ' ')
            + ABSStringUtils.rightPad(date != null ? dateFormat.format(date) : "", 15, ' ')
            + ABSStringUtils.rightPad(customerNumber, 10, ' ')
            + ABSStringUtils.rightPad(customerName, 40, ' ')
            + ABSStringUtils.rightPad(statusDesc, 15, ' ');

        // Column 12 is the BU subselect. NULL means the to-user's group does not cover the
        // contact's business unit, so the contact is counted as an error and not updated.
        rs.getLong(index++);   //bu not used
        if (rs.wasNull()) {
          line += ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgErrorContactBU"), 30, ' ');
          noOfErrors++;
        } else {
          totalContacts++;
          boolean createdBy = false;
          boolean followUpBy = false;
          boolean inProgressBy = false;
          // At least one role matches, because the query's OR requires it, so each update changes
          // at least one user column.
          if (createdByUserID == fromSystemUserID) {
            createdBy = true;
          }
          if (followUpByUserID == fromSystemUserID) {
            followUpBy = true;
          }
          if (inProgressByUserID == fromSystemUserID) {
            inProgressBy = true;
          }

          //Update contact
          updateContactSetUserBy(contactID, toSystemUserID, toUserName, createdBy, followUpBy, inProgressBy);
          // canCommit changes only the message text. The update has already run in either case.
          if (canCommit) {
            line += ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgOK"), 5, ' ');
          } else {
            line += ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgTestRun"), 20, ' ');
          }
        }
        reassignContacts.showMessage(line);
      }
      // Totals are printed only when at least one contact passed the business unit check;
      // otherwise only the no-lines message appears.
      if (totalContacts > 0) {
        reassignContacts.showMessage(ABSStringUtils.rightPad("", 120, '-'));
        reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgTotalContacts") + ": " + totalContacts);
        reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgTotalErrors") + ": " + noOfErrors);
      } else {
        reassignContacts.showMessage(getResourceBundle("ReassignContacts_Res").getString("msgNoLines"));
      }
    } catch (Exception e) {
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
   * Updates the userby for contact
   *
   * @param contactID The contact id in use
   * @param toSystemUserID The systemuser to set
   * @param toUserName
   * @param createdBy
   * @param followUpBy
   * @param inProgressBy
   * @throws ServerArchipelException
   */
  public void updateContactSetUserBy(long contactID, long toSystemUserID, String toUserName, boolean createdBy, boolean followUpBy, boolean inProgressBy) throws ServerArchipelException {
    // Builds the SET list from the three flags, each adding an id and name pair, and always
    // updates the timestamp. Binding follows the same flag order. With all flags false, only the
    // timestamp changes.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlUpdate;
    try {
      sqlUpdate = "UPDATE CONTACT C SET ";
      if (createdBy) {
        sqlUpdate += "C.CREATEDBYUSER_ID = ?, C.CREATEDBYUSERNAME = ?, ";
      }
      if (followUpBy) {
        sqlUpdate += "C.FOLLOWUPBYUSER_ID = ?, C.FOLLOWUPBYUSERNAME = ?, ";
      }
      if (inProgressBy) {
        sqlUpdate += "C.INPROGRESSBYUSER_ID = ?, C.INPROGRESSBYUSERNAME = ?, ";
      }
      // The timestamp and key come last, so their positions depend on how many pairs were added
      // before them.
      sqlUpdate += "C.TIMESTAMP = ? WHERE C.CONTACT_ID = ? ";
      stmt = con.prepareStatement(sqlUpdate);
      int index = 1;
      if (createdBy) {
        stmt.setLong(index++, toSystemUserID);
        stmt.setString(index++, toUserName);
      }
      if (followUpBy) {
        stmt.setLong(index++, toSystemUserID);
        stmt.setString(index++, toUserName);
      }
      if (inProgressBy) {
        stmt.setLong(index++, toSystemUserID);
        stmt.setString(index++, toUserName);
      }
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(index++, contactID);
      stmt.executeUpdate();
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * @param systemUserID The systemuser to check for
   * @return true if systemuser is connected to contacts that are not closed
   * @throws ServerArchipelException
   */
  @Override
  public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException {
    // True when the user created, has in progress or follows up any contact whose status is not 6.
    // False when no row exists, or after an error the handler returned from.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      sqlStatement = "SELECT 1 "
          + " FROM CONTACT "
          + " WHERE (CONTACT.CREATEDBYUSER_ID = ? "
          + "     OR CONTACT.INPROGRESSBYUSER_ID = ? "
          + "     OR CONTACT.FOLLOWUPBYUSER_ID = ?) "
          + " AND CONTACT.STATUS <> ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, systemUserID);
      stmt.setLong(2, systemUserID);
      stmt.setLong(3, systemUserID);
      // Status 6 = closed
      stmt.setInt(4, 6);
      rs = stmt.executeQuery();

      if (!rs.next()) {
        return false;
      } else {
        return true;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Get all persistentobject contacts
   *
   * @param systemUserID The id of the systemuser
   * @param userGroupID The id of the usergroup
   * @param hasContactMgrFullRights Gets the rights for the user for the access
   * for this transaction.
   * @return contact list
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList<Contact> getContactForCallNumberAndSystemUser(long systemUserID, long userGroupID, boolean hasContactMgrFullRights) throws ServerArchipelException {
    // Returns fully loaded contacts of the business units in the user group. Without full rights,
    // only contacts where the user is the creator, follow-up, in-progress or closing user are
    // returned.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<Contact> al = null;
    try {
      String sqlStatement = "select c.contact_id "
          + "  from contact c "
          + " where exists (select 1 from businessunitsperusergroup bupug where bupug.businessunit_id = c.businessunit_id and bupug.usergroup_id = ?) "
          + (hasContactMgrFullRights ? ""
          : "   and (c.createdbyuser_id = ? or         c.followupbyuser_id = ? or        c.inprogressbyuser_id = ? or         c.closedbyuser_id = ?) ");

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, userGroupID);
      // Placeholders 2 to 5 exist only without full rights, so they are bound only in that case.
      if (!hasContactMgrFullRights) {
        stmt.setLong(2, systemUserID);
        stmt.setLong(3, systemUserID);
        stmt.setLong(4, systemUserID);
        stmt.setLong(5, systemUserID);
      }

      rs = stmt.executeQuery();
      al = new ArrayList<>(rs.getFetchSize());
      while (rs.next()) {
        Contact contact = new Contact(rs.getLong(1));
        // Each id is loaded through loadInfo(contact), which runs one LOAD query per contact.
        loadInfo(contact);
        al.add(contact);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * Get the persistent contact object
   *
   * @param callNumber The number of the call
   * @param businessUnitID THe id of the business unit
   * @return contact
   * @throws ServerArchipelException
   */
  @Override
  public Contact getContactForCallNumberAndBusinessUnit(long callNumber, long businessUnitID)
      throws ServerArchipelException {
    // Returns the first contact with that call number in the business unit, fully loaded, or null
    // when none exists or an error was handled.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "select c.contact_id "
          + "  from contact c "
          + " where c.callnumber = ? "
          + " and c.businessunit_id = ? ";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, callNumber);
      stmt.setLong(2, businessUnitID);

      rs = stmt.executeQuery();
      if (rs.next()) {
        Contact contact = new Contact(rs.getLong(1));
        loadInfo(contact);
        return contact;
      } else {
        return null;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Updates the contact for replaced persons
   *
   * @param contactPersonID The id of the person to replace
   * @param replaceContactPersonID The id of the replacement person
   * @throws ServerArchipelException
   */
  @Override
  public void updateContactForReplacedPerson(long contactPersonID, long replaceContactPersonID)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = null;
    try {
      // Points every contact of the replaced person that is not closed (status 6) to the
      // replacement, and copies the replacement's name from CONTACTPERSON. Closed contacts keep
      // the old person.
      sqlStatement = "update contact c\n"
          + "   set c.contactperson_id  = ?,\n"
          + "       c.contactpersonname = (select cp.name\n"
          + "                                from contactperson cp\n"
          + "                               where cp.contactperson_ID = ?)\n"
          + " where c.contactperson_id = ?\n"
          + "   and status <> ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, replaceContactPersonID);
      stmt.setLong(2, replaceContactPersonID);
      stmt.setLong(3, contactPersonID);
      // Status 6 = closed
      stmt.setInt(4, 6);
      stmt.executeUpdate();
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

    @Override
    public List<ContactDTO> getContactsForRA(List<Long> customerIDList, long systemUserID, double raVersion) throws ServerArchipelException {
        // Returns null for a null or empty customer list. Otherwise returns DTOs for contacts with
        // status below 4 that are marked to show on the route list for those customers. Dates are
        // converted with ABSMobileUtils for MobileAppCode.RA and raVersion, and follow-up notes
        // are fetched per contact.
        List<ContactDTO> contactDTOList = null;
        if (customerIDList != null && !customerIDList.isEmpty()) {
            ContactDTO contactDTO;
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                StringBuffer sqlStatement = new StringBuffer();
                sqlStatement.append(
                        "select CO.CONTACT_ID,\r\n" +
                                "       CO.CUSTOMER_LINK_ID,\r\n" +
                                "       CO.CALLNUMBER,\r\n" +
                                "       CO.NEWDATE,\r\n" +
                                "       CO.PRIORITY,\r\n" +
                                "       CO.CONTACTPERSON_ID,\r\n" +
                                "       CO.CONTACTCATEGORY_ID,\r\n" +
                                "       CO.CONTACTCAUSE_ID,\r\n" +
                                "       CO.CONTACTRESOLUTION_ID,\r\n" +
                                "       CO.CONTACTNOTES,\r\n" +
                                "       CO.FOLLOWUPNOTES,\r\n" +
                                "       CO.STATUS,\r\n" +
                                "\t\t\t\tCO.FOLLOWUPBYUSER_ID,\r\n" +
                                "\t\t\t\tCO.FOLLOWUPBYROUTE,\r\n" +
                                "\t\t\t\tCO.FOLLOWUPDATE,\r\n" +
                                "\t\t\t\tCO.BLOCKDEPARTUREONSTOP,\r\n" +
                                "\t\t\t\tCO.CHECKBEFOREROUTESTART\r\n" +
                                "  from CONTACT CO\r\n" +
                                " where " +
                                prepareConditionsForSqlInSplitted("CO.CUSTOMER_LINK_ID", customerIDList, customerIDList.size()) +
                                " \tand CO.STATUS < ? \r\n" +
                                "   and CO.SHOWONROUTELIST = ?\r\n");
                stmt = con.prepareStatement(sqlStatement.toString());
                // Position 1 is the status bound (below 4), and position 2 requires
                // SHOWONROUTELIST = Y.
                stmt.setInt(1, 4);
                stmt.setString(2, "Y");
                rs = stmt.executeQuery();
                contactDTOList = new ArrayList<ContactDTO>();
                while (rs.next()) {
                    int idx = 1;
                    contactDTO = new ContactDTO();
                    contactDTO.setOriginalID(rs.getLong(idx++));
                    contactDTO.setCustomerID(rs.getLong(idx++));
                    contactDTO.setNumber(rs.getLong(idx++));
                    contactDTO.setNewDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(idx++, LocalDate.class), MobileAppCode.RA, raVersion));
                    contactDTO.setPrioriy(rs.getInt(idx++));
                    contactDTO.setContactPerson_ID(rs.getLong(idx++));
                    contactDTO.setCategory_ID(rs.getLong(idx++));
                    contactDTO.setCause_ID(rs.getLong(idx++));
                    contactDTO.setResolution_ID(rs.getLong(idx++));
                    contactDTO.setContactNotes(rs.getString(idx++));
                    contactDTO.setFollowUpNotes(rs.getString(idx++));
                    contactDTO.setStatus(rs.getInt(idx++));
                    long followUpByUserID = rs.getLong(idx++);
                    boolean isFollowUpByRoute = "Y".equals(rs.getString(idx++));
                    // The real follow-up date is sent only when this system user is the follow-up
                    // user or the contact is followed up by route. Otherwise the DTO gets the max
                    // date.
                    if (followUpByUserID != systemUserID && !isFollowUpByRoute) {
                        contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(ABSDateUtils.getABSMaxLocalDate(), MobileAppCode.RA, raVersion)); // set followup date as max date
                    } else {
                        // idx points at FOLLOWUPDATE (column 15) and is not advanced by this read,
                        // because the other branch does not read the column. The step after the if
                        // moves both branches to column 16.
                        contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(idx, LocalDate.class), MobileAppCode.RA, raVersion));
                    }
                    idx=idx+1;
                    // Block-departure and check-before-start count as true only when their text is
                    // exactly 1.
                    contactDTO.setBlockDepartureOnStop("1".equals(rs.getString(idx++)));
                    contactDTO.setCheckBeforeRouteStart("1".equals(rs.getString(idx++)));
                    // This calls the note delegate once per contact, inside the row loop.
                    contactDTO.setFollowUpNotesList(pdContactFollowUpNote.getContactFollowUpNotesDTO(contactDTO.getOriginalID(),raVersion));
                    contactDTOList.add(contactDTO);
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return contactDTOList;
            } finally {
                DbUtils.close(rs, stmt);
            }
        }
        return contactDTOList;
    }

    @Override
    public void createWoOOSContact(long buID, long woID, long custID, long systemUserID) throws ServerArchipelException {
        // Calls the stored procedure wo_outofservice_contact with business unit, woID, customer
        // and system user, in that order. Nothing is read back.
        CallableStatement stmt = null;
        try {
            Connection conn = Transaction.getConnection();
            stmt = conn.prepareCall("{call wo_outofservice_contact(?, ?, ?, ?)}");

            int idx = 1;
            stmt.setLong(idx++, buID);
            stmt.setLong(idx++, woID);
            stmt.setLong(idx++, custID);
            stmt.setLong(idx++, systemUserID);

            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public List<ContactDetailsForUpdate> getContactsThatWillBeMarkedAsClosed(long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ContactDetailsForUpdate> contacts = new ArrayList<ContactDetailsForUpdate>();
        String sqlStatement;
        int index = 1;
        try {
            // Finds auto-close candidates in a plant: contacts with status 5 whose follow-up date
            // is the max date or whose priority is 1, completed before sysdate minus the plant's
            // CONTACTAUTOCLOSEDELAY setting. Resolution descriptions are in the session language.
            sqlStatement = "select C.CONTACT_ID,\r\n" +
                    "       C.CALLNUMBER,\r\n" +
                    "       CUST.CUSTOMERNUMBER,\r\n" +
                    "       CUST.NAME,\r\n" +
                    "       DEP.DEPARTMENTNUMBER,\r\n" +
                    "       DEP.DESCRIPTION,\r\n" +
                    "       C.CONTACTRESOLUTION_ID,\r\n" +
                    "       CRD.DESCRIPTION\r\n" +
                    "  from CONTACT C\r\n" +
                    "  left join BUSINESSUNIT BU\r\n" +
                    "    on BU.BUSINESSUNIT_ID = C.BUSINESSUNIT_ID\r\n" +
                    "  left outer join CUSTOMER_LINK CUST\r\n" +
                    "    on C.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\r\n" +
                    "  left outer join DEPARTMENT_LINK DEP\r\n" +
                    "    on C.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_LINK_ID\r\n" +
                    "  left outer join CONTACTRESOLUTION_DESC CRD\r\n" +
                    "    on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID and CRD.LANGUAGE_ID = ?\r\n" +
                    " where C.STATUS = ?\r\n" +
                    "   and (C.FOLLOWUPDATE = ? or\r\n" +
                    "       C.PRIORITY = ?)\r\n" +
                    "   and C.COMPLETEDDATE < sysdate - ?\r\n" +
                    "   and BU.PLANT_ID = ?\r\n";
            stmt = con.prepareStatement(sqlStatement.toString());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, 5L);
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            stmt.setLong(index++, 1);
            // The delay setting is read for the given plant, not for the session's plant.
            stmt.setInt(index++, AppServer.getInstance().getIntSettingValue(new Plant(plantID), "CONTACTAUTOCLOSEDELAY"));
            stmt.setLong(index++, plantID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                ContactDetailsForUpdate contactDetailsForUpdate = new ContactDetailsForUpdate();
                contactDetailsForUpdate.setContactID(rs.getLong(index++));
                contactDetailsForUpdate.setCallNumber(rs.getLong(index++));
                contactDetailsForUpdate.setCustomerNumber(rs.getLong(index++));
                contactDetailsForUpdate.setCustomerName(rs.getString(index++));
                // A contact without a department reads department number 0 and a null description.
                contactDetailsForUpdate.setDepartmentNumber(rs.getLong(index++));
                contactDetailsForUpdate.setDepartmentDescription(rs.getString(index++));
                contactDetailsForUpdate.setContactResolutionID(rs.getLong(index++));
                contactDetailsForUpdate.setContactResolutionDescription(rs.getString(index++));
                contacts.add(contactDetailsForUpdate);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return contacts;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contacts;
    }

    @Override
    public void processAutoCloseContact(ContactDetailsForUpdate contact) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        try {
            // Closes one contact: status 6, with the closing user and the last writer both set to
            // the system user in the details, and the close date and timestamp from the database
            // clock. The resolution is overwritten only when the details carry a positive id;
            // otherwise the stored one stays.
            String sqlStatement = "update CONTACT C\r\n" +
                    "   set C.STATUS               = ?,\r\n" +
                    "       C.CLOSEDBYUSER_ID      = ?,\r\n" +
                    "       C.SYSTEMUSER_ID        = ?,\r\n" +
                    "       C.CLOSEDBYUSERNAME     = ?,\r\n" +
                    "       C.CLOSEDATE            = sysdate,\r\n" +
                    (contact.getContactResolutionID() > 0 ? "       C.CONTACTRESOLUTION_ID = ?,\r\n" : "") +
                    "       C.TIMESTAMP            = sysdate\r\n" +
                    " where C.CONTACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            stmt.setLong(index++, 6L);
            stmt.setLong(index++, contact.getSystemUserID());
            stmt.setLong(index++, contact.getSystemUserID());
            stmt.setString(index++, contact.getSystemUserName());
            // The resolution bind uses the same test that added its SET line, so positions stay
            // aligned.
            if (contact.getContactResolutionID() > 0) {
                stmt.setLong(index++, contact.getContactResolutionID());
            }
            stmt.setLong(index++, contact.getContactID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public List<Contact> getLinkedContacts(long contactID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Contact> linkedContacts = new ArrayList<Contact>();
        String sqlStatement;

        try {
            // Linked copies are returned as bare ids, without loading.
            sqlStatement = "select C.CONTACT_ID from CONTACT C where C.ORIGINALCONTACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            stmt.setLong(1, contactID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                Contact contact = new Contact(rs.getLong(1));
                linkedContacts.add(contact);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return linkedContacts;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return linkedContacts;
    }

    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsCreatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Integer, Integer> counters = new HashMap<>();
        String sqlStatement;

        try {
            // Counts the current user's created contacts for statuses 1, 3, 4 and 5. A status with
            // no contacts gets no entry, and an error returns null.
            sqlStatement = "select A.STATUS, count(1)\r\n" +
                    "  from CONTACT A\r\n" +
                    " where A.CREATEDBYUSER_ID = ?\r\n" +
                    "   and A.STATUS in (?, ?, ?, ?)\r\n" +
                    " group by STATUS";
            stmt = con.prepareStatement(sqlStatement.toString());
            int index = 1;
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 1L);
            stmt.setLong(index++, 3L);
            stmt.setLong(index++, 4L);
            stmt.setLong(index++, 5L);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Keys are counter codes from getContactCreatedByMeCodeByStatus, not status
                // values.
                counters.put(getContactCreatedByMeCodeByStatus(rs.getInt(1)), rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return counters;
    }

    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Integer, Integer> counters = new HashMap<>();
        String sqlStatement;

        try {
            // Counts contacts with statuses 1, 3, 4 and 5 whose last writer (SYSTEMUSER_ID) is the
            // current user, keyed by codes 7 to 10.
            sqlStatement = "select A.STATUS, count(1)\r\n" +
                    "  from CONTACT A\r\n" +
                    " where (A.STATUS = ? and A.SYSTEMUSER_ID = ?)\r\n" +
                    "    or (A.STATUS = ? and A.SYSTEMUSER_ID = ?)\r\n" +
                    "    or (A.STATUS = ? and A.SYSTEMUSER_ID = ?)\r\n" +
                    "    or (A.STATUS = ? and A.SYSTEMUSER_ID = ?)\r\n" +
                    " group by STATUS\r\n";
            stmt = con.prepareStatement(sqlStatement.toString());
            int index = 1;
            stmt.setLong(index++, 1L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 3L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 4L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, 5L);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            rs = stmt.executeQuery();
            while (rs.next()) {
                counters.put(getContactLastUpdatedByMeCodeByStatus(rs.getInt(1)), rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return counters;
    }

    @Override
    public int getNoOfOverdueFollowUpByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement;
        try {
            // Counts status 1 contacts the current user follows up whose follow-up day is set (not
            // the max date) and earlier than today.
            sqlStatement = "select count(1)\r\n" +
                    "  from CONTACT C\r\n" +
                    " where C.FOLLOWUPBYUSER_ID = ?\r\n" +
                    "\t  and TRUNC(C.FOLLOWUPDATE) != ?\r\n" +
                    "   and TRUNC(C.FOLLOWUPDATE) < ?\r\n" +
                    "   and C.STATUS = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            int index = 1;
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            // TRUNC compares whole days. Binding the max date excludes contacts whose follow-up
            // date is unset.
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, 1L);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public int getNoOfOverdueFollowUpCreatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement;
        try {
            // Same count as the follow-up version, but selected by the creator.
            sqlStatement = "select count(1)\r\n" +
                    "  from CONTACT C\r\n" +
                    " where C.CREATEDBYUSER_ID = ?\r\n" +
                    "\t  and TRUNC(C.FOLLOWUPDATE) != ?\r\n" +
                    "   and TRUNC(C.FOLLOWUPDATE) < ?\r\n" +
                    "   and C.STATUS = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            int index = 1;
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, 1L);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // Maps a contact status to the contact manager counter code for contacts created by the current user
    public int getContactCreatedByMeCodeByStatus(int status) {
        // Codes 3 to 6 stand for statuses 1, 3, 4 and 5. Example: status 4 maps to 5, and any
        // status other than 1, 3 or 4, such as 5, maps to 6.
        if (status == 1) {
            return 3;
        } else if (status == 3) {
            return 4;
        } else if (status == 4) {
            return 5;
        } else {
            return 6;
        }
    }

    // Maps a contact status to the contact manager counter code for contacts last updated by the current user
    public int getContactLastUpdatedByMeCodeByStatus(int status) {
        // Same scheme shifted to codes 7 to 10, so both counter maps can be merged without
        // clashing keys.
        if (status == 1) {
            return 7;
        } else if (status == 3) {
            return 8;
        } else if (status == 4) {
            return 9;
        } else {
            return 10;
        }
    }


    @Override
    public void removeAllLinkedContacts(long contactID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;

        try {
            // Deletes every copy made from the given contact. The contact itself stays.
            sqlStatement = "delete from CONTACT C where C.ORIGINALCONTACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            stmt.setLong(1, contactID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;

        try {
            // Copies are detached first and stamped with the current time and session user. Then
            // remove deletes the contact, so no copy still points at the deleted id.
            sqlStatement = "update CONTACT C\r\n" +
                    "   set C.ORIGINALCONTACT_ID = null, C.TIMESTAMP = ?, C.SYSTEMUSER_ID = ? where C.ORIGINALCONTACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            int index = 1;
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, contactID);

            stmt.executeUpdate();
            remove(contactID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public List<Contact> getContactsForRouteCheckIn(long routeControlID, String routeCode, SelectionCriteria conditions) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // With the UNFCUSTOM module, a route stop code column is added. The SQL builders read the
        // same flag, so the read offsets agree.
        boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
        boolean showForAllRoutes = false;

        if (conditions != null) {
            SelectionCriteria.ConditionObject co = conditions.getConditionForField("showForAllRoutes");
            // showForAllRoutes takes the boolean that removeCondition returns for that condition,
            // so the condition's own value is not read.
            showForAllRoutes = conditions.removeCondition(co);
        }

        // A CONTACTUPDATEDURINGRCI value of 1 adds the union part. Otherwise the single query is
        // ordered by the follow-up date.
        int ssCONTACTUPDATEDURINGRCI = AppServer.getInstance().getIntSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(), "CONTACTUPDATEDURINGRCI");

        List<Contact> contacts = new ArrayList<Contact>();
        String sqlStatement = getSqlForRouteCheckIn();
        String sqlUnion = getUnionSqlForRouteCheckIn(showForAllRoutes);
        ResultSet rs = null;

        if (ssCONTACTUPDATEDURINGRCI == 1) {
            sqlStatement += sqlUnion;
        } else {
            sqlStatement += " \n order by 2 asc";
        }

        try {
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // The first part binds stop statuses 0 and 3, contact status below 5, and excludes the
            // max date together with status 4, then takes the route control. Example: a status 4
            // contact with a max follow-up date is left out.
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 3);
            stmt.setInt(idx++, 5);
            stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
            stmt.setInt(idx++, 4);
            stmt.setLong(idx++, routeControlID);

            // The union binds the same stop statuses, then contact status exactly 1, or below 5
            // with showForAllRoutes, then the max date with 4, and the route code.
            if (ssCONTACTUPDATEDURINGRCI == 1) {
                stmt.setInt(idx++, 0);
                stmt.setInt(idx++, 3);
                if (!showForAllRoutes) {
                    stmt.setInt(idx++, 1);
                } else {
                    stmt.setInt(idx++, 5);
                }
                stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
                stmt.setInt(idx++, 4);
                stmt.setString(idx++, routeCode);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                idx = 1;
                long id;
                // A contact id of 0 ends the method with an empty list and drops the rows already
                // read.
                if ((id = rs.getLong(idx++)) == 0) {
                    return Collections.emptyList();
                }
                loadContactsForTabFromRs(hasUNFCUSTOM, contacts, rs, idx, id);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Duplicates are removed by ContactHelper.ContactWrapper equality, and the first
        // occurrence in query order is kept.
        return contacts.stream().map(ContactHelper.ContactWrapper::new).distinct().map(ContactHelper.ContactWrapper::unwrap).collect(Collectors.toList());
    }

  /**
   * Reads one row from column idx onward, in the column order of the route check-in SQL. Ids that
   * read as 0 mean absent.
   */
  private void loadContactsForTabFromRs(boolean hasUNFCUSTOM, List<Contact> contacts, ResultSet rs, int idx, long id) throws SQLException {
    Contact c = new Contact(id);
    c.setFollowUpDate(rs.getTimestamp(idx++));

    c.setStop(new Stop());
    c.getStop().setStopNumber(rs.getInt(idx++));
    // The route stop code column exists only with UNFCUSTOM. Reading it otherwise would shift
    // every later column by one.
    if (hasUNFCUSTOM) {
      c.getStop().setRouteStopCode(rs.getString(idx++));
    }
    c.setRouteDescription(rs.getString(idx++));
    c.setRouteDay(rs.getString(idx++));
    c.setCustomerLink(new CustomerLink());
    c.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
    c.getCustomerLink().setName(rs.getString(idx++));
    c.setStatus(rs.getInt(idx++));
    // Without a cause, its description column is skipped; the same pattern applies to the
    // resolution below.
    if ((id = rs.getLong(idx++)) != 0) {
      c.setContactCause(new ContactCause(id));
      c.getContactCause().setDescription(rs.getString(idx++));
    } else {
      idx++;
    }

    c.setContactCategory(new ContactCategory(rs.getLong(idx++)));
    c.getContactCategory().setDescription(rs.getString(idx++));

    if ((id = rs.getLong(idx++)) != 0) {
      c.setContactResolution(new ContactResolution(id));
      c.getContactResolution().setDescription(rs.getString(idx++));
    } else {
      idx++;
    }

    c.setPriority(rs.getInt(idx++));
    //check for contactperson
    id = rs.getLong(idx++);
    // The name is read in every case. The phone, the last column, is read only when a contact
    // person exists, so the index is not advanced after it.
    c.setContactPersonName(rs.getString(idx++));
    if (id != 0) {
      c.setContactPerson(new ContactPerson(id));
      c.getContactPerson().setPhone(rs.getString(idx));
    }

    contacts.add(c);
  }

  private String getSqlForRouteCheckIn() {
    boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
    // select unique removes duplicate rows. Descriptions are taken in the customer's language, and
    // COALESCE falls back to the plant language when a cause, resolution or category description
    // is missing, so such a row stays only if the customer and plant languages match. The phone is
    // the contact person's phone, or else the customer's.
    String sql =
        "select unique C.CONTACT_ID,\r\n" +
            "       C.FOLLOWUPDATE,\r\n" +
            "       S.STOPNUMBER,\r\n" +
            (hasUNFCUSTOM ?
                "       GETROUTESTOPCODE((select RS.ROUTESTOP_ID\r\n" +
                "                          from ROUTESTOP RS\r\n" +
                "                         inner join STOP ST\r\n" +
                "                            on ST.ROUTESTOP_ID = RS.ROUTESTOP_ID\r\n" +
                "                         inner join CUSTOMER C\r\n" +
                "                            on C.CUSTOMER_ID = RS.CUSTOMER_ID\r\n" +
                "                         where ST.STOP_ID = S.STOP_ID)) as ROUTESTOPCODE,\r\n" : "") +
            "       R.DESCRIPTION,\r\n" +
            "       DD.DESCRIPTION,\r\n" +
            "       CUST.CUSTOMERNUMBER,\r\n" +
            "       CUST.NAME,\r\n" +
            "       C.STATUS,\r\n\t\t\t\t" +
            "CCD.CONTACTCAUSE_ID,\r\n" +
            "       CCD.DESCRIPTION as DESCRIPTION,\r\n" +
            "       CATEGDESC.CONTACTCATEGORY_ID,\r\n" +
            "       CATEGDESC.DESCRIPTION as CATEGORY,\r\n" +
            "       CRD.CONTACTRESOLUTION_ID,\r\n" +
            "       CRD.DESCRIPTION as RESOLUTION,\r\n" +
            "       C.PRIORITY,\r\n" +
            "       C.CONTACTPERSON_ID,\r\n" +
            "       C.CONTACTPERSONNAME,\r\n" +
            "       COALESCE((select CP.PHONE\r\n" +
            "                  from CONTACTPERSON CP\r\n" +
            "                 where CP.CONTACTPERSON_ID = C.CONTACTPERSON_ID),\r\n" +
            "                (select CUST.PHONENO\r\n" +
            "                   from CUSTOMER CUST\r\n" +
            "                  where CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID)) as PHONENO\r\n" +
            "  from ROUTECONTROL         RC,\r\n" +
            "       STOP                 S,\r\n" +
            "       ROUTE                R,\r\n" +
            "       DAY_DESC             DD,\r\n" +
            "       PLANT                P,\r\n" +
            "       CUSTOMER             CUST,\r\n" +
            "       ROUTESTOP            RS,\r\n" +
            "       CONTACTCATEGORY      CATEG,\r\n" +
            "       CONTACTCATEGORY_DESC CATEGDESC,\r\n" +
            "       CONTACT              C\r\n" +
            "  left outer join CONTACTCAUSE_DESC CCD\r\n" +
            "    on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID\r\n" +
            "  left outer join CONTACTRESOLUTION_DESC CRD\r\n" +
            "    on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID\r\n" +
            " where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\r\n" +
            " \tand S.ROUTESTOP_ID = RS.ROUTESTOP_ID\r\n" +
            "   and RS.ROUTE_ID = R.ROUTE_ID" +
            "   and C.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID\r\n" +
            "   and (S.STATUS = ? or S.STATUS = ?)\r\n" +
            "   and C.STATUS < ?\r\n" +
            "   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r\n" +
            "   and DD.DAY_ID = R.DRIVINGDAY_ID\r\n" +
            "   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r\n" +
            "   and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID)\r\n" +
            "   and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID)\r\n" +
            "   and CUST.LANGUAGE_ID = COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID)\r\n" +
            "   and CATEGDESC.CONTACTCATEGORY_ID = C.CONTACTCATEGORY_ID\r\n" +
            "   and not (C.FOLLOWUPDATE = ? and c.status = ?)\r\n" +
            "   and P.PLANT_ID = R.PLANT_ID\r\n" +
            "   and S.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\r\n" +
            "   and RC.ROUTECONTROL_ID = ?";

    return sql;
  }

  private String getUnionSqlForRouteCheckIn(boolean showForAllRoutes) {
    boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
    // The union part has the same columns. It selects status 1 contacts, or contacts below status
    // 5 with showForAllRoutes, on routes of the given route code driven after today. The whole
    // result is ordered by follow-up date, then stop number.
    String joins = " \n union (select C.CONTACT_ID,\r\n" +
        "              C.FOLLOWUPDATE,\r\n" +
        "              S.STOPNUMBER,\r\n" +
        (hasUNFCUSTOM ?
            "              GETROUTESTOPCODE((select RS.ROUTESTOP_ID\r\n" +
                "                                 from ROUTESTOP RS\r\n" +
                "                                inner join STOP ST\r\n" +
                "                                   on ST.ROUTESTOP_ID = RS.ROUTESTOP_ID\r\n" +
                "                                inner join CUSTOMER C\r\n" +
                "                                   on C.CUSTOMER_ID = RS.CUSTOMER_ID\r\n" +
                "                                where ST.STOP_ID = S.STOP_ID)) as ROUTESTOPCODE,\r\n" : "") +
        "              R.DESCRIPTION,\r\n" +
        "              DD.DESCRIPTION,\r\n" +
        "              CUST.CUSTOMERNUMBER,\r\n" +
        "              CUST.NAME,\r\n" +
        "              C.STATUS,\r\n\t\t\t\t\t\t\t " +
        "CCD.CONTACTCAUSE_ID,\r\n" +
        "       \t\t\t CCD.DESCRIPTION as DESCRIPTION,\r\n" +
        "       \t\t\t CATEGDESC.CONTACTCATEGORY_ID,\r\n" +
        "       \t\t\t CATEGDESC.DESCRIPTION as CATEGORY,\r\n" +
        "       \t\t\t CRD.CONTACTRESOLUTION_ID,\r\n" +
        "       \t\t\t CRD.DESCRIPTION as RESOLUTION,\r\n" +
        "              C.PRIORITY,\r\n\t\t\t\t\t\t\t " +
        "C.CONTACTPERSON_ID,\r\n" +
        "              C.CONTACTPERSONNAME,\r\n" +
        "              COALESCE((select CP.PHONE\r\n" +
        "                         from CONTACTPERSON CP\r\n" +
        "                        where CP.CONTACTPERSON_ID = C.CONTACTPERSON_ID),\r\n" +
        "                       (select CUST.PHONENO\r\n" +
        "                          from CUSTOMER CUST\r\n" +
        "                         where CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID)) as PHONENO\r\n" +
        "         from ROUTECONTROL         RC,\r\n" +
        "              STOP                 S,\r\n" +
        "              ROUTE                R,\r\n" +
        "              PLANT                P,\r\n" +
        "              CUSTOMER             CUST,\r\n" +
        "              ROUTESTOP            RS,\r\n" +
        "              DAY_DESC             DD,\r\n" +
        "              CONTACTCATEGORY      CATEG,\r\n" +
        "              CONTACTCATEGORY_DESC CATEGDESC,\r\n" +
        "              CONTACT              C\r\n" +
        "         left outer join CONTACTCAUSE_DESC CCD\r\n" +
        "           on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID\r\n" +
        "         left outer join CONTACTRESOLUTION_DESC CRD\r\n" +
        "           on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID\r\n" +
        "        where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\r\n" +
        "          and S.ROUTESTOP_ID = RS.ROUTESTOP_ID\r\n" +
        "          and RS.ROUTE_ID = R.ROUTE_ID" +
        "          and C.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID\r\n" +
        "          and (S.STATUS = ? or S.STATUS = ?)\r\n" +
        (!showForAllRoutes ? "          and C.STATUS = ?\r\n" : "and C.STATUS < ?\r\n") +
        "          and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r\n" +
        "          and DD.DAY_ID = R.DRIVINGDAY_ID\r\n" +
        "          and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID\r\n" +
        "          and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID)\r\n" +
        "          and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID)\r\n" +
        "          and CUST.LANGUAGE_ID =\r\n" +
        "              COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID)\r\n" +
        "          and CATEGDESC.CONTACTCATEGORY_ID = C.CONTACTCATEGORY_ID\r\n" +
        "   \t\t\t and not (C.FOLLOWUPDATE = ? and c.status = ?)\r\n" +
        "          and P.PLANT_ID = R.PLANT_ID\r\n" +
        "          and S.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID\r\n" +
        "          and R.ROUTECODE = ?\r\n" +
        "          and RC.DRIVINGDATE > (TRUNC(sysdate)))\r\n order by 2 asc, 3 asc";

    return joins;
  }


  @Override
  public Contact getContactDetailsForRouteCheckIn(long contactID) throws ServerArchipelException {
    // Returns one contact built from the detail query, or null when the id is unknown or an error
    // was handled.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = getSQLSelectForContactDetailsRouteCheckIn();
      stmt = con.prepareStatement(sqlStatement);
      // the language of the cause, category and resolution descriptions, then the contact
      stmt.setLong(1, getSession().getCurrentLanguage().getID());
      stmt.setLong(2, getSession().getCurrentLanguage().getID());
      stmt.setLong(3, getSession().getCurrentLanguage().getID());
      stmt.setLong(4, contactID);

      rs = stmt.executeQuery();

      if (rs.next()) {
        return loadContactFromRs(contactID, rs);
      } else {
        return null;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  private String getSQLSelectForContactDetailsRouteCheckIn() {
    // The query has 35 columns in the order loadContactFromRs reads them. The stop is joined only
    // so the phone can fall back to the customer's phone.
    return "select C.CALLNUMBER,\r\n" +
        "       CP.CONTACTPERSON_ID,\r\n" +
        "       CP.NAME,\r\n" +
        "       COALESCE((select CP.PHONE\r\n" +
        "                  from CONTACTPERSON CP\r\n" +
        "                 where CP.CONTACTPERSON_ID = C.CONTACTPERSON_ID),\r\n" +
        "                (select CUST.PHONENO\r\n" +
        "                   from CUSTOMER CUST\r\n" +
        "                  where CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID)) as PHONENO,\r\n" +
        "\t\t\t\tCU.CUSTOMER_ID,\r\n" +
        "       CU.CUSTOMERNUMBER,\r\n" +
        "       CU.NAME,\r\n" +
        "       CCD.CONTACTCAUSE_ID,\r\n" +
        "       CCD.DESCRIPTION,\r\n" +
        "       C.PRIORITY,\r\n" +
        "       CCD2.CONTACTCATEGORY_ID,\r\n" +
        "       CCD2.DESCRIPTION,\r\n" +
        "       C.ATTACHMENT,\r\n" +
        "       DL.DEPARTMENT_LINK_ID,\r\n" +
        "       DL.DESCRIPTION,\r\n" +
        "       C.FOLLOWUPDATE,\r\n" +
        "       C.FOLLOWUPBYROUTE,\r\n" +
        "       C.FOLLOWUPBYUSER_ID,\r\n" +
        "       C.FOLLOWUPBYUSERNAME,\r\n" +
        "       C.BLOCKDEPARTUREONSTOP,\r\n" +
        "       C.CHECKBEFOREROUTESTART,\r\n" +
        "       CR.CONTACTRESOLUTION_ID,\r\n" +
        "       CR.DESCRIPTION,\r\n" +
        "       C.CONTACTNOTES,\r\n" +
        "       C.CREATEDBYUSER_ID,\r\n" +
        "       (select SU.FULLNAME\r\n" +
        "          from SYSTEMUSER SU\r\n" +
        "         where SU.SYSTEMUSER_ID = C.CREATEDBYUSER_ID) CREATEDBY_FULLNAME,\r\n" +
        "       C.INPROGRESSBYUSER_ID,\r\n" +
        "       (select SU.FULLNAME\r\n" +
        "          from SYSTEMUSER SU\r\n" +
        "         where SU.SYSTEMUSER_ID = C.INPROGRESSBYUSER_ID) INPROGRESSBY_FULLNAME,\r\n" +
        "       C.COMPLETEDBYUSER_ID,\r\n" +
        "       (select SU.FULLNAME\r\n" +
        "          from SYSTEMUSER SU\r\n" +
        "         where SU.SYSTEMUSER_ID = C.COMPLETEDBYUSER_ID) COMPLETEDBY_FULLNAME,\r\n" +
        "       C.REVIEWEDBYUSER_ID,\r\n" +
        "       (select SU.FULLNAME\r\n" +
        "          from SYSTEMUSER SU\r\n" +
        "         where SU.SYSTEMUSER_ID = C.REVIEWEDBYUSER_ID) REVIEWEDBY_FULLNAME,\r\n" +
        "       C.CLOSEDBYUSER_ID,\r\n" +
        "       (select SU.FULLNAME\r\n" +
        "          from SYSTEMUSER SU\r\n" +
        "         where SU.SYSTEMUSER_ID = C.CLOSEDBYUSER_ID) CLOSEDBY_FULLNAME,\r\n" +
        "       C.STATUS\r\n" +
        "  from CONTACT C\r\n" +
        "  left outer join CONTACTPERSON CP\r\n" +
        "    on C.CONTACTPERSON_ID = CP.CONTACTPERSON_ID\r\n" +
        "  left outer join CONTACTCAUSE_DESC CCD\r\n" +
        "    on C.CONTACTCAUSE_ID = CCD.CONTACTCAUSE_ID and CCD.LANGUAGE_ID = ?\r\n" +
        "  left outer join CONTACTCATEGORY_DESC CCD2\r\n" +
        "    on C.CONTACTCATEGORY_ID = CCD2.CONTACTCATEGORY_ID and CCD2.LANGUAGE_ID = ?\r\n" +
        "  left outer join DEPARTMENT_LINK DL\r\n" +
        "    on C.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID\r\n" +
        "  left outer join CONTACTRESOLUTION_DESC CR\r\n" +
        "    on C.CONTACTRESOLUTION_ID = CR.CONTACTRESOLUTION_ID and CR.LANGUAGE_ID = ?\r\n" +
        "  left outer join CUSTOMER CU\r\n" +
        "    on CU.CUSTOMER_ID = C.CUSTOMER_LINK_ID\r\n" +
        "\t full outer join STOP S\r\n" +
        "    on S.STOP_ID = C.STOP_ID\r\n" +
        " where C.CONTACT_ID = ?\r\n";
  }

  /**
   * Reads the 35 columns. An id that reads as 0 means missing, and its detail columns are skipped
   * so the index stays aligned.
   */
  private Contact loadContactFromRs(long contactID, ResultSet rs) throws SQLException {
    Contact c = new Contact(contactID);
    int index = 1;
    // Example: without a contact person the index jumps from 3 to 5, the customer id.
    c.setCallNumber(rs.getLong(index++));
    long id;
    //load contact person
    if ((id = rs.getLong(index++)) != 0) {
      c.setContactPerson(new ContactPerson(id));
      c.getContactPerson().setName(rs.getString(index++));
      c.getContactPerson().setPhone(rs.getString(index++));
    } else {
      index += 2;
    }
    //load customer link
    if ((id = rs.getLong(index++)) != 0) {
      c.setCustomerLink(new CustomerLink(id));
      c.getCustomerLink().setCustomerNumber(rs.getLong(index++));
      c.getCustomerLink().setName(rs.getString(index++));
    } else {
      index += 2;
    }
    //load contactcause
    if ((id = rs.getLong(index++)) != 0) {
      c.setContactCause(new ContactCause(id));
      c.getContactCause().setDescription(rs.getString(index++));
    } else index++;

    c.setPriority(rs.getInt(index++));

    //load contactcategory
    c.setContactCategory(new ContactCategory(rs.getLong(index++)));
    c.getContactCategory().setDescription(rs.getString(index++));

    c.setAttachment(rs.getString(index++));

    //load departmentlink
    if ((id = rs.getLong(index++)) != 0) {
      c.setDepartmentLink(new DepartmentLink(id));
      c.getDepartmentLink().setDescription(rs.getString(index++));
    } else index++;

    //load followupdate information
    c.setFollowUpDate(rs.getTimestamp(index++));
    c.setFollowUpByRoute("Y".equals(rs.getString(index++)));
    if ((id = rs.getLong(index++)) != 0) {
      c.setFollowUpByUser(new SysUserProfile(id));
      c.setFollowUpByUserName(rs.getString(index++));
    } else index++;
    c.setBlockDepartureOnStop(rs.getInt(index++));
    c.setCheckBeforeRouteStart(rs.getInt(index++));

    //load contactresolution
    if ((id = rs.getLong(index++)) != 0) {
      c.setContactResolution(new ContactResolution(id));
      c.getContactResolution().setDescription(rs.getString(index++));
    } else index++;

    //load details for Notes
    index = loadContactNotesDetails(rs, c, index);
    // Status is the last column, 35, returned as the next position by loadContactNotesDetails.
    c.setStatus(rs.getInt(index));

    return c;
  }

  /**
   * Reads the notes at the given position, then five id and full-name pairs, and returns the
   * position of the next column. Called with 24, it returns 35.
   */
  private int loadContactNotesDetails(ResultSet rs, Contact c, int index) throws SQLException {
    c.setContactNotes(rs.getString(index++));
    long id;
    //load createdbyuser
    if ((id = rs.getLong(index++)) != 0) {
      c.setCreatedByUser(new SysUserProfile(id));
      c.getCreatedByUser().setFullName(rs.getString(index++));
    } else index++;

    //load inprogressbyuser
    if ((id = rs.getLong(index++)) != 0) {
      c.setInProgressByUser(new SysUserProfile(id));
      c.getInProgressByUser().setFullName(rs.getString(index++));
    } else index++;

    //load completedbyuser
    if ((id = rs.getLong(index++)) != 0) {
      c.setCompletedByUser(new SysUserProfile(id));
      c.getCompletedByUser().setFullName(rs.getString(index++));
    } else index++;

    //load reviewedbyuser
    if ((id = rs.getLong(index++)) != 0) {
      c.setReviewedByUser(new SysUserProfile(id));
      c.getReviewedByUser().setFullName(rs.getString(index++));
    } else index++;

    //load closedbyuser
    if ((id = rs.getLong(index++)) != 0) {
      c.setClosedByUser(new SysUserProfile(id));
      c.getClosedByUser().setFullName(rs.getString(index++));
    } else index++;

    return index;
  }

    /**
     * Writes the new status. Statuses 3 to 6 also set their matching user, name and date, and need
     * that user object to be present. A missing date is written as the max timestamp. Any other
     * status updates only the status, the last writer and the timestamp.
     */
    @Override
    public void updateContactStatusForRouteCheckIn(Contact contact) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
		
		try {
			// Status 3, 4, 5 and 6 each also set their own user and date columns
			sqlStatement = "update CONTACT C\r\n" + 
					"   set C.STATUS               = ?,\r\n" + 
						(contact.getStatus() == 3 ?  "       C.INPROGRESSBYUSER_ID  = ?,\r\n" + 
						"       C.INPROGRESSBYUSERNAME = ?,\r\n" + 
						"       C.INPROGRESSDATE       = ?,\r\n" : "") +
						(contact.getStatus() == 4 ?  "       C.COMPLETEDBYUSER_ID   = ?,\r\n" + 
						"       C.COMPLETEDBYUSERNAME  = ?,\r\n" + 
						"       C.COMPLETEDDATE        = ?,\r\n" : "") +
						(contact.getStatus() == 5 ?  "       C.REVIEWEDBYUSER_ID    = ?,\r\n" + 
						"       C.REVIEWEDBYUSERNAME   = ?,\r\n" + 
						"       C.REVIEWDATE           = ?,\r\n" : "") +
						(contact.getStatus() == 6 ?  "       C.CLOSEDBYUSER_ID      = ?,\r\n" + 
						"       C.CLOSEDBYUSERNAME     = ?,\r\n" + 
						"       C.CLOSEDATE            = ?,\r\n" : "") +
						"       C.SYSTEMUSER_ID        = ?,\r\n" + 
						"       C.TIMESTAMP            = ?\r\n" + 
						" where CONTACT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, contact.getStatus());
			// Binding repeats the same status tests as the text, so the placeholders line up.
			if(contact.getStatus() == 3){
				stmt.setLong(index++, contact.getInProgressByUser().getID());
				stmt.setString(index++, contact.getInProgressByUser().getName());
				stmt.setTimestamp(index++, contact.getInProgressDate() != null?contact.getInProgressDate():ABSDateUtils.getABSMaxTimestamp());
			}
			if(contact.getStatus() == 4){
				stmt.setLong(index++, contact.getCompletedByUser().getID());
				stmt.setString(index++, contact.getCompletedByUser().getName());
				stmt.setTimestamp(index++, contact.getCompletedDate() != null?contact.getCompletedDate():ABSDateUtils.getABSMaxTimestamp());
			}
			if(contact.getStatus() == 5){
				stmt.setLong(index++, contact.getReviewedByUser().getID());
				stmt.setString(index++, contact.getReviewedByUser().getName());
				stmt.setTimestamp(index++, contact.getReviewedDate() != null?contact.getReviewedDate():ABSDateUtils.getABSMaxTimestamp());
			}
			if(contact.getStatus() == 6){
				stmt.setLong(index++, contact.getClosedByUser().getID());
				stmt.setString(index++, contact.getClosedByUser().getName());
				stmt.setTimestamp(index++, contact.getCloseDate() != null?contact.getCloseDate():ABSDateUtils.getABSMaxTimestamp());
			}
			
			// The session user becomes the last writer and the current time the timestamp.
			stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contact.getID());
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
    @Override
    public List<Contact> getCountForContactsTab(long routeControlID, String routeCode, long sysUserID) throws ServerArchipelException{
		/**
		 * Returns an empty list when the CONTACTUPDATEDURINGRCI setting is 0.
		 */
		
		int ssContactUpdateDuringRCI = AppServer.getInstance().getIntSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(), "CONTACTUPDATEDURINGRCI");
		List<Contact> contacts = new ArrayList<Contact>();
		// Returns an empty list when the setting is 0. Any other value runs the query.
		if(ssContactUpdateDuringRCI == 0){
			return contacts;
		}
		
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "";
        ResultSet rs = null;
		
		sqlStatement = sqlStatement + getSQLForCountContactsTab();
			
			
		try{
			try{				
				stmt = con.prepareStatement(sqlStatement);
				int idx = 1;
				// Binding order: stop statuses 0 and 3, status below 5, max date with status 4,
				// route control, and the user for the follow-up note check; then for the union,
				// stop statuses 0 and 3, status 1, max date with 4, and the route code.
				stmt.setInt(idx++, 0);
				stmt.setInt(idx++, 3);

				stmt.setInt(idx++, 5);
				stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
				stmt.setInt(idx++, 4);
				
				stmt.setLong(idx++, routeControlID);
				stmt.setLong(idx++, sysUserID);
				
				stmt.setInt(idx++, 0);
				stmt.setInt(idx++, 3);
				stmt.setInt(idx++, 1);
				stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
				stmt.setInt(idx++, 4);
				stmt.setString(idx++, routeCode);
				
				rs = stmt.executeQuery();
				
				while(rs.next()){
					// Ids are read as int and returned as bare contacts.
					int id = rs.getInt(1);
					contacts.add(new Contact(id));
				}
				
			}catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} finally{
			DbUtils.close(rs, stmt);
		}
		return contacts;
	}
    
	/**
	 * The first part also leaves out contacts created, put in progress or completed today. A NULL
	 * in any of those three dates makes NOT IN unknown, which leaves the contact out too;
	 * createOrStore writes max timestamps in place of NULL.
	 */
	private String getSQLForCountContactsTab(){
		return 
			"select distinct C.CONTACT_ID " +
			"  from ROUTECONTROL         RC, " + 
			"       STOP                 S, " + 
			"       ROUTE                R, " + 
			"       PLANT                P, " + 
			"       CUSTOMER             CUST, " + 
			"       ROUTESTOP            RS, " + 
			"       CONTACTCATEGORY_DESC CATEGDESC, " + 
			"       CONTACT              C " +
			"  left outer join CONTACTCAUSE_DESC CCD " + 
			"    on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID " + 
			"  left outer join CONTACTRESOLUTION_DESC CRD " + 
			"    on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID " + 
			" where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID " + 
			"   and S.ROUTESTOP_ID = RS.ROUTESTOP_ID " + 
			"   and RS.ROUTE_ID = R.ROUTE_ID " + 
			"   and C.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID " + 
			"   and (S.STATUS = ? or S.STATUS = ?) " + 
			"   and C.STATUS < ? " + 
			"   and not (C.FOLLOWUPDATE = ? and c.status = ?) " + 
			"   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID " + 
			"   and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID " + 
			"   and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID) " + 
			"   and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID) " + 
			"   and CUST.LANGUAGE_ID = COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID) " + 
			"   and P.PLANT_ID = R.PLANT_ID " + 
			"   and S.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID " +
			"   and TRUNC(sysdate) NOT IN (TRUNC(C.NEWDATE), TRUNC(C.INPROGRESSDATE), TRUNC(C.COMPLETEDDATE)) " +
            "   and RC.ROUTECONTROL_ID = ? " +
            
            // Leave out contacts on which the user already wrote a follow-up note from two days
            // before today (route not yet driven) or from the driving date, up to six days after it
    		"   and not exists "+
     		"         (select 1 " + 
    		"                  from SYSTEMUSER SU, CONTACTFOLLOWUPNOTE CFUN " + 
			"                 inner join CONTACT CT " + 
    		"                    on CT.CONTACT_ID = CFUN.CONTACT_ID " + 
    		"                 where CT.CONTACT_ID = C.CONTACT_ID " + 
    		"                   and CFUN.Createdbyuser_Id = ? " + 
    		"                   and CFUN.CREATIONTIMESTAMP between (case " + 
    		"                         when sysdate < RC.DRIVINGDATE then " + 
    		"                          sysdate - 2 " + 
    		"                         else " + 
    		"                          RC.DRIVINGDATE " + 
    		"                       end) and (RC.DRIVINGDATE + 6)) " + 
    		
        		" union "+
    		
    		// Also new contacts of the same route code on routes driven after today
      		"(select C.CONTACT_ID " +
    		"         from ROUTECONTROL         RC, " +
    		"              STOP                 S, " +
    		"              ROUTE                R, " +
    		"              PLANT                P, " +
    		"              CUSTOMER             CUST, " +
    		"              ROUTESTOP            RS, " +
    		"              CONTACTCATEGORY_DESC CATEGDESC, " +
    		"              CONTACT              C " +
    		"         left outer join CONTACTCAUSE_DESC CCD " +
    		"           on CCD.CONTACTCAUSE_ID = C.CONTACTCAUSE_ID " +
    		"         left outer join CONTACTRESOLUTION_DESC CRD " +
    		"           on CRD.CONTACTRESOLUTION_ID = C.CONTACTRESOLUTION_ID " +
    		"        where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID " +
    		"          and S.ROUTESTOP_ID = RS.ROUTESTOP_ID " +
    		"          and RS.ROUTE_ID = R.ROUTE_ID " +
    		"          and C.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID " +
    		"          and (S.STATUS = ? or S.STATUS = ?) " +
    		"          and C.STATUS = ? " +
            "   \t\t\t and not (C.FOLLOWUPDATE = ? and c.status = ?) " +
    		"          and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID " +
    		"          and CUST.CUSTOMER_ID = S.CUSTOMER_LINK_ID " +
    		"          and CUST.LANGUAGE_ID = COALESCE(CCD.LANGUAGE_ID, P.LANGUAGE_ID) " +
    		"          and CUST.LANGUAGE_ID = COALESCE(CRD.LANGUAGE_ID, P.LANGUAGE_ID) " +
    		"          and CUST.LANGUAGE_ID = COALESCE(CATEGDESC.LANGUAGE_ID, P.LANGUAGE_ID) " +
    		"          and P.PLANT_ID = R.PLANT_ID " +
    		"          and S.CUSTOMER_LINK_ID = CUST.CUSTOMER_ID " +
    		"          and R.ROUTECODE = ?  "+ //route code for contact
    		"          and RC.DRIVINGDATE > (TRUNC(sysdate)))"; 
	}




    @Override
    public boolean isRouteCheckInUserManagerOrDriver(long routeID, long routeControlID, long systemUserID) throws ServerArchipelException{
    	
		// True when the user is the route's manager, or is the system user of the employee whose
		// number and plant match the route control's driver. False otherwise, or after a handled
		// error.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
			String sqlStatement;
	        sqlStatement = " select 1\r\n" + 
    				"   from ROUTE R\r\n" + 
    				"  where R.ROUTE_ID = ?\r\n" + 
    				"    and R.ROUTEMANAGER_ID = ?\r\n" + 
    				" union\r\n" + 
    				" select 1\r\n" + 
    				"   from ROUTECONTROL RC\r\n" + 
    				"   join EMPLOYEE E\r\n" + 
    				"     on E.EMPLOYEENUMBER = RC.DRIVERNUMBER\r\n" + 
    				"    and E.PLANT_ID = RC.PLANT_ID\r\n" + 
    				"   join SYSTEMUSER SU\r\n" + 
    				"     on E.EMPLOYEE_ID = SU.EMPLOYEE_ID\r\n" + 
    				"  where RC.ROUTECONTROL_ID = ?\r\n" + 
    				"    and SU.SYSTEMUSER_ID = ?";
    				
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, routeID);
		    stmt.setLong(2, systemUserID);
		
		    stmt.setLong(3, routeControlID);
		    stmt.setLong(4, systemUserID);
		    
		    rs = stmt.executeQuery();
		    
		    if(rs.next()){
		    	return true;
		    }
		    
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
        return false;
		
	}

   
    
	@Override
	public void updateContactSetFollowUpBy(Contact contact) throws ServerArchipelException{
		// Sets the follow-up user, or clears both of its columns, along with the by-route flag,
		// the timestamp and the follow-up date. Unlike createOrStore, a null date is not replaced
		// by the max timestamp.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
		
		try {
			String sqlUpdate = "update CONTACT C\r\n" + 
					"   set C.FOLLOWUPBYUSER_ID  = ?,\r\n" + 
					"       C.FOLLOWUPBYUSERNAME = ?,\r\n" + 
					"       C.FOLLOWUPBYROUTE    = ?,\r\n" + 
					"       C.TIMESTAMP          = ?,\r\n" + 
					"       C.FOLLOWUPDATE       = ?\r\n" + 
					" where C.CONTACT_ID = ?";
			stmt = con.prepareStatement(sqlUpdate);
			
	    	int index = 1;
	    	if(contact.getFollowUpByUser() != null){
				stmt.setLong(index++, contact.getFollowUpByUser().getID());
				stmt.setString(index++, contact.getFollowUpByUser().getName());
	    	}else{
	    		stmt.setNull(index++, Types.NUMERIC);
	    		stmt.setNull(index++, Types.VARCHAR);
	    	}
			stmt.setString(index++, contact.isFollowUpByRoute() ? "Y" : "N");
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			// The follow-up date is written exactly as the contact holds it.
			stmt.setTimestamp(index++, contact.getFollowUpDate());
			stmt.setLong(index++, contact.getID());
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}

	@Override
	public DTOContactNotesDates getDTOContactNotesDates(long contactID) throws ServerArchipelException{
		// Returns null when the contact does not exist or an error was handled.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DTOContactNotesDates dto = null;
		try {
			String sqlStatement;
			sqlStatement = "select C.NEWDATE,\r\n" + 
					"       C.INPROGRESSDATE,\r\n" + 
					"       C.REVIEWDATE,\r\n" + 
					"       C.COMPLETEDDATE,\r\n" + 
					"       C.CLOSEDATE\r\n" + 
					"  from CONTACT C\r\n" + 
					" where C.CONTACT_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contactID);
			rs = stmt.executeQuery();
			// The five dates are read in select order: new, in progress, reviewed, completed,
			// closed.
			if(rs.next()){
				int index = 1;
				dto = new DTOContactNotesDates(contactID);
				dto.setNewDate(rs.getTimestamp(index++));
				dto.setInProgressDate(rs.getTimestamp(index++));
				dto.setReviewedDate(rs.getTimestamp(index++));
				dto.setCompletedDate(rs.getTimestamp(index++));
				dto.setClosedDate(rs.getTimestamp(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
		return dto;
	}

	@Override
	public void updateWearerContactForRejectedWearerTransferTransaction(long contactID) throws ServerArchipelException{
        // Marks a contact completed (status 4), with the session user as both the in-progress and
        // the completing user, and stamps the last writer and the timestamp.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        String sqlStatement = null;
        int index = 1;
        
		try {
			sqlStatement = "update CONTACT C\r\n" + 
					"   set C.INPROGRESSDATE       = ?,\r\n" + 
					"       C.INPROGRESSBYUSER_ID  = ?,\r\n" + 
					"       C.INPROGRESSBYUSERNAME = ?,\r\n" + 
					"       C.COMPLETEDDATE        = ?,\r\n" + 
					"       C.COMPLETEDBYUSER_ID   = ?,\r\n" + 
					"       C.COMPLETEDBYUSERNAME  = ?,\r\n" + 
					"       C.STATUS               = ?,\r\n" + 
					"       C.TIMESTAMP            = ?,\r\n" + 
					"       C.SYSTEMUSER_ID        = ?\r\n" + 
					" where C.CONTACT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			// Same date and user for the in-progress and the completed columns
			for (int i = 0; i < 2; i++) {
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
				stmt.setString(index++, this.getSession().getSysUserProfile().getName());
			}
			// Status 4 is bound after the two date, id and name triples written by the loop.
			stmt.setInt(index++, 4);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
			stmt.setLong(index, contactID);
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}

	@Override
	public String getRouteStopCodeForContactID(long contactID) throws ServerArchipelException{

		// Returns '<Multiple>' when the customer's active route stops carry different codes, the
		// single code otherwise, and an empty string when the contact does not exist or an error
		// was handled. A customer with no active route stop yields null from the single
		// outer-joined row.
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	String sqlStatement = 		
        			"select (case\r\n" + 
					"         when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID))\r\n" + 
					"          OVER(partition by CONTACT_ID) > 1 then\r\n" + 
					"          '<Multiple>'\r\n" + 
					"         else\r\n" + 
					"          GETROUTESTOPCODE(RS.ROUTESTOP_ID)\r\n" + 
					"       end)\r\n" + 
					"  from CONTACT CONTACT\r\n" + 
					"  left outer join ROUTESTOP RS\r\n" + 
					"    on (RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID and\r\n" + 
					"       RS.DATEINACTIVE > ?)\r\n" + 
					" where CONTACT.CONTACT_ID = ?\r\n";
	    	stmt = con.prepareStatement(sqlStatement);
	    	int index = 1;
			// The current time is the cut-off for active route stops, as in LOAD.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	    	stmt.setLong(index, contactID);
	    	rs = stmt.executeQuery();
	    	if(rs.next()){
	    		return rs.getString(1);
	    	}else{
	    		// No row means the contact id is unknown.
	    		return "";
	    	}
        } catch (Exception e){
        	ExceptionHandlerServer.handle(e);
        } finally {
        	DbUtils.close(rs, stmt);
        }
		return "";
	}
}
