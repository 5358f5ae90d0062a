/*
 * Declares persistence for DWH strings, adding to the generic delegate one bulk store for string
 * descriptions.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DwhString;
import obvatia.bl.applicationaccess.Dwh_StringDesc;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for DwhString.
 */
public interface IPDDwhString extends IPersistenceDelegate<DwhString> {
	/**
	 * Takes a raw ArrayList, so the element type is not checked at compile time; callers must pass
	 * the objects the implementation expects.
	 */
	void storeAllStringDesc(ArrayList objectList) throws ServerArchipelException;
}
