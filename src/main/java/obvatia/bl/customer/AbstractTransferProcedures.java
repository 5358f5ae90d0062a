/*
 * Provides shared plumbing for transfer procedures, which are meant to be subclassed: progress and
 * log reporting, and creation of timestamped log files. Callers call initialize first, which
 * supplies the resource bundle used for error texts and the folder name that log files go under.
 * Each show*Message method sends text to an optional progress listener and an optional log writer,
 * so either may be null. Log files get a minute-stamped name that differs from the last one handed
 * out. Many protected data-access handles are declared here for subclasses to use.
 */
package obvatia.bl.customer;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWearerInventoryCredit;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.pwb.IPDResidentialRent;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AbstractTransferProcedures implements MethodObject {

	/**
	 * Set by initialize and read when a log write fails, so it must be set before any message is
	 * logged.
	 */
	protected ABSResourceBundle res;

	/**
	 * Indent unit for leveled messages and separators for subclasses that build text.
	 */
	protected static final String TAB = "\t";
	protected static final String SPACE = " ";
	protected static final String COMMA = ", ";
	/**
	 * Every log line ends with CR LF, whatever the platform.
	 */
	protected static final String NEWLINE = "\r\n";
	protected static final String SLASH = "/";
	protected static final String POINTS = ":";
	protected static final String POINT = ".";

	/**
	 * Gives the minute-resolution stamp in log file names, such as 20230102_14h05 for a date and
	 * time, so two names made in the same minute would collide without the check in createLogFile.
	 */
	protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
	/**
	 * Static, so the last stamp handed out is shared by every instance, not tracked per object.
	 */
	protected static String lastLogMask = "";

	/**
	 * Taken once at construction from the thread's current session, not looked up again later.
	 */
	protected Session session = AppServer.getCurrentSession();

	/**
	 * Data-access handles for subclasses; nothing in this class assigns or reads them.
	 */
	protected IPDARTransaction pdARTransaction;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDInvoiceFrequency pdInvoiceFrequency;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDPackingNote pdPackingNote;
	protected IPDPlant pdPlant;
	protected IPDPlantInvoiceLineType pdPlantInvoiceLineType;
	protected IPDProduct pdProduct;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteStop pdRouteStop;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDSoilTicket pdSoilTicket;
	protected IPDSQItemInCirculation pdSQItemInCirculation;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDStop pdStop;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDWearerInventoryCredit pdWearerInventoryCredit;
	protected IPDWeighingTicket pdWeighingTicket;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDDeliveryScan pdDeliveryScan;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDPrintQueue pdPrintQueue;
	protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	protected IPDWorkOrder pdWorkOrder;

	/**
	 * Subfolder under the configured log folder, set by initialize and used by createLogFile.
	 */
	protected String folderName;

	protected IPDStraightEvenReturn pdStraightEvenReturn;

	protected IPDCustomerInterface pdCustomerInterface;

	protected IPDPlantDepartment pdPlantDepartment;

	protected IPDStandardDelivery pdStandardDelivery;

	protected IPDResidentialRent pdResidentialRent;

	protected IPDDepartment pdDepartment;

	protected BillingService billingService;
	protected HelperService helperService;

	/**
	 * Must run before any logging or createLogFile call, because those read res and folderName.
	 */
	public void initialize(ABSResourceBundle res, String folderName) {
		this.res = res;
		this.folderName = folderName;
	}

	/**
	 * Prefixes the message with one tab per level, so level 2 and "Done" give "\t\tDone"; a level
	 * of zero or below adds no indent.
	 */
	protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, int level, String message) {
		StringBuilder text = new StringBuilder("");
		for (int i = 0; i < level; i++) {
			text.append(TAB);
		}
		showMessage(proxyPL, fw, text.toString() + message);
	}

	/**
	 * The listener and the writer are each optional; a failed write is only logged, so reporting
	 * never stops the caller.
	 */
	protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null) {
			proxyPL.setMessage(message);
		}
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Sends the text to the listener's error channel, but the log file gets it unmarked, just like
	 * a normal message.
	 */
	protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null) {
			proxyPL.setErrorMessage(message);
		}
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Sends the text to the listener's warning channel; in the log file it looks the same as any
	 * other line.
	 */
	protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null) {
			proxyPL.setWarningMessage(message);
		}
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Only writes; the caller owns the writer and is responsible for closing it, and an
	 * IOException goes back to the caller.
	 */
	protected void addToLog(FileWriter fw, String message) throws IOException {
		fw.write(message + NEWLINE);
	}

	protected synchronized File createLogFile(String fileName, boolean appendTimeToName) {
		// check not to have the same minute
		if (appendTimeToName) {
			Calendar cal = ABSCalendar.getInstance();
			// If this minute's stamp was already handed out, the calendar moves forward a minute
			// at a time until the stamp is new, so each call gets a different file name.
			String logMask = sdf.format(cal.getTime());
			while (logMask.equals(lastLogMask)) {
				cal.add(Calendar.MINUTE, 1);
				logMask = sdf.format(cal.getTime());
			}
			// Remembered so that the next call in the same minute moves on to a later stamp.
			lastLogMask = logMask;
			// The file becomes name_stamp.log; without appendTimeToName the name is used exactly
			// as given, with no .log suffix added.
			fileName = fileName + "_" + logMask + ".log";
		}

		String folder = null;
		// An empty configured log folder makes folderName a path relative to the working
		// directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + folderName;
		} else {
			folder = folderName;
		}

		// The folder is created if needed before the File is built; the file itself is not created
		// here.
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * Shortcut that always adds the time stamp.
	 */
	protected synchronized File createLogFile(String fileName) {
		return createLogFile(fileName, true);
	}

}
