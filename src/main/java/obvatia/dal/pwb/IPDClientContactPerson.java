/*
 * Contact person contract typed to ClientContactPerson; each of its three extra look-ups is keyed
 * by a client id and returns either a number or one contact person.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.customer.Address;
import obvatia.bl.PersistentObject;

import obvatia.bl.pwb.ClientContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientContactPerson extends IPersistenceDelegate<ClientContactPerson> {

	long getMaxCPNumber( long clientID ) throws ServerArchipelException;

	/**
	 * Picks one contact person of the client by an int contact type rather than returning a list.
	 */
	ClientContactPerson getContactPersonForType( long clientID, int contactType ) throws ServerArchipelException;

	ClientContactPerson getInvoiceContactPerson( long clientID ) throws ServerArchipelException;
}
