/*
 * Declares persistence for SorTexx device compartments as children of a parent through IPDPOChild:
 * a load by parent id, the parent id of a child, and a message text for a child.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for SorTexxDevCompartment.
 */
public interface IPDSorTexxDevCompartment extends IPDPOChild<SorTexxDevCompartment> {
	/**
	 * Loads the compartments of the parent id into a raw ArrayList.
	 */
	ArrayList loadAll(long parentID) throws ServerArchipelException;
	/**
	 * Returns the parent id of a child; declares no checked exception.
	 */
	long getParentID(PersistentObject po);
	/**
	 * Returns a message text for the object; declares no checked exception.
	 */
	String getErrorMessage(PersistentObject po);
}
