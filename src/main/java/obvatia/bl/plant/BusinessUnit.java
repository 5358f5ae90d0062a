/*
 * Data holder of a business unit whose identity is its id alone. equals and hashCode use only
 * getID, so two instances whose other fields differ are still the same key in a map or set.
 * toString prints code and description once a code is set. Every field is a plain value read and
 * written through its own getter and setter; no method here checks or derives one field from
 * another.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Address;

/**
 * A business unit of a plant (table BUSINESSUNIT): the unit that processes, delivers and invoices.
 * Besides code and description it carries the invoicing data (VAT and ILN number, invoice-number
 * prefix, bank, invoice-period close date), the OR deposit locations, the SFTP account of its
 * interfaces and the flags for stock management and OR delivery.
 */
public class BusinessUnit extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String description;
  private Plant plant;
  private Region region;
  private Address address;
  private String extInvoicesNumberPrefix;
  private BankInstitution defaultBankInstitution;
  /**
   * A primitive long, so an unset ILN number reads as zero, not null.
   */
  private long iLNNumber;
  private String vatNumber;
  private String depositLocationSterile;
  private String depositLocationNonSterile;
  private String merchantId;
  private FormLayout orProductionLabelLayout;
  private boolean active;
  private boolean managesStock;
  private boolean inquiryAllowed;
  private boolean deliverToBU;
  /**
   * Held as an int, so any leading zeros of the prefix are not kept.
   */
  private int packNoteNumberPrefix;
  /**
   * Stored as a bare id, unlike plant and region, which are held as objects.
   */
  private long colorID;
  /**
   * A java.sql.Date, day only; null until set.
   */
  private Date invoicePeriodCloseDate;
  private String sftpUserName;
  /**
   * sftpPasswordDate is a separate field with its own setter, and nothing in this class updates it
   * when the password changes.
   */
  private String sftpPassword;
  private Timestamp sftpPasswordDate;
  /**
   * An int code; this class defines no constants for its values.
   */
  private int subcontractorType;
  private int prewashDays;
  /**
   * A String, so nothing in this class can count it up arithmetically.
   */
  private String nextBatchNrInscan;

  public BusinessUnit() {
  }

  public BusinessUnit(long id) {
    setID(id);
  }

  /**
   * Sets only the id, code and description. That is enough for equals, hashCode and toString;
   * every other field keeps its default.
   */
  public BusinessUnit(long id, String code, String description) {
    setID(id);
    this.code = code;
    this.description = description;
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

  public Plant getPlant() {
    return plant;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public Region getRegion() {
    return region;
  }

  public void setRegion(Region region) {
    this.region = region;
  }

  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public String getExtInvoicesNumberPrefix() {
    return extInvoicesNumberPrefix;
  }

  public void setExtInvoicesNumberPrefix(String extInvoicesNumberPrefix) {
    this.extInvoicesNumberPrefix = extInvoicesNumberPrefix;
  }

  public BankInstitution getDefaultBankInstitution() {
    return defaultBankInstitution;
  }

  public void setDefaultBankInstitution(BankInstitution defaultBankInstitution) {
    this.defaultBankInstitution = defaultBankInstitution;
  }

  public long getILNNumber() {
    return iLNNumber;
  }

  public void setILNNumber(long iLNNumber) {
    this.iLNNumber = iLNNumber;
  }

  public String getVatNumber() {
    return vatNumber;
  }

  public void setVatNumber(String vatNumber) {
    this.vatNumber = vatNumber;
  }

  public String getDepositLocationSterile() {
    return depositLocationSterile;
  }

  public void setDepositLocationSterile(String depositLocationSterile) {
    this.depositLocationSterile = depositLocationSterile;
  }

  public String getDepositLocationNonSterile() {
    return depositLocationNonSterile;
  }

  public void setDepositLocationNonSterile(String depositLocationNonSterile) {
    this.depositLocationNonSterile = depositLocationNonSterile;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public FormLayout getOrProductionLabelLayout() {
    return orProductionLabelLayout;
  }

  public void setOrProductionLabelLayout(FormLayout orProductionLabelLayout) {
    this.orProductionLabelLayout = orProductionLabelLayout;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isManagesStock() {
    return managesStock;
  }

  public void setManagesStock(boolean managesStock) {
    this.managesStock = managesStock;
  }

  public boolean isInquiryAllowed() {
    return inquiryAllowed;
  }

  public void setInquiryAllowed(boolean inquiryAllowed) {
    this.inquiryAllowed = inquiryAllowed;
  }

  public boolean isDeliverToBU() {
    return deliverToBU;
  }

  public void setDeliverToBU(boolean deliverToBU) {
    this.deliverToBU = deliverToBU;
  }

  public int getPackNoteNumberPrefix() {
    return packNoteNumberPrefix;
  }

  public void setPackNoteNumberPrefix(int packNoteNumberPrefix) {
    this.packNoteNumberPrefix = packNoteNumberPrefix;
  }

  public long getColorID() {
    return colorID;
  }

  public void setColorID(long colorID) {
    this.colorID = colorID;
  }

  public Date getInvoicePeriodCloseDate() {
    return invoicePeriodCloseDate;
  }

  public void setInvoicePeriodCloseDate(Date invoicePeriodCloseDate) {
    this.invoicePeriodCloseDate = invoicePeriodCloseDate;
  }

  public String getSftpUserName() {
    return sftpUserName;
  }

  public void setSftpUserName(String sftpUserName) {
    this.sftpUserName = sftpUserName;
  }

  public String getSftpPassword() {
    return sftpPassword;
  }

  public void setSftpPassword(String sftpPassword) {
    this.sftpPassword = sftpPassword;
  }

  public Timestamp getSftpPasswordDate() {
    return sftpPasswordDate;
  }

  public void setSftpPasswordDate(Timestamp sftpPasswordDate) {
    this.sftpPasswordDate = sftpPasswordDate;
  }

  public int getSubcontractorType() {
    return subcontractorType;
  }

  public void setSubcontractorType(int subcontractorType) {
    this.subcontractorType = subcontractorType;
  }

  public int getPrewashDays() {
    return prewashDays;
  }

  public void setPrewashDays(int prewashDays) {
    this.prewashDays = prewashDays;
  }

  public String getNextBatchNrInscan() {
    return nextBatchNrInscan;
  }

  public void setNextBatchNrInscan(String nextBatchNrInscan) {
    this.nextBatchNrInscan = nextBatchNrInscan;
  }

  /** Business units are equal when they have the same id (they are used as map keys, e.g. for locked sequences). */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // instanceof accepts subclasses and is false for null, so equals(null) returns false.
    if (!(obj instanceof BusinessUnit))
      return false;
    // Only the ids are compared. For example, two units with id 42 but codes "A" and "B" are
    // equal.
    return getID() == ((BusinessUnit) obj).getID();
  }

  @Override
  public int hashCode() {
    // Hashes only the id, to match equals. A unit can therefore stay in a HashMap while its other
    // fields change, but changing its id after insertion leaves it under the wrong hash.
    return Long.hashCode(getID());
  }

  @Override
  public String toString() {
    // With code "BU1" and a null description this prints "BU1 - null"; with no code it falls back
    // to PersistentObject's toString.
    return code == null ? super.toString() : code + " - " + description;
  }
}
