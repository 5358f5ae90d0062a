/*
 * Extends the IPersistenceDelegate contract for MachineCompartmentLimit with a bulk removal keyed
 * by compartment and a lookup that maps a weight in a compartment to a color.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.PersistentObject;

import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMachineCompartmentLimit extends IPersistenceDelegate<MachineCompartmentLimit> {

	// e.g. pdMachineCompartmentLimit.removeAllCompartmentLimits(compartmentID);
	void removeAllCompartmentLimits(long compartmentID) throws ServerArchipelException;

	/**
	 * The weight is a double, so fractional weights are accepted, and the color comes back as a
	 * String.
	 */
	String getColorForWeight(long machineCompartmentID, double weight) throws ServerArchipelException;
}
