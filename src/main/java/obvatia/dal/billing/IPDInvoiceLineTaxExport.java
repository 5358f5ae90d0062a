package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineTaxExport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineTaxExport extends IPersistenceDelegate<InvoiceLineTaxExport> {

}
