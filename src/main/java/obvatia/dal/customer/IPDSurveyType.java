package obvatia.dal.customer;

import obvatia.bl.customer.SurveyType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for survey type records.
 */
public interface IPDSurveyType extends IPersistenceDelegate<SurveyType> {


}
