/*
 * Links a business unit to a customer through their numeric IDs, with an import file name and two
 * contact-person IDs, kept apart as the ok contact and the fail contact. Only IDs are stored, not
 * the referenced objects, and nothing here loads those objects.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * BusinessUnitOrderingCustomer of the delivery, scanning and plant part, written from its callers.
 */
public class BusinessUnitOrderingCustomer extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * These long IDs are primitives, so a fresh instance returns 0 for each until its setter runs.
   */
  private long businessUnitID;
  private long customerID;
  private long failContactPersonID;
  private String importFileName;
  private long okContactPersonID;

  public BusinessUnitOrderingCustomer() {
  }

  public BusinessUnitOrderingCustomer(long id) {
    setID(id);
  }

  public long getBusinessUnitID() {
    return businessUnitID;
  }

  public long getCustomerID() {
    return customerID;
  }

  public long getFailContactPersonID() {
    return failContactPersonID;
  }

  public String getImportFileName() {
    return importFileName;
  }

  public long getOkContactPersonID() {
    return okContactPersonID;
  }

  public void setBusinessUnitID(long businessUnitID) {
    this.businessUnitID = businessUnitID;
  }

  public void setCustomerID(long customerID) {
    this.customerID = customerID;
  }

  public void setFailContactPersonID(long failContactPersonID) {
    this.failContactPersonID = failContactPersonID;
  }

  public void setImportFileName(String importFileName) {
    this.importFileName = importFileName;
  }

  public void setOkContactPersonID(long okContactPersonID) {
    this.okContactPersonID = okContactPersonID;
  }
}
