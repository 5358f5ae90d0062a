package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStop extends IPersistenceDelegate<Stop> {

  public List<Stop> getStopsForCustomerInRouteControl(long id, long id1, boolean flag) throws ServerArchipelException;
  public ArrayList getStopsForLinkOrdersToRouteControl(ArrayList arrayList) throws ServerArchipelException;
  public void updateStopForPDFCntUsageReportGeneration(long id, String text) throws ServerArchipelException;
  public ArrayList getAllStopsForExternalRouteOptimization(Date date, int value, int value2, boolean flag, long id) throws ServerArchipelException;
  public Date getLastDrivingDateAfterContainerDeliveryPerCustomer(long id, Date date) throws ServerArchipelException;
  public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(long id) throws ServerArchipelException;
  public Stop getStopForCustomerForDate(long id, Date date, boolean flag, int value, int value4) throws ServerArchipelException;
  public Stop getStopForCustomerForDate(long id, Date date, boolean flag, long id3, int value) throws ServerArchipelException;
  public Stop getStopForCustomerForRoute(long id, long id1, Date date) throws ServerArchipelException;
  public Stop getStopForCustomerForRoute(long id, long id1, Date date, long id3) throws ServerArchipelException;
  public Stop getStopForOptimizingStatusImport(long id, int value) throws ServerArchipelException;
  public ArrayList getStopsForASCIIOrderForm(long routeControlID, long languageID, Object printOrderForm) throws ServerArchipelException;
  public ArrayList getStopsForASCIIOrderForm(long routeControlID, long languageID, Object printOrderForm, ArrayList stops) throws ServerArchipelException;
  public ArrayList getStopsForCustomerAndPlant(long id, long id1) throws ServerArchipelException;
  public boolean isStopMovedOutForDrivingDate(long id, long id1, Date date) throws ServerArchipelException;
  public int getStopNumberForStopID(long stopID) throws ServerArchipelException;
  /** Stores the delivery signature (signed barcode scan) of a stop. */
  public void createStopSignature(obvatia.bl.billing.DeliverySignature deliverySignature) throws ServerArchipelException;
  /** The customers of the route control's stops at the sort sequence (stop number) of a smart barcode. */
  public List<Long> getCustomerBySortSequence(long routeControlID, int sortSequence) throws ServerArchipelException;
}
