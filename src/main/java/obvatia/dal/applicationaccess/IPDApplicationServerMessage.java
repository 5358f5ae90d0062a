/*
 * Declares persistence for application-server messages: besides the generic delegate operations it
 * has an initialize step and two text lookups keyed by the ApplicationServerMessage.Type enum, one
 * for the factory description and one for a given language id. Both lookups return plain Strings,
 * so callers get the text rather than a message object.
 */
package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.PostConstruct;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for ApplicationServerMessage.
 */
public interface IPDApplicationServerMessage extends IPersistenceDelegate<ApplicationServerMessage> {
	/**
	 * Declares no checked exception, unlike the lookups below, so failures during it cannot reach
	 * callers as ServerArchipelException.
	 */
	void initialize();
	/**
	 * Returns the factory description text for the message type; it takes no language argument.
	 */
	String getApplicationServerMessageFactoryDescriptionByType(ApplicationServerMessage.Type messageType) throws ServerArchipelException;
	/**
	 * Returns the message text for the type in the language whose id is given; languageID is a
	 * primitive long, so a null language cannot be passed.
	 */
	String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID) throws ServerArchipelException;
}
