/*
 * Declares data access for CreditCardFixedPayDates as children of a parent through IPDPOChild. It
 * adds loading all children by parent id, a create-or-store step that takes the parent id, and
 * parent-id and error-message lookups per object. It also returns a DTO with the scheduled
 * pay-date information and a next payment date.
 */
package obvatia.dal.plant;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.DTOCreditCardFixedPayDaysScheduled;
import obvatia.bl.plant.CreditCardFixedPayDates;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CreditCardFixedPayDates, written from its callers and its PD class.
 */
public interface IPDCreditCardFixedPayDates extends IPDPOChild<CreditCardFixedPayDates> {

  public ArrayList<CreditCardFixedPayDates> loadAll(long parentID) throws ServerArchipelException;
  /**
   * Unlike the other createOrStore methods, this one takes the parent id explicitly and declares
   * only SQLException.
   */
  public long createOrStore(PreparedStatement stmt, long parentID, CreditCardFixedPayDates creditcardfixedpaydates, long sysUserID, boolean createOperation) throws SQLException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  public DTOCreditCardFixedPayDaysScheduled getFixedScheduledPayDatesInfo() throws ServerArchipelException;
  /**
   * Takes a java.sql.Date but returns a java.time.LocalDate.
   */
  public LocalDate getNextCreditCardPaymentDate(Date drivingDate) throws ServerArchipelException;
}
