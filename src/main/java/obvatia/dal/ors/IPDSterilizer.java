/*
 * Persistence contract for Sterilizer. It adds a lookup of one sterilizer by its code string,
 * alongside the generic ID-based operations.
 */
package obvatia.dal.ors;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.session.AppServer;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.ors.SterilizerProcess;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.PersistentObject;
import obvatia.bl.ABSModules;

import obvatia.bl.ors.Sterilizer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSterilizer extends IPersistenceDelegate<Sterilizer> {

	/**
	 * Returns a single Sterilizer for a code; how a missing code is reported is left to the
	 * implementing delegate.
	 */
	Sterilizer getSterilizerByCode(String sterilizerCode) throws ServerArchipelException;
}
