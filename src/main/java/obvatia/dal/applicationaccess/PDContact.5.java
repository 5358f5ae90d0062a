package obvatia.dal.applicationaccess;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.LinkContactExtraCustomers;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {
  private IPDCustomer pdCustomer;
  private ContractService contractService;

  @Override
  public void updateContactForCancelStop(long stopID) throws ServerArchipelException {
    // Wraps a single ID so that both overloads share the same update path.
    ArrayList<Stop> stopList = new ArrayList<>();
    stopList.add(new Stop(stopID));
    updateContactForCancelStop(stopList);
  }

  @Override
  public void updateContactForCancelStop(ArrayList stopList) throws ServerArchipelException {
    // A null or empty list does nothing, which avoids building an empty IN clause.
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
    exportCustomerAxaptaDK(obj);
    // Linked copies are created only when a contact is created, not when it is saved. Each copy
    // passes through create and therefore through this hook again, which is why the copies get
    // empty link lists.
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
    for (LinkContactExtraCustomers customer : obj.getLinkContactCustomerList()) {
      // Each linked copy gets ID -1 so that create treats it as new. It also gets its own call
      // number from the sequence of the linked customer's business unit.
      Contact c = (Contact) obj.makeCopy();
      c.setID(-1L);
      c.setFollowUpDate(getFollowUpDateForLinkedContact(obj, customer, c));
      c.setCallNumber(getSequenceNextVal("SEQ_CONTACTMGR_" + customer.getBusinessUnit().getCode()));
      // The copy's link list and notes list are cleared so that create does not cascade into more
      // copies or duplicate the notes. Contact person and department belong to the original
      // customer, so they are cleared.
      c.setLinkContactCustomerList(new ArrayList<>());
      c.setOriginalContact(obj);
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
    Timestamp followUpDate = null;
    // The date is taken in priority order: a date the user changed explicitly, then the maximum
    // timestamp when the copy has no date, then the original's date when a follow-up user is set.
    // Otherwise the next delivery date of the linked customer is used.
    if (originalContact.isDefaultFollowUpDateChanged()) {
      followUpDate = originalContact.getFollowUpDate();
    } else if (linkedContact.getFollowUpDate() == null) {
      followUpDate = ABSDateUtils.getABSMaxTimestamp();
    } else if (originalContact.getFollowUpByUser() != null) {
      followUpDate = originalContact.getFollowUpDate();
    } else {
      Date nextDeliveryDate;
      try {
        nextDeliveryDate = contractService.getNextDeliveryDateWithinTrans(new Date(System.currentTimeMillis()), customer.getCustomerID(), -1L, -1, true, false, 0L, -2L);
      } catch (Exception ex) {
        nextDeliveryDate = null;
      }
      // The time of day is kept from the copied follow-up date and only the date part is replaced.
      // For example, 14:30 on the copied date with next delivery on the 12th gives the 12th at
      // 14:30.
      Time time = Time.valueOf(linkedContact.getFollowUpDate().toLocalDateTime().toLocalTime());
      // The comparison with the maximum date uses ==, so it matches only that same object
      // reference, not an equal value.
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
    // The contact's customer is loaded fresh by ID before export.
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
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    String line = "";
    long noOfErrors = 0;
    long totalContacts = 0;

    try {
      // The header columns are padded to 15, 15, 50, 15 and 30 characters, plus one separating
      // space each. Detail lines are padded to 15, 15, 10+40 and 15, so the customer number and
      // name together fill the 50-wide customer column.
      String msg = ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCall"), 15, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgDate"), 15, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgCustomer"), 50, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgStatus"), 15, ' ') + " "
          + ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgMessage"), 30, ' ');
      reassignContacts.showMessage(msg);
      reassignContacts.showMessage(ABSStringUtils.rightPad("", 120, '-'));

      String toUserName = AppServer.getInstance().getSysUserName(toSystemUserID);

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
      if (noOfStatus > 0) {
        // The IN list is built with one placeholder per selected flag. When no flag is set the
        // filter is left out entirely rather than producing an empty IN list.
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
      // Parameter order must follow the placeholders in the SQL text: the target user for the BU
      // subquery first, then the source user three times for the OR clause, then the optional
      // filters in the order they were appended.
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
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
      while (rs.next()) {
        // index restarts at 1 for every row because the column positions are fixed by the SELECT
        // list above.
        index = 1;
        long contactID = rs.getLong(index++);
        long createdByUserID = rs.getLong(index++);
        long inProgressByUserID = rs.getLong(index++);
        long followUpByUserID = rs.getLong(index++);
        String callNumber = rs.getString(index++);
        status = rs.getInt(index++);
        java.sql.Date date = null;
        statusDesc = "";
        if (status == 1) {
          date = rs.getDate(index++);
          statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusNew");
          // Status 1 reads NEWDATE, the first of the three date columns, then skips FOLLOWUPDATE
          // and INPROGRESSDATE so that index lands on CUSTOMERNUMBER. Each status branch must
          // consume exactly three date columns.
          index += 2;
        } else if (status == 2) {
          // Status 2 skips NEWDATE, reads FOLLOWUPDATE, then skips INPROGRESSDATE, so every branch
          // leaves index at the same column.
          index++;
          date = rs.getDate(index++);
          statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusFollowUp");
          index++;
        } else if (status == 3) {
          // Status 3 skips NEWDATE and FOLLOWUPDATE and reads INPROGRESSDATE. Any other status
          // reads no date columns, so index stays at the first date column and the customer
          // columns are read from the wrong positions.
          index += 2;
          date = rs.getDate(index++);
          statusDesc = getResourceBundle("ReassignContacts_Res").getString("msgContactStatusInProgress");
        }
        String customerNumber = rs.getString(index++);
        String customerName = rs.getString(index++);

        // dateFormat.format is handed null when the status is not 1, 2 or 3.
        line = ABSStringUtils.rightPad(callNumber, 15, ' ')
            + ABSStringUtils.rightPad(dateFormat.format(date), 15, ' ')
            + ABSStringUtils.rightPad(customerNumber, 10, ' ')
            + ABSStringUtils.rightPad(customerName, 40, ' ')
            + ABSStringUtils.rightPad(statusDesc, 15, ' ');

        // The BU column is read only so that wasNull can be tested. It is null when the target
        // user's user group has no access to the contact's business unit, and such rows are
        // counted as errors and left unchanged.
        rs.getLong(index++);   //bu not used
        if (rs.wasNull()) {
          line += ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgErrorContactBU"), 30, ' ');
          noOfErrors++;
        } else {
          totalContacts++;
          boolean createdBy = false;
          boolean followUpBy = false;
          boolean inProgressBy = false;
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
          // The update runs in both modes. canCommit only changes the text shown; whether the
          // changes are kept depends on the surrounding transaction.
          if (canCommit) {
            line += ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgOK"), 5, ' ');
          } else {
            line += ABSStringUtils.rightPad(getResourceBundle("ReassignContacts_Res").getString("msgTestRun"), 20, ' ');
          }
        }
        reassignContacts.showMessage(line);
      }
      // The error count is shown only when at least one contact was counted as reassigned. A run
      // where every row failed shows only the no-lines message.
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
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlUpdate;
    try {
      // Only the role columns the source user held are rewritten. TIMESTAMP is always set last, so
      // the SQL stays valid even when no role flag is set.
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
      sqlUpdate += "C.TIMESTAMP = ? WHERE C.CONTACT_ID = ? ";
      stmt = con.prepareStatement(sqlUpdate);
      // Bind order matches the order in which the SET fragments were appended.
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

      // One matching row is enough; the rest of the result is not read.
      if (!rs.next()) {
        return false;
      } else {
        return true;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // On error the handler is called and false is returned, the same answer as "no open
      // contacts".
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
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<Contact> al = null;
    try {
      // Contacts are limited to business units visible to the user group. Without full rights,
      // they are further limited to contacts where the user appears in any of the four user roles.
      String sqlStatement = "select c.contact_id "
          + "  from contact c "
          + " where exists (select 1 from businessunitsperusergroup bupug where bupug.businessunit_id = c.businessunit_id and bupug.usergroup_id = ?) "
          + (hasContactMgrFullRights ? ""
          : "   and (c.createdbyuser_id = ? or         c.followupbyuser_id = ? or        c.inprogressbyuser_id = ? or         c.closedbyuser_id = ?) ");

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, userGroupID);
      if (!hasContactMgrFullRights) {
        stmt.setLong(2, systemUserID);
        stmt.setLong(3, systemUserID);
        stmt.setLong(4, systemUserID);
        stmt.setLong(5, systemUserID);
      }

      rs = stmt.executeQuery();
      // The fetch size serves only as an initial capacity hint. On error the method returns null,
      // or a partly filled list.
      al = new ArrayList<>(rs.getFetchSize());
      while (rs.next()) {
        Contact contact = new Contact(rs.getLong(1));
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
      // Only the first match is used when several contacts share a call number within the business
      // unit.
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

}
