package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Allocation of counted linen to consumption points (Linen Assistant and web portal) and the allocation status
 * of each consumption point per delivery date and replenishment schedule.
 */
@org.springframework.stereotype.Service
@org.springframework.context.annotation.Scope("prototype")
public class AllocationProcessor extends obvatia.bl.GenericService {

  /** The Linen Assistant's count transaction types that allocate: reallocate, emergency delivery, return. */
  static final int REALLOCATE = 3, EMERGENCY = 6, RETURN = 7;
  /** The origin of the allocation statuses and delivery variations that the web portal makes (the Linen Assistant's is 2). */
  static final int ORIGIN_WEB = 1, ORIGIN_LA = 2;

  private obvatia.dal.delivery.IPDAllocationStatus pdAllocationStatus;
  private obvatia.dal.delivery.IPDAllocationTransaction pdAllocationTransaction;
  private obvatia.dal.delivery.IPDDeliveryVariations pdDeliveryVariations;
  private obvatia.dal.customer.IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

  /**
   * The allocation status of the consumption point for the date and replenishment schedule; when it has none yet,
   * one is created with the status and origin given, for the web user.
   */
  public AllocationStatus findAndCreateAllocationStatus(long webUser, Date date, long replenishmentScheduleID, long consumptionPointID,
      int status, int origin) throws obvatia.exceptions.ServerArchipelException {
    // An id above 0 means a record exists; 0 or less means there is none.
    long id = pdAllocationStatus.getAllocationStatusForConsumptionPoint(date, replenishmentScheduleID, consumptionPointID);
    AllocationStatus as;
    // For an existing record, the status and origin arguments are ignored. Callers must check
    // getStatus() themselves.
    if (id > 0) {
      as = new AllocationStatus(id);
      pdAllocationStatus.load(as);
    } else {
      as = new AllocationStatus();
      as.setDeliveryDate(date);
      as.setReplenishmentScheduleID(replenishmentScheduleID);
      as.setConsumptionPointID(consumptionPointID);
      as.setStatus(status);
      as.setOrigin(origin);
      as.setWebUserID(webUser);
      pdAllocationStatus.create(as);
    }
    return as;
  }

  /**
   * An emergency delivery from the Linen Assistant: the quantity (entered and scanned) of the product of the count's
   * product-list line is delivered to the consumption point on the requested delivery date, on top of its delivery.
   */
  public void processEmergencyPDA(LACountTransactionDTO ct, long webUser) throws ServerArchipelException {
    allocatePDA(ct, webUser, EMERGENCY);
  }

  /**
   * A reallocation from the Linen Assistant: the quantity (entered and scanned) of the product of the count's
   * product-list line is allocated to the consumption point for the requested delivery date, taken from the point of
   * that line when it is another one.
   */
  public void processReallocatePDA(LACountTransactionDTO ct, long webUser) throws ServerArchipelException {
    allocatePDA(ct, webUser, REALLOCATE);
  }

