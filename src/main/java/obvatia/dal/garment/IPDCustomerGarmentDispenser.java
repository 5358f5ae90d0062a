/*
 * Persistence operations for customer garment dispensers. They cover loading with insert, finding
 * customers to export or import by interface type, yes/no checks per customer or pool, a
 * customer's interface type, and the departments and distribution points not yet exported for one
 * dispenser ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDCustomerGarmentDispenser extends IPersistenceDelegate<CustomerGarmentDispenser>
{
	public void loadWithInsert(PersistentObject cgd) throws ServerArchipelException;
	
	/**
	 * Filters customers by plant ID, customer type and dispenser interface type, all passed as
	 * plain numbers.
	 */
	public ArrayList<Customer> getCustomersToExport(long plantID, int customerType, int cgdinterfacetype) throws ServerArchipelException;
	
	public ArrayList<Customer> getCustomersForImportingGarmentDispenser(int cgdinterfacetype) throws ServerArchipelException;
	
	public boolean existsGarmentDispenserForCustomer(long customerID) throws ServerArchipelException;
	
	public boolean isRelatedPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException;
	
	public boolean isGeneralPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException;
	
	/**
	 * Unlike existsGarmentDispenserForCustomer, this check also takes the interface type.
	 */
	public boolean existsCGDForCustomer(long customerID, int cgdinterfacetype) throws ServerArchipelException;
	
	public int getCGDInterfaceType(long customerID) throws ServerArchipelException;
	
	public ArrayList<Department> getDepartmentsNotExported(long cgdID) throws ServerArchipelException;
	
	public ArrayList<DistributionPoint> getDistributionPointsNotExported(long cgdID) throws ServerArchipelException;
	
	public boolean isNoRegularOutscan(long customerID) throws ServerArchipelException;
	
	/**
	 * Takes both a customer ID and a pool ID, while isGarmentDispenserForPoolDefined takes the
	 * pool ID alone.
	 */
	public boolean isNoRegularOutscanPool(long customerID, long poolID) throws ServerArchipelException;
	
	public boolean isGarmentDispenserForPoolDefined(long poolID) throws ServerArchipelException;	
}
