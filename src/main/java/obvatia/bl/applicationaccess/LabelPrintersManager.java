/*
 * Builds one comma-separated text line per print queue entry and appends it to a file in the label
 * printer's print directory. printLabelOnServer is the entry point: it prepares per-session state
 * through initialize, loads the printer, checks its directory and hands over to processPrintQueue.
 * processPrintQueue picks a line builder by entry kind and label type: the garment/curtain
 * overload of getLineToPrintLabel, getLineToPrintLabelORS for label types 6, 7, 9 and 10, or the
 * residential-item overload. It then marks the entry processed and writes the line. If anything in
 * that chain throws, the entry is removed from its queue and the error goes to the session's print
 * error log. The builders keep field positions fixed by passing values through getTextToPrint,
 * which turns commas into blanks, and by filling missing blocks with getEmptyFields.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.IPOSequence;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDLabelLayoutEngine;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackSterile;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.MessageQueueThread;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class LabelPrintersManager extends LabelPrintersManagerCommon implements MethodObject {

	/**
	 * Fill character that blanks uses to build placeholder values of fixed widths on test labels
	 * (label type 5).
	 */
	private final static char FILLCHARFORTESTLABEL = 'X';
	/**
	 * Date pattern behind getTextToPrint(java.sql.Date), so date fields on all label kinds are
	 * printed as eight digits: year, month, day.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Data-access objects used to load the entities whose fields go on the labels, and to mark
	 * print queue rows as processed or remove them.
	 */
	private IPDPlant pdPlant;
	private IPDLabelLayoutEngine pdLabelLayoutEngine;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDUniqueItem pdUniqueItem;
	private IPDCustomer pdCustomer;
	private IPDRouteStop pdRouteStop;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerInventory pdWearerInventory;
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDWashingProcess pdWashingProcess;
	private IPDDay pdDay;
	private IPDPrintQueue pdPrintQueue;
	private IPDLabelLayout pdLabelLayout;
	private IPDClient pdClient;
	private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private IPDPackContents pdPackContents;
	private IPDUniqueORPack pdUniqueORPack;
	private IPDUniqueORPackSterile pdUniqueORPackSterile;
	private IPDLanguage pdLanguage;
	private IPDEmployee pdEmployee;
	private IPDProductORPack pdProductORPack;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDSterilizationRun pdSterilizationRun;
	private IPDTreatmentType pdTreatmentType;
	/**
	 * Static cache for the UNFCUSTOM module check; it is shared by all instances of this class and
	 * filled by the first hasUNFCustom call.
	 */
	private static boolean isModuleAlreadyRead;
	private static boolean hasUNFCustom;

	/**
	 * The session's label printer log file doubles as the "already initialized" marker, so this
	 * runs its body once per session. The Day list is stored in the session cache before the log
	 * is created. If loading the days throws, the log stays unset and the next call tries again.
	 * getDayCode and getDayNumber read that cached list, which is why each public builder calls
	 * this method first.
	 */
	private void initialize() throws ServerArchipelException {
		if (AppServer.getCurrentSession().getLabelPrinterLogFile() != null) {
			return;
		}
		ArrayList<Day> days = pdDay.getCollection(null);
		// The cached list is read back under the key "days" by getDayCode and getDayNumber;
		// without it, both would fail on a null list.
		SessionCache.setSessionVariable(ArrayList.class, "days", days);
		// add session attribute to be used by every method from this class
		AppServer.getCurrentSession().setLabelPrinterLogFile(new MessageQueueThread(ABSFolders.getInstance().getLogFolder(), "PrintErrorLog"));
		// addToLog writes only when the session log is set, so this message has to come after the
		// log is assigned.
		addToLog("Printers Manager", "STARTED");
	}

	/**
	 * Synchronized on the bean, so only one label is processed at a time per instance. A failing
	 * initialize is only logged and processing continues. commitTransaction chooses between the
	 * committing wrappers, reached through self(this), and the plain methods that run in the
	 * caller's transaction.
	 */
	public synchronized void printLabelOnServer(IPrintQueue printQueue, LabelPrinter labelPrinter, boolean commitTransaction) {
		try {
			initialize();
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// Formatter used only for the optional timing messages written when scans extra logging is
		// enabled.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog("1. BEFORE printLabelOnServer  TIME: " + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
		try {
			// Fills the printer with its stored details, among them the print directory and the
			// generate-print-file flag that processPrintQueue reads.
			pdLabelPrinter.loadInfo(labelPrinter);
			String printFolder = labelPrinter.getPrintDirectory();
			// A null directory becomes an empty string, so the File below is built from the
			// separator alone; on a Unix-like system that is "/".
			if (printFolder == null) {
				printFolder = "";
			}
			File directory = new File(printFolder + File.separator);
			// When the directory is missing, the queue entry is neither marked processed nor
			// removed; only a log line is written, so the entry stays in the queue as it was.
			if (!directory.exists()) {
				addToLog(labelPrinter.getCode(), "Path: " + labelPrinter.getPrintDirectory() + " not found.");
				return;
			}
			// The committing path goes through self(this) so that the call lands on the
			// @AbsTransactional wrapper instead of calling processPrintQueue directly.
			if (commitTransaction) {
				self(this).processPrintQueueWithCommit(printQueue, labelPrinter, directory);
			} else {
				processPrintQueue(printQueue, labelPrinter, directory);
			}
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog("1. AFTER printLabelOnServer  TIME: " + dateFormat.format(new java.util.Date(System.currentTimeMillis())));
		} catch (Exception ex) {
			// On any failure the entry is removed from its queue, so the same entry is not
			// processed again. A failure during removal is logged on its own, and the original
			// exception is logged afterwards.
			try {
				if (printQueue != null) {
					if (commitTransaction) {
						self(this).removePrintQueueWithCommit(printQueue, labelPrinter);
					} else {
						removePrintQueue(printQueue, labelPrinter);
					}
				}

			} catch (Exception ex1) {
				addToLog(labelPrinter.getCode(), ex1);
			}
			addToLog(labelPrinter.getCode(), ex);
		}
	}

	/**
	 * Same work as processPrintQueue, with doCommit set on the annotation; printLabelOnServer
	 * calls it through self(this).
	 */
	@AbsTransactional(doCommit = true)
	public void processPrintQueueWithCommit(IPrintQueue printQueue, LabelPrinter labelPrinter, File directory) throws ServerArchipelException, IOException {
		processPrintQueue(printQueue, labelPrinter, directory);
	}

	/**
	 * Reads the UNFCUSTOM module flag on the first call and returns the cached static value after
	 * that.
	 */
	private static boolean hasUNFCustom() {
		if (!isModuleAlreadyRead) {
			hasUNFCustom = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
			isModuleAlreadyRead = true;
		}
		return hasUNFCustom;
	}

	/**
	 * Builds the line, marks the entry processed and then writes the file. Because marking comes
	 * first, a write failure propagates to printLabelOnServer, which then removes the entry.
	 * labelType here is a local code for the file name: 1 for plain print queue entries, 2 for
	 * residential items, 3 for the label types 6, 7, 9 and 10. It stays 0 for any other
	 * IPrintQueue kind, and sb then stays null.
	 */
	public void processPrintQueue(IPrintQueue printQueue, LabelPrinter labelPrinter, File directory) throws ServerArchipelException, IOException {
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		boolean isUNFCustom = hasUNFCustom();
		try {
			StringBuilder sb = null;
			int labelType = 0;
			if (printQueue instanceof PrintQueue) {
				// Label types 6, 7, 9 and 10 use the ORS layout. Note that the printer taken from
				// the entry itself, not the labelPrinter argument, is passed to the builder.
				if (((PrintQueue) printQueue).getLabelType() == 6 ||
						((PrintQueue) printQueue).getLabelType() == 10 ||
						((PrintQueue) printQueue).getLabelType() == 9 ||
						((PrintQueue) printQueue).getLabelType() == 7) {
					sb = getLineToPrintLabelORS((PrintQueue) printQueue, printQueue.getLabelPrinter());
					pdPrintQueue.setPrintQueueToProcessed(((PrintQueue) printQueue).getID());
					labelType = 3;
				} else {
					sb = getLineToPrintLabel((PrintQueue) printQueue, labelPrinter);
					pdPrintQueue.setPrintQueueToProcessed(((PrintQueue) printQueue).getID());
					labelType = 1;
				}
			} else if (printQueue instanceof PrintQueueResidentialItem) {
				sb = getLineToPrintLabel((PrintQueueResidentialItem) printQueue, labelPrinter);
				pdPrintQueueResidentialItem.setPrintQueueToProcessed(((PrintQueueResidentialItem) printQueue).getID());
				labelType = 2;
			}
			// with the UNF custom module the file name also tells the host and port of this server
			String fileName = getLabelsFileName(isUNFCustom, AppServer.getInstance().getHostName(), AppServer.getInstance().getPortNumber(), labelPrinter.getGeneratePrintFile(), labelType, printQueue.getStationNumber());
			// The file is written only when the printer's generate-print-file flag is 0. With any
			// other value the line is still built and the entry is still marked processed, but
			// nothing is written.
			if (labelPrinter.getGeneratePrintFile() == 0) {
				File file = new File(directory, fileName);
				// The second argument opens an existing file in append mode, so lines from
				// successive entries with the same file name pile up in one file.
				fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
				// The encoding comes from the plant settings of the entry's business unit, so the
				// label text is written in the character set configured for export.
				Charset asciiCharsetPerPrintQueue = getCharsetForPrintQueue(printQueue);
				osw = new OutputStreamWriter(fos, asciiCharsetPerPrintQueue);
				// sb is null only for an entry that is neither a PrintQueue nor a
				// PrintQueueResidentialItem; the file is then opened or created but nothing is
				// written to it.
				if (sb != null) {
					osw.write(sb.toString());
				}
			}
		} finally {
			// Closing the writer also closes the underlying stream, and closing a FileOutputStream
			// a second time does nothing. The separate fos close covers the case where the writer
			// was never created. Close errors are logged and not rethrown.
			try {
				if(osw!=null)
					osw.close();
				if(fos!=null)
					fos.close();
			} catch (Exception ex) {
				addToLog(labelPrinter.getCode(), ex);
			}
		}
	}

	/**
	 * Committing wrapper around removePrintQueue, used from printLabelOnServer's error path when
	 * commitTransaction is set.
	 */
	@AbsTransactional(doCommit = true)
	public void removePrintQueueWithCommit(IPrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		removePrintQueue(printQueue, labelPrinter);
	}

	/**
	 * Deletes the entry from the queue table that matches its kind and logs it as a wrong label
	 * using its toString. Any IPrintQueue that is not a PrintQueue is cast to
	 * PrintQueueResidentialItem, so another implementation would throw ClassCastException here.
	 */
	public void removePrintQueue(IPrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		if (printQueue instanceof PrintQueue) {
			pdPrintQueue.remove(((PrintQueue) printQueue).getID());
		} else {
			pdPrintQueueResidentialItem.remove(((PrintQueueResidentialItem) printQueue).getID());
		}
		addToLog(labelPrinter.getCode(), "Wrong Label: " + printQueue);
	}

	/**
	 * Finds the plant from the entry's business unit; if the unit has no plant loaded, it asks
	 * pdPlant for the plant ID. EXPORTCHARSETSPARK wins when it is non-zero, and EXPORTCHARSET is
	 * used otherwise. For example, EXPORTCHARSETSPARK 0 and EXPORTCHARSET 3 give chset 3. Any
	 * exception leaves chset at the value reached so far, 0 if nothing was read, and that value is
	 * still mapped.
	 */
	private Charset getCharsetForPrintQueue(IPrintQueue printQueue) {
		Charset charset = null;
		int chset = 0;
		try {
			Plant pl = printQueue.getBusinessUnit().getPlant() != null ? printQueue.getBusinessUnit().getPlant() : new Plant(pdPlant.getPlantForBusinessUnit(printQueue.getBusinessUnit().getID()));
			chset = AppServer.getInstance().getIntSettingValue(pl, "EXPORTCHARSETSPARK");
			if (chset == 0) {
				chset = AppServer.getInstance().getIntSettingValue(pl, "EXPORTCHARSET");
			}
		} catch (Exception e) {
			// do nothing
		}
		// ABSStringUtils turns the numeric setting into a charset name; the same mapping is also
		// applied to 0.
		charset = Charset.forName(ABSStringUtils.getCharsetForSystemSetting(chset));
		return charset;
	}

	/**
	 * Produces one line of 77 comma-separated fields in a fixed order. Each block appends either
	 * its values or the same number of empty fields, so a field keeps its position whatever is
	 * missing. The label type steers the data: 1 loads a unique item, 11 reads a unique curtain, 4
	 * prints the issue date and garment sequence number from the entry, 2 skips the product, size
	 * and wearer inventory loading, and 5 is a test label filled with X placeholders.
	 */
	public StringBuilder getLineToPrintLabel(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		initialize();

		// tests !!!
		boolean typeTest = printQueue.getLabelType() == 5;
		// When the layout engine has an interface code for this layout, business unit and print
		// engine, it replaces the layout code in memory; field 3 prints that code.
		String labelCode = pdLabelLayoutEngine.getInterfaceCode(printQueue.getLabelLayout().getID(), printQueue.getBusinessUnit().getID(), labelPrinter.getLabelPrintEngine().getID());
		if (labelCode != null) {
			printQueue.getLabelLayout().setCode(labelCode);
		}

		Language language = null;
		RouteStop routeStop = null;
		WearerInventory wearerInventory = null;
		ArrayList modifications = null;
		Date issueReferenceDate = null;
		// Only type 1 loads the unique item and its modifications, takes the language from the
		// item's plant and builds issueReferenceDate. For every other type issueReferenceDate
		// stays null, so fields 58 and 67 print 0 even when a unique item is present.
		if (printQueue.getLabelType() == 1) {
			// load unique item !
			pdUniqueItem.loadInfoForPrintQueue(printQueue.getUniqueItem());
			// load modification
			modifications = pdUniqueItem.loadAllModifications(printQueue.getUniqueItem().getID());
			language = printQueue.getUniqueItem().getBusinessUnit().getPlant().getLanguage();
			// get the issueReferenceDate
			Calendar cal = ABSCalendar.getInstance();
			// The reference date is built from the plant settings ISSUEREFERENCEYEAR and
			// ISSUEREFERENCEWEEK, with the weekday set to ABSDateUtils' conversion of
			// Calendar.MONDAY.
			cal.set(Calendar.YEAR, AppServer.getInstance().getIntSettingValue(printQueue.getUniqueItem().getBusinessUnit().getPlant(), "ISSUEREFERENCEYEAR"));
			cal.set(Calendar.WEEK_OF_YEAR, AppServer.getInstance().getIntSettingValue(printQueue.getUniqueItem().getBusinessUnit().getPlant(), "ISSUEREFERENCEWEEK"));
			cal.set(Calendar.DAY_OF_WEEK, ABSDateUtils.fromJavaToABSDayOfWeek(Calendar.MONDAY));
			issueReferenceDate = cal.getTime();
		}
		// Language order: the item's plant for type 1, then the customer's default business unit
		// plant, then the session's current language when there is no customer.
		if (printQueue.getCustomer() != null) {
			// load customer !
			pdCustomer.loadInfoForPrintQueue(printQueue.getCustomer());
			if (language == null) {
				language = printQueue.getCustomer().getDefaultBU().getPlant().getLanguage();
			}
			// get the routestop that is of type Rental !
			ArrayList routeStops = pdRouteStop.getRouteStopForCustomer(printQueue.getCustomer().getID(), -1, 2, true, true);
			// take the first one !
			if (routeStops != null && !routeStops.isEmpty()) {
				routeStop = (RouteStop) routeStops.get(0);
			}
		} else {
			if (language == null) {
				language = AppServer.getCurrentSession().getCurrentLanguage();
			}
		}
		// A delivery point on the wearer employment replaces the customer-wide route stop. It
		// first looks for a stop at that delivery point, then for one with delivery point argument
		// -2L, and otherwise sets the stop to null, which empties the route fields. This path
		// reads printQueue.getCustomer(), so an entry with a delivery point also needs a customer.
		if (printQueue.getWearerEmployment() != null) {
			// load wearer employment !
			pdWearerEmployment.loadInfoForPrintQueue(printQueue.getWearerEmployment());
			if (printQueue.getWearerEmployment().getDeliveryPoint() != null) {
				ArrayList routeStops = pdRouteStop.getRouteStopForCustomer(printQueue.getCustomer().getID(), printQueue.getWearerEmployment().getDeliveryPoint().getID(), 2, true, true);
				if (routeStops != null && !routeStops.isEmpty()) {
					routeStop = (RouteStop) routeStops.get(0);
				} else {
					routeStops = pdRouteStop.getRouteStopForCustomer(printQueue.getCustomer().getID(), -2L, 2, true, true);
					if (routeStops != null && !routeStops.isEmpty()) {
						routeStop = (RouteStop) routeStops.get(0);
					} else {
						routeStop = null;
					}
				}
			}
		}
		// Type 2 entries skip the loading of product, size and wearer inventory; their product and
		// size fields print whatever the entry already holds.
		if (printQueue.getLabelType() != 2) {
			if (printQueue.getProduct() != null) {
				// load product !
				pdProduct.loadInfoForPrintQueue(printQueue.getProduct(), language);
			}
			if (printQueue.getSizeDefinition() != null) {
				// load size definition !
				pdSizeDefinition.loadInfo(printQueue.getSizeDefinition());
			}
			// A WearerInventory is built as a lookup key from employment, product, size and, when
			// there is a unique item, its finishing method. loadInfoForPrintQueue fills the
			// matching record. ExhaustedResultSetException means there is no match; the inventory
			// is then dropped, which empties fields 46 and 59 and removes it as a source for
			// fields 40 and 41.
			if (printQueue.getWearerEmployment() != null) {
				wearerInventory = new WearerInventory();
				wearerInventory.setWearerEmployment(printQueue.getWearerEmployment());
				wearerInventory.setProduct(printQueue.getProduct());
				wearerInventory.setSizeDefinition(printQueue.getSizeDefinition());
				if (printQueue.getUniqueItem() != null) {
					wearerInventory.setFinishingMethod(printQueue.getUniqueItem().getFinishingMethod());
				}
				try {
					// load wearer inventory !
					pdWearerInventory.loadInfoForPrintQueue(wearerInventory, language);
					// Type 1 already has the item's modifications, so only other types take them
					// from the wearer inventory.
					if (printQueue.getLabelType() != 1) {
						// load modification
						modifications = pdWearerInventory.loadAllModifications(wearerInventory.getID());
					}
					// do the ProductListPerCustomer !
					ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), printQueue.getCustomer().getID(), printQueue.getProduct().getID(), printQueue.getSizeDefinition().getID(), wearerInventory.getFinishingMethod().getID(), -1, false, true);
					if (plpc != null && plpc.getWashProcess() != null) {
						printQueue.getProduct().setWashingProcess(plpc.getWashProcess());
						// load washing process !
						pdWashingProcess.loadInfo(printQueue.getProduct().getWashingProcess());
					}
				} catch (ExhaustedResultSetException erse) {
					wearerInventory = null;
				}
			}
		}
		/* GET THE BUFFER TO PRINT !!! */
		StringBuilder sb = new StringBuilder(400);

		// 1: Aantal labels
		sb.append(getTextToPrint(printQueue.getQuantity()));
		sb.append(",");
		// 2: Label type (N,C,U)
		String labelType = null;
		// The layout type is reloaded before the switch. Layout type 2 prints N, 8 prints U and
		// any other value prints C; a test label prints C without looking at the layout.
		printQueue.getLabelLayout().setLabelType(pdLabelLayout.getLabelLayoutType(printQueue.getLabelLayout().getID()));
		if (typeTest) {
			labelType = "C";
		} else {
			switch (printQueue.getLabelLayout().getLabelType()) {
				case 2:
					labelType = "N";
					break;
				case 8:
					labelType = "U";
					break;
				default:
					labelType = "C";
					break;
			}
		}
		sb.append(getTextToPrint(labelType));
		sb.append(",");
		// 3: Informaat
		String layoutCode = null;
		// Test labels print layout code "1" instead of the stored or interface code.
		if (typeTest) {
			layoutCode = "1";
		} else {
			layoutCode = printQueue.getLabelLayout().getCode();
		}
		sb.append(getTextToPrint(layoutCode));
		// 4 : Plantcode
		// 5 : PlantDescription
		// 6 : BU code
		// 7 : BU Description
		if (printQueue.getLabelType() == 1) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getBusinessUnit().getPlant().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getBusinessUnit().getPlant().getName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getBusinessUnit().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getBusinessUnit().getDescription()));
		} else if (printQueue.getLabelType() == 11) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getBusinessUnit().getPlant().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getBusinessUnit().getPlant().getName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getBusinessUnit().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getBusinessUnit().getDescription()));
		} else {
			sb.append(",");
			if (typeTest) {
				sb.append(getTextToPrint(blanks(6)));
			} else {
				sb.append(getTextToPrint(printQueue.getCustomer().getDefaultBU().getPlant().getCode()));
			}
			sb.append(",");
			if (typeTest) {
				sb.append(getTextToPrint(blanks(60)));
			} else {
				sb.append(getTextToPrint(printQueue.getCustomer().getDefaultBU().getPlant().getName()));
			}
			sb.append(",");
			if (typeTest) {
				sb.append(getTextToPrint(blanks(6)));
			} else {
				sb.append(getTextToPrint(printQueue.getCustomer().getDefaultBU().getCode()));
			}
			sb.append(",");
			if (typeTest) {
				sb.append(getTextToPrint(blanks(30)));
			} else {
				sb.append(getTextToPrint(printQueue.getCustomer().getDefaultBU().getDescription()));
			}
		}
		// 8  : Customer number
		// 9  : Customer search name
		// 10 : Customer name
		// 11 : Customer marking (gen/indiv/blanco)
		// 12 : Debtor number
		if (printQueue.getCustomer() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getCustomer().getNumber()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getCustomer().getSearchName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getCustomer().getName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getCustomer().getMarkingGarment()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getCustomer().getDebtor().getNumber()));
		} else if (typeTest) {
			sb.append(",");
			sb.append(getTextToPrint(blanks(5)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(10)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(40)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(30)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(5)));
		} else {
			sb.append(getEmptyFields(5));
		}
		// 13 : Route Number
		// 14 : Day of week
		// 15 : SortSequence
		if (routeStop != null) {
			sb.append(",");
			sb.append(getTextToPrint(routeStop.getRoute().getRouteNumber()));
			sb.append(",");
			sb.append(getTextToPrint(getDayCode(routeStop.getRoute().getDrivingDay().getID(), language)));
			sb.append(",");
			sb.append(getTextToPrint(routeStop.getStopNumber()));
		} else if (typeTest) {
			sb.append(",");
			sb.append(getTextToPrint(blanks(1)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(3)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(3)));
		} else {
			sb.append(getEmptyFields(3));
		}
		// 16 : Customer Department number
		// 17 : Customer Department description
		// 18 : Distribution point number
		// 19 : Distribution point description
		// 20 : Deliverypoint code
		// 21 : Deliverypoint description
		// 22 : Wearer number
		// 23 : Customer employee number
		// 24 : Wearer search name
		// 25 : Wearer full name
		// 26 : Wearer emblem name
		// 27 : Wearer employment sequence number
		// 28 : Wearer sex
		// 29 : Garment dispenser code
		// 30 : Locker bank
		// 31 : Locker
		// 32 : Wearer function code
		// 33 : Wearer function description
		if (printQueue.getWearerEmployment() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getDistributionPoint().getDepartment().getNumber()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getDistributionPoint().getDepartment().getDescription()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getDistributionPoint().getDistributionPointNumber()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getDistributionPoint().getDescription()));
			if (printQueue.getWearerEmployment().getDeliveryPoint() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getWearerEmployment().getDeliveryPoint().getCode()));
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getWearerEmployment().getDeliveryPoint().getDescription()));
			} else {
				sb.append(getEmptyFields(2));
			}
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearer().getWearerNumber()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearer().getCustomerEmployeeNumber()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearer().getSearchName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearer().getFullName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearer().getEmblemName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getSequenceNumber()));
			sb.append(",");
			// Concatenation with "" turns the sex value into a String so it goes through the
			// String overload of getTextToPrint.
			sb.append(getTextToPrint("" + printQueue.getWearerEmployment().getWearer().getSex()));
			if (printQueue.getWearerEmployment().getGarmentDispenser() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getWearerEmployment().getGarmentDispenser().getCode()));
			} else {
				sb.append(getEmptyFields(1));
			}
			if (printQueue.getWearerEmployment().getLocker() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getWearerEmployment().getLocker().getBank()));
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getWearerEmployment().getLocker().getLocker()));
			} else {
				sb.append(getEmptyFields(2));
			}
			if (printQueue.getWearerEmployment().getWearerFunction() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearerFunction().getCode()));
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearerFunction().getDescription()));
			} else {
				sb.append(getEmptyFields(2));
			}
		} else if (printQueue.getLabelType() == 11) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getDistributionPoint().getDepartment().getNumber()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getDistributionPoint().getDepartment().getDescription()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getDistributionPoint().getDistributionPointNumber()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getDistributionPoint().getDescription()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getDistributionPoint().getDeliveryPoint().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getDistributionPoint().getDeliveryPoint().getDescription()));
			sb.append(getEmptyFields(12));
		} else {
			sb.append(getEmptyFields(18));
		}
		// 34 : Model
		// 35 : Model Description
		// 36 : Product Code
		// 37 : Product Description
		if (printQueue.getProduct() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getParentProduct().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getParentProduct().getDescription(language)));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getDescription(language)));
		} else if (printQueue.getLabelType() == 11) {
			if (printQueue.getUniqueCurtain().getWeighingCategory() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getUniqueCurtain().getWeighingCategory().getCode()));
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getUniqueCurtain().getWeighingCategory().getDescription()));
				sb.append(getEmptyFields(2));
			} else {
				sb.append(getEmptyFields(4));
			}
		} else if (typeTest) {
			sb.append(",");
			sb.append(getTextToPrint(blanks(12)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(30)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(12)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(30)));
		} else {
			sb.append(getEmptyFields(4));
		}
		// 38 : Size Code
		// 39 : Size Description
		if (printQueue.getSizeDefinition() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getSizeDefinition().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getSizeDefinition().getDescription(language)));
		} else if (typeTest) {
			sb.append(",");
			sb.append(getTextToPrint(blanks(12)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(30)));
		} else {
			sb.append(getEmptyFields(2));
		}
		// 40 : Finishing Method code
		// 41 : Finishing Method description
		FinishingMethod fm = null;
		if (wearerInventory != null) {
			fm = wearerInventory.getFinishingMethod();
		}
		// if this is an unique item pool and there's no FM yet, take the one from the uniqueitem
		if (fm == null && printQueue.getUniqueItem() != null && printQueue.getUniqueItem().getPoolItem() == 1 && printQueue.getUniqueItem().getFinishingMethod() != null) {
			fm = printQueue.getUniqueItem().getFinishingMethod();
		}
		if (fm != null && fm.getCode() == null) {
			pdFinishingMethod.loadInfo(fm);
		}
		if (fm != null) {
			sb.append(",");
			sb.append(getTextToPrint(fm.getCode()));
			sb.append(",");
			sb.append(getTextToPrint(fm.getDescription(language)));
		} else if (typeTest) {
			sb.append(",");
			sb.append(getTextToPrint(blanks(6)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(30)));
		} else {
			sb.append(getEmptyFields(2));
		}
		// 42 : Modification 01
		// 43 : Modification 02
		// 44 : Modification 03
		if (modifications != null && !modifications.isEmpty()) {
			for (int i = 1; i <= 3; i++) {
				Iterator it = modifications.iterator();
				boolean found = false;
				while (it.hasNext() && !found) {
					Modification modification = (Modification) it.next();
					if (((IPOSequence) modification).getSequenceNumber() == i) {
						found = true;
						sb.append(",");
						sb.append(getTextToPrint(modification.getCode()));
					}
				}
				if (!found) {
					sb.append(getEmptyFields(1));
				}
			}
		} else {
			sb.append(getEmptyFields(3));
		}
		// 45 : Quality Grade
		if (printQueue.getWearerEmployment() != null && printQueue.getWearerEmployment().getWearerFunction() != null && printQueue.getWearerEmployment().getWearerFunction().getSpecialMinimumGrade() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearerFunction().getSpecialMinimumGrade().getCode()));
		} else {
			sb.append(getEmptyFields(1));
		}
		// 46 : Emblem Template
		if (wearerInventory != null && wearerInventory.getEmblemTemplate() != null) {
			sb.append(",");
			sb.append(getTextToPrint(wearerInventory.getEmblemTemplate().getCode()));
		} else {
			sb.append(getEmptyFields(1));
		}
		// 47 : Fabric Code
		// 48 : Fabric description
		// 49 : Process Code
		// 50 : Process Short Description
		if (printQueue.getProduct() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getFabric().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getFabric().getDescription(language)));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getWashingProcess().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getProduct().getWashingProcess().getSortCode()));
		} else if (printQueue.getLabelType() == 11) {
			if (printQueue.getUniqueCurtain().getFabric() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getUniqueCurtain().getFabric().getCode()));
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getUniqueCurtain().getFabric().getDescription(language)));
			} else {
				sb.append(getEmptyFields(2));
			}
			if (printQueue.getUniqueCurtain().getWashingProcess() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getUniqueCurtain().getWashingProcess().getCode()));
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getUniqueCurtain().getWashingProcess().getSortCode()));
			} else {
				sb.append(getEmptyFields(2));
			}
		} else {
			sb.append(getEmptyFields(4));
		}
		// 51 : Primary ID
		// 52 : Secundary ID
		// 53 : First Issue Date (yyyyMMdd)
		// 54 : Last Issue Date (yyyyMMdd)
		// 55 : End Date Full Rent (yyyyMMdd)
		// 56 : Garment Sequence number
		// 57 : Quality grade of the unique item
		// 58 : Weeks since last issue
		if (printQueue.getUniqueItem() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getPrimaryID()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getSecondaryID()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getUniqueItemFixedInfo().getFirstIssueDate()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getUniqueItemFixedInfo().getLastIssueDate()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getUniqueItemFixedInfo().getEndDateFullRent()));
			if (printQueue.getUniqueItem() instanceof UniqueItemNonPool) {
				sb.append(",");
				sb.append(getTextToPrint(((UniqueItemNonPool) printQueue.getUniqueItem()).getGarmentSequenceNumber()));
			} else {
				sb.append(getEmptyFields(1));
			}
			if(printQueue.getUniqueItem().getUniqueItemFixedInfo().getQualityGrade()!=null) {
				sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueItem().getUniqueItemFixedInfo().getQualityGrade().getCode()));
			}else {
				sb.append(getEmptyFields(1));
			}
			// issued X weeks ago
			sb.append(",");
			// weeksInBetween stays 0 unless both dates exist and compareSQLDates(reference,
			// lastIssue) returns a negative value; only then is the week count taken.
			int weeksInBetween = 0;
			java.sql.Date lastIssueDate = printQueue.getUniqueItem().getUniqueItemFixedInfo().getLastIssueDate();
			if (issueReferenceDate != null && lastIssueDate != null) {
				if (ABSDateUtils.compareSQLDates(issueReferenceDate, lastIssueDate) < 0) {
					// case is normal
					weeksInBetween = ABSDateUtils.getNoWeeksInBetween(issueReferenceDate, printQueue.getUniqueItem().getUniqueItemFixedInfo().getLastIssueDate());
				}
			}
			sb.append(getTextToPrint(weeksInBetween));
		} else if (printQueue.getLabelType() == 11) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getUniqueCurtain().getPrimaryID()));
			sb.append(getEmptyFields(7));
		} else {
			// 51 - 53 : blank
			sb.append(getEmptyFields(3));
			if (printQueue.getLabelType() == 4) {
				// 54 : Issue Date (yyyyMMdd)
				// 55 : blank
				// 56 : Garment Sequence number
				// 57 - 58 : blank
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getIssueDate()));
				sb.append(getEmptyFields(1));
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getGarmentSequenceNumber()));
				sb.append(getEmptyFields(2));
			} else {
				sb.append(getEmptyFields(5));
			}
		}
		// 59 : Remark of wearer inventory
		if (wearerInventory != null) {
			sb.append(",");
			sb.append(getTextToPrint(wearerInventory.getRemark()));
		} else {
			sb.append(getEmptyFields(1));
		}
		// 60 : First name of wearer
		// 61 : Remark of wearer
		if (printQueue.getWearerEmployment() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getWearer().getFirstName()));
			sb.append(",");
			// take only the first line of the remark
			String wearerRemark = printQueue.getWearerEmployment().getWearer().getRemark();
			if (wearerRemark != null) {
				int idx1 = -1;
				int idx2 = -1;
				idx1 = wearerRemark.indexOf("\n");
				if (idx1 < 0) {
					idx1 = wearerRemark.length() + 5;
				}
				idx2 = wearerRemark.indexOf("\r");
				if (idx2 < 0) {
					idx2 = wearerRemark.length() + 5;
				}
				int idx = Math.min(idx1, idx2);
				if (idx >= 0 && idx < wearerRemark.length()) {
					wearerRemark = wearerRemark.substring(0, idx);
					wearerRemark = wearerRemark.replace("\r", "");
					wearerRemark = wearerRemark.replace("\n", "");
				}
			}
			sb.append(getTextToPrint(wearerRemark != null ? wearerRemark : ""));
		} else {
			sb.append(getEmptyFields(2));
		}
		// 62 : Legacy department code of wearer inventory
		if (printQueue.getWearerEmployment() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getWearerEmployment().getDistributionPoint().getDepartment().getLegacyDepartmentCode()));
		} else {
			sb.append(getEmptyFields(1));
		}
		// 63 : Customer Owned
		sb.append(",");
		sb.append(getTextToPrint(printQueue.isCustomerOwned() ? "Y" : "N"));
		// 64 : Street address
		// 65 : Zipcode
		// 66 : City
		Address a = null;
		// The address comes from the delivery point, else from the locker's delivery point, else
		// from the garment dispenser's delivery point. A positive house number and its extension
		// are appended to the street field after a space, so the field count stays at three.
		if (printQueue.getWearerEmployment() != null) {
			if (printQueue.getWearerEmployment() != null) {
				if (printQueue.getWearerEmployment().getDeliveryPoint() != null) {
					a = printQueue.getWearerEmployment().getDeliveryPoint().getDeliveryAddress();
				} else if (printQueue.getWearerEmployment().getLocker() != null) {
					a = printQueue.getWearerEmployment().getLocker().getDeliveryPoint().getDeliveryAddress();
				} else if (printQueue.getWearerEmployment().getGarmentDispenser() != null) {
					a = printQueue.getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getDeliveryAddress();
				}
			}
			sb.append(",");
			sb.append(getTextToPrint(a.getStreet()));
			if (a.getHouseNr() > 0) {
				sb.append(" ");
				sb.append(getTextToPrint(a.getHouseNr() + a.getHouseNrExt()));
			}
			sb.append(",");
			sb.append(getTextToPrint(a.getZipCode() != null ? a.getZipCode() : ""));
			sb.append(",");
			sb.append(getTextToPrint(a.getCity()));
		} else {
			sb.append(getEmptyFields(3));
		}
		// 67 : Weeks till endDateFullRent
		if (printQueue.getUniqueItem() != null) {
			short weeksInBetween = 0;
			Date endDateFullRentDate = printQueue.getUniqueItem().getUniqueItemFixedInfo().getEndDateFullRent();
			if (issueReferenceDate != null && endDateFullRentDate != null) {
				if (ABSDateUtils.compareSQLDates(issueReferenceDate, endDateFullRentDate) < 0) {
					// case is normal
					weeksInBetween = (short) ABSDateUtils.getNoWeeksInBetween(issueReferenceDate, endDateFullRentDate);
				}
			}
			sb.append(",");
			sb.append(getTextToPrint(weeksInBetween));
		} else {
			sb.append(getEmptyFields(1));
		}
		// 68 : Route code on Label
		// 69 : Route code
		// 70 : Sort sequence
		// 71 : Day number
		if (routeStop != null) {
			sb.append(",");
			sb.append(getTextToPrint(routeStop.getRoute().getCodeOnLabel()));
			sb.append(",");
			sb.append(getTextToPrint(routeStop.getRoute().getRouteCode()));
			sb.append(",");
			sb.append(getTextToPrint(routeStop.getSortSequence()));
			sb.append(",");
			byte drivingDayNumber = getDrivingDayNumber(routeStop.getRoute().getDrivingDay(), printQueue.getCustomer().getID());
			sb.append(getTextToPrint(drivingDayNumber));
		} else if (typeTest) {
			sb.append(",");
			sb.append(getTextToPrint(blanks(6)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(1)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(6)));
			sb.append(",");
			sb.append(getTextToPrint(blanks(1)));
		} else {
			sb.append(getEmptyFields(4));
		}
		// 72 : Weight
		// 73 : Width
		// 74 : Length
		// 75 : Room number
		if (printQueue.getUniqueCurtain() != null) {
			sb.append(",");
			sb.append(printQueue.getUniqueCurtain().getWeight());
			sb.append(",");
			sb.append(printQueue.getUniqueCurtain().getWidth());
			sb.append(",");
			sb.append(printQueue.getUniqueCurtain().getLength());
			if (printQueue.getUniqueCurtain().getDepartmentRoom() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getUniqueCurtain().getDepartmentRoom().getRoomNumber()));
			} else {
				sb.append(getEmptyFields(1));
			}
		} else {
			sb.append(getEmptyFields(4));
		}
		// 76 : BusinessUnit invoiced code
		// 77 : Business unit invoiced description
		if (printQueue.getInvoicedBusinessUnit() != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getInvoicedBusinessUnit().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getInvoicedBusinessUnit().getDescription()));
		} else {
			sb.append(getEmptyFields(2));
		}
		// Each label line ends with CR LF, so appended lines in the same file stay separate.
		sb.append("\r\n");
		return sb;
	}

	/**
	 * Priority: the SMARTBARCODES module first, then a session locale with country "US", then the
	 * plain day number. Unlike UNFCUSTOM, the module check is made on every call.
	 */
	private byte getDrivingDayNumber(Day drivingDay, long customerId) {
		boolean hasSmartBarcodesModule = AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES);
		if (hasSmartBarcodesModule) {
			return getDayNumberForSmartCodes(drivingDay, customerId);
		} else if ("US".equals(AppServer.getCurrentSession().getLocale().getCountry())) {
			return getDayNumberForUS(getDayNumber(drivingDay)); // US => move a day forward
		} else {
			return getDayNumber(drivingDay);
		}
	}

	/**
	 * Shifts day numbers 1 to 6 up by one and wraps 7 to 1. Any other value, including the 0 that
	 * getDayNumber returns for an unknown day, gives 0.
	 */
	private byte getDayNumberForUS(byte dayNumber) {
		switch (dayNumber) {
			case 1:
				// if Monday, then Tuesday
				return 2;
			case 2:
				// if Tuesday, then Wednesday
				return 3;
			case 3:
				// if Wednesday, then Thursday
				return 4;
			case 4:
				// if Thursday, then Friday
				return 5;
			case 5:
				// if Friday, then Saturday
				return 6;
			case 6:
				// if Saturday, then Sunday
				return 7;
			case 7:
				// if Sunday, then Monday
				return 1;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Looks up the Day with the same ID in the session's cached list and returns its day number,
	 * or 0 when no entry matches. It depends on initialize having stored "days".
	 */
	private byte getDayNumber(Day drivingDay) {
		List<Day> days = (List<Day>) SessionCache.getSessionVariable(ArrayList.class, "days");
		Optional<Byte> findFirst = days.stream().filter(d -> d.getID() == drivingDay.getID()).map(e -> e.getDayNumber())
				.findFirst();
		if (findFirst.isPresent()) {
			return findFirst.get();
		} else {
			return 0;
		}
	}

	/**
	 * Groups the plain day number with the customer's delivery days. Days 1 and 4 go to the first
	 * helper, and days 2 and 5 to the second. Day 3 gives 4 and day 7 gives 1, unless the customer
	 * also has delivery days with another number, which gives 9. For example, delivery days {3}
	 * give 4, while {3, 5} give 9. Day 6, 0 and any other value give 9.
	 */
	private byte getDayNumberForSmartCodes(Day drivingDay, long customerId) {
		byte dayNumber = getDayNumber(drivingDay);

		switch (dayNumber) {
			case 1:
			case 4:
				// Monday or Thursday
				return getDayNumberForMondayOrThursday(customerId);
			case 2:
			case 5:
				// Tuesday or Friday
				return getDayNumberForTuesdayOrFriday(customerId);
			case 3:
				if (hasOtherDeliveryDays(customerId, 3))
					return 9;
				return 4;
			case 7:
				if (hasOtherDeliveryDays(customerId, 7))
					return 9;
				return 1;
			default:
				// provide 9 as an indicator to the labelprinter
				return 9;
		}
	}

	/**
	 * True when at least one delivery day has a number other than dayNumber. An empty list,
	 * including the empty list returned after a load failure, gives false.
	 */
	protected boolean hasOtherDeliveryDays(long customerId, int dayNumber) {
		ArrayList<DeliveryDay> customerDeliveryDays = getDeliveryDays(customerId);
		return customerDeliveryDays.stream().anyMatch(dd -> dd.getDayNumber() != dayNumber);
	}

	/**
	 * Gets number of day for driving days that are on Monday and Thursday when
	 * smartcodes module is on (and other days doesn't exist)
	 *
	 * @param customerId
	 * @return
	 * 2 - Monday only
	 * 5 - Thursday only
	 * 7 - Monday and Thursday
	 * 9 - other delivery days or none of these days
	 */
	private byte getDayNumberForMondayOrThursday(long customerId) {
		// The check for other days comes first, so {1, 2} gives 9. Then both days give 7 ({1, 4}),
		// Monday only gives 2 and Thursday only gives 5. An empty list passes the first check,
		// matches nothing and gives 9.
		ArrayList<DeliveryDay> customerDeliveryDays = getDeliveryDays(customerId);
		boolean otherDays = customerDeliveryDays.stream().anyMatch(dd -> (dd.getDayNumber() != 1 && dd.getDayNumber() != 4));
		if (otherDays) {
			return 9;
		}

		boolean mondayExists = customerDeliveryDays.stream().anyMatch(dd -> (dd.getDayNumber() == 1));
		boolean thursdayExists = customerDeliveryDays.stream().anyMatch(dd -> (dd.getDayNumber() == 4));

		if (mondayExists && thursdayExists) {
			return 7;
		}

		if (mondayExists) {
			return 2;
		}

		if (thursdayExists) {
			return 5;
		}

		return 9;
	}

	/**
	 * Gets number of day for driving days that are on Tuesday and Friday when
	 * smartcodes module is on (and other days doesn't exist)
	 *
	 * @param customerId
	 * @return
	 * 3 - Tuesday only
	 * 6 - Friday only
	 * 8 - Tuesday and Friday
	 * 9 - other delivery days or none of these days
	 */
	private byte getDayNumberForTuesdayOrFriday(long customerId) {
		ArrayList<DeliveryDay> customerDeliveryDays = getDeliveryDays(customerId);
		// Because this check runs first, {2, 5, 6} gives 9 even though both Tuesday and Friday are
		// present.
		boolean otherDays = customerDeliveryDays.stream().anyMatch(dd -> (dd.getDayNumber() != 2 && dd.getDayNumber() != 5));
		if (otherDays) {
			return 9;
		}

		boolean tuesdayExists = customerDeliveryDays.stream().anyMatch(dd -> (dd.getDayNumber() == 2));
		boolean fridayExists = customerDeliveryDays.stream().anyMatch(dd -> (dd.getDayNumber() == 5));

		if (tuesdayExists && fridayExists) {
			return 8;
		}
		if (tuesdayExists) {
			return 3;
		}
		if (fridayExists) {
			return 6;
		}

		return 9;
	}

	/**
	 * On a load failure the error is only logged and the empty list created above is returned.
	 * Callers then treat the customer as having no delivery days.
	 */
	private ArrayList<DeliveryDay> getDeliveryDays(long customerId) {
		ArrayList<DeliveryDay> loadDeliveryDays = new ArrayList<>();
		try {
			loadDeliveryDays = pdCustomer.loadDeliveryDays(customerId, 1);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Cannot load CustomerDeliveryDays");
		}
		return loadDeliveryDays;
	}

	// OR labels
	public StringBuilder getLineToPrintLabelORS(PrintQueue printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		initialize();

		// COMPRESSORSLABELCONTENT is read from the session business unit's plant. Value 2 selects
		// pack contents grouped by product, 1 asks for the compressed variant, and any other value
		// asks for the uncompressed one.
		int ssCompressSortLabelContent = AppServer.getInstance().getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "COMPRESSORSLABELCONTENT");

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog("BEFORE getLineToPrintLabelORS:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));

		// The entry's unique item is cast to UniqueItemPool, so a non-pool item here throws
		// ClassCastException.
		UniqueItemPool ui = (UniqueItemPool) printQueue.getUniqueItem();
		StringBuilder sb = new StringBuilder(400);
		// 1: Aantal labels
		Language language = printQueue.getBusinessUnit().getPlant().getLanguage();
		Language secondLanguage = null;
		Language customerLanguage = null;
		String compName = AppServer.getInstance().getDatabaseCode();
		// For database code "NAF" (case-insensitive), the product group with code "641" is looked
		// up. When the item's product belongs to it, the language becomes FR_CH. If that lookup
		// yields null, the plant language is put back. Any failure in this block is logged and the
		// language found so far is kept.
		if (compName != null && "NAF".equalsIgnoreCase(compName)) {
			try {
				// products of product group 641 are printed in FR_CH
				long pgID = HelperService.getIDByCode("PRODUCTGROUP", "CODE", "PRODUCTGROUP_ID", "641");
				if (pgID == ui.getProduct().getProductGroup().getID()) {
					language = pdLanguage.getLanguageForCode("FR_CH");
				}
				if (language == null) {
					language = printQueue.getBusinessUnit().getPlant().getLanguage();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
		// When the plant had no language, the plant is loaded and asked again; the session
		// language is the last fallback.
		if (language == null && printQueue.getBusinessUnit().getPlant() != null) {
			pdPlant.loadInfo(printQueue.getBusinessUnit().getPlant());
			language = printQueue.getBusinessUnit().getPlant().getLanguage();
		}
		if (language == null) {
			language = AppServer.getCurrentSession().getCurrentLanguage();
		}
		//check if this plant has the setting PACKLABELPRINTING > 0
		int settingPackLabelPrinting = AppServer.getInstance().getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(), "PACKLABELPRINTING");
		// get an long with status ASSEMBLED for statustype OR
		long statusAssambled = AppServer.getInstance().getStatusID("OR", "20", AppServer.getCurrentSession().getLocale());
		// get an long with status DELIVERED for statustype OR
		long statusDelivered = AppServer.getInstance().getStatusID("OR", "40", AppServer.getCurrentSession().getLocale());

		// -1 means no specific layout is chosen, and field 3 then uses the entry's own layout. A
		// delivered item with a product list entry gets a layout from the layout engine. An
		// assembled item gets the business unit's OR production layout, but only when
		// PACKLABELPRINTING is positive and that layout has an ID above 0.
		long labelLayoutID = -1L;
		ProductListPerCustomer plpc = null;
		if (ui != null) {
			long customerID = pdLabelLayoutEngine.getORSCustomer(ui);
			plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), customerID, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID(), -1, false, true);

			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog("BEFORE BU LOAD:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
			// Loads the session's current business unit with its plant before its OR production
			// label layout is read below.
			pdBusinessUnit.loadInfoAndPlant(AppServer.getCurrentSession().getCurrentBusinessUnit());
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog("AFTER BU LOAD:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));

			if (plpc != null && statusDelivered == ui.getStatus().getID()) {
				pdProductListPerCustomer.loadDetails(plpc);
				labelLayoutID = pdLabelLayoutEngine.getORSLabelLayoutID(ui, plpc);
			} else if (settingPackLabelPrinting > 0 && statusAssambled == ui.getStatus().getID() && AppServer.getCurrentSession().getCurrentBusinessUnit().getOrProductionLabelLayout() != null && AppServer.getCurrentSession().getCurrentBusinessUnit().getOrProductionLabelLayout().getID() > 0) {
				labelLayoutID = AppServer.getCurrentSession().getCurrentBusinessUnit().getOrProductionLabelLayout().getID();
			}
		}
		String labelCode = pdLabelLayoutEngine.getInterfaceCode(labelLayoutID != -1 ? labelLayoutID : printQueue.getLabelLayout().getID(), printQueue.getBusinessUnit().getID(), labelPrinter.getLabelPrintEngine().getID());

		sb.append(getTextToPrint(printQueue.getQuantity()));
		// 2: Label type (delivery/assembling/sterilizing)
		sb.append(",");
		// For type 7 the letter depends on the product list entry: a delivery layout with an ID
		// above 0 prints D, otherwise A. plpc is read here, so type 7 entries depend on a product
		// list entry having been found.
		if (printQueue.getLabelType() == 7) {
			if (plpc.getDeliveryLabelLayout() != null && plpc.getDeliveryLabelLayout().getID() > 0) {
				sb.append(getTextToPrint("D"));
			} else {
				sb.append(getTextToPrint("A"));
			}
		} else if (printQueue.getLabelType() == 9) {
			sb.append(getTextToPrint("P"));
		} else if (printQueue.getLabelType() == 10) {
			sb.append(getTextToPrint("L"));
		} else if (printQueue.getLabelType() == 6) {
			sb.append(getTextToPrint("A"));
		}
		// 3: Informaat
		sb.append(",");
		sb.append(getTextToPrint(labelCode));
		// 4: P2
		sb.append(",");
		// Field 4 is the fixed literal P2, written without getTextToPrint.
		sb.append("P2");
		//5: plant code
		//6: plant name
		//7: BU code
		//8: BU description
		if (printQueue.getLabelType() == 10) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getBusinessUnit().getPlant().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getBusinessUnit().getPlant().getName()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getBusinessUnit().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getBusinessUnit().getDescription()));
		} else {
			sb.append(",");
			sb.append(getTextToPrint(ui.getBusinessUnit().getPlant().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(ui.getBusinessUnit().getPlant().getName()));
			sb.append(",");
			sb.append(getTextToPrint(ui.getBusinessUnit().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(ui.getBusinessUnit().getDescription()));
		}
		// Only types 6, 7 and 9 print the nine customer and location fields. They also capture the
		// customer's language and second language, which drive the extra description fields
		// further on. Type 10 prints nine empty fields.
		if (printQueue.getLabelType() == 7 || printQueue.getLabelType() == 6 || printQueue.getLabelType() == 9) {
			// customernumber
			//customersearchname
			//customername
			Customer customer = printQueue.getCustomer();
			if (customer != null) {
				secondLanguage = customer.getSecondLanguage();
				customerLanguage = customer.getLanguage();
				sb.append(",");
				sb.append(getTextToPrint(customer.getNumber()));
				sb.append(",");
				sb.append(getTextToPrint(customer.getSearchName()));
				sb.append(",");
				sb.append(getTextToPrint(customer.getName()));
				// department number
				// department description
				// distribution point number
				// distribution point description
				// delivery point code
				// delivery point description
				sb.append(",");
				sb.append(getTextToPrint(ui.getDepartment().getNumber()));
				sb.append(",");
				sb.append(getTextToPrint(ui.getDepartment().getDescription()));
				sb.append(",");
				sb.append(getTextToPrint(ui.getDistributionPoint().getDistributionPointNumber()));
				sb.append(",");
				sb.append(getTextToPrint(ui.getDistributionPoint().getDescription()));
				sb.append(",");
				sb.append(getTextToPrint(ui.getDistributionPoint().getDeliveryPoint().getCode()));
				sb.append(",");
				sb.append(getTextToPrint(ui.getDistributionPoint().getDeliveryPoint().getDescription()));
			} else {
				sb.append(getEmptyFields(9));
			}
		} else {
			if (printQueue.getLabelType() == 10) {
				sb.append(getEmptyFields(9));
			}
		}
		// model code
		// model description
		sb.append(",");
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog("BEFORE LOAD PRODUCT:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
		pdProduct.loadInfoForPrintQueue(printQueue.getProduct(), language);
		Product model = printQueue.getProduct();
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog("AFTER LOAD PRODUCT:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
		String code = null;
		String desc = null;
		if (model.isModel()) {
			code = model.getParentProduct().getCode();
			desc = model.getParentProduct().getDescription(language) == null ? null : model.getParentProduct().getDescription(language).getDescription();
		} else {
			code = model.getCode();
			desc = model.getDescription(language) == null ? null : model.getDescription(language).getDescription();
		}
		if (code != null) {
			sb.append(getTextToPrint(code));
		} else {
			sb.append(getEmptyFields(1));
		}
		// Size Description
		pdSizeDefinition.loadInfo(printQueue.getSizeDefinition());
		if (printQueue.getSterilizationRun() != null) {
			pdSterilizationRun.load(printQueue.getSterilizationRun());
		}
		if (desc != null) {
			sb.append(",");
			sb.append(getTextToPrint(desc));
		} else {
			sb.append(getEmptyFields(1));
		}
		// Size Definition code
		// Size Definition description
		sb.append(",");
		sb.append(getTextToPrint(printQueue.getSizeDefinition().getCode()));
		sb.append(",");
		sb.append(getTextToPrint(printQueue.getSizeDefinition().getDescription(language)));
		// Finishing Method
		// Finishing Method description
		FinishingMethod fm = null;
		if (printQueue.getLabelType() == 10) {
			if (printQueue.getFinishingMethod() == null) {
				fm = new FinishingMethod();
				fm.setCode(printQueue.getProduct().getABCCode());
				fm.setDescription(printQueue.getProduct().getLegacyProductCode());
			} else {
				fm = new FinishingMethod(printQueue.getFinishingMethod().getID());
				pdFinishingMethod.loadInfo(fm);
			}
		} else {
			fm = ui != null ? ui.getFinishingMethod() : null;
			if (fm != null) {
				pdFinishingMethod.loadInfo(fm);
			}
		}
		if (fm != null) {
			sb.append(",");
			sb.append(getTextToPrint(fm.getCode()));
			sb.append(",");
			sb.append(getTextToPrint(fm.getDescription(language)));
		} else {
			sb.append(getEmptyFields(2));
		}
		// Fabric code
		// Fabric description
		Fabric f = printQueue.getProduct().getFabric();
		sb.append(",");
		sb.append(getTextToPrint(f.getCode()));
		sb.append(",");
		sb.append(getTextToPrint(f.getDescription(language)));
		// Primary ID
		// Expiration date
		if (ui != null) {
			sb.append(",");
			sb.append(getTextToPrint(ui.getPrimaryID()));
			sb.append(",");
			sb.append(getTextToPrint(ui.getExpirationDate()));
		} else if (printQueue.getLabelType() == 10) {
			// Batch number (charge number)
			if (printQueue.getSterilizationRun() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getSterilizationRun().getChargeNumber()));
				// expiration date
				int days = pdProductORPack.getDaySterileForProduct(printQueue.getProduct().getID());
				if (days > -1) {
					sb.append(",");
					Date expirationDate = ABSDateUtils.getDatePlusDays(printQueue.getSterilizationRun().getSterilizationDate(), days);
					sb.append(getTextToPrint(getTextToPrint(new java.sql.Date(expirationDate.getTime()))));
				} else {
					sb.append(getEmptyFields(1));
				}
			} else {
				sb.append(getEmptyFields(2));
			}
		} else {
			sb.append(getEmptyFields(2));
		}
		// Treatment Type
		TreatmentType tt = null;
		UniqueORPack uiop = null;
		String hasTreatmentType = "N";
		// assemble labels take the treatment type from the product OR pack
		if (printQueue.getLabelType() != 10) {
			uiop = new UniqueORPack(ui.getID());
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog("BEFORE LOAD UNIQUEORPACK:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));

			pdUniqueORPack.loadInfo(uiop);
			if (uiop.getTreatmentType() != null) {
				pdTreatmentType.loadInfo(uiop.getTreatmentType());
			}
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog("AFTER LOAD UNIQUEORPACK:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
			if (uiop.getCreationEmployee() != null) {
				uiop.setCreationEmployee(pdEmployee.getEmployeeNameNumberDate(uiop.getCreationEmployee().getID()));
			}
			tt = uiop.getTreatmentType();
		} else {
			tt = pdProductORPack.getTreatmentTypeFromProductORPack(printQueue.getProduct().getID());
		}
		// The Y/N flag is followed by the treatment type's code and description in the label
		// language, or by two empty fields when there is no treatment type.
		if (tt != null) {
			hasTreatmentType = "Y";
			sb.append(",");
			sb.append(getTextToPrint(hasTreatmentType));
			sb.append(",");
			sb.append(getTextToPrint(tt.getCode()));
			sb.append(",");
			sb.append(getTextToPrint(tt.getDescription(language)));
		} else {
			sb.append(",");
			sb.append(getTextToPrint(hasTreatmentType));
			sb.append(getEmptyFields(2));
		}
		// Sterilisatiecharge
		if ((printQueue.getLabelType() == 7 || printQueue.getLabelType() == 6) && tt != null) {
			UniqueORPackSterile uops = null;
			if (pdUniqueORPackSterile.existUniqueORPackSterileForUniqueItem(ui.getID())) {
				uops = new UniqueORPackSterile(ui.getID());
				pdUniqueORPackSterile.load(uops);
			}
			if (uops != null && uops.getSterilizationRun() != null) {
				sb.append(",");
				sb.append(getTextToPrint(uops.getSterilizationRun().getChargeNumber()));
			} else {
				sb.append(getEmptyFields(1));
			}
		} else if (printQueue.getLabelType() == 10) {
			if(printQueue.getSterilizationRun()!= null){
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getSterilizationRun().getChargeNumber()));
			} else {
				sb.append(getEmptyFields(1));
			}
		} else {
			sb.append(getEmptyFields(1));
		}
		// Sterilisatietijd - Duration
		// Sterilisatietemperatuur - Temperature
		// Sorteer code
		if (tt != null) {
			sb.append(",");
			sb.append(getTextToPrint(tt.getSterilizationtime())); // alphanum in tt
			sb.append(",");
			sb.append(getTextToPrint(String.valueOf(tt.getSterilizationtemperature())));
			sb.append(",");
			sb.append(getTextToPrint(tt.getSortcode()));
		} else {
			sb.append(getEmptyFields(3));
		}
		// Datum bereiding (de datum dat de verpakking bereid werd) - ORP: Creation tijdstip
		// Sterilisatiedatum - SterilisationDate
		if (printQueue.getLabelType() != 10) {
			sb.append(",");
			if (uiop != null) {
				sb.append(getTextToPrint(new java.sql.Date(uiop.getCreationTimestamp().getTime())));
			}
		} else {
			if (printQueue.getSterilizationRun() != null) {
				sb.append(",");
				sb.append(getTextToPrint(printQueue.getSterilizationRun().getSterilizationDate()));
			} else {
				sb.append(getEmptyFields(1));
			}
		}
		// personeelsnummer - Employee: EmployeeNumber
		// personeelsnaam - Employee: Name
		if (printQueue.getLabelType() != 10) {
			if (uiop != null && uiop.getCreationEmployee() != null) {
				sb.append(",");
				sb.append(getTextToPrint(uiop.getCreationEmployee().getEmployeeNumber()));
				sb.append(",");
				sb.append(uiop.getCreationEmployee().getName());
			} else {
				sb.append(getEmptyFields(2));
			}
		} else {
			if (printQueue.getSterilizationRun() != null) {
				if (printQueue.getSterilizationRun().getEmployee() != null) {
					sb.append(",");
					sb.append(getTextToPrint(printQueue.getSterilizationRun().getEmployee().getEmployeeNumber()));
					sb.append(",");
					sb.append(printQueue.getSterilizationRun().getEmployee().getName());
				} else {
					sb.append(getEmptyFields(2));
				}
			} else {
				sb.append(getEmptyFields(2));
			}
		}
		// EAN code
		sb.append(",");
		sb.append(getTextToPrint(model.getEANNumber()));
		// model description
		String secondDesc = null;
		if (customerLanguage != null) {
			pdProduct.loadInfoForPrintQueue(model, customerLanguage);
			if (model.isModel()) {
				secondDesc = model.getParentProduct().getDescription(customerLanguage) == null ? null : model.getParentProduct().getDescription(customerLanguage).getDescription();
			} else {
				secondDesc = model.getDescription(customerLanguage) == null ? null : model.getDescription(customerLanguage).getDescription();
			}
		}
		if (secondDesc != null) {
			sb.append(",");
			sb.append(getTextToPrint(secondDesc));
		} else {
			sb.append(getEmptyFields(1));
		}
		// model description
		secondDesc = null;
		if (secondLanguage != null) {
			pdProduct.loadInfoForPrintQueue(model, secondLanguage);
			if (model.isModel()) {
				secondDesc = model.getParentProduct().getDescription(secondLanguage) == null ? null : model.getParentProduct().getDescription(secondLanguage).getDescription();
			} else {
				secondDesc = model.getDescription(secondLanguage) == null ? null : model.getDescription(secondLanguage).getDescription();
			}
		}
		if (secondDesc != null) {
			sb.append(",");
			sb.append(getTextToPrint(secondDesc));
		} else {
			sb.append(getEmptyFields(1));
		}
		// Size Definition description
		if (customerLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getSizeDefinition().getDescription(customerLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}
		if (secondLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(printQueue.getSizeDefinition().getDescription(secondLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}
		// Finishing Method description
		if (fm != null && customerLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(fm.getDescription(customerLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}
		if (fm != null && secondLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(fm.getDescription(secondLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}
		// Fabric description
		if (f != null && customerLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(f.getDescription(customerLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}
		if (f != null && secondLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(f.getDescription(secondLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}
		// Treatment Type
		if (tt != null && customerLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(tt.getDescription(customerLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}
		if (tt != null && secondLanguage != null) {
			sb.append(",");
			sb.append(getTextToPrint(tt.getDescription(secondLanguage)));
		} else {
			sb.append(getEmptyFields(1));
		}

		// pack contents
		if (printQueue.getLabelType() != 10) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("productID", SelectionCriteria.EQUAL, Long.valueOf(printQueue.getProduct().getID()), SelectionCriteria.AND);
			sc.addCondition("uniqueItemID", SelectionCriteria.EQUAL, Long.valueOf(ui.getID()), SelectionCriteria.AND);
			ArrayList<PackContents> packContents = null;
			// In grouped mode (setting 2), rows are grouped by product, so the size and finishing
			// method fields of each group are printed empty.
			if (ssCompressSortLabelContent == 2) {
				if (AppServer.getInstance().isScansExtraloggingEnabled())
					ExceptionHandlerServer.addToLog("BEFORE getCollectionForAssembleOrPackGroupByProduct:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
				packContents = pdPackContents.getCollectionForAssembleOrPackGroupByProduct(sc);
				if (AppServer.getInstance().isScansExtraloggingEnabled())
					ExceptionHandlerServer.addToLog("AFTER getCollectionForAssembleOrPackGroupByProduct:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
			} else {
				packContents = pdPackContents.getPackContentForLabelPrinting(sc, ssCompressSortLabelContent == 1);
			}
			for (int i = 0; i < packContents.size(); i++) {
				PackContents pc = packContents.get(i);
				// "T" marks the last content line
				sb.append(",");
				sb.append(getTextToPrint(i < packContents.size() - 1 ? "C" : "T"));
				sb.append(",");
				sb.append(getTextToPrint(String.valueOf(pc.getPackSequence())));
				//product code
				sb.append(",");
				sb.append(getTextToPrint(pc.getProduct().getCode()));
				//product desc
				sb.append(",");
				sb.append(getTextToPrint(pc.getProduct().getDescription(language) != null ? pc.getProduct().getDescription(language).getDescription() : null));
				sb.append(",");
				sb.append(getTextToPrint(pc.getAmount()));
				sb.append(",");
				sb.append(getTextToPrint(pc.isUniquelyCoded() ? "Y" : "N"));
				sb.append(",");
				sb.append(getTextToPrint(pc.getRemark()));
				// product description in customer language
				if (customerLanguage != null) {
					sb.append(",");
					sb.append(getTextToPrint(pc.getProduct().getDescription(customerLanguage) != null ? pc.getProduct().getDescription(customerLanguage).getDescription() : null));
				} else {
					sb.append(getEmptyFields(1));
				}
				// product description in 2nd language of the customer
				if (secondLanguage != null) {
					sb.append(",");
					sb.append(getTextToPrint(pc.getProduct().getDescription(secondLanguage) != null ? pc.getProduct().getDescription(secondLanguage).getDescription() : null));
				} else {
					sb.append(getEmptyFields(1));
				}
				// size code
				if (ssCompressSortLabelContent == 2) {
					sb.append(getEmptyFields(1));
				} else {
					sb.append(",");
					sb.append(getTextToPrint(pc.getSizeDefinition().getCode()));
				}
				if (customerLanguage != null && ssCompressSortLabelContent != 2) {
					sb.append(",");
					sb.append(getTextToPrint(pc.getSizeDefinition().getDescription(customerLanguage)));
				} else {
					sb.append(getEmptyFields(1));
				}
				if (secondLanguage != null && ssCompressSortLabelContent != 2) {
					sb.append(",");
					sb.append(getTextToPrint(pc.getSizeDefinition().getDescription(secondLanguage)));
				} else {
					sb.append(getEmptyFields(1));
				}
				// finishing method
				if (ssCompressSortLabelContent != 2) {
					sb.append(",");
					sb.append(getTextToPrint(pc.getFinishingMethod().getCode()));
				} else {
					sb.append(getEmptyFields(1));
				}
				if (customerLanguage != null && ssCompressSortLabelContent != 2) {
					sb.append(",");
					sb.append(getTextToPrint(pc.getFinishingMethod().getDescription(customerLanguage)));
				} else {
					sb.append(getEmptyFields(1));
				}
				if (secondLanguage != null && ssCompressSortLabelContent != 2) {
					sb.append(",");
					sb.append(getTextToPrint(pc.getFinishingMethod().getDescription(secondLanguage)));
				} else {
					sb.append(getEmptyFields(1));
				}
			}
		} else {
			// no pack contents for assemble labels
			sb.append(getEmptyFields(15));
		}
		// CR LF ends the line. With extra logging on, the complete line is also written to the
		// log.
		sb.append("\r\n");
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog("AFTER getLineToPrintLabelORS:  TIME: " + dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog("Buffer for Label printing: " + sb);
		return sb;
	}

	/**
	 * Builds the residential item line with label type R. The customer is taken from the entry's
	 * client, and the client is reloaded by ID with its extra print info. The product, size,
	 * finishing method and washing process come from the residential item's product record. A
	 * NoDataFoundException for that record leaves the eight product fields empty.
	 */
	public StringBuilder getLineToPrintLabel(PrintQueueResidentialItem printQueue, LabelPrinter labelPrinter) throws ServerArchipelException {
		initialize();

		String labelCode = pdLabelLayoutEngine.getInterfaceCode(printQueue.getLabelLayout().getID(), printQueue.getBusinessUnit().getID(), labelPrinter.getLabelPrintEngine().getID());
		// The interface code is used only when it is non-empty after removing spaces; for example
		// "  " leaves the stored layout code in place.
		if(labelCode!= null && !"".equalsIgnoreCase(labelCode.replace(" ",""))){

		printQueue.getLabelLayout().setCode(labelCode);
		}
		// select language from business unit
		Language language = printQueue.getBusinessUnit().getPlant().getLanguage();
		// get the customer
		Customer customer = printQueue.getClient().getCustomer();
		// get the client and load extra info
		Client client = pdClient.getClientByID(printQueue.getClient().getID());
		pdClient.loadClientExtraInfoForPrintQueue(client);
		// get the unique residential item and load its rest
		UniqueResidentialItem uri = printQueue.getUniqueResidentialItem();
		UniqueResidentialItemProduct urip = null;
		if (uri != null) {
			pdUniqueResidentialItem.loadInfo(uri);
			// When the item's client has no customer loaded, the entry's customer is set on it.
			if (uri.getClient().getCustomer() == null) {
				// set the customer
				uri.getClient().setCustomer(customer);
			}
			urip = new UniqueResidentialItemProduct(uri.getID());
			try {
				// load the info from the unique residential item product !
				pdUniqueResidentialItemProduct.loadInfo(urip, false);
				// Without a specific washing process, the product's own process is loaded and
				// stored as the specific one, and size and finishing method are loaded with it.
				// With a specific process, only that process is loaded here.
				if (urip.getSpecificWashingProcess() == null && urip.getProduct() != null) {
					pdProduct.loadInfo(urip.getProduct());
					pdWashingProcess.loadInfo(urip.getProduct().getWashingProcess());
					urip.setSpecificWashingProcess(urip.getProduct().getWashingProcess());
					pdSizeDefinition.loadInfo(urip.getSizeDefinition());
					pdFinishingMethod.loadInfo(urip.getFinishingMethod());
				} else if (urip.getSpecificWashingProcess() != null) {
					pdWashingProcess.loadInfo(urip.getSpecificWashingProcess());
				}
			} catch (NoDataFoundException ndfe) {
				// no data found !
				urip = null;
			}
		}
		// route stops
		RouteStop routeStop = null;
		// Only the first route stop returned for the customer is used; an empty or null result
		// prints three empty route fields.
		ArrayList<RouteStop> routeStops = pdRouteStop.getRouteStopForCustomer(customer.getID(), -1, 5, true, true);
		if (routeStops != null && !routeStops.isEmpty()) {
			routeStop = routeStops.get(0);
		}

		/* GET THE BUFFER TO PRINT !!! */
		StringBuilder sb = new StringBuilder(400);

		// 1: Aantal labels
		sb.append(getTextToPrint(printQueue.getQuantity()));
		sb.append(",");
		// 2: label type
		sb.append(getTextToPrint("R"));
		// 3: Template Name
		sb.append(",");
		sb.append(getTextToPrint(printQueue.getLabelLayout().getCode()));
		// 4 : Plantcode
		// 5 : PlantDescription
		// 6 : BU code
		// 7 : BU Description
		sb.append(",");
		sb.append(getTextToPrint(printQueue.getBusinessUnit().getPlant().getCode()));
		sb.append(",");
		sb.append(getTextToPrint(printQueue.getBusinessUnit().getPlant().getName()));
		sb.append(",");
		sb.append(getTextToPrint(printQueue.getBusinessUnit().getCode()));
		sb.append(",");
		sb.append(getTextToPrint(printQueue.getBusinessUnit().getDescription()));
		// Customer number
		sb.append(",");
		sb.append(getTextToPrint(customer.getNumber()));
		// Customer name
		sb.append(",");
		sb.append(getTextToPrint(customer.getName()));
		// Customer Search Name
		sb.append(",");
		sb.append(getTextToPrint(customer.getSearchName()));
		// customer marking
		sb.append(",");
		sb.append(getTextToPrint(customer.getMarkingGarment()));
		// route info
		if (routeStop != null) {
			sb.append(",");
			sb.append(getTextToPrint(routeStop.getRoute().getRouteNumber()));
			sb.append(",");
			sb.append(getTextToPrint(getDayCode(routeStop.getRoute().getDrivingDay().getID(), language)));
			sb.append(",");
			sb.append(getTextToPrint(routeStop.getStopNumber()));
		} else {
			sb.append(getEmptyFields(3));
		}
		// Department number and description
		if (client instanceof ClientResident) {
			ClientResident cr = (ClientResident) client;
			sb.append(",");
			sb.append(getTextToPrint(cr.getDepartmentRoom().getDepartment().getNumber()));
			sb.append(",");
			sb.append(getTextToPrint(cr.getDepartmentRoom().getDepartment().getDescription()));
			sb.append(",");
			// room number
			sb.append(getTextToPrint(cr.getDepartmentRoom().getRoomNumber()));
		} else {
			sb.append(getEmptyFields(3));
		}
		// distribution point number and description
		if (client instanceof ClientResident) {
			ClientResident cr = (ClientResident) client;
			sb.append(",");
			sb.append(getTextToPrint(cr.getDepartmentRoom().getDistributionPoint().getDistributionPointNumber()));
			sb.append(",");
			sb.append(getTextToPrint(cr.getDepartmentRoom().getDistributionPoint().getDescription()));
			sb.append(",");
			// delivery point code and description
			sb.append(getTextToPrint(cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().getDescription()));
		} else {
			ClientPrivatePerson cpp = (ClientPrivatePerson) client;
			sb.append(",");
			sb.append(getTextToPrint(cpp.getDistributionPoint().getDistributionPointNumber()));
			sb.append(",");
			sb.append(getTextToPrint(cpp.getDistributionPoint().getDescription()));
			sb.append(",");
			// delivery point code and description
			sb.append(getTextToPrint(cpp.getDeliveryPoint() != null ? cpp.getDeliveryPoint().getCode() : cpp.getDistributionPoint().getDeliveryPoint().getCode()));
			sb.append(",");
			sb.append(getTextToPrint(cpp.getDeliveryPoint() != null ? cpp.getDeliveryPoint().getDescription() : cpp.getDistributionPoint().getDeliveryPoint().getDescription()));
		}
		// Client number
		sb.append(",");
		sb.append(getTextToPrint(client.getClientNumber()));
		// Client name
		sb.append(",");
		sb.append(getTextToPrint(client.getName()));
		// Client Search Name
		sb.append(",");
		sb.append(getTextToPrint(client.getSearchName()));
		// Client label name
		if (client instanceof ClientResident) {
			ClientResident cr = (ClientResident) client;
			sb.append(",");
			sb.append(getTextToPrint(cr.getLabelName()));
		} else {
			sb.append(getEmptyFields(1));
		}
		// client First name
		sb.append(",");
		sb.append(getTextToPrint(client.getFirstName()));
		// client Admin number
		sb.append(",");
		sb.append(getTextToPrint(client.getAdminNumber()));
		// product information
		if (urip != null) {
			// product code
			sb.append(",");
			sb.append(getTextToPrint(urip.getProduct().getCode()));
			// product description
			sb.append(",");
			sb.append(getTextToPrint(urip.getProduct().getDescription(language)));
			// size code
			sb.append(",");
			sb.append(getTextToPrint(urip.getSizeDefinition().getCode()));
			// size Description
			sb.append(",");
			sb.append(getTextToPrint(urip.getSizeDefinition().getDescription(language)));
			// Finishing Method code
			sb.append(",");
			sb.append(getTextToPrint(urip.getFinishingMethod().getCode()));
			// Finishing Method description
			sb.append(",");
			sb.append(getTextToPrint(urip.getFinishingMethod().getDescription(language)));
			// washing Process code
			sb.append(",");
			sb.append(getTextToPrint(urip.getSpecificWashingProcess().getCode()));
			// washing Process description
			sb.append(",");
			sb.append(getTextToPrint(urip.getSpecificWashingProcess().getDescription(language)));
		} else {
			// no product information
			sb.append(getEmptyFields(8));
		}
		// unique items info
		if (uri != null) {
			// Primary ID
			sb.append(",");
			sb.append(getTextToPrint(uri.getPrimaryid()));
			// Secundary ID
			sb.append(",");
			// The secondary ID is fetched through getPrimaryOrSecondaryID with false.
			sb.append(getTextToPrint(pdUniqueResidentialItem.getPrimaryOrSecondaryID(uri.getID(), false)));
		} else {
			sb.append(getEmptyFields(2));
		}
		// remark garment
		sb.append(",");
		sb.append(getTextToPrint(client.getRemark()));
		// presortnumber
		sb.append(",");
		sb.append(getTextToPrint(client.getPresortNumber()));
		// end of line
		sb.append("\r\n");
		return sb;
	}

	/**
	 * Bookkeeping for a label printed outside the file-based flow: a successful print marks the
	 * entry processed, and a failed one removes it. As in removePrintQueue, any entry that is not
	 * a PrintQueue is cast to PrintQueueResidentialItem.
	 */
	public void actionsAfterPrintLabelDirectly(IPrintQueue printQueue, boolean printedOK) throws ServerArchipelException {
		initialize();
		if (printQueue instanceof PrintQueue) {
			if (printedOK) {
				pdPrintQueue.setPrintQueueToProcessed(((PrintQueue) printQueue).getID());
			} else {
				pdPrintQueue.remove(((PrintQueue) printQueue).getID());
			}
		} else {
			if (printedOK) {
				pdPrintQueueResidentialItem.setPrintQueueToProcessed(((PrintQueueResidentialItem) printQueue).getID());
			} else {
				pdPrintQueueResidentialItem.remove(((PrintQueueResidentialItem) printQueue).getID());
			}
		}
	}

	/**
	 * Returns the day's code in the given language from the session cache. It returns "??" when
	 * the day exists but has no code in that language, and an empty string when no cached day has
	 * that ID.
	 */
	private String getDayCode(long dayID, Language language) {
		ArrayList<Day> days = (ArrayList<Day>) SessionCache.getSessionVariable(ArrayList.class, "days");
		Iterator<Day> it = days.iterator();
		while (it.hasNext()) {
			Day day = it.next();
			if (day.getID() == dayID) {
				DescriptionObject dObj = day.getCode(language);
				if (dObj != null) {
					return dObj.getDescription();
				} else {
					return "??";
				}
			}
		}

		return "";
	}

	/**
	 * Messages are dropped when the session log does not exist yet, for example when initialize
	 * failed before creating it.
	 */
	private void addToLog(String printerCode, String error) {
		if (AppServer.getCurrentSession().getLabelPrinterLogFile() != null) {
			AppServer.getCurrentSession().getLabelPrinterLogFile().add(printerCode + ": " + error);
		}
	}

	private void addToLog(String printerCode, Throwable thr) {
		if (AppServer.getCurrentSession().getLabelPrinterLogFile() != null) {
			AppServer.getCurrentSession().getLabelPrinterLogFile().add(printerCode, "Error", "", thr);
		}
	}

	/**
	 * A null description object prints as an empty field; otherwise its description goes through
	 * the comma replacement.
	 */
	private String getTextToPrint(DescriptionObject dObj) {
		if (dObj == null)
			return "";
		else
			return getTextToPrint(dObj.getDescription());
	}

	/**
	 * Null dates print empty; other dates print as yyyyMMdd through the shared formatter.
	 */
	private String getTextToPrint(java.sql.Date date) {
		if (date == null)
			return "";
		else
			return getTextToPrint(sdf.format(date));
	}

	// commas separate the fields, so they are replaced by blanks
	private String getTextToPrint(String text) {
		// For example "Smith, J" becomes "Smith  J", keeping the field count intact. Null becomes
		// an empty field.
		if (text == null)
			return "";
		else
			return text.replace(',', ' ');
	}

	/**
	 * Also used for int, short and byte values, which widen to long; for example a quantity of 2
	 * prints "2".
	 */
	private String getTextToPrint(long number) {
		return "" + number;
	}

	/**
	 * Each empty field is one comma, so getEmptyFields(3) returns ",,," and 0 returns an empty
	 * string. The appended "" adds nothing.
	 */
	private String getEmptyFields(int noOfFields) {
		StringBuffer sbuf = new StringBuffer(noOfFields);
		for (int i = 0; i < noOfFields; i++) {
			sbuf.append(",");
			sbuf.append("");
		}
		return sbuf.toString();
	}
	/**
	 * Builds a placeholder of the given width for test labels with ABSStringUtils.rightPad and
	 * FILLCHARFORTESTLABEL.
	 */
	private String blanks(int dups) {
    return ABSStringUtils.rightPad("", dups, FILLCHARFORTESTLABEL);
	}
}
