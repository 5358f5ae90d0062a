package obvatia.bl.invgen.cust;

import obvatia.bl.delivery.RouteStop;

/**
 * Invoices made per route stop of a route control (periodic / route-control invoicing): the input
 * object of the customer generator is the route stop; the EU and US variants differ in the lines
 * and how the invoice is stored.
 */
public abstract class CustomerInvoiceGeneratorRouteControlParent extends AbstractCustomerInvoiceGenerator<RouteStop> {
}
