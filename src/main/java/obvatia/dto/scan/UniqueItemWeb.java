/*
 * Holds a web view of a unique item: a distribution point id, text primary id, product code,
 * product description and size code, on top of the id that it sets through PersistentObject.
 */
package obvatia.dto.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * UniqueItemWeb of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemWeb extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private long distributionPointID;
  private String primaryID;
  private String productCode;
  private String productDescription;
  private String sizeCode;

  /**
   * Leaves the inherited id as PersistentObject initialises it, and every field here at 0 or null.
   */
  public UniqueItemWeb() {
  }

  /**
   * Passes the id to the inherited setID, since this class keeps no id field of its own.
   */
  public UniqueItemWeb(long id) {
    setID(id);
  }

  public void setDistributionPointID(long distributionPointID) {
    this.distributionPointID = distributionPointID;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  public void setProductDescription(String productDescription) {
    this.productDescription = productDescription;
  }

  public void setSizeCode(String sizeCode) {
    this.sizeCode = sizeCode;
  }

  public long getDistributionPointID() {
    return distributionPointID;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public String getProductCode() {
    return productCode;
  }

  public String getProductDescription() {
    return productDescription;
  }

  public String getSizeCode() {
    return sizeCode;
  }
}
