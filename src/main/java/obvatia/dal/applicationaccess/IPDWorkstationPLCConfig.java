/*
 * Declares the persistence contract for WorkstationPLCConfig as child rows of a workstation. It
 * adds a check whether a workstation has any configuration and three look-ups of a configuration
 * for a workstation and work order.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.garment.Sound;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for WorkstationPLCConfig.
 */
public interface IPDWorkstationPLCConfig extends IPDPOChild<WorkstationPLCConfig> {
	ArrayList<WorkstationPLCConfig> loadAll(long parentID) throws ServerArchipelException;
	long getParentID(PersistentObject po);
	String getErrorMessage(PersistentObject po);
	/**
	 * Only answers whether a configuration exists, without loading it.
	 */
	boolean existsPLCConfigForWorkstation(long workstationID) throws ServerArchipelException;
	/**
	 * The three priority look-ups share the same two keys, and each returns a single
	 * configuration.
	 */
	WorkstationPLCConfig getPLCConfigForWorkorderPrio1(long workstationID, long workorderID) throws ServerArchipelException;
	WorkstationPLCConfig getPLCConfigForWorkorderPrio2(long workstationID, long workorderID) throws ServerArchipelException;
	WorkstationPLCConfig getPLCConfigForWorkorderPrio3(long workstationID, long workorderID) throws ServerArchipelException;
}
