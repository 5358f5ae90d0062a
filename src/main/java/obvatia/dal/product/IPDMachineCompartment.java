/*
 * Extends the IPersistenceDelegate contract for MachineCompartment with a bulk removal keyed by
 * machine and a lookup of the maximum load for one compartment.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.bl.product.Machine;
import obvatia.bl.PersistentObject;

import obvatia.bl.product.MachineCompartment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMachineCompartment extends IPersistenceDelegate<MachineCompartment> {

	/**
	 * Takes the machine's id, not a compartment id.
	 */
	void removeAllCompartments(long machineId) throws ServerArchipelException;

	/**
	 * Keyed by the compartment id, unlike removeAllCompartments, which is keyed by the machine;
	 * the load comes back as an int.
	 */
	int getMaxLoad(long machineCompartmentID) throws ServerArchipelException;
}
