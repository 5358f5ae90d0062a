/*
 * Declares the persistence contract for Contact objects, extending IPersistenceDelegate with
 * counters of pending and overdue contacts, cancel-stop and reassign updates, lookups by call
 * number, user or business unit, linked-contact handling, auto-close processing, route check-in
 * queries and follow-up updates. Every method reports failure with ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactDetailsForUpdate;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTOContactNotesDates;
import obvatia.dto.ra.ContactDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDContact
  extends IPersistenceDelegate <Contact> {

  /**
   * Returns counters as a list of Integer, keyed only by the system user ID.
   */
  public ArrayList<Integer> getCountersPendingContacts(long sysUserID)
                                                       throws ServerArchipelException;

  public void updateContactForCancelStop(long callNumberID)
                                         throws ServerArchipelException;
  
  /**
   * Overload taking a raw ArrayList instead of a single call number ID.
   */
  public void updateContactForCancelStop(ArrayList c)
                                         throws ServerArchipelException;

  /**
   * The six trailing booleans are independent switches passed together with the from and to users
   * and the call number and contact IDs.
   */
  public void updateContactsForReassign(ReassignContacts RC,long sysUserIDFrom,
                                        long sysUserIDTo, long callNumberID,
                                        long contactID, boolean isReplaced,
                                        boolean ifContact,boolean ifCallNumber,
                                        boolean ifWO,boolean ifPlace,
                                        boolean ifRouteJob, boolean ifPMWO)
                                        throws ServerArchipelException;

  public boolean hasSystemUserConnectedContacts(long sysUserID)
                                                throws ServerArchipelException;

  public ArrayList<Contact> getContactForCallNumberAndSystemUser(long callNumberID,
                                                         long sysUserID,
                                                         boolean active)
                                                         throws ServerArchipelException;

  public Contact getContactForCallNumberAndBusinessUnit(long callNumberID,
                                                         long businessUnitID)
                                                         throws ServerArchipelException;

  public void updateContactForReplacedPerson(long sysUserID, long contactID)
                                             throws ServerArchipelException;

  /**
   * Takes a double hours offset alongside the list of contact IDs in edit.
   */
  public List<ContactDTO> getContactsForRA(List<Long> contactIDsInEdit, long contactID, double hoursOffset) throws ServerArchipelException;

  public void createWoOOSContact(long woID, long woBusinessUnitID, long woContactID, long woCallNumberID) throws ServerArchipelException;

  public List<ContactDetailsForUpdate> getContactsThatWillBeMarkedAsClosed(long sysUserID) throws ServerArchipelException;

  public void processAutoCloseContact(ContactDetailsForUpdate contactDetails) throws ServerArchipelException;

  public List<Contact> getLinkedContacts(long contactID) throws ServerArchipelException;

  /**
   * Returns counters as an Integer to Integer map, like the next method; neither takes a user ID
   * parameter.
   */
  public Map<Integer, Integer> getCountersForContactManagerPendingContactsCreatedByCurrentUser() throws ServerArchipelException;

  public Map<Integer, Integer> getCountersForContactManagerPendingContactsLastUpdatedByCurrentUser() throws ServerArchipelException;

  /**
   * Takes no parameters and returns a single int count.
   */
  public int getNoOfOverdueFollowUpByCurrentUser() throws ServerArchipelException;

  public int getNoOfOverdueFollowUpCreatedByCurrentUser() throws ServerArchipelException;

  public void disconnectLinkedContactsAndDeleteContact(long contactID) throws ServerArchipelException;

  public void removeAllLinkedContacts(long contactID) throws ServerArchipelException;
    
  /**
   * Declared without public, yet implicitly public like the other interface methods.
   */
  List<Contact> getContactsForRouteCheckIn(long contactID, String contactType, SelectionCriteria criteria) throws ServerArchipelException;
    
  Contact getContactDetailsForRouteCheckIn(long contactID) throws ServerArchipelException;

  public void updateContactStatusForRouteCheckIn(Contact contact) throws ServerArchipelException;

  List<Contact> getCountForContactsTab(long sysUserID, String contactType, long plantID) throws ServerArchipelException;
    
  /**
   * Answers with a boolean for the given user, route and plant.
   */
  boolean isRouteCheckInUserManagerOrDriver(long sysUserID, long routeID, long plantID) throws ServerArchipelException;

  public void updateContactSetFollowUpBy(Contact contact) throws ServerArchipelException;

  public DTOContactNotesDates getDTOContactNotesDates(long contactID) throws ServerArchipelException;
    
  public void updateWearerContactForRejectedWearerTransferTransaction(long contactID) throws ServerArchipelException;

  public String getRouteStopCodeForContactID(long contactID) throws ServerArchipelException;
}
