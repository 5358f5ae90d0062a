package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class PlantTaxExportSettings extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String environment;
  private String requestID;
  private long requestSequenceNR;
  private Object signatureKey;
  private long taxNumber;
  private String plantCode;

  public PlantTaxExportSettings() {
  }

  public PlantTaxExportSettings(long id) {
    setID(id);
  }

  public String getEnvironment() {
    return environment;
  }

  public String getRequestID() {
    return requestID;
  }

  public long getRequestSequenceNR() {
    return requestSequenceNR;
  }

  public Object getSignatureKey() {
    return signatureKey;
  }

  public long getTaxNumber() {
    return taxNumber;
  }

  public void setPlantCode(String plantCode) {
    this.plantCode = plantCode;
  }

  public void setEnvironment(String environment) {
    this.environment = environment;
  }

  public void setRequestID(String requestID) {
    this.requestID = requestID;
  }

  public void setRequestSequenceNR(long requestSequenceNR) {
    this.requestSequenceNR = requestSequenceNR;
  }

  public void setSignatureKey(Object signatureKey) {
    this.signatureKey = signatureKey;
  }

  public void setTaxNumber(long taxNumber) {
    this.taxNumber = taxNumber;
  }

  public String getPlantCode() {
    return plantCode;
  }
}
