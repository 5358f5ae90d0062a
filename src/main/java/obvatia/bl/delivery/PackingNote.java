/*
 * Gathers what a delivery note carries as mutable state: the parties it concerns (customer,
 * department, distribution and delivery points), the business units that process and invoice it,
 * its dates, route, route control and stop, its numbering, totals, counts, status and many flags,
 * and its lines and containers once they are loaded. Accessors map one to one onto fields, with
 * one exception: getCustomer falls back to the distribution point's department when no customer is
 * set. Callers fill a note field by field, and the order of setter calls does not matter except
 * that setCustomer overrides that fallback.
 */
package obvatia.bl.delivery;

import obvatia.bl.garment.ReasonCode;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;

/**
 * A delivery note (packing note, PACKINGNOTE): what a processing business unit delivers to a customer's
 * distribution point on a delivery date, on a route stop, with its lines, containers, colli and status.
 */
public class PackingNote extends PersistentObject implements Serializable {

  /**
   * Fixed at 1L, so serialized notes stay readable after recompiling as long as field changes are
   * compatible; serializing a note also needs each object it references, such as Customer or
   * Route, to be Serializable, or writeObject throws NotSerializableException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Both lists are stored by reference: the getters hand back the same list, so a caller's changes
   * show up in the note, and both are null until their setters run.
   */
  private List<PackingNoteContainer> allPNContainers;
  private List<PackingNoteLine> allPackingNoteLines;
  /**
   * The bulk note, consignment note and corrected note are kept as raw long ids and numbers rather
   * than object references; each reads 0 until set.
   */
  private long bulkPackingNoteID;
  private long bulkPackingNoteNumber;
  private long consignmentNoteNr;
  private long correctedNoteNumber;
  private Customer customer;
  /**
   * dayNumber, week and year are independent ints that nothing here derives from deliveryDate, so
   * a caller that changes the date must update them itself if they should agree.
   */
  private int dayNumber;
  private Date deliveryDate;
  private DeliveryPoint deliveryPoint;
  private Department department;
  private DistributionPoint distributionPoint;
  private ReasonCode freeOfChargeReason;
  private BusinessUnit internalProcessingBU;
  private BusinessUnit invoiceBU;
  /**
   * Kept as given; setting it does not change invoiceStatus or any other field.
   */
  private InvoiceHeader invoiceHeaderShortCut;
  private int invoiceStatus;
  /**
   * The locker counts are stored independently; neither is derived from the other.
   */
  private int noOfGarmentsInLocker;
  private int noOfLockers;
  private long noteNumber;
  /**
   * A long count set apart from allPNContainers; nothing here counts the containers to fill it.
   */
  private long numberOfColli;
  /**
   * A short, so values outside -32768..32767 cannot be stored, and passing an int needs an
   * explicit cast, e.g. setOccupancy((short) 80).
   */
  private short occupancy;
  private int origin;
  private Date originalDate;
  private PlantDepartment plantDepartment;
  private BusinessUnit processBU;
  private Date productionDate;
  private String referenceNumber;
  private String remark;
  private Date returnDateLoan;
  private Route route;
  private RouteControl routeControl;
  private WorkOrder salesNote;
  /**
   * A byte holds only -128..127; casting a larger int wraps, e.g. (byte) 130 stores -126.
   */
  private byte sequenceNumber;
  /**
   * A Status object rather than an int code like invoiceStatus; it is null until setStatus runs,
   * so callers of getStatus must handle null.
   */
  private Status status;
  private Stop stop;
  /**
   * An int stored apart from the Stop reference, so the two can differ unless callers keep them
   * aligned.
   */
  private int stopNumber;
  /**
   * Both totals are stored doubles; neither is computed from the lines here, and their difference
   * is not kept separately.
   */
  private double totalAmount;
  private double totalAmountExcludingVat;
  private TransportArticle transportArticle;
  private int week;
  private int year;
  private boolean deliveryRemark;
  private boolean pickListPrinted;
  /**
   * Only a stored flag; setting it neither computes nor checks totalAmount or
   * totalAmountExcludingVat.
   */
  private boolean pricesCalculated;
  private boolean showOnInvoiceAppendix;
  private boolean straightEvenReturn;
  private boolean cleanReturn;
  private boolean exported;
  /**
   * Line ids held apart from allPackingNoteLines; the two are never synchronized here, so one may
   * be filled while the other is null.
   */
  private ArrayList<Long> packingNoteLinesIds;
  private long consignmentNoteID;
  /**
   * Read back through getEmailMayBeSent rather than an is-prefixed accessor; false until set.
   */
  private boolean emailMayBeSent;
  private Employee employee;
  private Date endDateForUse;
  /**
   * A second text field beside remark; each has its own setter and getter, and neither feeds the
   * other.
   */
  private String pnRemark;

  public PackingNote() {
  }

