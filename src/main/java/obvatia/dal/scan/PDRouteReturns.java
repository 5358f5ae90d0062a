package obvatia.dal.scan;

import java.util.List;

import obvatia.dto.scan.DTORouteTransactionInfoRouteReturns;

/**
 * Written from its callers (delivery part).
 */
public class PDRouteReturns {

  public List<Long> getDuplicateSmartBarcodesWithDifferentSetup(String idCode) {
    // TODO-GEN
    return null;
  }

  public DTORouteTransactionInfoRouteReturns getFirstUniqueItemIdForRoute(String idCode, long routeControlId) {
    // TODO-GEN
    return null;
  }

  public Object getInfoForDuplicateSmartBarcodesWithDifferentSetup(List<Long> duplicateUniqueItemsIDs) {
    // TODO-GEN
    return null;
  }

  public DTORouteTransactionInfoRouteReturns getRouteTransactionInfoForReturn(long itemID) {
    // TODO-GEN
    return null;
  }

  public DTORouteTransactionInfoRouteReturns getRouteTransactionInfoForReturnForPrimaryID(String idCode) {
    // TODO-GEN
    return null;
  }

  public DTORouteTransactionInfoRouteReturns getRouteTransactionInfoForReturnForRouteControl(long itemID, long routeControlId) {
    // TODO-GEN
    return null;
  }

  public List<Long> getUniqueItemsForStatusUpdate(long routeControlId) {
    // TODO-GEN
    return null;
  }
}
