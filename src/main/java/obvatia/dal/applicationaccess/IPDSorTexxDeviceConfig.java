/*
 * Declares persistence for SorTexx device configurations, with a lookup of the configuration for a
 * workstation and a list of a plant's workstations not connected to a configuration. Both take an
 * id of a configuration to leave out, so the caller can keep one configuration from counting in
 * the check.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for SorTexxDeviceConfig.
 */
public interface IPDSorTexxDeviceConfig extends IPersistenceDelegate<SorTexxDeviceConfig> {
	/**
	 * excludeSorTexxDeviceConfigId leaves one configuration out of the search; loadDetails chooses
	 * whether details are loaded with the result.
	 */
	SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(long excludeSorTexxDeviceConfigId, long workstationId, boolean loadDetails) throws ServerArchipelException;
	/**
	 * exceptSorTexxDeviceConfigId plays the same role as the exclusion id above; the workstations
	 * are limited to the plant id given.
	 */
	List< Workstation > getWorkstationsNotConnectedToSorTexxDeviceConfig(long exceptSorTexxDeviceConfigId, long plantId) throws ServerArchipelException;
}
