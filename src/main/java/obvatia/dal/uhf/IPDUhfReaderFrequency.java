/*
 * Persistence contract for UhfReaderFrequency with only the inherited delegate operations.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUhfReaderFrequency extends IPersistenceDelegate<UhfReaderFrequency> {

}
