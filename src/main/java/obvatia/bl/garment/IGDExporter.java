package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Export of garment dispenser transactions per customer; GDExporter runs the customers, each
 * interface type exports one customer in its own format.
 */
public interface IGDExporter {

	/** Exports the open GD transactions of one customer. */
	public void exportCustomer(Customer customer, PlantProcess plantprocess, ScheduledProcessLogFile log) throws Exception;

	/** Text naming the interface type, for the process log. */
	public String getMsgForInterfaceType(int type);

	/** Runs once after all customers have been exported. */
	public void actionAfterExportCustomers(PlantProcess plantprocess, ScheduledProcessLogFile log) throws ServerArchipelException;
}