  /**
   * A reallocation from the web portal: each quantity of qtysToAllocate (product, size, finishing method, quantity) is
   * allocated to the distribution point for the date, taken from fromDistributionPointID when one is given (> 0).
   * When afterwards no product of the point's list is left without allocation for the date, the point's allocation
   * status for the date and schedule is 2 (allocated).
   */
  public void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, Date sqlDate, long distributionPointID, long fromDistributionPointID, long webUser, long customerID)
      throws ServerArchipelException {
    if (qtysToAllocate != null) {
      for (AllocationTransaction at : qtysToAllocate) {
        // Zero quantities are skipped, so they create no transaction and no zero-amount
        // variations.
        if (at.getQuantity() == 0) {
          continue;
        }
        // The method overwrites type, date, schedule, both points and user. Only product, size,
        // finishing method and quantity come from the caller.
        at.setType(REALLOCATE);
        at.setAllocationDate(sqlDate);
        at.setStockCountScheduleID(stockCountScheduleID);
        at.setToDistributionPointID(distributionPointID);
        // A value of 0 or less means no source point, and allocate then records a single
        // variation.
        at.setFromDistributionPointID(fromDistributionPointID);
        at.setWebUserID(webUser);
        allocate(at, ORIGIN_WEB);
      }
    }
    // This check runs even when the list is null or all zeros, so the status can still become
    // allocated.
    if (pdProductListPerDistributionPoint.getNoOfProductsNotAllocated(sqlDate, distributionPointID, stockCountScheduleID) == 0) {
      // A new record is created directly with status 2. An existing record is stored again only
      // when its status differs.
      AllocationStatus as = findAndCreateAllocationStatus(webUser, sqlDate, stockCountScheduleID, distributionPointID, 2, ORIGIN_WEB);
      if (as.getStatus() != 2) {
        updateAllocationStatus(as.getID(), 2, webUser);
      }
    }
  }

  /**
   * A return from the Linen Assistant: the quantity (entered and scanned) of the product of the count's product-list
   * line that the consumption point gives back is delivered less to it on the requested delivery date.
   */
  public void processReturnPDA(LACountTransactionDTO ct, long webUser) throws ServerArchipelException {
    allocatePDA(ct, webUser, RETURN);
  }

  /** The allocation transaction of the type of the Linen Assistant's count transaction, allocated. */
  private void allocatePDA(LACountTransactionDTO ct, long webUser, int type) throws ServerArchipelException {
    // Example: 3 entered plus 2 scanned gives 5.
    int quantity = ct.getEnteredQuantity() + ct.getScannedQuantity();
    // Nothing is recorded for a zero quantity, or when the count has no product-list line.
    if (quantity == 0 || ct.getProductListPerDistributionPointID() <= 0) {
      return;
    }
    ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(ct.getProductListPerDistributionPointID());
    pdProductListPerDistributionPoint.loadInfo(plpd);
    AllocationTransaction at = new AllocationTransaction();
    at.setType(type);
    at.setAllocationDate(ABSDateUtils.fromLongToDate(ct.getRequestedDelDate()));
    // A schedule of 0 or less is stored as -1.
    at.setStockCountScheduleID(ct.getReplenishmentSchedule() > 0 ? ct.getReplenishmentSchedule() : -1);
    at.setToDistributionPointID(ct.getConsumptionPointID());
    long linePointID = plpd.getDistributionPoint() != null ? plpd.getDistributionPoint().getID() : -1;
    // Only a reallocation takes stock from a point, and only from the line's own point when it
    // differs from the target. Example: line point 12, consumption point 15, quantity 5 gives 15
    // +5 and 12 −5. Emergency and return deliveries use -1.
    at.setFromDistributionPointID(type == REALLOCATE && linePointID > 0 && linePointID != ct.getConsumptionPointID() ? linePointID : -1);
    // The line must carry a product; only size and finishing method may be absent (-1).
    at.setProductID(plpd.getProduct().getID());
    at.setSizeDefinitionID(plpd.getSizeDefinition() != null ? plpd.getSizeDefinition().getID() : -1);
    at.setFinishingMethodID(plpd.getFinishingMethod() != null ? plpd.getFinishingMethod().getID() : -1);
    at.setQuantity(quantity);
    at.setWebUserID(webUser);
    allocate(at, ORIGIN_LA);
  }

  /**
   * Records the allocation transaction and its delivery variations for its date: the quantity more to the point it
   * allocates to (less for a return) and, when reallocated from another point, the quantity less to that one.
   */
  private void allocate(AllocationTransaction at, int origin) throws ServerArchipelException {
    pdAllocationTransaction.create(at);
    // A return is negated, so a quantity of 5 becomes an amount of -5 for the consumption point.
    createDeliveryVariation(at, at.getToDistributionPointID(), at.getType() == RETURN ? -at.getQuantity() : at.getQuantity(), origin);
    // Both -1 and 0 mean no source point, so no second variation is made.
    if (at.getFromDistributionPointID() > 0) {
      createDeliveryVariation(at, at.getFromDistributionPointID(), -at.getQuantity(), origin);
    }
  }

  private void createDeliveryVariation(AllocationTransaction at, long distributionPointID, int amount, int origin) throws ServerArchipelException {
    DeliveryVariations dv = new DeliveryVariations();
    dv.setDistributionPoint(new DistributionPoint(distributionPointID));
    dv.setProduct(new Product(at.getProductID()));
    // Ids of 0 or less become null instead of an object with a non-positive id.
    dv.setSizeDefinition(at.getSizeDefinitionID() > 0 ? new SizeDefinition(at.getSizeDefinitionID()) : null);
    dv.setFinishingMethod(at.getFinishingMethodID() > 0 ? new FinishingMethod(at.getFinishingMethodID()) : null);
    dv.setAmount(amount);
    dv.setDeliveryDate(at.getAllocationDate());
    dv.setOrigin(origin);
    dv.setProcessed(false);
    pdDeliveryVariations.create(dv);
  }

  /** Sets the status of the allocation status record, by the web user. */
  public void updateAllocationStatus(long iD, int value, long webUser) throws obvatia.exceptions.ServerArchipelException {
    AllocationStatus as = new AllocationStatus(iD);
    pdAllocationStatus.load(as);
    as.setStatus(value);
    as.setWebUserID(webUser);
    pdAllocationStatus.store(as);
  }
}
