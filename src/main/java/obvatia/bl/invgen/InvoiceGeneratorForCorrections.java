/*
 * Makes correction invoices with customers as the input objects, one customer per doGenerate call.
 * Each call builds a fresh InvoiceParametersForCustomerDTO holding only the customer and the run's
 * business unit. It hands that DTO, the run's global parameters and invoiceEntities to a
 * CustomerInvoiceGeneratorForCorrections bean. No global collection, run-wide data or status
 * update is needed here, so those hooks are empty or return null.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorForCorrections;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Corrections of in-advance invoices: per customer of the run, the corrections generator credits or
 * adds what the customer's last in-advance invoice billed differently (periodical parameters: the
 * invoice frequency, corrections only, credit invoices).
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorForCorrections extends AbstractInvoiceGenerator<Customer> {

	@Override
	protected List<?> collect(Customer po, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
		// Corrections read no global collection, so null comes back whatever name is asked.
		return null;
	}

	@Override
	protected void initializeFixedData(List<Customer> inputParams, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(Customer obj) throws ServerArchipelException {
		// The only per-customer fixed data is the customer info, loaded through pdCustomer.
		pdCustomer.loadInfo(obj);
	}

	/**
	 * REQUIRES_NEW puts each customer's corrections in a transaction of its own that commits apart
	 * from the caller's.
	 */
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(Customer customer) throws ServerArchipelException {
		CustomerInvoiceGeneratorForCorrections cig = Main.getBean(CustomerInvoiceGeneratorForCorrections.class);
		// Gives the customer generator a back reference to this run.
		cig.setParentAbstractInvoiceGenerator(this);
		// A new DTO leaves every other field at its default: flags false, dates, work orders and
		// route data null, and the delivery note lists empty.
		InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
		custParams.setCustomer(customer);
		custParams.setInvoiceBU(invoiceParametersForGlobalUseDTO.getInvoiceBU());
		cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
		cig.doGenerate(customer, invoiceEntities, custParams);
		// The result is always null; the invoices made are not passed back through this method.
		return null;
	}

	@Override
	public void doUpdateStatusOfPersistentObject(Customer obj) throws ServerArchipelException {
	}
}