  /**
   * Builds a note that knows only its id, through the inherited setID; every other field keeps its
   * default, so getCustomer returns null until a customer, or a distribution point with a
   * department, is set.
   */
  public PackingNote(long id) {
    setID(id);
  }

  public List<PackingNoteContainer> getAllPNContainers() {
    return allPNContainers;
  }

  public List<PackingNoteLine> getAllPackingNoteLines() {
    return allPackingNoteLines;
  }

  public long getBulkPackingNoteID() {
    return bulkPackingNoteID;
  }

  public long getBulkPackingNoteNumber() {
    return bulkPackingNoteNumber;
  }

  public long getConsignmentNoteNr() {
    return consignmentNoteNr;
  }

  public long getCorrectedNoteNumber() {
    return correctedNoteNumber;
  }

  /** The note's customer; a note built from its distribution point (PackingNoteCreator) has it through the point's department. */
  public Customer getCustomer() {
    // A customer set explicitly always wins. Otherwise, given distribution point P whose
    // department D has customer C, this returns C without storing it, so a later
    // setDistributionPoint changes the result; if P or D is null it returns null.
    if (customer == null && distributionPoint != null && distributionPoint.getDepartment() != null) {
      return distributionPoint.getDepartment().getCustomer();
    }
    return customer;
  }

  public int getDayNumber() {
    return dayNumber;
  }

  public Date getDeliveryDate() {
    return deliveryDate;
  }

  public DeliveryPoint getDeliveryPoint() {
    return deliveryPoint;
  }

