/*
 * Declares, beyond generic persistence of forecast headers, a duplicate check and an insert for
 * single forecast details. It also removes and reads a business unit's headers over the weeks
 * fromWeek to toWeek of one year.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTurnoverForecastHeader extends IPersistenceDelegate<TurnoverForecastHeader> {

  public boolean alreadyExists(TurnoverForecastDetail turnoverForecastDetail) throws ServerArchipelException;
  public void createTurnoverForecastDetail(TurnoverForecastDetail turnoverForecastDetail) throws ServerArchipelException;
  public void removeAllTurnoverForecastHeaders(BusinessUnit businessUnit, int year, int fromWeek, int toWeek) throws ServerArchipelException;
  /** The stored forecast headers of the business unit for the weeks fromWeek..toWeek of the year, by week. */
  public java.util.ArrayList<TurnoverForecastHeader> getCollection(BusinessUnit businessUnit, int year, int fromWeek, int toWeek) throws ServerArchipelException;
}
