/*
 * Holds one activity record of a business unit: its code, an older activity code, an active flag,
 * the business unit that invoices it, and the list of internal activities under it. The type is
 * persistent with descriptions (PersistentObjectDesc) and is marked as a child object (IPOChild).
 * Every member reads or writes one field directly, with no checks.
 */
package obvatia.bl.plant;

import java.util.List;
import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * BusinessUnitActivities of the delivery, scanning and plant part, written from its callers.
 */
public class BusinessUnitActivities extends PersistentObjectDesc implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * The getter and setter share this list by reference, so a change made through one is seen
   * through the other. It stays null until set.
   */
  private List<InternalBUActivities> internalBUActivities;
  private BusinessUnit invoicedbyBussinesUnit;
  private boolean active;
  private String legacyActivityCode;

  public BusinessUnitActivities() {
  }

  public BusinessUnitActivities(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public List<InternalBUActivities> getInternalBUActivities() {
    return internalBUActivities;
  }

  public BusinessUnit getInvoicedbyBussinesUnit() {
    return invoicedbyBussinesUnit;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setLegacyActivityCode(String legacyActivityCode) {
    this.legacyActivityCode = legacyActivityCode;
  }

  public void setInvoicedbyBussinesUnit(BusinessUnit invoicedbyBussinesUnit) {
    this.invoicedbyBussinesUnit = invoicedbyBussinesUnit;
  }

  public void setInternalBUActivities(List<InternalBUActivities> internalBUActivities) {
    this.internalBUActivities = internalBUActivities;
  }

  public boolean isActive() {
    return active;
  }

  public String getLegacyActivityCode() {
    return legacyActivityCode;
  }
}
