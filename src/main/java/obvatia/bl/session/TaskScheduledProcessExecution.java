package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ProcessCreditCardTransactionsFactory;
import obvatia.bl.garment.GarmentDispenserImporterFactory;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * One run of a plant process (PLANTPROCESS row).
 * <p>
 * Called with the load balancer (scheduled run on the master): the master picks the server that
 * executes the process ({@link ILoadBalancerSlave#startProcess}). Called without one (on the
 * executing server, from ProcessExecutor): the process is executed here, inside the given
 * session: the pre-script, the process class that the process code (PROCESS.CODE) names, then
 * the post-script. The process class is the Spring prototype bean of that class, entered in the
 * way that class is built for:
 * <ul>
 * <li>{@code initialize(PlantProcess)} then its run methods (e.g. {@code run()}),</li>
 * <li>an {@code IScheduledProcessProcessor} ({@code validateSettings/execute}) run through
 * {@code ScheduledProcessRunnerWithLog},</li>
 * <li>a method taking the PlantProcess ({@code doProcess}, {@code runProcess}, {@code importX}...),</li>
 * <li>the database script process ({@code ProcessDatabaseScript.run(callback, process, type)}).</li>
 * </ul>
 * The process classes are looked up as beans by name, so a process whose class is not in the
 * build fails alone, with its name in the error, instead of keeping the whole start out.
 */
public class TaskScheduledProcessExecution {

	private static final Logger log = Logger.getLogger(TaskScheduledProcessExecution.class);

	/** Script types of ProcessDatabaseScript.run. */
	static final int SCRIPT_PRE = 1;
	/**
	 * Passed as the third argument of ProcessDatabaseScript.run; 0 is kept for "not a script
	 * process".
	 */
	static final int SCRIPT_SCHEDULED = 2;
	static final int SCRIPT_POST = 3;

	private static final String DATABASE_SCRIPT = "ProcessDatabaseScript";
	private static final String RUNNER_WITH_LOG = "ScheduledProcessRunnerWithLog";
	private static final String CARD_GATEWAY = "ProcessCreditCardTransactionsFactory";
	/** One interface type of each garment-dispenser importer (standard, LCT, Kannegiesser, Unimat, WnC). */
	private static final int[] GD_IMPORT_INTERFACE_TYPES = { 0, 1, 2, 3, 6 };

	/** How a process class is entered. */
	private static final class Entry {
		final String className;
		/** initialize-like method taking the PlantProcess, called first (null: none). */
		final String initMethod;
		/** methods called next: without arguments after initMethod, else with the PlantProcess (+ extra). */
		final String[] methods;
		final Object[] extraArgs;
		/**
		 * Run through ScheduledProcessRunnerWithLog instead of by its own methods.
		 */
		final boolean processor;
		/** the database script of this type is the process (0: not a script process). */
		final int scriptType;

		Entry(String className, String initMethod, String[] methods, Object[] extraArgs, boolean processor, int scriptType) {
			this.className = className;
			this.initMethod = initMethod;
			this.methods = methods;
			this.extraArgs = extraArgs;
			this.processor = processor;
			this.scriptType = scriptType;
		}
	}

	/**
	 * Keys are compared with processCode's trimmed, upper-cased code, so they must be upper case;
	 * a code put twice keeps the later entry.
	 */
	private static final Map<String, Entry> ENTRIES;

	static {
		Map<String, Entry> m = new HashMap<>();
		// application access
		init(m, "CLEANUPLOGS", "ProcessCleanUpLogs", "initialize", "run");
		init(m, "CLEANUPHISTINVDATA", "ProcessCleanUpHistInvData", "initialize", "run");
		processor(m, "CLEANUPLOSTITEMSFLAGS", "ProcessCleanUpLostItemsFlags");
		call(m, "AUTOSOILRECALCULATION", "ProcessAutoSoilRecalculation", "doProcess");
		processor(m, "AUTOMATICSETTLEMENT", "ProcessAutomaticSettlement");
		processor(m, "BM6RECALCULATION", "ProcessBillingMethod6Recalculation");
		call(m, "CREATECREDITCARDTRANS", "ProcessCreateCreditCardTransactions", "doProcess");
		call(m, "REFRESHCREDITCARDTOKENS", "ProcessRefreshCreditCardTokens", "execute");
		init(m, "EMAILPOD", "ProcessEmailPOD", "setPlantProcess", "runScheduledProcess");
		init(m, "EXPORTINVOICESTOPDF", "ProcessExportInvoicesToPDF", "initialize", "run");
		init(m, "EXPORTTOITELLA", "ProcessExportToItella", "initialize", "run");
		processor(m, "IMPORTVERTEXBCI", "ProcessImportVertexBCITaxResponse");
		init(m, "PRINTPICKORDERS", "ProcessPrintPickOrders", "initialize", "run");
		script(m, "PRESCRIPT", SCRIPT_PRE);
		script(m, "SCHEDULEDSCRIPT", SCRIPT_SCHEDULED);
		script(m, "POSTSCRIPT", SCRIPT_POST);
		call(m, "BUSINESSINTELLIGENCE", "BusinessIntelligenceProcessing", "runRevenueGrowthProcess");
		// the e-mailing of reports (SendReportsByEmail) for one plant, without a process-log job
		m.put("EMAILDELIVERYNOTES", new Entry("SendDeliveryNotesByEmail", null, new String[] { "sendReportsByEmail" }, new Object[] { null }, false, 0));
		m.put("EMAILCONSIGNMENTNOTES", new Entry("SendConsignmentNotesByEmail", null, new String[] { "sendReportsByEmail" }, new Object[] { null }, false, 0));
		m.put("EMAILCONTAINERUSAGE", new Entry("SendContainerUsageReportsByEmail", null, new String[] { "sendReportsByEmail" }, new Object[] { null }, false, 0));
		// customer
		call(m, "SETTLESUBCONTRACTORROUTES", "SettleSubcontractorRoutesProcessing", "runProcess");
		call(m, "SETTLEWEBCATALOGROUTES", "SettleWebCatalogRoutesProcessing", "runProcess");
		call(m, "INACTIVATEDELIVERYSCHEMES", "ProcessInactivateCustomerDeliverySchemes", "run");
		call(m, "HTSFINANCIALEXPORT", "HTSFinancialStockTransactionProcessing", "runExportProcess");
		call(m, "HTSFINANCIALCOLLECT", "HTSFinancialStockTransactionProcessing", "runCollectProcess");
		call(m, "EXPORTTOCOBRA", "ExportToCobra", "createExportFile");
		call(m, "AUTOMATICBILLING", "InterfaceAutomaticBilling", "runProcess");
		// garment
		// the dispensers' files: one importer per interface type (GarmentDispenserImporterFactory), the one exporter
		processor(m, "GDIMPORT", "GDImporter");
		processor(m, "GDEXPORT", "GDExporterInterfaceWnC");
		call(m, "IMPORTLCTTRANSACTIONS", "ProcessImportLctTransactions", "run");
		init(m, "CLEANUPWEARERS", "ProcessCleanUpWearers", "initialize", "run");
		call(m, "WORKORDERREPLENISHMENT", "WorkOrderReplenismentProcessing", "generateWorkOrderReplenishment");
		call(m, "WEARERBUDGET", "PDWearerBudgetTransaction", "processWearerBudget");
		call(m, "GDUPLOAD", "GarmentService", "uploadToGarmentDispensers");
		// a scheduled export (not manual) without a date range: the day before the run (PDStockTransaction)
		m.put("EXPORTSTOCKTRANSACTIONS", new Entry("ExportStockTransactionsInterface", null, new String[] { "exportStockTransactions" },
				new Object[] { Boolean.FALSE, null, null, null }, false, 0));
		call(m, "EXPORTLINECARDS", "PDWearer", "exportForLineCards");
		call(m, "STOCKDELIVERY", "PDPurchaseOrderHeader", "processStockDelivery");
		// billing
		init(m, "ACCOUNTRECEIVABLEORACLE", "AccountReceivableOracle", "initialize", "importOracleAccountReceivableLateCharge",
				"exportOracleAccountReceivableCustomerInfo", "exportOracleAccountReceivableInvoiceInfo");
		init(m, "EXPORTINVOICESSMG", "ProcessExportInvoicesSMG", "initialize", "exportInvoices");
		call(m, "HUNGARIANTAXEXPORT", "HungarianTaxExportXML", "exportInvoicesByScheduler");
		call(m, "IMPORTSOILCOUNT", "ImportSoilCount", "importSoilCountFiles");
		// the class of the plant's gateway (CREDITCARDGATEWAY), as ProcessCreditCardTransactionsFactory picks it
		call(m, "CREDITCARDTRANSACTIONS", CARD_GATEWAY, "processCreditCardTransactions");
		call(m, "FILLROUTESTATUSCONTROL", "ProcessFillRouteStatusControl", "callFillRouteStatusConctrol");
		// delivery and scan
		processor(m, "EXPORTTOGALAXIE", "ExportToGalaxie");
		call(m, "EASYMOBIDIKIMPORT", "EasyMobiDikImportExport", "importStockCountsFromEasyMobiDik");
		call(m, "SOILSCANIMPORT", "InterfaceSoilScan", "importSoilScan");
		// chipping percentages of last week's notes: formula 1 over every line, 2 over the unique-item products
		m.put("CHIPPINGRATE", new Entry("ProcessChippingRate", null, new String[] { "calculateChippingPercentage" }, new Object[] { 1 }, false, 0));
		m.put("CHIPPINGRATEUNIQUEITEMS", new Entry("ProcessChippingRate", null, new String[] { "calculateChippingPercentage" }, new Object[] { 2 }, false, 0));
		init(m, "EXPORTDELIVERYNOTES", "ExportDeliveryNotes", "initialize", "exportDeliveryNote");
		processor(m, "POOLITEMSLOSTINPLANT", "PoolItemsLostInPlant");
		// pwb
		call(m, "CREATERESIDENTIALINSCAN", "PDResidentialItemScan", "processCreateResidentialInscan");
		m.put("SCANSCLEANING", new Entry("ScansCleaning", null, new String[] { "cleanUpScans" }, new Object[] { Boolean.FALSE }, false, 0));
		m.put("GARMENTSCANSCLEANING", new Entry("ScansCleaning", null, new String[] { "cleanUpScans" }, new Object[] { Boolean.TRUE }, false, 0));
		// garments back to their original customer (the method takes a resource bundle too; none given)
		m.put("MOVEGARMENTTOORIGINALCUSTOMER", new Entry("PDUniqueItemNonPool", null, new String[] { "moveGarmentToOriginalCustomer" }, new Object[] { null }, false, 0));
		// contract: the USPS imports of the EDI_I tables, run by the server (no user: -1)
		m.put("IMPORTFEDSTRIPPO", new Entry("ProcessUSPSImportExport", null, new String[] { "callImportFedStripPOProcedure" }, new Object[] { -1L }, false, 0));
		m.put("IMPORTCONTRACTPO", new Entry("ProcessUSPSImportExport", null, new String[] { "callImportContractPOProcedure" }, new Object[] { -1L }, false, 0));
		// the price update of the customers whose contract's anniversary has come
		call(m, "ANNIVERSARYPRICEUPDATE", "ProcessAnniversaryPriceUpdate", "run");
		// Read-only after class loading, so all runs and threads share it.
		ENTRIES = Collections.unmodifiableMap(m);
	}

	private static void init(Map<String, Entry> m, String code, String className, String initMethod, String... methods) {
		m.put(code, new Entry(className, initMethod, methods, null, false, 0));
	}

	private static void call(Map<String, Entry> m, String code, String className, String method) {
		m.put(code, new Entry(className, null, new String[] { method }, null, false, 0));
	}

	private static void script(Map<String, Entry> m, String code, int scriptType) {
		// No methods: dispatch runs the script itself.
		m.put(code, new Entry(DATABASE_SCRIPT, null, new String[0], null, false, scriptType));
	}

	private static void processor(Map<String, Entry> m, String code, String className) {
		m.put(code, new Entry(className, null, new String[0], null, true, 0));
	}

	/**
	 * Written by the executing thread and read by killExecution on another one.
	 */
	private volatile Thread executingThread;
	private volatile CallbackObject callbackObject;
	private volatile boolean killed;

	/**
	 * Runs the plant process: through the load balancer when one is given, else here.
	 */
	public void doRun(Session session, PlantProcess plantProcess, ILoadBalancerSlave loadBalancer, boolean rescheduleProcess)
			throws Exception {
		if (loadBalancer != null) {
			// endNestedSession in finally, so a failing startProcess does not leave the nested
			// session open.
			AppServer.startNestedSession(session);
			try {
				loadBalancer.startProcess(new Timestamp(System.currentTimeMillis()), plantProcess, !rescheduleProcess);
			} finally {
				AppServer.endNestedSession();
			}
			return;
		}
		execute(session, plantProcess);
	}

	private void execute(Session session, PlantProcess plantProcess) throws Exception {
		// Set first, so a kill during setup already interrupts this thread.
		executingThread = Thread.currentThread();
		// Process ID plus start time: two runs of one process get distinct callbacks.
		callbackObject = new CallbackObject("PlantProcess " + plantProcess.getID() + " " + System.currentTimeMillis());
		AppServer.startNestedSession(session);
		LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
		try {
			if (plantProcess.requiresBusinessUnitInSession()) {
				// Throws SessionLockedException while a job holds the session locked; it goes to
				// onProcessException like any failure.
				session.setBusinessUnit(Main.getBean(ApplicationAccessMgr.class).getFirstBusinessUnitOfPlant(plantProcess));
			}
			log.info("Process " + plantProcess.smallInfo() + " started");
			// An unknown code fails here, before any transaction is opened.
			Entry entry = entry(plantProcess);
			Main.getBean(PlantProcessTransaction.class).run(() -> {
				// the pre- and post-script of a process run around it (a script process is its script)
				if (entry.scriptType == 0 && plantProcess.getPreScript() != null) {
					runScript(plantProcess, SCRIPT_PRE);
				}
				// A kill is seen only between steps; within a step only the interrupt acts.
				checkKilled();
				dispatch(plantProcess, entry);
				checkKilled();
				if (entry.scriptType == 0 && plantProcess.getPostScript() != null) {
					runScript(plantProcess, SCRIPT_POST);
				}
				// a run that its process left running ended OK (a process sets 2, 3 or 6 itself when
				// it knows its end; a failure goes to onProcessException): the end status is stored
				if (plantProcess.getStatus() == PlantProcess.STATUS_RUNNING) {
					plantProcess.setStatus(PlantProcess.STATUS_OK);
				}
				Main.getBean(IPDPlantProcess.class).updateStatus("PLANTPROCESS", plantProcess.getID(), plantProcess.getStatus());
			});
			log.info("Process " + plantProcess.smallInfo() + " ended");
		} catch (Exception e) {
			// a killed run's clean-up (here and in ProcessExecutor) needs the database, which the pool
			// refuses an interrupted thread: the kill's interrupt is cleared
			if (killed) {
				// Thread.interrupted clears the flag.
				Thread.interrupted();
			}
			loadBalancerMgr.onProcessException(e, plantProcess);
			throw e;
		} finally {
			try {
				// -1 when the run has no process-log job.
				loadBalancerMgr.onProcessExecFinally(plantProcess.getAbsLogProcessJob() != null ? plantProcess.getAbsLogProcessJob().getID() : -1L);
			} finally {
				AppServer.endNestedSession();
				// Cleared so that a later kill does not interrupt other work of this thread.
				executingThread = null;
				if (killed) {
					// Cleared again: an interrupt that came during the clean-up would otherwise
					// stay on the thread for its next task.
					Thread.interrupted();
				}
				// the run's callback is polled by no client: it leaves the manager with the run
				CallbackManager.getInstance().removeCallbackObject(callbackObject.getIdentifier());
			}
		}
	}

	/** Stops the running process: its callback is cancelled and its thread interrupted. */
	public void killExecution() {
		// Set first and never reset: the run fails at its next checkKilled even if the interrupt
		// is swallowed, and any later execute on this instance fails at once.
		killed = true;
		CallbackObject cb = callbackObject;
		if (cb != null) {
			cb.cancelJob();
		}
		Thread t = executingThread;
		if (t != null) {
			t.interrupt();
		}
	}

	private void checkKilled() throws ServerArchipelException {
		if (killed) {
			throw new ServerArchipelException("Process killed");
		}
	}

	/** The code of the plant process's PROCESS row. */
	static String processCode(PlantProcess plantProcess) {
		// "" when there is no process or code, which no entry has, so entry() fails with code ''.
		// " gdimport " gives "GDIMPORT".
		return plantProcess.getProcess() == null || plantProcess.getProcess().getCode() == null ? ""
				: plantProcess.getProcess().getCode().trim().toUpperCase();
	}

	private static Entry entry(PlantProcess plantProcess) throws ServerArchipelException {
		String code = processCode(plantProcess);
		Entry entry = ENTRIES.get(code);
		if (entry == null) {
			throw new ServerArchipelException("No process class for process code '" + code + "' (plant process "
					+ plantProcess.getID() + ")");
		}
		return entry;
	}

	private void dispatch(PlantProcess plantProcess, Entry entry) throws Exception {
		if (entry.scriptType != 0) {
			// Any script type other than 1 and 3 reads the scheduled script.
			Object script = entry.scriptType == SCRIPT_PRE ? plantProcess.getPreScript()
					: entry.scriptType == SCRIPT_POST ? plantProcess.getPostScript() : plantProcess.getScheduledScript();
			// A script process without a script of its type fails instead of doing nothing.
			if (script == null) {
				throw new ServerArchipelException("Plant process " + plantProcess.getID() + " has no database script to run");
			}
			runScript(plantProcess, entry.scriptType);
			return;
		}
		// GDImporter is no bean: the runner gets each importer from the factory, for types 0, 1,
		// 2, 3, 6 in that order, and a failing type stops the later ones.
		if (entry.processor && "GDImporter".equals(entry.className)) {
			// each importer reads the files of the customers whose dispenser has its interface type
			for (int interfaceType : GD_IMPORT_INTERFACE_TYPES) {
				checkKilled();
				invoke(bean(RUNNER_WITH_LOG), "runProcess", plantProcess,
						GarmentDispenserImporterFactory.getInstance().getGDInterface(interfaceType));
			}
			return;
		}
		// The card gateway comes from the factory, not from a bean of that name.
		Object process = CARD_GATEWAY.equals(entry.className) ? ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction() : bean(entry.className);
		if (entry.processor) {
			Object runner = bean(RUNNER_WITH_LOG);
			invoke(runner, "runProcess", plantProcess, process);
			return;
		}
		// initMethod takes the PlantProcess; the methods after it take no arguments, with a kill
		// check before each.
		if (entry.initMethod != null) {
			invoke(process, entry.initMethod, plantProcess);
			for (String method : entry.methods) {
				checkKilled();
				invoke(process, method);
			}
			return;
		}
		// Each method gets the PlantProcess then the extra arguments; these methods have no kill
		// check between them.
		for (String method : entry.methods) {
			Object[] args = new Object[1 + (entry.extraArgs == null ? 0 : entry.extraArgs.length)];
			args[0] = plantProcess;
			if (entry.extraArgs != null) {
				System.arraycopy(entry.extraArgs, 0, args, 1, entry.extraArgs.length);
			}
			invoke(process, method, args);
		}
	}

	private void runScript(PlantProcess plantProcess, int scriptType) throws Exception {
		// The run's callback is passed, so killExecution's cancelJob reaches the script.
		invoke(bean(DATABASE_SCRIPT), "run", callbackObject, plantProcess, scriptType);
	}

	/** The prototype bean of the process class (Spring's name for it: the decapitalized simple name). */
	private static Object bean(String className) throws ServerArchipelException {
		try {
			// decapitalize: "ProcessCleanUpLogs" gives "processCleanUpLogs", but
			// "GDExporterInterfaceWnC" and "HTSFinancialStockTransactionProcessing" stay as they
			// are, their first two letters being upper case.
			return Main.applicationContext.getBean(Introspector.decapitalize(className));
		} catch (NoSuchBeanDefinitionException e) {
			// Only this run fails, with the class name in the message.
			throw new ServerArchipelException("Process class " + className + " is not in this build", e);
		}
	}

	/** Calls the public method of that name whose parameters take the arguments. */
	private static void invoke(Object target, String name, Object... args) throws Exception {
		Method method = findMethod(target.getClass(), name, args);
		if (method == null) {
			throw new ServerArchipelException("No method " + name + " with " + args.length + " arguments in "
					+ target.getClass().getName());
		}
		// The declaring class is checked: without setAccessible a public method of a
		// package-private class cannot be invoked from another package.
		if (!java.lang.reflect.Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
			// process classes of a package may be package-private (e.g. ProcessDatabaseScript)
			method.setAccessible(true);
		}
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// Unwrapped so onProcessException sees the process's own exception; an Error stays
			// wrapped in the InvocationTargetException.
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
	}

	private static Method findMethod(Class<?> type, String name, Object[] args) {
		// getMethods lists public methods, inherited ones too, in no set order: with two fitting
		// overloads of the same arity either may be taken.
		for (Method m : type.getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
				continue;
			}
			Class<?>[] params = m.getParameterTypes();
			boolean fits = true;
			for (int i = 0; i < params.length && fits; i++) {
				// null fits every non-primitive parameter; a primitive parameter is checked
				// against its wrapper.
				fits = args[i] == null ? !params[i].isPrimitive() : wrap(params[i]).isInstance(args[i]);
			}
			if (fits) {
				return m;
			}
		}
		return null;
	}

	private static Class<?> wrap(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) {
			return Integer.class;
		}
		if (c == boolean.class) {
			return Boolean.class;
		}
		if (c == long.class) {
			return Long.class;
		}
		// Only int, boolean and long are mapped. Any other primitive is returned as is, and
		// isInstance on it is always false, so such a parameter never fits.
		return c;
	}
}
