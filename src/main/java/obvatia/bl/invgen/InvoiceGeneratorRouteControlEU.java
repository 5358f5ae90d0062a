package obvatia.bl.invgen;

import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlEU;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Route-control invoicing in the EU: the run per route control of the direct US invoicing, each
 * visited stop invoiced by the EU route-control generator (invoices split up as the customer asks).
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorRouteControlEU extends InvoiceGeneratorDirectUS {

	@Override
	protected Class<? extends AbstractCustomerInvoiceGenerator<RouteStop>> getCustomerInvoiceGeneratorClass() {
		return CustomerInvoiceGeneratorRouteControlEU.class;
	}
}
