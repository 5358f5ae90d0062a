/*
 * Passes an invoice run from the remote interface to the InvoiceService bean and returns the
 * service's list as it is. The manager holds no fields, so calls share no state here.
 */
package obvatia.bl.invgen;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Thin transactional facade of the invoice runs: each call makes an InvoiceService and
 * runs the generator the client names.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
public class InvGenMgr extends GenericManager implements IInvGenMgr {

	/**
	 * Wrapped by AbsTransactional with doCommit set. Per-customer work of a generator may still
	 * run in its own transaction, as InvoiceGeneratorForCorrections.doGenerate does with
	 * REQUIRES_NEW.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList generateInvoices(Class<? extends AbstractInvoiceGenerator> generatorClass, List<? extends PersistentObject> inputObjects,
			InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// The bean is fetched on each call rather than held in a field, and the three arguments go
		// through unchanged.
		return Main.getBean(InvoiceService.class).generateInvoices(generatorClass, inputObjects, param);
	}
}
