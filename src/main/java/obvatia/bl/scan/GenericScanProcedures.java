package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.garment.Flag;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerTempAssignment;
import obvatia.dal.scan.IPDDeliveryLoad;
import obvatia.dal.scan.IPDDeliveryLoadDetail;
import obvatia.dal.scan.IPDDeliveryLoadDetailScan;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemNonPool;

/**
 * Base of the scan procedures that move garments between wearers, loads and stock: the persistence
 * delegates they share (injected like those of every service) and the session of GenericService.
 */
public abstract class GenericScanProcedures extends GenericService {

  /**
   * Not final, and nothing here assigns them. Each delegate stays null until something sets it,
   * and a subclass that calls one before then fails.
   */
  protected IPDUniqueItem pdUniqueItem;
  protected IPDUniqueItemNonPool pdUniqueItemNonPool;
  protected IPDUniqueItemLoss pdUniqueItemLoss;
  protected IPDScan pdScan;
  protected IPDDeliveryScan pdDeliveryScan;
  protected IPDDeliveryLoad pdDeliveryLoad;
  protected IPDDeliveryLoadDetail pdDeliveryLoadDetail;
  protected IPDDeliveryLoadDetailScan pdDeliveryLoadDetailScan;
  protected IPDDeliveryPoint pdDeliveryPoint;
  protected IPDProductListPerCustomer pdProductListPerCustomer;
  protected IPDWearer pdWearer;
  protected IPDWearerEmployment pdWearerEmployment;
  protected IPDWearerTempAssignment pdWearerTempAssignment;

  /** The flag that the automatic-flag type puts on items in the plant of the session (null when none is chosen). */
  protected Flag getAutomaticFlag(int automaticFlagType) {
    // Each link of session, business unit and plant may be null, so each one is checked before the
    // next is read. Any null gives -1. For example, a session with no current business unit passes
    // plant ID -1.
    long plantID = getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null
        ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1;
    return AppServer.getInstance().getAutoFlag(automaticFlagType, plantID);
  }
}
