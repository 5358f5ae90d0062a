/*
 * Declares persistence for BI user access records: besides the generic delegate operations it
 * finds a record by user name, removes the records of a system-user profile, and checks whether a
 * system user has a record. The removal and the existence check take different ids while the
 * lookup takes a name, so callers must know which key they hold.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.BIUserAccess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.Region;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for BIUserAccess.
 */
public interface IPDBIUserAccess extends IPersistenceDelegate<BIUserAccess> {
	/**
	 * Finds by user name string and returns a single BIUserAccess rather than a list.
	 */
	BIUserAccess findBIUser(String userName) throws ServerArchipelException;
	/**
	 * Keyed by system-user profile id, not by system-user id as in existsRecordForSystemUser
	 * below; the two ids must not be mixed up.
	 */
	void removeAllBIUserAccessRecords(final long sysUserProfileID) throws ServerArchipelException;
	/**
	 * Keyed by system-user id; the primitive boolean result is never null.
	 */
	boolean existsRecordForSystemUser(final long sysUserID) throws ServerArchipelException;
}
