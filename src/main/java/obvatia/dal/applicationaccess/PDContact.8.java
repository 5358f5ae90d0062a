package obvatia.dal.applicationaccess;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTOContactNotesDates;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

    /**
     * Builds the update around the status. Statuses 3, 4, 5 and 6 each add three columns (user ID,
     * user name, date); any other status updates only STATUS, SYSTEMUSER_ID and TIMESTAMP. The
     * binds below must follow the same branches in the same order, or parameter positions shift.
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
			// Bind order: status, then the three status-specific values if any, then session user,
			// now, and contact ID. Status 3 uses positions 1 to 7; status 1 uses positions 1 to 4.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setInt(index++, contact.getStatus());
			if(contact.getStatus() == 3){
				stmt.setLong(index++, contact.getInProgressByUser().getID());
				stmt.setString(index++, contact.getInProgressByUser().getName());
				// A null date is stored as the ABS max timestamp, not as SQL NULL. The same holds
				// for the other three statuses.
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
			
			// SYSTEMUSER_ID is the session user, not the user set on the contact for this status.
			stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contact.getID());
			
			// SQL errors go to ExceptionHandlerServer. The statement is closed in every case, but
			// the connection belongs to Transaction and stays open.
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
    /**
     * Returns contacts with only their ID set, one per distinct CONTACT_ID. The list is empty when
     * the plant setting is 0, and holds whatever rows were read before a failure.
     */
    @Override
    public List<Contact> getCountForContactsTab(long routeControlID, String routeCode, long sysUserID) throws ServerArchipelException{
		/**
		 * Returns an empty list when the CONTACTUPDATEDURINGRCI setting is 0.
		 */
		
		int ssContactUpdateDuringRCI = AppServer.getInstance().getIntSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(), "CONTACTUPDATEDURINGRCI");
		List<Contact> contacts = new ArrayList<Contact>();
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
				// The 13 binds follow the placeholders of both halves of the union. First half:
				// stop status 0 or 3, contact status below 5, not (follow-up date = max date and
				// status 4), route control, user. Second half: stop status 0 or 3, contact status
				// 1, the same exclusion, route code. Adding a placeholder in
				// getSQLForCountContactsTab means inserting a bind at the matching position here.
				int idx = 1;
				stmt.setInt(idx++, 0);
				stmt.setInt(idx++, 3);

				stmt.setInt(idx++, 5);
				// Matches a follow-up date of the ABS max date, which marks contacts with no real
				// follow-up date.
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
	 * Two queries joined by UNION, which also removes contact IDs found by both halves. The first
	 * half works from one route control; the second works from the route code across every route
	 * control with a driving date after today.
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




    /**
     * Returns true when the user is the route manager of the route or the driver of the route
     * control. The driver is matched by employee number within the plant of the route control. On
     * failure the handler is called and false is returned, unless the handler throws.
     */
    @Override
    public boolean isRouteCheckInUserManagerOrDriver(long routeID, long routeControlID, long systemUserID) throws ServerArchipelException{
    	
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
		    // systemUserID is bound twice, once for each half of the union.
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
	    	// With no follow-up user, both user columns are set to NULL.
	    	if(contact.getFollowUpByUser() != null){
				stmt.setLong(index++, contact.getFollowUpByUser().getID());
				stmt.setString(index++, contact.getFollowUpByUser().getName());
	    	}else{
	    		stmt.setNull(index++, Types.NUMERIC);
	    		stmt.setNull(index++, Types.VARCHAR);
	    	}
			// The route flag is stored as "Y" or "N".
			stmt.setString(index++, contact.isFollowUpByRoute() ? "Y" : "N");
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setTimestamp(index++, contact.getFollowUpDate());
			stmt.setLong(index++, contact.getID());
			
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns null when no contact has this ID, or when the query fails and the handler does not
	 * throw.
	 */
	@Override
	public DTOContactNotesDates getDTOContactNotesDates(long contactID) throws ServerArchipelException{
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
			if(rs.next()){
				int index = 1;
				dto = new DTOContactNotesDates(contactID);
				// The reads follow the select list, which has REVIEWDATE before COMPLETEDDATE,
				// unlike the status order 3, 4, 5, 6.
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

	/**
	 * Sets the contact to status 4 and fills both the in-progress and the completed columns from
	 * the session user.
	 */
	@Override
	public void updateWearerContactForRejectedWearerTransferTransaction(long contactID) throws ServerArchipelException{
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
			stmt.setInt(index++, 4);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
			// Last placeholder, so index is not advanced.
			stmt.setLong(index, contactID);
			stmt.executeUpdate();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns '<Multiple>' when the customer has more than one distinct stop code among route
	 * stops whose DATEINACTIVE is after now. Only the first row is read.
	 */
	@Override
	public String getRouteStopCodeForContactID(long contactID) throws ServerArchipelException{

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
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	    	stmt.setLong(index, contactID);
	    	rs = stmt.executeQuery();
	    	if(rs.next()){
	    		return rs.getString(1);
	    	}else{
	    		// An empty string means no contact has this ID, or the query failed.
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
