/*
 * Persistence contract for TreatmentCheckScheme; it uses only the generic IPersistenceDelegate
 * operations.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTreatmentCheckScheme extends IPersistenceDelegate<TreatmentCheckScheme> {

}
