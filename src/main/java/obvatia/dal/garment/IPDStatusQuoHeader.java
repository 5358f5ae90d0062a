package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStatusQuoHeader extends IPersistenceDelegate<StatusQuoHeader> {

	StatusQuoHeader getLastSQForSQType(int arg0, long arg1, Date arg2, Date arg3, Object arg4) throws ServerArchipelException;
}
