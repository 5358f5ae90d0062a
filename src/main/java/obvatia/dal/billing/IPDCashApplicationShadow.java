package obvatia.dal.billing;

import obvatia.bl.billing.CashApplicationShadow;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of CashApplicationShadow rows; implemented by PDCashApplicationShadow.
 */
public interface IPDCashApplicationShadow extends IPersistenceDelegate<CashApplicationShadow> {

}
