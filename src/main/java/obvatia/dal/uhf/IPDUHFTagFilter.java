/*
 * Persistence contract for UHFTagFilter objects. It has the inherited delegate operations plus one
 * boolean query, which the implementing delegate answers.
 */
package obvatia.dal.uhf;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUHFTagFilter extends IPersistenceDelegate<UHFTagFilter> {

	/**
	 * The implementing delegate decides the query behind this yes or no answer; callers get only
	 * the boolean.
	 */
	boolean existsUHFTagForContainers() throws ServerArchipelException;
}
