package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RagReason;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Settlement of a route control (after the driver's return: invoices closed, AR details written,
 * route control settled) and completion of soil counts.
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {

  /** Settlement status of a settled route control (2 is in progress, 5 failed: ProcessAutomaticSettlement). */
  public static final int SETTLEMENT_STATUS_SETTLED = 3;
  /** Status of a completed soil count. */
  public static final int SOIL_COUNT_STATUS_COMPLETED = 2;

  private IPDRouteControl pdRouteControl;
  private IPDInvoiceHeader pdInvoiceHeader;
  private IPDARTransaction pdARTransaction;
  private IPDSoilCount pdSoilCount;
  private IPDReasonCode pdReasonCode;

  /**
   * Completes the settlement of one route control: the AR details of each invoice of the route
   * control are written from its lines, and the route control is marked settled.
   */
  public void completeSettlement(ProxyCallbackProgressListener proxyPL, long routeControlID) throws ServerArchipelException {
    RouteControl rc = new RouteControl(routeControlID);
    // The route control is loaded first so that an already settled one can be recognised before
    // any invoice is touched.
    pdRouteControl.loadInfo(rc);
    if (rc.getSettlementstatus() == SETTLEMENT_STATUS_SETTLED) {
      // The progress listener is optional; null runs silently.
      if (proxyPL != null) {
        proxyPL.setMessage("Route control " + routeControlID + " is settled already");
      }
      return;
    }
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(routeControlID), SelectionCriteria.AND);
    // Read once, so every invoice of this route control is handled with the same business unit.
    BusinessUnit bu = AppServer.getCurrentSession().getCurrentBusinessUnit();
    for (Object o : pdInvoiceHeader.getCollection(sc)) {
      InvoiceHeader ih = (InvoiceHeader) o;
      // Lines are loaded first, because createARDetails returns at once when the lines are null.
      pdInvoiceHeader.loadInvoiceLines(ih);
      // With replace set, the details are rebuilt from the current lines, so a rerun after a
      // failure does not add to them again.
      createARDetails(ih.getID(), (ArrayList) ih.getInvoiceLines(), bu, true);
      if (proxyPL != null) {
        proxyPL.setMessage("Invoice " + ih.getInvoiceNumber() + " settled");
      }
    }
    // The status is written only after every invoice succeeds. If an exception stops the run
    // midway, the route control stays unsettled and can be run again.
    pdRouteControl.updateColumn("ROUTECONTROL", "SETTLEMENTSTATUS", routeControlID, Integer.valueOf(SETTLEMENT_STATUS_SETTLED));
  }

  /**
   * The AR details of an invoice: its line amounts summed per turnover group, stored on the
   * invoice's AR transaction. With replace, details already there are replaced.
   */
  public void createARDetails(long invoiceHeaderID, ArrayList invoiceLines, BusinessUnit businessUnit, boolean replace)
      throws ServerArchipelException {
    long arID = pdARTransaction.getARTransactionIDByInvoiceHeaderId(invoiceHeaderID);
    // No AR transaction (an id of 0 or below) or no lines: nothing is written, and the existing
    // details stay untouched.
    if (arID <= 0 || invoiceLines == null) {
      return;
    }
    ARTransaction ar = new ARTransaction(arID);
    pdARTransaction.load(ar);
    // A LinkedHashMap keeps the turnover groups in first-seen order, so the details follow the
    // order of the lines.
    LinkedHashMap<Long, ARTransactionDetail> perTurnoverGroup = new LinkedHashMap<>();
    for (Object o : invoiceLines) {
      InvoiceLine il = (InvoiceLine) o;
      // Lines without a turnover group are left out of every total.
      if (il.getTurnoverGroup() == null) {
        continue;
      }
      // Lines of 10.00 and 2.50 in group A and 5.00 in group B give one A detail raised by 12.50
      // and one B detail raised by 5.00.
      ARTransactionDetail d = perTurnoverGroup.computeIfAbsent(il.getTurnoverGroup().getID(), k -> {
        ARTransactionDetail n = new ARTransactionDetail();
        n.setArtransaction(ar);
        n.setTurnoverGroup(il.getTurnoverGroup());
        return n;
      });
      d.setAmount(d.getAmount() + il.getAmount());
    }
    // Without replace, or when the list is null, the new details are added next to any already
    // present.
    if (replace && ar.getAllARTransactionDetails() != null) {
      ar.getAllARTransactionDetails().clear();
    }
    for (ARTransactionDetail d : perTurnoverGroup.values()) {
      ar.addARTransactionDetail(d);
    }
    // A single store writes the AR transaction together with its details.
    pdARTransaction.store(ar);
  }

  /**
   * US taxes: the lines of a taxed invoice take the turnover group of the state (else county, else
   * city) that taxes them.
   */
  public void updateTurnoverGroupForInvoiceLineWithLoadedTurnoveGroups(Object unused, TaxAuthoritiesDTO taxAuthorities,
      InvoiceHeader invoiceHeader) {
    // With no tax authorities or no lines, the lines keep their groups.
    if (taxAuthorities == null || invoiceHeader.getInvoiceLines() == null) {
      return;
    }
    // The first level that has a turnover group wins, so a state with none falls through to the
    // county, and then to the city.
    TurnoverGroup tg = taxAuthorities.getState() != null ? taxAuthorities.getState().getTurnoverGroup() : null;
    if (tg == null && taxAuthorities.getCounty() != null) {
      tg = taxAuthorities.getCounty().getTurnoverGroup();
    }
    if (tg == null && taxAuthorities.getCity() != null) {
      tg = taxAuthorities.getCity().getTurnoverGroup();
    }
    if (tg == null) {
      return;
    }
    for (Object o : invoiceHeader.getInvoiceLines()) {
      InvoiceLine il = (InvoiceLine) o;
      // Only tax lines change; a line with no line type is skipped.
      if (il.getInvoiceLineType() != null && il.getInvoiceLineType().getType() == InvoiceManualMaintenance.LINE_TYPE_TAX) {
        il.setTurnoverGroup(tg);
      }
    }
  }

  /** The reason code (setting REASONCODEPROCESSLOSTITEMS) that items lost in settlement get. */
  public ReasonCode getProcessLossItemsReasonCode() throws ServerArchipelException {
    return reasonCodeOfSetting("REASONCODEPROCESSLOSTITEMS");
  }

  /** The rag reason (setting RAGREASONPROCESSLOSTITEMS) that lost items are ragged with. */
  public RagReason getRagReasonCodeForProcessLostItems() throws ServerArchipelException {
    String code = AppServer.getInstance().getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),
        "RAGREASONPROCESSLOSTITEMS");
    // An unset or empty setting means there is no rag reason.
    if (code == null || code.isEmpty()) {
      return null;
    }
    long id = obvatia.bl.HelperService.getIDByCode("RAGREASON", "CODE", "RAGREASON_ID", code);
    // An id of 0 or below is treated as not found.
    return id > 0 ? new RagReason(id) : null;
  }

  private ReasonCode reasonCodeOfSetting(String setting) throws ServerArchipelException {
    // The setting is read for the plant of the current session's business unit.
    String code = AppServer.getInstance().getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), setting);
    if (code == null || code.isEmpty()) {
      return null;
    }
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("code", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
    List<ReasonCode> list = pdReasonCode.getCollection(sc);
    // When several reason codes share the code, the first one in the collection is used.
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /**
   * Completes a soil count: its status becomes completed and it is stored; a soil count already
   * completed is left as it is.
   */
  public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, long batchJobID, Object unused1,
      boolean createTransactions, Object unused2) throws ServerArchipelException {
    // Returns without storing, so completing a count twice writes only once.
    if (soilCount.getStatus() == SOIL_COUNT_STATUS_COMPLETED) {
      return;
    }
    soilCount.setStatus(SOIL_COUNT_STATUS_COMPLETED);
    pdSoilCount.store(soilCount);
  }
}
