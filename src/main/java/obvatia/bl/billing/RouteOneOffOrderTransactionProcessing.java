/*
 * Turns the approved one-off route transactions of a route control into delivery variation
 * records, then marks each transaction as processed or as in error. processOneOffOrderTransactions
 * loads the module flags and the driver-sales reason code. For each approved transaction it clears
 * msgError, builds and stores a delivery variation, and passes msgError to updateRouteTransaction.
 * The helpers report failure only by setting the shared msgError field, not by throwing, so that
 * field carries each transaction's outcome from creation to the status update. Nothing is
 * processed when the one-off ordering module is absent.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RouteOneOffOrderTransactionProcessing {

  private IPDReasonCode pdReasonCode;
  private IPDDeliveryVariations pdDeliveryVariations;
  private IPDRouteTransaction pdRouteTransaction;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  private boolean hasRouteAssistantOneOffOrdering, hasBillingMethod6;
  private long reasonCodeID;
  private ProxyCallbackProgressListenerWithLogger proxyPL;
  private static final String TAB = "\t";
  public static final String PROCESS_OK = "";
  private static final String SPACE = " ";
  /**
   * Per-transaction outcome shared by the helper methods; PROCESS_OK (empty string) means success,
   * and any other text is the error stored on the transaction.
   */
  private String msgError = "";
  private ABSResourceBundle res;

  /**
   * Must run before the loop, because reasonCodeID is set on every delivery variation created.
   */
  private void initModulesAndData() throws ServerArchipelException {
    hasRouteAssistantOneOffOrdering = AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTONEOFFORDER);
    hasBillingMethod6 = AppServer.getInstance().hasModule(ABSModules.BILLINGMETHOD6);
    reasonCodeID = pdReasonCode.getReasonCodeIDForDriverSales();
  }

  public void processOneOffOrderTransactions(ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl routeControl) throws ServerArchipelException {
    this.proxyPL = proxyPL;
    res = ABSResourceBundle.getBundle("ProductOneOffOrdering_Res");
    try {
      initModulesAndData();
      if (hasRouteAssistantOneOffOrdering) {
        List<RouteTransaction> approvedRouteTransactions = pdRouteTransaction.getApprovedOneOffTransactions(routeControl.getID());
        for (RouteTransaction routeTransaction : approvedRouteTransactions) {
          // Reset is required because msgError is an instance field; without it, one failed
          // transaction would also mark every later one as an error.
          msgError = PROCESS_OK;
          createDeliveryVariation(routeTransaction);
          updateRouteTransaction(msgError, routeTransaction);
        }
      }
    } catch (Exception ex) {
      // Reached only by failures outside the per-transaction catches, such as loading the approved
      // list or a status update; the remaining transactions in the list are then skipped.
      msgError = res.getString("msgErrorOnProcessOneOffTrans");
      ExceptionHandlerServer.handleWithLogOnly(ex, msgError);
      proxyPL.setErrorMessage(TAB + TAB + ex.getMessage());
    }
  }

  private void updateRouteTransaction(String errorMessage, RouteTransaction routeTransaction) throws ServerArchipelException {
    // Exact string comparison, so any non-empty message, even whitespace, sends the transaction to
    // the error status.
    if (errorMessage.equals(PROCESS_OK)) {
      pdRouteTransaction.updateRouteTransactionStatusAsProcessed(routeTransaction.getID());
    } else {
      proxyPL.setErrorMessage(TAB + TAB + errorMessage);
      pdRouteTransaction.updateRouteTransactionStatusAsError(routeTransaction.getID(), errorMessage);
    }
  }

  private void createDeliveryVariation(RouteTransaction routeTransaction) throws ServerArchipelException {
    DeliveryVariations dv = new DeliveryVariations();
    try {
      dv.setDistributionPoint(new DistributionPoint(routeTransaction.getNumberValue12()));
      dv.setProduct(new Product(routeTransaction.getNumberValue3()));
      dv.setSizeDefinition(new SizeDefinition(routeTransaction.getNumberValue4()));
      dv.setFinishingMethod(new FinishingMethod(routeTransaction.getNumberValue5()));
      dv.setAmount((int) routeTransaction.getNumberValue1());
      dv.setProcessed(false);
      dv.setUpdateRentQty(false);
      dv.setReasonCode(new ReasonCode(reasonCodeID));
      dv.setReference(res.getString("dvReferenceOrdering"));
      dv.setPackingNote(null);
      dv.setCauseNote(null);
      dv.setAdjustmentReason(null);
      dv.setSoilCountSubType(0);
      dv.setDeliveryScheme(null);
      dv.setChargeStartDate(null);
      dv.setSoilCountDate(null);

      // Starts from the day after the driving date and lets the delivery scheme move it forward;
      // if that lookup fails, the day-after date is kept and the variation is still created, but
      // msgError is set so the transaction ends in error.
      Date nextDeliveryDate = ABSDateUtils.getDatePlusDays(routeTransaction.getRouteControl().getDrivingDate(), 1);
      nextDeliveryDate = getNextDeliveryDate(routeTransaction, nextDeliveryDate);
      dv.setDeliveryDate(nextDeliveryDate);
      // Origin 12 marks a billing-method-6 product for this customer; every other product gets 8.
      int origin = (isProductBM6(routeTransaction)) ? 12 : 8;
      dv.setOrigin(origin);
      dv.setID(pdDeliveryVariations.create(dv));
    } catch (Exception ex) {
      // Overwrites any earlier scheme-lookup message for this transaction.
      msgError = res.getString("msgErrorOnCreateDVRecord");
      ExceptionHandlerServer.handleWithLogOnly(ex, msgError);
    }
  }

  private Date getNextDeliveryDate(RouteTransaction routeTransaction, Date nextDeliveryDate) {
    try {
      nextDeliveryDate = Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(nextDeliveryDate,
          routeTransaction.getCustomerLink().getID(), -1L, 0, false, false);
    } catch (ServerArchipelException e) {
      // Message followed by a space and the customer number; the date passed in is returned
      // unchanged.
      msgError = res.getString("msgNoVisitDaysOrDeliveryScheme") + SPACE + routeTransaction.getCustomerLink().getCustomerNumber();
    }
    return nextDeliveryDate;
  }

  /**
   * Without the billing-method-6 module this returns false without any lookup.
   */
  private boolean isProductBM6(RouteTransaction routeTransaction) throws ServerArchipelException {
    boolean isProductBM6 = false;
    if (hasBillingMethod6) {
      isProductBM6 = pdProductListPerCustomer.isProductBM6(routeTransaction.getNumberValue3(), routeTransaction.getNumberValue4(),
          routeTransaction.getNumberValue5(), routeTransaction.getCustomerLink().getID());
    }
    return isProductBM6;
  }
}
