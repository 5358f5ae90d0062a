/*
 * Persistence delegate contract for StatusQuoHeader, adding a lookup by int type, business unit ID
 * and date range whose fifth argument is an untyped Object.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStatusQuoHeader extends IPersistenceDelegate<StatusQuoHeader> {

	StatusQuoHeader getLastSQForSQType(int sqType, long businessUnitID, Date fromDate, Date toDate, Object arg4) throws ServerArchipelException;
}
