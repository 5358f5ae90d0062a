/*
 * Pairs a product id and a size definition id with one UniqueItemLoss as a serializable value
 * holder, set and read only through plain accessors.
 */
package obvatia.bl.invgen.line;

import java.io.Serializable;
import obvatia.bl.scan.UniqueItemLoss;

/**
 * DTOUniqueItemPoolLossForDirectInvoice.
 */
public class DTOUniqueItemPoolLossForDirectInvoice implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Both ids default to 0 when never set.
   */
  private long productId;
  private long sizeDefinitionId;
  /**
   * Stays null until setUniqueItemLoss is called.
   */
  private UniqueItemLoss uniqueItemLoss;

  public long getProductId() {
    return productId;
  }

  public void setProductId(long productId) {
    this.productId = productId;
  }

  public long getSizeDefinitionId() {
    return sizeDefinitionId;
  }

  public void setSizeDefinitionId(long sizeDefinitionId) {
    this.sizeDefinitionId = sizeDefinitionId;
  }

  public UniqueItemLoss getUniqueItemLoss() {
    return uniqueItemLoss;
  }

  public void setUniqueItemLoss(UniqueItemLoss uniqueItemLoss) {
    this.uniqueItemLoss = uniqueItemLoss;
  }

}
