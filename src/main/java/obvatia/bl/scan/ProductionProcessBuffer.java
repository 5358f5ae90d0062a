package obvatia.bl.scan;

import obvatia.bl.plant.Plant;
import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * A buffer in the production process of a plant (PRODUCTIONPROCESSBUFFER), e.g. the items between the soil inscan and the washing, watched on the UHF monitor.
 */
public class ProductionProcessBuffer extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * 0 until set. The order among a plant's buffers comes from this value, not from the ID.
   */
  private int sequenceNumber;
  private Plant plant;
  private String code;
  private String description;
  /**
   * 0 until set. Nothing in this class checks item counts against it.
   */
  private int maxItems;
  public ProductionProcessBuffer() {
  }

  public ProductionProcessBuffer(long id) {
    setID(id);
  }


  public Plant getPlant() {
    return plant;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getMaxItems() {
    return maxItems;
  }

  public void setMaxItems(int maxItems) {
    this.maxItems = maxItems;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }
}
