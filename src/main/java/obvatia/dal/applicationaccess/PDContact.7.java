package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

  /**
   * Maps one row of the route check-in query, starting at column idx, which the caller has already
   * read the id from. The column order must match getSqlForRouteCheckIn and
   * getUnionSqlForRouteCheckIn, and hasUNFCUSTOM must be the same flag those queries were built
   * with. Otherwise every later column is read one position off.
   */
  private void loadContactsForTabFromRs(boolean hasUNFCUSTOM, List<Contact> contacts, ResultSet rs, int idx, long id) throws SQLException {
    Contact c = new Contact(id);
    c.setFollowUpDate(rs.getTimestamp(idx++));

    c.setStop(new Stop());
    c.getStop().setStopNumber(rs.getInt(idx++));
    // ROUTESTOPCODE is in the select list only when the UNFCUSTOM module is present, so it is read
    // only in that case.
    if (hasUNFCUSTOM) {
      c.getStop().setRouteStopCode(rs.getString(idx++));
    }
    c.setRouteDescription(rs.getString(idx++));
    c.setRouteDay(rs.getString(idx++));
    c.setCustomerLink(new CustomerLink());
    c.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
    c.getCustomerLink().setName(rs.getString(idx++));
    c.setStatus(rs.getInt(idx++));
    // A 0 id means no cause row was joined (getLong returns 0 for SQL NULL). The description
    // column is still skipped so that the category columns are read at the right index.
    if ((id = rs.getLong(idx++)) != 0) {
      c.setContactCause(new ContactCause(id));
      c.getContactCause().setDescription(rs.getString(idx++));
    } else {
      // Skips the unread cause description.
      idx++;
    }

    c.setContactCategory(new ContactCategory(rs.getLong(idx++)));
    c.getContactCategory().setDescription(rs.getString(idx++));

    // Same rule as the cause: a 0 id leaves the resolution unset but still consumes its
    // description column.
    if ((id = rs.getLong(idx++)) != 0) {
      c.setContactResolution(new ContactResolution(id));
      c.getContactResolution().setDescription(rs.getString(idx++));
    } else {
      idx++;
    }

    c.setPriority(rs.getInt(idx++));
    //check for contactperson
    id = rs.getLong(idx++);
    // The name is read before the id check because the column is always consumed and is kept even
    // when no contact person id is stored.
    c.setContactPersonName(rs.getString(idx++));
    if (id != 0) {
      c.setContactPerson(new ContactPerson(id));
      // The last column, PHONENO, falls back to the customer's phone number. It is read without
      // advancing idx because nothing follows it. It is stored only when a contact person object
      // exists.
      c.getContactPerson().setPhone(rs.getString(idx));
    }

    contacts.add(c);
  }

  /**
   * Builds the first half of the route check-in query. Parameters, in order: two stop statuses, a
   * contact status upper bound, a follow-up date and status to exclude, and the route control id.
   * The column order is what loadContactsForTabFromRs expects.
   */
  private String getSqlForRouteCheckIn() {
    // This flag must agree with the one passed to loadContactsForTabFromRs, because it adds a
    // column to the select list.
    boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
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

  /**
   * Builds a UNION branch meant to be appended after getSqlForRouteCheckIn. Its select list must
   * keep the same column count and order as the first query. The trailing "order by 2 asc, 3 asc"
   * sorts the whole union by follow-up date, then stop number. Its parameters come after the first
   * query's: two stop statuses, one contact status, a follow-up date and status, and a route code.
   * It covers only routes whose driving date is after today.
   */
  private String getUnionSqlForRouteCheckIn(boolean showForAllRoutes) {
    boolean hasUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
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
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = getSQLSelectForContactDetailsRouteCheckIn();
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, contactID);

      rs = stmt.executeQuery();

      // Only the first row is used. The full outer join to STOP could in principle yield more than
      // one row per contact.
      if (rs.next()) {
        return loadContactFromRs(contactID, rs);
      } else {
        return null;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      // The connection belongs to Transaction and is not closed here; only the result set and
      // statement are closed.
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Selects every detail of a single contact by CONTACT_ID. The phone column prefers the contact
   * person's phone and falls back to the customer's. Each optional link appears as an id followed
   * by its descriptive columns, which the loaders rely on.
   */
  private String getSQLSelectForContactDetailsRouteCheckIn() {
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
        "    on C.CONTACTCAUSE_ID = CCD.CONTACTCAUSE_ID\r\n" +
        "  left outer join CONTACTCATEGORY_DESC CCD2\r\n" +
        "    on C.CONTACTCATEGORY_ID = CCD2.CONTACTCATEGORY_ID\r\n" +
        "  left outer join DEPARTMENT_LINK DL\r\n" +
        "    on C.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID\r\n" +
        "  left outer join CONTACTRESOLUTION_DESC CR\r\n" +
        "    on C.CONTACTRESOLUTION_ID = CR.CONTACTRESOLUTION_ID\r\n" +
        "  left outer join CUSTOMER CU\r\n" +
        "    on CU.CUSTOMER_ID = C.CUSTOMER_LINK_ID\r\n" +
        "\t full outer join STOP S\r\n" +
        "    on S.STOP_ID = C.STOP_ID\r\n" +
        " where C.CONTACT_ID = ?\r\n";
  }

  /**
   * Reads one row of the contact-details query. Columns are read by position, so the order here
   * must match the select list of getSQLSelectForContactDetailsRouteCheckIn exactly. Each optional
   * group skips its unread columns when its id is 0, which keeps the index aligned. Example: with
   * no contact person, index goes from 2 to 5, past the id, name and phone columns.
   */
  private Contact loadContactFromRs(long contactID, ResultSet rs) throws SQLException {
    Contact c = new Contact(contactID);
    int index = 1;
    c.setCallNumber(rs.getLong(index++));
    long id;
    //load contact person
    if ((id = rs.getLong(index++)) != 0) {
      c.setContactPerson(new ContactPerson(id));
      c.getContactPerson().setName(rs.getString(index++));
      c.getContactPerson().setPhone(rs.getString(index++));
    } else {
      // Skips the name and phone columns so that the customer id is read at the correct position.
      index += 2;
    }
    //load customer link
    if ((id = rs.getLong(index++)) != 0) {
      c.setCustomerLink(new CustomerLink(id));
      c.getCustomerLink().setCustomerNumber(rs.getLong(index++));
      c.getCustomerLink().setName(rs.getString(index++));
    } else {
      // Skips the customer number and name.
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
    // Only the exact string "Y" counts as true. NULL or any other value gives false.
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
    c.setStatus(rs.getInt(index));

    return c;
  }

  /**
   * Reads the notes, then five user id and full-name pairs in the query's order: created, in
   * progress, completed, reviewed, closed. A 0 id skips its name column. Returns the index of the
   * first column after these, which is STATUS.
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
}
