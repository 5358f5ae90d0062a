package obvatia.dal.billing;

import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of NotChargedInvoiceLine rows; implemented by PDNotChargedInvoiceLine.
 */
public interface IPDNotChargedInvoiceLine extends IPersistenceDelegate<NotChargedInvoiceLine> {

}
