/*
 * Declares persistence for general user instructions: an initialize step and a lookup of the
 * instruction for a code at a date, on top of the generic delegate operations.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.annotation.PostConstruct;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for GeneralUserInstruction.
 */
public interface IPDGeneralUserInstruction extends IPersistenceDelegate<GeneralUserInstruction> {
	/**
	 * Declares no checked exception, so failures in it cannot reach callers as
	 * ServerArchipelException.
	 */
	void initialize();
	/**
	 * Looks up by code and a java.sql.Date, a day-level date, and returns a single
	 * GeneralUserInstruction rather than a list.
	 */
	GeneralUserInstruction getGeneralUserInstructionsForCode(final String code, final Date date) throws ServerArchipelException;
}
