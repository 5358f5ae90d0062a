/*
 * A mutable bean whose every field, credentials included, is read and written through an unchecked
 * getter and setter. Strings start null and the sequence number starts at 0. Besides what its
 * class comment lists, it carries a password, an exchange key, a tax number, a plant code and a
 * request ID.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * The tax-export settings of a plant for the online invoice reporting to the tax authority (PLANTTAXEXPORTSETTINGS; the row id is the plant id): environment URL, technical user, signature key and the sequence number of the next request.
 */
public class PlantTaxExportSettings extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String technicalUser;
  private String password;
  private String exchangeKey;
  private String environment;
  private String requestID;
  /**
   * A long starting at 0; the setter stores any value, so advancing it between requests and
   * persisting the new value is left to the caller.
   */
  private long requestSequenceNR;
  private String signatureKey;
  private String taxNumber;
  private String plantCode;

  public PlantTaxExportSettings() {
  }

  /**
   * The id given here is stored through the inherited setID, and all settings stay unset.
   */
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

  public String getSignatureKey() {
    return signatureKey;
  }

  public String getTaxNumber() {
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

  public void setSignatureKey(String signatureKey) {
    this.signatureKey = signatureKey;
  }

  public void setTaxNumber(String taxNumber) {
    this.taxNumber = taxNumber;
  }

  public String getPlantCode() {
    return plantCode;
  }

  public String getTechnicalUser() {
    return technicalUser;
  }

  public void setTechnicalUser(String technicalUser) {
    this.technicalUser = technicalUser;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getExchangeKey() {
    return exchangeKey;
  }

  public void setExchangeKey(String exchangeKey) {
    this.exchangeKey = exchangeKey;
  }
}
