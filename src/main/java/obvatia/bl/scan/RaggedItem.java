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
}
