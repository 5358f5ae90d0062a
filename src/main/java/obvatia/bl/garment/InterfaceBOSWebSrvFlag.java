package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Web service back office for garment flags: puts a flag on, or takes it off, one garment.
 */
@Service
@Scope("prototype")
public class InterfaceBOSWebSrvFlag extends InterfaceBOSGenericWebSrv {

	private IPDUniqueItemFlag pdUniqueItemFlag;

	/**
	 * @param flagAction "A" (or anything but "R"/"D") adds the flag from date on; "R" or "D"
	 *                   removes it
	 */
	public void flagOneItem(long uniqueItemID, long flagID, String flagAction, Date date, String flagFreeText)
			throws ServerArchipelException {
		// Case is ignored; null, "A" or any other code adds the flag.
		if ("R".equalsIgnoreCase(flagAction) || "D".equalsIgnoreCase(flagAction)) {
			pdUniqueItemFlag.removeUniqueItemFlag(uniqueItemID, flagID);
			return;
		}
		UniqueItemFlag uif = new UniqueItemFlag(new Flag(flagID), date, flagFreeText);
		uif.setUniqueItemID(uniqueItemID);
		// An SQLException goes to ExceptionHandlerServer.handle rather than being declared by this
		// method.
		try {
			pdUniqueItemFlag.createUniqueItemFlag(uniqueItemID, uif);
		} catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
