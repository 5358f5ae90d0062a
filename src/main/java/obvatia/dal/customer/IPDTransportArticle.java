/*
 * Declares the TransportArticle persistence contract on top of IPersistenceDelegate, adding a
 * lookup of the default transport article that takes no arguments.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for transport article records.
 */
public interface IPDTransportArticle extends IPersistenceDelegate<TransportArticle> {

	TransportArticle getDefaultTransportArticle() throws ServerArchipelException;
}
