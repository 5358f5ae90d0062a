/*
 * Stores a pack through its life stages: creation, assembly, batch and treatment, then load,
 * delivery, cancel and recall, each with an employee and a time. Most stage fields are typed
 * Object, so any value is accepted and readers must cast it. Apart from makeScan, the class is
 * getters and setters with no checks or links between fields. makeScan builds a Scan of the pack
 * from its own ID, batch number and treatment type plus the caller's session.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.session.UserSession;

/**
 * UniqueORPack of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueORPack extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Creation holds a typed Employee and Timestamp, while the later stages hold Object values.
   */
  private Employee creationEmployee;
  private Timestamp creationTimestamp;
  private LabelLayout labelLayout;
  private TreatmentType treatmentType;
  private Object assembleEmployee;
  private Object assembleEndTimestamp;
  /**
   * Set only through its setter. Nothing here computes it from assembleTimestamp and
   * assembleEndTimestamp, so it stays 0 unless a caller sets it.
   */
  private int assembleSeconds;
  private Timestamp assembleTimestamp;
  private String batchNumber;
  private Object cancelEmployee;
  private Object cancelTimestamp;
  private Object deliveryEmployee;
  private Object deliveryPoint;
  private Object deliveryTimestamp;
  private Object loadEmployee;
  private Object loadTimestamp;
  /**
   * The field keeps the spelling reasoneCode, and its accessors use the same spelling.
   */
  private Object reasoneCode;
  private Object recallEmployee;
  private Object recallTimestamp;
  /**
   * A java.sql.Date with no time of day, unlike the Timestamp fields.
   */
  private Date stockExpirationDate;

  public UniqueORPack() {
  }

  public UniqueORPack(long id) {
    setID(id);
  }

  public Employee getCreationEmployee() {
    return creationEmployee;
  }

  public Timestamp getCreationTimestamp() {
    return creationTimestamp;
  }

  public LabelLayout getLabelLayout() {
    return labelLayout;
  }

  public TreatmentType getTreatmentType() {
    return treatmentType;
  }

  public void setAssembleEmployee(Object assembleEmployee) {
    this.assembleEmployee = assembleEmployee;
  }

  public void setAssembleEndTimestamp(Object assembleEndTimestamp) {
    this.assembleEndTimestamp = assembleEndTimestamp;
  }

  public void setAssembleSeconds(int assembleSeconds) {
    this.assembleSeconds = assembleSeconds;
  }

  public void setAssembleTimestamp(Timestamp assembleTimestamp) {
    this.assembleTimestamp = assembleTimestamp;
  }

  public void setBatchNumber(String batchNumber) {
    this.batchNumber = batchNumber;
  }

  public void setCancelEmployee(Object cancelEmployee) {
    this.cancelEmployee = cancelEmployee;
  }

  public void setCancelTimestamp(Object cancelTimestamp) {
    this.cancelTimestamp = cancelTimestamp;
  }

  public void setCreationTimestamp(Timestamp creationTimestamp) {
    this.creationTimestamp = creationTimestamp;
  }

  public void setDeliveryEmployee(Object deliveryEmployee) {
    this.deliveryEmployee = deliveryEmployee;
  }

  public void setDeliveryPoint(Object deliveryPoint) {
    this.deliveryPoint = deliveryPoint;
  }

  public void setDeliveryTimestamp(Object deliveryTimestamp) {
    this.deliveryTimestamp = deliveryTimestamp;
  }

  public void setLabelLayout(LabelLayout labelLayout) {
    this.labelLayout = labelLayout;
  }

  public void setLoadEmployee(Object loadEmployee) {
    this.loadEmployee = loadEmployee;
  }

  public void setLoadTimestamp(Object loadTimestamp) {
    this.loadTimestamp = loadTimestamp;
  }

  public void setReasoneCode(Object reasoneCode) {
    this.reasoneCode = reasoneCode;
  }

  public void setRecallEmployee(Object recallEmployee) {
    this.recallEmployee = recallEmployee;
  }

  public void setRecallTimestamp(Object recallTimestamp) {
    this.recallTimestamp = recallTimestamp;
  }

  public void setStockExpirationDate(Date stockExpirationDate) {
    this.stockExpirationDate = stockExpirationDate;
  }

  public void setCreationEmployee(Employee creationEmployee) {
    this.creationEmployee = creationEmployee;
  }

  /**
   * A scan of the pack (a pack is a unique item: its id is the item's) with the transaction type, now, with the pack's
   * batch number and treatment type, at the session's business unit and workstation.
   */
  public Scan makeScan(UserSession userSession, int value) {
    // Reads the clock once so the scan timestamp and the week, year and day values all come from
    // the same instant. Separate clock reads near midnight or at a week change could give a day
    // that does not match the timestamp.
    Scan scan = new Scan();
    Timestamp now = new Timestamp(System.currentTimeMillis());
    scan.setUniqueItemLink(new UniqueItemLink(getID()));
    // The value is wrapped as given, and nothing here checks that it is a known transaction type.
    scan.setTransactionType(new TransactionType(value));
    scan.setScanTimestamp(now);
    // Copied as they are, so a pack whose batch number or treatment type was never set gives a
    // scan with null in those fields.
    scan.setBatchnumber(batchNumber);
    scan.setTreatmentType(treatmentType);
    // With a null session, the scan has no business unit and no scan station. With a session but
    // no workstation, only the station is left unset.
    if (userSession != null) {
      scan.setBusinessUnit(userSession.getBusinessUnit());
      if (userSession.getWorkstation() != null)
        scan.setScanStation(userSession.getWorkstation().getCode());
    }
    // The year comes from getYearNumberOfWeek rather than the calendar year, so week and year are
    // meant to be read as a pair. dayNo uses the helper's own day-of-week numbering.
    scan.setWeek(obvatia.util.ABSDateUtils.getWeekNumber(now));
    scan.setYear(obvatia.util.ABSDateUtils.getYearNumberOfWeek(now));
    scan.setDayNo(obvatia.util.ABSDateUtils.getABSDayOfWeek(now));
    return scan;
  }

  public void setTreatmentType(TreatmentType treatmentType) {
    this.treatmentType = treatmentType;
  }

  public Object getAssembleEmployee() {
    return assembleEmployee;
  }

  public Object getAssembleEndTimestamp() {
    return assembleEndTimestamp;
  }

  public int getAssembleSeconds() {
    return assembleSeconds;
  }

  public Timestamp getAssembleTimestamp() {
    return assembleTimestamp;
  }

  public String getBatchNumber() {
    return batchNumber;
  }

  public Object getCancelEmployee() {
    return cancelEmployee;
  }

  public Object getCancelTimestamp() {
    return cancelTimestamp;
  }

  public Object getDeliveryEmployee() {
    return deliveryEmployee;
  }

  public Object getDeliveryPoint() {
    return deliveryPoint;
  }

  public Object getDeliveryTimestamp() {
    return deliveryTimestamp;
  }

  public Object getLoadEmployee() {
    return loadEmployee;
  }

  public Object getLoadTimestamp() {
    return loadTimestamp;
  }

  public Object getReasoneCode() {
    return reasoneCode;
  }

  public Object getRecallEmployee() {
    return recallEmployee;
  }

  public Object getRecallTimestamp() {
    return recallTimestamp;
  }

  public Date getStockExpirationDate() {
    return stockExpirationDate;
  }
}
