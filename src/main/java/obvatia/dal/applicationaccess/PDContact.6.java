package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.billing.ContactHelper;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContactDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

    private IPDContactFollowUpNote pdContactFollowUpNote;

    @Override
    public List<ContactDTO> getContactsForRA(List<Long> customerIDList, long systemUserID, double raVersion) throws ServerArchipelException {
        // Stays null when no customer IDs are given, so callers must handle a null result.
        List<ContactDTO> contactDTOList = null;
        if (customerIDList != null && !customerIDList.isEmpty()) {
            ContactDTO contactDTO;
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                StringBuffer sqlStatement = new StringBuffer();
                // The customer filter is built by prepareConditionsForSqlInSplitted, so the
                // customer IDs are not bind parameters; the only placeholders are the status limit
                // and the route-list flag set below.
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
                // Only contacts with a status below 4 that are flagged for the route list are sent
                // to the mobile app.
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
                    // The follow-up date is kept only when the current user or the route owns the
                    // follow-up; otherwise the mobile app gets the max date so the follow-up never
                    // shows as due for this user.
                    boolean isFollowUpByRoute = "Y".equals(rs.getString(idx++));
                    if (followUpByUserID != systemUserID && !isFollowUpByRoute) {
                        contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(ABSDateUtils.getABSMaxLocalDate(), MobileAppCode.RA, raVersion)); // set followup date as max date
                    } else {
                        contactDTO.setFollowUpDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(idx, LocalDate.class), MobileAppCode.RA, raVersion));
                    }
                    // The follow-up date column is read only in the else branch, so the index is
                    // advanced here in both cases to keep the following columns aligned.
                    idx=idx+1;
                    contactDTO.setBlockDepartureOnStop("1".equals(rs.getString(idx++)));
                    contactDTO.setCheckBeforeRouteStart("1".equals(rs.getString(idx++)));
                    // Follow-up notes are loaded with one extra query per contact, so the cost
                    // grows with the number of rows returned.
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

    /**
     * Delegates to the stored procedure wo_outofservice_contact; the four arguments must stay in
     * the procedure's parameter order.
     */
    @Override
    public void createWoOOSContact(long buID, long woID, long custID, long systemUserID) throws ServerArchipelException {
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

    /**
     * Selects contacts with status 5 whose follow-up date is the max date or whose priority is 1,
     * completed more than CONTACTAUTOCLOSEDELAY days ago, in business units of the given plant.
     */
    @Override
    public List<ContactDetailsForUpdate> getContactsThatWillBeMarkedAsClosed(long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ContactDetailsForUpdate> contacts = new ArrayList<ContactDetailsForUpdate>();
        String sqlStatement;
        int index = 1;
        try {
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
            // Bind order must match the placeholders: language, status, follow-up date, priority,
            // delay in days, plant.
            stmt = con.prepareStatement(sqlStatement.toString());
            // Resolution descriptions are joined in the session language; with a left join a
            // missing translation gives a null description, not a dropped row.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, 5L);
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            stmt.setLong(index++, 1);
            // The delay is subtracted from sysdate in days; a setting of 3 closes contacts
            // completed more than three days ago.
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

    /**
     * Sets the contact to status 6 and records the closing user both as closer and as last
     * updater.
     */
    @Override
    public void processAutoCloseContact(ContactDetailsForUpdate contact) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        try {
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
            // Must mirror the optional column above, otherwise the contact ID would bind to the
            // wrong placeholder.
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

    /**
     * Counts contacts created by the current user in statuses 1, 3, 4 and 5, keyed by the counter
     * code from getContactCreatedByMeCodeByStatus.
     */
    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsCreatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Integer, Integer> counters = new HashMap<>();
        String sqlStatement;

        try {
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
                counters.put(getContactCreatedByMeCodeByStatus(rs.getInt(1)), rs.getInt(2));
            }
        } catch (Exception e) {
            // Returns null rather than an empty map on failure, unlike the list readers in this
            // class.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return counters;
    }

    /**
     * Same counters as above but for contacts whose last updater is the current user; each status
     * is paired with the same user ID.
     */
    @Override
    public Map<Integer, Integer> getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Integer, Integer> counters = new HashMap<>();
        String sqlStatement;

        try {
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

    /**
     * Counts open (status 1) follow-ups assigned to the current user whose date is before today,
     * excluding the max date that marks "no follow-up".
     */
    @Override
    public int getNoOfOverdueFollowUpByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement;
        try {
            sqlStatement = "select count(1)\r\n" +
                    "  from CONTACT C\r\n" +
                    " where C.FOLLOWUPBYUSER_ID = ?\r\n" +
                    "\t  and TRUNC(C.FOLLOWUPDATE) != ?\r\n" +
                    "   and TRUNC(C.FOLLOWUPDATE) < ?\r\n" +
                    "   and C.STATUS = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            int index = 1;
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            // The current time is passed as a date, and the follow-up dates are truncated, so a
            // follow-up due today is not yet overdue.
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

    /**
     * Same rule as getNoOfOverdueFollowUpByCurrentUser, but for follow-ups on contacts the current
     * user created.
     */
    @Override
    public int getNoOfOverdueFollowUpCreatedByCurrentUser() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement;
        try {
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
        // Status 1 maps to 3, 3 to 4, 4 to 5; any other status, including 5 from the counter
        // query, falls through to 6.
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
        // Status 1 maps to 7, 3 to 8, 4 to 9; any other status maps to 10.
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


    /**
     * Deletes only the contacts that point to this one as their original; the original contact
     * itself is kept.
     */
    @Override
    public void removeAllLinkedContacts(long contactID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;

        try {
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
            // Linked contacts are detached before the original is removed, so no row keeps a
            // reference to the deleted contact.
            sqlStatement = "update CONTACT C\r\n" +
                    "   set C.ORIGINALCONTACT_ID = null, C.TIMESTAMP = ?, C.SYSTEMUSER_ID = ? where C.ORIGINALCONTACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement.toString());
            int index = 1;
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, contactID);

            stmt.executeUpdate();
            // Runs only after the update succeeded; both steps use the same transaction
            // connection.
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
        boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
        boolean showForAllRoutes = false;

        // The showForAllRoutes condition is taken out of the criteria so it is not applied as a
        // normal field filter.
        if (conditions != null) {
            SelectionCriteria.ConditionObject co = conditions.getConditionForField("showForAllRoutes");
            showForAllRoutes = conditions.removeCondition(co);
        }

        int ssCONTACTUPDATEDURINGRCI = AppServer.getInstance().getIntSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(), "CONTACTUPDATEDURINGRCI");

        List<Contact> contacts = new ArrayList<Contact>();
        String sqlStatement = getSqlForRouteCheckIn();
        String sqlUnion = getUnionSqlForRouteCheckIn(showForAllRoutes);
        ResultSet rs = null;

        // With CONTACTUPDATEDURINGRCI set to 1 the union part is appended and carries its own
        // ordering; otherwise the result is sorted by the second column.
        if (ssCONTACTUPDATEDURINGRCI == 1) {
            sqlStatement += sqlUnion;
        } else {
            sqlStatement += " \n order by 2 asc";
        }

        try {
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // These six values bind the base query; the six below bind the union and are set only
            // when the union was appended, so the count must match the SQL text.
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 3);
            stmt.setInt(idx++, 5);
            stmt.setDate(idx++, ABSDateUtils.getABSMaxDate());
            stmt.setInt(idx++, 4);
            stmt.setLong(idx++, routeControlID);

            if (ssCONTACTUPDATEDURINGRCI == 1) {
                stmt.setInt(idx++, 0);
                stmt.setInt(idx++, 3);
                // Without showForAllRoutes the union uses 1 where the base query uses 5 in the
                // same position.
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
                // A zero ID in any row ends the read and returns an empty list, discarding
                // contacts already collected.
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

        // Duplicates from the two union parts are removed through the ContactWrapper equality,
        // keeping the first occurrence and the query order.
        return contacts.stream().map(ContactHelper.ContactWrapper::new).distinct().map(ContactHelper.ContactWrapper::unwrap).collect(Collectors.toList());
    }
}
