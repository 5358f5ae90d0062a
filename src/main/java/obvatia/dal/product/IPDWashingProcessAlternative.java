/*
 * Persistence contract for WashingProcessAlternative, adding a bulk removal of all alternatives of
 * one washing process and a match check between two processes.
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
import obvatia.bl.product.WashingProcess;
import obvatia.bl.PersistentObject;

import obvatia.bl.product.WashingProcessAlternative;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWashingProcessAlternative extends IPersistenceDelegate<WashingProcessAlternative> {

	void removeAllAlternativePerWashingProcess(long washingProcessId) throws ServerArchipelException;

	/**
	 * Argument order matters: the first id is the process to check, the second the process whose
	 * alternatives it is checked against.
	 */
	boolean washingProcessMatchesAlternative(long washingProcessToCheck, long washingProcessForAlternatives) throws ServerArchipelException;
}
