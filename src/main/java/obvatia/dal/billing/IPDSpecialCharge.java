package obvatia.dal.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSpecialCharge extends IPersistenceDelegate<SpecialCharge> {

}
