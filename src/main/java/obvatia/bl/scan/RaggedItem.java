package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * A garment that was ragged (taken out of circulation as worn out) and is kept in RAGGEDITEM with
 * its ID codes, so a later scan of the same code (e.g. on a route return) can still be recognised.
 */
public class RaggedItem extends PersistentObject implements Serializable, IUniqueItem {

  private static final long serialVersionUID = 1L;

  private String primaryID;
  private String secondaryID;
  private Customer customer;
  private Date raggedDate;

  public RaggedItem() {
  }

  public RaggedItem(long id) {
    setID(id);
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public String getSecondaryID() {
    return secondaryID;
  }

  public void setSecondaryID(String secondaryID) {
    this.secondaryID = secondaryID;
  }

  @Override
  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public Date getRaggedDate() {
    return raggedDate;
  }

  public void setRaggedDate(Date raggedDate) {
    this.raggedDate = raggedDate;
  }

  /**
   * A scan of the ragged item (it has no unique item any more): its ID codes and customer with the
   * given transaction type, status and stay, at the session's business unit and workstation.
   */
  public Scan makeScan(obvatia.bl.session.UserSession userSession, long transactionTypeID, long statusID, long stayID) {
    Scan scan = new Scan();
    // One timestamp feeds the scan time, week, year and day number, so they agree even at midnight
    // or at a week change.
    java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
    scan.setTransactionType(new TransactionType(transactionTypeID));
    scan.setStatus(new obvatia.bl.delivery.Status(statusID));
    scan.setStay(new obvatia.bl.garment.Stay(stayID));
    scan.setScanTimestamp(now);
    // No unique item link is set, because a ragged item has none; only its ID codes go on the
    // scan.
    scan.setPrimaryID(primaryID);
    scan.setSecondaryID(secondaryID);
    // A null customer leaves the scan without a customer link. Otherwise the link carries only the
    // customer ID.
    if (customer != null)
      scan.setCustomerLink(new obvatia.bl.customer.CustomerLink(customer.getID()));
    // A null session leaves both the business unit and the scan station unset. A session without a
    // workstation leaves only the station unset.
    if (userSession != null) {
      scan.setBusinessUnit(userSession.getBusinessUnit());
      if (userSession.getWorkstation() != null)
        scan.setScanStation(userSession.getWorkstation().getCode());
    }
    scan.setWeek(obvatia.util.ABSDateUtils.getWeekNumber(now));
    scan.setYear(obvatia.util.ABSDateUtils.getYearNumberOfWeek(now));
    scan.setDayNo(obvatia.util.ABSDateUtils.getABSDayOfWeek(now));
    return scan;
  }
}
