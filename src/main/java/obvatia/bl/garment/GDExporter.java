/*
 * Base for scheduled exports of garment dispenser data for the customers of a plant.
 * validateSettings reads the export folder and the secondary-code flag from plant settings and
 * checks that the folder exists. execute fetches the customers to export for the plant within
 * typeMin to typeMax, hands each customer whose active date has been reached to exportCustomer in
 * a new transaction, and then calls actionAfterExportCustomers. init prepares the state a run
 * relies on: the current date, the message bundle, the ASCII charset and the status for exported
 * records.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each use its own instance, so the date, counters and writer held in fields
 * are not shared between instances.
 */
@Service
@Scope("prototype")
public abstract class GDExporter implements MethodObject, IScheduledProcessProcessor, IGDExporter
{
	/**
	 * Lower and upper association type passed to getCustomersToExport; init sets both to 0.
	 */
	protected int typeMin;
	protected int typeMax;
	protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDWearerFunction pdWearerFunction;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearer pdWearer;
	protected IPDGarmentDispenser pdGarmentDispenser;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDRaggedItem pdRaggedItem;
	protected GarmentService garmentService;
	protected IPDProductSize pdProductSize;
	protected IPDImage pdImage;

	/**
	 * Export folder, read from the PATHFORTRANSFERGDINFO setting in validateSettings; it stays
	 * empty until then.
	 */
	protected String path = "";
	/**
	 * Set to the message for a setting before that setting is read, so a failure logs the name of
	 * the setting that could not be read.
	 */
	protected String errorMsg = null;
	protected ABSResourceBundle res;
	protected List<String> plantCodesWithKUAModule;
	protected BufferedWriter file = null;
	protected SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
	protected Date now;
	protected boolean hasProcessedErrors = false;
	protected long nrTransAll = 0;
	protected long nrTransExportedAll = 0;
	protected long nrErrorsAll = 0;
	protected Status statusExported;
	/**
	 * Value of the EXPORTSECONDARYIDCODE plant setting; false until validateSettings reads it.
	 */
	protected boolean exportSecondary = false;

	protected static final String SPACE = " ";
	protected static final String TAB = "\t";
	protected static final String CRLF = "\r\n";
	protected static final String EXPORT_DIR = "DOWNLOAD";

	protected static final int TABLE_TYPE_PRODUCT = 1;
	protected static final int TABLE_TYPE_SIZE = 2;

	protected Charset asciiCharset;
	
	/**
	 * Runs once after construction. now holds a java.sql.Date of the moment of creation, so every
	 * customer in a run is compared with that same date. statusExported is looked up by group GD
	 * and code 20 in the locale of the current session.
	 */
	@PostConstruct
	public void init() throws ServerArchipelException
	{
		now = new java.sql.Date(System.currentTimeMillis());
		res = ABSResourceBundle.getBundle("ServerMessages_Res");
		this.typeMin = 0;
		this.typeMax = this.typeMin;
		this.asciiCharset = GarmentDispenserUtil.getAsciiCharset();
		this.statusExported = new Status(AppServer.getInstance()
				.getStatusID("GD", "20", AppServer.getCurrentSession().getLocale()));
	}

	/**
	 * Returns true only when both settings were read and path names an existing directory;
	 * otherwise it logs errorMsg at level 3 and returns false.
	 */
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException
	{
		try
		{
			this.errorMsg = res.getString(" proxyPL_Message6")+" " + "PATHFORTRANSFERGDINFO" + " "+res.getString("msgnot_defined_");
			path = AppServer.getInstance().getStringSettingValue(plantProcess
					.getPlant(), "PATHFORTRANSFERGDINFO");
			this.errorMsg = res.getString(" proxyPL_Message6")+" " + "EXPORTSECONDARYIDCODE" + " "+res.getString("msgnot_defined_");
			this.exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(),
					"EXPORTSECONDARYIDCODE");
		}
		catch (Exception e)
		{
			log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handle(e);
			return false;
		}
		// Checked outside the try, so a missing folder gets its own message that names the path.
		File dir = new File(path);
		if (!dir.isDirectory())
		{
			this.errorMsg = res.getString("msgFolder")+" " + path + " "+res.getString("msgnot_defined_");
			log.addMessageLinePlusNewLine(errorMsg, 3);
			return false;
		}
		return true;
	}

	/**
	 * Any exception from fetching, exporting or the after-export step is logged with its message
	 * and passed to ExceptionHandlerServer.
	 */
	@Override
	public void execute(PlantProcess plantprocess, ScheduledProcessLogFile log) throws ServerArchipelException
	{
		try
		{
			List<Customer> customers = this.pdCustomerGarmentDispenser.getCustomersToExport(plantprocess
					.getPlant().getID(), this.typeMin, this.typeMax);
			if (customers == null || customers.isEmpty())
			{
				// With no customers, a message naming the interface type for typeMin is logged and
				// the after-export step is skipped.
				log.addMessageLinePlusNewLine(res.getString("There_are_no1") + getMsgForInterfaceType(this.typeMin));
				return;
			}
			executeForCustomers(plantprocess, log, customers);
			actionAfterExportCustomers(plantprocess, log);
		}
		catch (Exception e)
		{
			log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87")+" " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Declared to run in a new transaction that is committed at the end. Each customer is logged
	 * with its number and interface type before the date check, so skipped customers still appear
	 * in the log together with their activation date.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void executeForCustomers(PlantProcess plantprocess, ScheduledProcessLogFile log, List<Customer> customers)
			throws Exception
	{
		Iterator<Customer> it = customers.iterator();
		while (it.hasNext())
		{
			Customer customer = it.next();
			log.addMessageLinePlusNewLine(res.getString("Customer") + " " + customer.getNumber() + " "
					+ getMsgForInterfaceType(customer.getAssociationType()));
			// skip customers whose interface is not active yet
			if (ABSDateUtils.compareSQLDates(customer.getDateActive(), now) > 0)
			{
				log.addMessageLinePlusNewLine(TAB+res.getString("msgNoExportInterfaceDate")+" "
						+ customer.getDateActive());
				continue;
			}
			exportCustomer(customer, plantprocess, log);
		}
	}

	/**
	 * Loads the transactions to export for the given id, filtered by typeMin, the lower end of
	 * this exporter's type range.
	 */
	public List<GDTransaction> getCollectionForExport(long id) throws ServerArchipelException
	{
		return this.pdGDTransaction.getCollectionToExport(id, this.typeMin);
	}	
}
