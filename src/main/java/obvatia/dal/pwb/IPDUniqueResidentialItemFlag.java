/*
 * Declares the persistence contract for UniqueResidentialItemFlag as a child object by extending
 * IPDPOChild for that type. It adds list loads by parent ID, a single look-up by item and flag ID,
 * and a removal bounded by a scan date and a dialog ID.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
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
import obvatia.bl.garment.Flag;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import java.util.ArrayList;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueResidentialItemFlag extends IPDPOChild<UniqueResidentialItemFlag> {

	/**
	 * The justActive switch selects between two result sets for the same parent ID.
	 */
	ArrayList<UniqueResidentialItemFlag> loadAll(long parentID, boolean justActive) throws ServerArchipelException;

	// e.g. UniqueResidentialItemFlag urif = pdUniqueResidentialItemFlag.getUniqueItemFlag(id, flagID);
	UniqueResidentialItemFlag getUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException;

	// e.g. pdUniqueResidentialItemFlag.storeAll(id, list);

	ArrayList<UniqueResidentialItemFlag> loadResidentialFlagsForWeb(long parentID, long webUserLangID) throws ServerArchipelException;

	/**
	 * scanDate is java.sql.Date, not java.util.Date, so a java.util.Date has to be converted
	 * before the call.
	 */
	void removeFlags(long uniqueResidentialItemID, Date scanDate, long dialogID) throws ServerArchipelException;

	/**
	 * Only the parent ID is passed, with no switch like the one in loadAll.
	 */
	ArrayList<UniqueResidentialItemFlag> loadAllActiveAndNonActiveForUniqueItemResidentailScan(long parentID) throws ServerArchipelException;
}
