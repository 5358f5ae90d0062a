/*
 * Persistence of flag options. It adds lookups by flag ID and by one or several dialog codes, a
 * check whether a flag is used for a dialog, a fill keyed by flag ID and type, and a screen list
 * chosen by SelectionCriteria.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.HashMap;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.ServerMgr;
import obvatia.bl.PersistentObject;

import java.util.ArrayList;
import obvatia.bl.garment.FlagOptions;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFlagOptions extends IPersistenceDelegate<FlagOptions> {

	ArrayList<FlagOptions> getFlagOptionsForFlag(long flagID) throws ServerArchipelException;

	/**
	 * flagType is a short, so an int value has to be cast to pass it.
	 */
	void fillTable(long idFlag, short flagType) throws ServerArchipelException;

	/**
	 * Returns an untyped list, unlike the FlagOptions lists of the other lookups.
	 */
	ArrayList getScreens4FlagType(final SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<FlagOptions> getFlagsForDialog(String dialogCode) throws ServerArchipelException;

	/**
	 * Answers several dialog codes in one call, returning one FlagOptions list per String key.
	 */
	HashMap<String, ArrayList<FlagOptions>> getFlagsForMultipleDialogs(ArrayList<String> dialogsCodes) throws ServerArchipelException;

	boolean isFlagUsedForDialog(long flagID, String dialogCode) throws ServerArchipelException;
}
