package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.List;
import java.sql.Date;
import obvatia.bl.Main;
import obvatia.bl.GenericService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.bl.billing.Stop;
import java.text.MessageFormat;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.plant.Plant;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDDeliverySchemesPerStop;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * DeliveryService of the delivery, scanning and plant part, written from its callers.
 */
@Service
@Scope("prototype")
public class DeliveryService extends GenericService {

  private IPDStatus pdStatus;
  private IPDStop pdStop;
  private IPDPackingNote pdPackingNote;
  private IPDConsignmentNote pdConsignmentNote;
  private IPDDeliveryVariations pdDeliveryVariations;
  private IPDDeliverySchemesPerStop pdDeliverySchemesPerStop;
  private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;


  /**
   * Splits the (new) packing-note line over the delivery schemes that the customer's route stops deliver on the day
   * (of the week) of the note's delivery date: one PackingNoteLinePerDelScheme per scheme, the line's quantity to be
   * delivered on the first, nothing on the others; PDPackingNoteLine stores them with the line.
   */
  public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc, PackingNoteLine pnl, PackingNote pn) throws ServerArchipelException {
    ArrayList<PackingNoteLinePerDelScheme> perScheme = new ArrayList<>();
    // Without a note, customer or delivery date nothing is looked up, but the line's schemes are
    // still replaced by an empty list below.
    if (pn != null && pn.getCustomer() != null && pn.getDeliveryDate() != null) {
      // ISO day of week, 1 (Monday) to 7 (Sunday). A delivery date on a Wednesday looks up the
      // stops' schemes for day 3.
      long dayID = pn.getDeliveryDate().toLocalDate().getDayOfWeek().getValue();
      for (DeliverySchemesPerStop dsps : pdDeliverySchemesPerStop.getAllDeliverySchemesPerStopForDay(pn.getCustomer().getID(), dayID)) {
        // Rows without a scheme are skipped. A scheme reached through several stops gets only one
        // entry, matched by ID.
        if (dsps.getDeliveryScheme() == null || perScheme.stream().anyMatch(p -> p.getDeliveryScheme().getID() == dsps.getDeliveryScheme().getID())) {
          continue;
        }
        // Only the first kept scheme gets the quantity, so it is not counted twice: 12 to deliver
        // over two schemes gives 12 and 0. Which scheme comes first follows the lookup's order.
        perScheme.add(lineForScheme(dsps.getDeliveryScheme(), perScheme.isEmpty() ? pnl.getToBeDeliveredAmount() : 0));
      }
    }
    pnl.setAllDeliverySchemes(perScheme);
  }

  private static PackingNoteLinePerDelScheme lineForScheme(DeliveryScheme scheme, int toBeDeliveredQty) {
    PackingNoteLinePerDelScheme pnlpds = new PackingNoteLinePerDelScheme();
    pnlpds.setDeliveryScheme(scheme);
    pnlpds.setToBeDeliveredQty(toBeDeliveredQty);
    return pnlpds;
  }

  /**
   * Links the delivery note to the route control and to its customer's stop on it: the stop of the
   * note's delivery point, else any stop of the customer on the route control's route and date.
   * Without one, createStop gives the customer (and delivery point) a new stop with the stop number
   * of its route stop on that route (else the note's); else the note is linked to the route control alone.
   */
  public void determineAndFillStop(ProxyCallbackProgressListener proxyPL, PackingNote pn, RouteControl rc, boolean createStop)
      throws ServerArchipelException {
    // Set first, so the note keeps the route control even when no stop is found.
    pn.setRouteControl(rc);
    long customerID = pn.getCustomer().getID();
    // Falls back on the note's route when the route control has none, so the note's route must
    // then be set.
    long routeID = rc.getRoute() != null ? rc.getRoute().getID() : pn.getRoute().getID();
    // The delivery point's own stop wins over any other stop of the customer on that route and
    // date.
    Stop stop = pn.getDeliveryPoint() == null ? null
        : pdStop.getStopForCustomerForRoute(customerID, routeID, rc.getDrivingDate(), pn.getDeliveryPoint().getID());
    if (stop == null) {
      stop = pdStop.getStopForCustomerForRoute(customerID, routeID, rc.getDrivingDate());
    }
    if (stop == null && createStop) {
      stop = new Stop();
      stop.setRouteControl(rc);
      stop.setCustomer(pn.getCustomer());
      stop.setDeliveryPoint(pn.getDeliveryPoint());
      RouteStop routeStop = Main.getBean(DeliverySchemeProcedures.class).getRouteStopForCustomer(rc.getDrivingDate(), customerID,
          pn.getDeliveryPoint() == null ? -1 : pn.getDeliveryPoint().getID(), pn.getProcessBU().getPlant(), routeID);
      stop.setStopNumber(routeStop != null ? routeStop.getStopNumber() : pn.getStopNumber());
      stop.setStatus(0);
      pdStop.create(stop);
      if (proxyPL != null) {
        proxyPL.setMessage(MessageFormat.format(getResourceBundle("ServerMessages_Res").getString("msgStopCreatedForDeliveryNote"),
            String.valueOf(pn.getCustomer().getNumber()), String.valueOf(stop.getStopNumber())));
      }
    }
    // Runs even with no stop, which clears any earlier stop. The stop number is then left as it
    // was.
    pn.setStop(stop);
    if (stop != null) {
      pn.setStopNumber(stop.getStopNumber());
    }
  }

  /** The status of the type (e.g. WO, PN) with the code, loaded from STATUS. */
  public Status getStatus(String statusType, String code) throws ServerArchipelException {
    Status status = new Status();
    status.setStatusType(statusType);
    status.setCode(code);
    // Fills the given object in place, found by status type and code.
    pdStatus.loadByUniqueIndex(status);
    return status;
  }

  /** Like getStatus, inside a transaction of its own context (for callers outside one). */
  @AbsTransactional
  public Status getStatusWithinTrans(String statusType, String code) throws ServerArchipelException {
    return getStatus(statusType, code);
  }

  /**
   * Processes the packed delivery (packing) note of the plant: it is printed (status 30) and the delivery variations
   * it took are processed. The Packing Assistant and the Inwatec packing pass no progress listener; flag and onSiteInventory
   * (the Packing Assistant's false and true, the Inwatec packing's on-site inventory flag) change nothing here;
   * no progress is reported.
   */
  public void processDeliveryNote(ProxyCallbackProgressListener proxyPL, PackingNote packingNote, Plant plant, boolean flag, boolean onSiteInventory)
      throws ServerArchipelException {
    Status printed = getStatus("PN", "30");
    pdPackingNote.updatePackingNoteStatus(packingNote.getID(), printed.getID());
    packingNote.setStatus(printed);
    // Marks every delivery variation of this note processed in the table only. DeliveryVariations
    // objects already loaded keep their old flag.
    pdDeliveryVariations.updateColumn("DELIVERYVARIATIONS", "PACKINGNOTE_ID", packingNote.getID(), "PROCESSED", "Y", java.sql.Types.VARCHAR);
  }

  /**
   * When the packing-note line delivers for no delivery scheme of a route stop (createPackingNoteLinePerDeliveryScheme
   * found none), it delivers its whole quantity for the delivery scheme of the customer's product-list line, when that
   * has one; with onlyWithoutSchemes false, also when the line has schemes already (the product-list line's scheme then
   * replaces them).
   */
  public void createPackingNoteLinePerDeliverySchemeNoSER(boolean onlyWithoutSchemes, ProductListPerCustomer plpc, PackingNoteLine pnl, PackingNote packingNote) {
    boolean hasSchemes = pnl.getAllDeliverySchemes() != null && !pnl.getAllDeliverySchemes().isEmpty();
    // Any early return leaves the line's schemes as they were. A null list counts as no schemes.
    if ((hasSchemes && onlyWithoutSchemes) || plpc == null || plpc.getDeeDeliveryScheme() == null) {
      return;
    }
    ArrayList<PackingNoteLinePerDelScheme> perScheme = new ArrayList<>();
    perScheme.add(lineForScheme(plpc.getDeeDeliveryScheme(), pnl.getToBeDeliveredAmount()));
    pnl.setAllDeliverySchemes(perScheme);
  }

  /**
   * The consignment note of the customer's delivery notes of the date (of the route when given, of the departments
   * numbered from fromDepartmentNumber to toDepartmentNumber when these are >= 0) that are on none yet and no longer
   * new: they are added to the customer's new (10) consignment note of that date, route and department, or to a new
   * one; with the reference number as its external order when useReference. Empty when there is no such note. The
   * Inwatec packing passes no progress listener (none is reported to) and null for the other arguments (object4,
   * object7-object9).
   */
  public List<ConsignmentNote> generateConsignmentNoteForCustomer(ProxyCallbackProgressListener proxyPL, Date date, Customer customer, Route route, Object object4,
      long fromDepartmentNumber, long toDepartmentNumber, Object object7, Object object8, Object object9, boolean useReference, String referenceNumber)
      throws ServerArchipelException {
    List<ConsignmentNote> consignmentNotes = new ArrayList<>();
    // -1 stands for no route, both in the lookup and when matching open notes below.
    long routeID = route != null ? route.getID() : -1;
    List<PackingNote> packingNotes = pdPackingNote.getPackingNotesForConsignmentNote(customer.getID(), date, routeID, fromDepartmentNumber, toDepartmentNumber);
    if (packingNotes.isEmpty()) {
      return consignmentNotes;
    }
    PackingNote first = packingNotes.get(0);
    // A department is fixed only when the range holds one number (from == to, >= 0), and it is
    // taken from the first note. Otherwise only notes without a department match.
    Department department = fromDepartmentNumber >= 0 && fromDepartmentNumber == toDepartmentNumber ? first.getDepartment() : null;
    Status statusNew = getStatus("CN", "10");
    ConsignmentNote cn = null;
    // Reuses the first new (CN 10) note of the date whose route and department match, with -1
    // standing for none on either side.
    for (ConsignmentNote open : pdConsignmentNote.getConsignmentNotesForCustomerAndDate(date, customer.getID())) {
      if (open.getStatus() != null && open.getStatus().getID() == statusNew.getID() && (open.getRoute() == null ? -1 : open.getRoute().getID()) == routeID
          && (open.getDepartment() == null ? -1 : open.getDepartment().getID()) == (department == null ? -1 : department.getID())) {
        cn = open;
        break;
      }
    }
    if (cn == null) {
      cn = new ConsignmentNote();
      cn.setCustomer(customer);
      cn.setDeliveryDate(date);
      cn.setRoute(route);
      cn.setDepartment(department);
      // Delivery point and stop number come from the first note only.
      cn.setDeliveryPoint(first.getDeliveryPoint());
      cn.setStopNumber(first.getStopNumber());
      cn.setStatus(statusNew);
      // A reused note keeps its own external order. The reference is set only on a note made here.
      if (useReference) {
        cn.setExternalOrder(referenceNumber);
      }
      pdConsignmentNote.create(cn);
    }
    for (PackingNote pn : packingNotes) {
      // Both the table and the in-memory notes get the consignment note's ID and number.
      pdPackingNote.updateColumn("PACKINGNOTE", "CONSIGNMENTNOTE_ID", pn.getID(), cn.getID());
      pdPackingNote.updateColumn("PACKINGNOTE", "CONSIGNMENTNOTENR", pn.getID(), cn.getNoteNumber());
      pn.setConsignmentNoteID(cn.getID());
      pn.setConsignmentNoteNr(cn.getNoteNumber());
    }
    consignmentNotes.add(cn);
    return consignmentNotes;
  }

  /**
   * Whether a work order that the web user orders for the customer's department waits for a supervisor's approval:
   * when the customer's internet options ask for it (WORKORDERSUPAPPROVALREQ).
   */
  public boolean isSupervisorApprovalRequired(Department department, Customer customer, long webUserID) {
    // Null internet options mean no approval is needed.
    return customer.getCustomerInternetOptions() != null && customer.getCustomerInternetOptions().isWorkOrderSupApprovalReq();
  }

  /**
   * The date a generated work order is needed on: the first delivery day of the customer for the type of merchandise
   * (2: garments, else any delivery scheme day) on or after (onOrAfter; else after) the date fromDate (milliseconds;
   * today when not given) plus defaultRequestedDeliveryDays; that date itself when the customer has no delivery days.
   * The department and wearer do not change the customer's delivery days.
   */
  public Date getNeededDateForWOrkOrderGeneration(long fromDate, long customerID, long departmentID, int typeOfMerchandise, boolean onOrAfter, long wearerID,
      int defaultRequestedDeliveryDays) throws ServerArchipelException {
    // A fromDate of 0 or less means today, and negative extra days count as 0. For example, a
    // Monday plus 2 days starts on Wednesday.
    java.time.LocalDate start = (fromDate > 0 ? ABSDateUtils.fromLongToDate(fromDate).toLocalDate() : java.time.LocalDate.now())
        .plusDays(Math.max(0, defaultRequestedDeliveryDays));
    List<Day> days = typeOfMerchandise == 2 ? pdCustomerDeliveryScheme.getCustomerGarmentDeliveryDaysForSimulateInscan(customerID)
        : pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID);
    if (days.isEmpty()) {
      return Date.valueOf(start);
    }
    // Without onOrAfter, the start day itself never qualifies.
    java.time.LocalDate day = onOrAfter ? start : start.plusDays(1);
    // Seven steps see each weekday once. From a Wednesday with only Monday (1) as a delivery day,
    // the Monday five days later is returned.
    for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
      long dayOfWeek = day.getDayOfWeek().getValue();
      if (days.stream().anyMatch(d -> d.getID() == dayOfWeek)) {
        return Date.valueOf(day);
      }
    }
    // Reached only when no delivery day's ID lies between 1 and 7.
    return Date.valueOf(start);
  }
}
