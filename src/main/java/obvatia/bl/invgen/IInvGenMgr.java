package obvatia.bl.invgen;

import obvatia.bl.PersistentObject;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote interface of the invoice generation manager: the client's invoice dialog starts an invoice
 * run of a generator over its input objects.
 */
public interface IInvGenMgr {

	/**
	 * Returns the invoice headers the run made, empty when none; the generator class picks the
	 * kind of run.
	 */
	ArrayList generateInvoices(Class<? extends AbstractInvoiceGenerator> generatorClass, List<? extends PersistentObject> inputObjects,
			InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException;
}