  public Department getDepartment() {
    return department;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public ReasonCode getFreeOfChargeReason() {
    return freeOfChargeReason;
  }

  public BusinessUnit getInternalProcessingBU() {
    return internalProcessingBU;
  }

  public BusinessUnit getInvoiceBU() {
    return invoiceBU;
  }

  public InvoiceHeader getInvoiceHeaderShortCut() {
    return invoiceHeaderShortCut;
  }

  public int getInvoiceStatus() {
    return invoiceStatus;
  }

  public int getNoOfGarmentsInLocker() {
    return noOfGarmentsInLocker;
  }

  public int getNoOfLockers() {
    return noOfLockers;
  }

  public long getNoteNumber() {
    return noteNumber;
  }

  public long getNumberOfColli() {
    return numberOfColli;
  }

  public short getOccupancy() {
    return occupancy;
  }

  public int getOrigin() {
    return origin;
  }

  public Date getOriginalDate() {
    return originalDate;
  }

  public PlantDepartment getPlantDepartment() {
    return plantDepartment;
  }

  public BusinessUnit getProcessBU() {
    return processBU;
  }

  public Date getProductionDate() {
    return productionDate;
  }

  public String getReferenceNumber() {
    return referenceNumber;
  }

  public String getRemark() {
    return remark;
  }

  public Date getReturnDateLoan() {
    return returnDateLoan;
  }

  public Route getRoute() {
    return route;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public WorkOrder getSalesNote() {
    return salesNote;
  }

  public byte getSequenceNumber() {
    return sequenceNumber;
  }

  public Status getStatus() {
    return status;
  }

  public Stop getStop() {
    return stop;
  }

  public int getStopNumber() {
    return stopNumber;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public double getTotalAmountExcludingVat() {
    return totalAmountExcludingVat;
  }

  public TransportArticle getTransportArticle() {
    return transportArticle;
  }

  public int getWeek() {
    return week;
  }

  public int getYear() {
    return year;
  }

  public boolean isDeliveryRemark() {
    return deliveryRemark;
  }

  public boolean isPickListPrinted() {
    return pickListPrinted;
  }

  public boolean isPricesCalculated() {
    return pricesCalculated;
  }

  public boolean isShowOnInvoiceAppendix() {
    return showOnInvoiceAppendix;
  }

  public boolean isStraightEvenReturn() {
    return straightEvenReturn;
  }

  public void setAllPackingNoteLines(List<PackingNoteLine> allPackingNoteLines) {
    this.allPackingNoteLines = allPackingNoteLines;
  }

  public void setCleanReturn(boolean cleanReturn) {
    this.cleanReturn = cleanReturn;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  /**
   * Also changes what getCustomer returns while no customer is set, since that getter reads
   * through this point's department.
   */
  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setExported(boolean exported) {
    this.exported = exported;
  }

  public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
    this.internalProcessingBU = internalProcessingBU;
  }

  public void setInvoiceBU(BusinessUnit invoiceBU) {
    this.invoiceBU = invoiceBU;
  }

  public void setInvoiceHeaderShortCut(InvoiceHeader invoiceHeaderShortCut) {
    this.invoiceHeaderShortCut = invoiceHeaderShortCut;
  }

  public void setInvoiceStatus(int invoiceStatus) {
    this.invoiceStatus = invoiceStatus;
  }

  public void setNoteNumber(long noteNumber) {
    this.noteNumber = noteNumber;
  }

  public void setNumberOfColli(long numberOfColli) {
    this.numberOfColli = numberOfColli;
  }

  public void setOccupancy(short occupancy) {
    this.occupancy = occupancy;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through
   * getPackingNoteLinesIds.
   */
  public void setPackingNoteLinesIds(ArrayList<Long> packingNoteLinesIds) {
    this.packingNoteLinesIds = packingNoteLinesIds;
  }

  public void setPlantDepartment(PlantDepartment plantDepartment) {
    this.plantDepartment = plantDepartment;
  }

  public void setProcessBU(BusinessUnit processBU) {
    this.processBU = processBU;
  }

  public void setProductionDate(Date productionDate) {
    this.productionDate = productionDate;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public void setSequenceNumber(byte sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public void setTransportArticle(TransportArticle transportArticle) {
    this.transportArticle = transportArticle;
  }

  public void setConsignmentNoteID(long consignmentNoteID) {
    this.consignmentNoteID = consignmentNoteID;
  }

  public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
    this.deliveryPoint = deliveryPoint;
  }

  public void setEmailMayBeSent(boolean emailMayBeSent) {
    this.emailMayBeSent = emailMayBeSent;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  public void setEndDateForUse(Date endDateForUse) {
    this.endDateForUse = endDateForUse;
  }

  public void setOriginalDate(Date originalDate) {
    this.originalDate = originalDate;
  }

  public void setPnRemark(String pnRemark) {
    this.pnRemark = pnRemark;
  }

  public void setReferenceNumber(String referenceNumber) {
    this.referenceNumber = referenceNumber;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setShowOnInvoiceAppendix(boolean showOnInvoiceAppendix) {
    this.showOnInvoiceAppendix = showOnInvoiceAppendix;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setStopNumber(int stopNumber) {
    this.stopNumber = stopNumber;
  }

  public void setDayNumber(int dayNumber) {
    this.dayNumber = dayNumber;
  }

  /**
   * Replaces the container list reference; a caller that iterates getAllPNContainers without a
   * null check needs an empty list here rather than null.
   */
  public void setAllPNContainers(List<PackingNoteContainer> allPNContainers) {
    this.allPNContainers = allPNContainers;
  }

  public void setBulkPackingNoteID(long bulkPackingNoteID) {
    this.bulkPackingNoteID = bulkPackingNoteID;
  }

  public void setBulkPackingNoteNumber(long bulkPackingNoteNumber) {
    this.bulkPackingNoteNumber = bulkPackingNoteNumber;
  }

  public void setConsignmentNoteNr(long consignmentNoteNr) {
    this.consignmentNoteNr = consignmentNoteNr;
  }

  public void setCorrectedNoteNumber(long correctedNoteNumber) {
    this.correctedNoteNumber = correctedNoteNumber;
  }

  /**
   * Once non-null, this value overrides the distribution point fallback in getCustomer; setting it
   * back to null brings the fallback back.
   */
  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setDepartment(Department department) {
    this.department = department;
  }

  public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
    this.freeOfChargeReason = freeOfChargeReason;
  }

  public void setNoOfGarmentsInLocker(int noOfGarmentsInLocker) {
    this.noOfGarmentsInLocker = noOfGarmentsInLocker;
  }

  public void setNoOfLockers(int noOfLockers) {
    this.noOfLockers = noOfLockers;
  }

  public void setReturnDateLoan(Date returnDateLoan) {
    this.returnDateLoan = returnDateLoan;
  }

  public void setSalesNote(WorkOrder salesNote) {
    this.salesNote = salesNote;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public void setTotalAmountExcludingVat(double totalAmountExcludingVat) {
    this.totalAmountExcludingVat = totalAmountExcludingVat;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public void setDeliveryRemark(boolean deliveryRemark) {
    this.deliveryRemark = deliveryRemark;
  }

  public void setPickListPrinted(boolean pickListPrinted) {
    this.pickListPrinted = pickListPrinted;
  }

  public void setPricesCalculated(boolean pricesCalculated) {
    this.pricesCalculated = pricesCalculated;
  }

  public void setStraightEvenReturn(boolean straightEvenReturn) {
    this.straightEvenReturn = straightEvenReturn;
  }

  public boolean isCleanReturn() {
    return cleanReturn;
  }

  public boolean isExported() {
    return exported;
  }

  public ArrayList<Long> getPackingNoteLinesIds() {
    return packingNoteLinesIds;
  }

  public long getConsignmentNoteID() {
    return consignmentNoteID;
  }

  public boolean getEmailMayBeSent() {
    return emailMayBeSent;
  }

  public Employee getEmployee() {
    return employee;
  }

  public Date getEndDateForUse() {
    return endDateForUse;
  }

  public String getPnRemark() {
    return pnRemark;
  }
}
