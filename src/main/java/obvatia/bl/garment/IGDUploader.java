package obvatia.bl.garment;

import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Upload of wearer and garment data to a customer's garment dispensers. GDUploader holds the
 * common run; each interface type writes the three parts of the upload in its own format.
 */
public interface IGDUploader {

	/**
	 * Marks the customer's garment dispenser transactions (dispensers minGDCode..maxGDCode) as
	 * sent, without writing an upload file.
	 */
	public void exportFlagAsSend(ProxyCallbackProgressListener proxyPL, long customerID, String minGDCode, String maxGDCode) throws ServerArchipelException;

	/** Writes the fixed tables (products, sizes, grades, functions) of the customer. */
	public void exportFixedInfo(Customer customer, IScheduledProcessLogFile log, PlantProcess plantProcess) throws ServerArchipelException;

	/** Writes the customer's wearers with their employments. */
	public void exportWearers(Customer customer, IScheduledProcessLogFile log, PlantProcess plantProcess) throws ServerArchipelException;

	/** Writes the customer's garments (unique items) in circulation. */
	public void exportGarments(Customer customer, IScheduledProcessLogFile log, PlantProcess plantProcess) throws ServerArchipelException;
}
