/*
 * Declares the steps that value a garment returned to stock. Each step takes a UniqueItem and
 * returns one piece of the result: a customer ID, a ProductListPerCustomer, a ResidualValueScheme,
 * a percentage, an age in weeks or a residual value. The parameter types chain the steps. A scheme
 * needs a ReasonCode and a ProductListPerCustomer, the percentage needs the scheme, and the value
 * needs the percentage, so a caller must produce each input before the next call. Every method can
 * throw ServerArchipelException.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;

/**
 * IReturnToStockMgr of the delivery, scanning and plant part, written from its callers: the return
 * to stock as the clients call it (ReturnToStockMgr).
 */
public interface IReturnToStockMgr {

  public DTOUniqueItemReturnToStock fillDeterminedValues(DTOUniqueItemReturnToStock dtoUi) throws ServerArchipelException;

  public ReasonCode getDefaultReasonCodeFromFlags(UniqueItem ui) throws ServerArchipelException;

  public ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerID) throws ServerArchipelException;

  /**
   * This overload takes an extra ProductListPerCustomer, so the caller can supply one it already
   * holds instead of leaving the two-argument form to find it.
   */
  public ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerID, ProductListPerCustomer plpcForUnqOrPackProd)
      throws ServerArchipelException;

  public int determineAgeInWeeks(UniqueItem ui) throws ServerArchipelException;

  public double getResidualValueForMissingUICust(UniqueItem ui) throws ServerArchipelException;

  public long determineCustomerID(UniqueItem ui) throws ServerArchipelException;

  public double determineResidualValuePercentage(UniqueItem ui, ResidualValueScheme rvs) throws ServerArchipelException;

  /**
   * The residual value takes the percentage as a plain double. A caller normally gets it from
   * determineResidualValuePercentage, but any number passes.
   */
  public double determineResidualValue(UniqueItem ui, ProductListPerCustomer plpc, ReasonCode rc, double residualValuePerc)
      throws ServerArchipelException;

  public ResidualValueScheme determineResidualValueScheme(ReasonCode reasonCode, ProductListPerCustomer plpc) throws ServerArchipelException;
}
