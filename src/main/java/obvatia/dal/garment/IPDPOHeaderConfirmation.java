/*
 * Persistence delegate contract for POHeaderConfirmation. The create method takes a whole
 * PurchaseOrderHeader, while the read method takes only a long header ID.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.PersistentObject;

import obvatia.bl.garment.POHeaderConfirmation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPOHeaderConfirmation extends IPersistenceDelegate<POHeaderConfirmation> {

	/**
	 * Takes the full header object rather than its ID and returns nothing, so callers learn of
	 * failure only through ServerArchipelException.
	 */
	void createConfirmationForPO(PurchaseOrderHeader po) throws ServerArchipelException;

	POHeaderConfirmation getConfirmationForPOH(long pohID) throws ServerArchipelException;
}
