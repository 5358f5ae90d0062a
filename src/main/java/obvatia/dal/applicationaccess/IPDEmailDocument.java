/*
 * Declares persistence for e-mail documents, adding to the generic delegate one query that returns
 * the EmailDocument entries of a plant for processing.
 */
package obvatia.dal.applicationaccess;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for EmailDocument.
 */
public interface IPDEmailDocument extends IPersistenceDelegate {
	/**
	 * Takes a plant id and returns the plant's documents as a typed List of EmailDocument;
	 * database failures arrive as ServerArchipelException.
	 */
	List<EmailDocument> getProcessDataCollection(long plantID) throws ServerArchipelException;
}
