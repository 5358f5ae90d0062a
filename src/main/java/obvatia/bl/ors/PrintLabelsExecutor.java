/*
 * Creates operating-room pack items and queues their labels, approves sterilization charges, and
 * re-queues labels for existing items. initialize must run first: it stores the callback, the item
 * ids, the workstation, the employee and a progress total in fields, and it loads the message
 * bundle that every progress message reads. printLabels turns pending label rows for the
 * workstation into one item, one UniqueORPack and one scan per unit, queues one label each,
 * commits, then prints the queue and commits again. approveCharge updates a run's items, writes
 * scans, updates the pack rows and the run, and can queue clean-room labels through getLabels.
 * reprintLabels queues labels for the ids given to initialize, in its own transaction.
 */
package obvatia.bl.ors;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.ors.IPDOrLabelsPerWorkstation;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackSterile;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFabric;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ors.DTOLabelsExecutor;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, which matters because
 * initialize stores per-run state in the fields below.
 */
@Service
@Scope("prototype")
public class PrintLabelsExecutor implements MethodObject {
	/**
	 * Stays null until initialize runs; printLabels, getLabels and reprintLabels read messages
	 * from it, including inside their finally blocks.
	 */
	private ABSResourceBundle res;
	/**
	 * The session is captured once, when the instance is constructed, so all later business-unit,
	 * workstation and locale lookups use the session current at that moment.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueORPack pdUniqueORPack;
	private IPDProductORPack pdProductORPack;
	private IPDScan pdScan;

	private IPDLabelPrinter pdLabelPrinter;
	private IPDPlant pdPlant;
	private IPDCountry pdCountry;
	private IPDQualityGrade pdQualityGrade;
	private IPDStatus pdStatus;
	private ApplicationAccessService applicationAccessService;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDFabric pdFabric;
	private IPDUniqueORPackSterile pdUniqueORPackSterile;
	private IPDLabelLayout pdLabelLayout;
	private IPDStay pdStay;
	private IPDReasonCode pdReasonCode;
	/**
	 * printLabels deletes and updates pending rows through this field; approveCharge reads them
	 * through pdOrLabelsPerWorkstation below, a separate field of the same type.
	 */
	private IPDOrLabelsPerWorkstation pdOrLabelPerWorkstation;
	private CallbackObject co;
	/**
	 * Used by printLabels and getLabels both to select pending rows and to find the configured
	 * printer; the reprint path uses the session's workstation instead.
	 */
	private long workstation;
	private long employeeID;
	/**
	 * Only sets the progress-bar total in printLabels and getLabels; it is not checked against the
	 * number of rows or units actually processed.
	 */
	private int noOfORLW;
	/**
	 * Item ids read only by createPrinterQueueRecordWithCommit; reprinting with a null list would
	 * fail on the iterator.
	 */
	private List<Long> ids;
	private IPDOrLabelsPerWorkstation pdOrLabelsPerWorkstation;
	private IPDSterilizationRun pdSterilizationRun;
	private ScanService scanService;
	private StockRoomService stockRoomService;

	// label printing
	public void initialize(CallbackObject co, List<Long> ids, long workstation, long employeeID, int noOfORLW) {
		this.co = co;
		this.workstation = workstation;
		this.employeeID = employeeID;
		this.noOfORLW = noOfORLW;
		this.ids = ids;
		// Every message key used in this class is looked up in this bundle.
		res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");
	}

	/**
	 * Create labels for each quantity and persist it in Print Labels Queue
	 */
	public ArrayList<PrintQueue> printLabels() throws ServerArchipelException {
		// Progress is reported to the caller's callback, with one increment for each created item.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
		ArrayList<PrintQueue> allLabels = new ArrayList<PrintQueue>();
		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(noOfORLW);
			// A Status with type "OR" and code "10" is completed by loadByUniqueIndex; this same
			// instance is set on every new item and copied onto every scan.
			Status status = new Status();
			status.setStatusType("OR");
			status.setCode("10");
			pdStatus.loadByUniqueIndex(status);
			// The stay and reason code are fetched once and then shared by all items created in
			// this run.
			long stayID = pdStay.getStayForPrintLabels();
			long reasonCodeID = pdReasonCode.getReasonCodeIDForPrintLabels();
			// Maps each print-queue id to the printer chosen for its product, so the second pass
			// after the commit can print each record on the right device.
			HashMap<Long, LabelPrinter> allLabelPrintersPerPrintQueue = new HashMap<Long, LabelPrinter>();
			// Each row names a product, size, finishing method, quantity and optional delivery
			// point pending at this workstation.
			List<DTOLabelsExecutor> list = pdProductORPack.getDTOLabelsExecutorsForPrintLabels(workstation);
			PrintQueue pq;
			LabelPrinter labelPrinter;
			String uiPrimaryID;
			UniqueItem ui;
			DTOLabelsExecutor le;
			Product p;
			ProductORPack porp;
			Iterator<DTOLabelsExecutor> itLE = list.iterator();
			le = null;
			while (itLE.hasNext()) {
				le = itLE.next();
				long deliveryPointID = le.getDeliveryPointID();
				long productID = le.getProductID();
				String productDescription = le.getProductDescription();
				long sizeDefinition = le.getSizeDefinition();
				String sizeCode = le.getSizeCode();
				String sizeDesc = le.getSizeDesc();
				int quantity = le.getQuantity();
				long fmID = le.getFmID();
				String fmCode = le.getFmCode();
				String fmDesc = le.getFmDesc();

				p = new Product(productID);
				
				porp = new ProductORPack(productID);
				// Fills p and porp in place; porp supplies the label layout, the sterile flag, the
				// expiration code and the treatment type used below.
				pdProductORPack.loadProductAndProductORPackForPrintLabels(productID, p,porp);
				proxyPL.setMessage(res.getString("Product") + " " + p.getCode() + " | " + productDescription + "  " + res.getString("Size") + " "
						+ sizeCode + " | " + sizeDesc + " " + res.getString("FinishingMethod") + " "
						+ fmCode + " | " + fmDesc);

				LabelLayout labelLayout = porp.getAssemlyLabelLayout();
				// The printer is chosen from the assembly label layout and the workstation; when
				// none is configured, the work done so far is rolled back and the method returns
				// early.
				labelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(labelLayout.getID(), workstation);
				if (labelPrinter == null) {
					proxyPL.setErrorMessage(res.getString("msgNoLabelPrinterFound"));
					Transaction.rollback();
					return allLabels;
				}
				// The post-decrement creates exactly quantity units: a quantity of 3 runs with
				// counter values 2, 1 and 0 and leaves quantity at -1, while 0 runs no unit at
				// all.
				while (quantity-- > 0) 
				{
					uiPrimaryID = scanService.generateIdCode(6);// generate a new one on every insert
					proxyPL.setMessage(res.getString("LastIDCode") + " " + uiPrimaryID);
					ui = null;

					ui = new UniqueItemPool(-1L);
					ui.setBusinessUnit(session.getCurrentBusinessUnit());
					ui.setPrimaryID(uiPrimaryID);
					ui.setIdCodeSequenceNumber(1);
					ui.setStatus(status);
					ui.setPrevStatus(null);
					// One timestamp is shared by the item, its fixed info, its pack and its scan,
					// so all records for a unit carry the same time.
					Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
					ui.setStatusChangeDate(now);
					ui.setStay(new Stay(stayID));
					ui.setPrevStay(null); // We do not set previous stay if it is an initial transaction
					ui.setStayChangeDate(now);
					ui.setPlannedDeliveryDate(null);
					ui.setLastInScanDate(null);
					ui.setLastOutScanDate(null);
					ui.setLastScanDate(now);
					ui.setItemInfoUpdateDate(new Date(now.getTime()));
					ui.setProduct(p);
					// The size definition is loaded again for every unit even though it is the
					// same for the whole row.
					SizeDefinition sd = new SizeDefinition(sizeDefinition);
					pdSizeDefinition.load(sd);
					ui.setSizeDefinition(sd);
					ui.setFinishingMethod(new FinishingMethod(fmID));
					ui.setPoolItem(3);
					ui.setWashesTotal(0);
					ui.setRepairsTotal(0);
					ui.setRewashTotal(0);
					ui.setCustomerOwned(false);
					ui.setRelatedCustomer(null);
					ui.setDeliveryFromStock(false);
					ui.setStartRentFrom(0);
					ui.setLeaseWeeks(null);
					ui.setReplacementPrice(0.0);
					ui.setResidualValueAmount(0.0);
					ui.setResidualValue(0.0);
					ui.setSubstituteProduct(null);
					ui.setSubstituteSizeDefinition(null);

					UniqueItemFixedInfo uif = new UniqueItemFixedInfo(ui.getID());
					uif.setPurchaseDate(new Date(now.getTime()));
					uif.setNumberOfIssues(0);
					uif.setEndDateFullRent(new Date(now.getTime()));
					uif.setDaysInCircPrevIssue(0);
					uif.setDaysInStockPrevious(0);
					uif.setPurchasePrice(0.0);

					// Default Supplier depending on Supplier allocation
					Supplier defaultSupplier = p.getSupplier();
					if (hasAdvancedPurchasing()) {
						defaultSupplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(session
								.getCurrentBusinessUnit().getID());
					}
					uif.setSupplier(defaultSupplier);

					// Plant and country are loaded to reach the plant country's default currency,
					// which becomes the item's currency.
					pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
					Country plantCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
					pdCountry.loadInfo(plantCountry);
					Currency plantCurrency = plantCountry.getDefaultCurrency();
					uif.setCurrency(plantCurrency);

					uif.setReasonCode(new ReasonCode(reasonCodeID));
					uif.setSystemUserID(session.getSysUserProfile().getID());
					uif.setTimestamp(now);
					uif.setTemporaryID(false);
					uif.setQualityGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
					ui.setUniqueItemFixedInfo(uif);

					// Non-sterile packs (sterile == 0) never expire and get the maximum date;
					// sterile packs take a date derived from their expiration code and today, or
					// null when they have no code.
					if (porp.getSterile() == 0) {
						ui.setExpirationDate(ABSDateUtils.getABSMaxDate());
					} else {
						ui.setExpirationDate(porp.getExpirationCode() != null ? porp.getExpirationCode()
								.getExpirationDate(new Date(now.getTime())) : null);
					}
					// The id returned by create keys the UniqueORPack and the scan's item link, so
					// the item must be stored before either of them.
					long id = pdUniqueItem.create(ui);
					UniqueORPack uiop = new UniqueORPack(id);
					// The stock expiration date follows the same rule as the item's expiration
					// date, using the code's stock variant.
					if (porp.getSterile() == 0) {
						uiop.setStockExpirationDate(ABSDateUtils.getABSMaxDate());
					} else {
						uiop.setStockExpirationDate(porp.getExpirationCode() != null ? porp.getExpirationCode()
								.getStockExpirationDate(new Date(now.getTime())) : null);
					}
					uiop.setTreatmentType(porp.getTreatmentType());
					uiop.setCreationEmployee(new Employee(employeeID));
					uiop.setCreationTimestamp(now);
					uiop.setLabelLayout(labelLayout);
					uiop.setAssembleEmployee(null);
					uiop.setAssembleTimestamp(new Timestamp(System.currentTimeMillis()));

					uiop.setAssembleEndTimestamp(null);
					uiop.setAssembleSeconds(0);
					uiop.setLoadEmployee(null);
					uiop.setLoadTimestamp(null);
					uiop.setDeliveryEmployee(null);
					uiop.setDeliveryTimestamp(null);
					uiop.setCancelEmployee(null);
					uiop.setCancelTimestamp(null);
					uiop.setRecallEmployee(null);
					uiop.setRecallTimestamp(null);
					uiop.setReasoneCode(null);
					// A delivery point is linked only for a positive id; zero or negative values
					// leave it null.
					if (deliveryPointID > 0) {
						uiop.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
					} else {
						uiop.setDeliveryPoint(null);
					}
					pdUniqueORPack.create(uiop);

					// scan creation
					Scan scan = new Scan();
					scan.setBusinessUnit(session.getCurrentBusinessUnit());
					scan.setPrimaryID(uiPrimaryID);
					scan.setTimestamp(now);
					scan.setScanTimestamp(now);
					scan.setCustomerLink(null);
					scan.setWearerEmploymentLink(null);
					scan.setDistributionPointLink(null);
					scan.setProductLink(new ProductLink(productID));
					scan.setSizeDefinitionLink(new SizeDefinitionLink(ui.getSizeDefinition().getID()));
					scan.setStay(ui.getStay());
					scan.setStatus(ui.getStatus());
					scan.setScanStation(session.getWorkstationCode());
					scan.setIssueDate(null);
					scan.setRoute(null);
					scan.setReasonCode(null);
					scan.setCustomerOwned(false);
					// Year, week and day number all come from the same timestamp as the other
					// fields.
					scan.setYear(ABSDateUtils.getYearNumber(new Date(now.getTime())));
					scan.setWeek(ABSDateUtils.getWeekNumber(new Date(now.getTime())));
					scan.setDayNo(ABSDateUtils.getABSDayOfWeek(new Date(now.getTime())));
					scan.setQualityGrade(null);

					scan.setPrevStay(null); // Previous stay should be nulled because it is an initial scan transaction
					scan.setTransactionType(new TransactionType(600L));
					scan.setDaysLate(0);
					scan.setUniqueItemLink(new UniqueItemLink(id));
					scan.setSecondaryID(null);
					scan.setBatchnumber(null);
					scan.setScanDateOffset(0);
					scan.setWashingProcess(null);
					scan.setTreatmentType(uiop.getTreatmentType());
					pdScan.create(scan);

					// for print labels - Start
					pdUniqueItem.load(ui);
					loadInfoForPrintingLabels(ui);

					// Queues one label of kind 6 for this item, the same kind the reprint path
					// uses for assembly labels; the record is kept in allLabels and mapped to its
					// printer.
					pq = applicationAccessService.createPrinterQueueRecord(ui, 6, labelPrinter
							.getID(), uiop.getLabelLayout().getID(), 1, null, -1, null, true, false);
					allLabels.add(pq);
					allLabelPrintersPerPrintQueue.put(pq.getID(), labelPrinter);
					proxyPL.incrementBar();
				}
				// After a normal loop exit the counter is -1, so this test passes and the
				// workstation row for this product, size and finishing method is removed.
				if (quantity <= 0) {
					pdOrLabelPerWorkstation.deleteForPrintLabels(workstation, productID, sizeDefinition, fmID);
				}
				// Cancellation is checked only after a whole row is finished; the row is updated
				// with the current counter and the outer loop stops, but the commit below still
				// runs.
				if (proxyPL.isProcessCancelled()) {
					pdOrLabelPerWorkstation.updateForPrintLabels(quantity, workstation, productID, sizeDefinition, fmID);
					break;
				}
			}
			// Items, packs, scans and queue records are committed before any printing starts; the
			// second commit follows the print calls.
			Transaction.commit();// all inserts into DB and Print queue
			// Print immediately
			if (allLabels != null && !allLabels.isEmpty()) {
				Iterator<PrintQueue> it = allLabels.iterator();
				pq = null;
				labelPrinter = null;
				while (it.hasNext()) {
					pq = it.next();
					labelPrinter = allLabelPrintersPerPrintQueue.get(pq.getID());
					applicationAccessService.printPrintQueueOnServer(pq, labelPrinter, false);
				}
				Transaction.commit();
			}
			return allLabels;
		} catch (RuntimeException e) {
			Transaction.rollback();
			throw e;
		} catch (Exception ex) {
			Transaction.rollback();
			if (proxyPL.isProcessCancelled()) {
				proxyPL.setErrorMessage(res.getString("msgCancelledByUser"));
			} else {
				proxyPL.setErrorMessage(res.getString("msgLabelsNotSaved"));
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The finally block ends the progress process even after the early return for a
			// missing printer.
			proxyPL.endProcess(session);
			proxyPL.setMessage(res.getString("msgProcessFinished"));
		}
		return allLabels;
	}

	// approve charges
	public ArrayList<PrintQueue> approveCharge(long sterilizationRunID, String chargeNumber, long treatmentTypeID, boolean cleanRoomCharge, long employeeID) throws ServerArchipelException {
		// One timestamp is used as the status change date for every item in the run.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		SelectionCriteria sc = new SelectionCriteria();
		ArrayList<PrintQueue> labelsList = null;
		try {
			sc.addCondition("sterilizationrun", SelectionCriteria.EQUAL, Long.valueOf(sterilizationRunID), SelectionCriteria.AND);
			// Clean-room labels are queued through the no-commit path, so their records join this
			// caller's transaction; without cleanRoomCharge the method returns null.
			if (cleanRoomCharge) {
				ArrayList list = pdOrLabelsPerWorkstation.getCollection(sc);
				labelsList = printCleanRoomLabels(list, true);
			}
			ArrayList uniqueItems = pdUniqueORPackSterile.getUniqueORPackSterileForSterilizationRun(sterilizationRunID);
			for (Iterator it = uniqueItems.iterator(); it.hasNext();) {
				// Each entry is cast to UniqueItemNonPool and then reloaded before its status and
				// stay change.
				UniqueItem uniqueItem =(UniqueItemNonPool)it.next();
				pdUniqueItem.load(uniqueItem);
				// The previous status and previous stay are saved before they are overwritten, so
				// each item keeps one step of history.
				uniqueItem.setPrevStatus(uniqueItem.getStatus());
				// The status id is looked up again for every item and always uses type "OR" with
				// code "30".
				long statusId = AppServer.getInstance().getStatusID("OR", "30", session.getLocale());
				uniqueItem.setStatus(new Status(statusId));
				uniqueItem.setStatusChangeDate(timestamp);
				uniqueItem.setPrevStay(uniqueItem.getStay());
				long stayId;
				// The stay is chosen per item: stay (3, 45) when deposit locations apply,
				// otherwise (3, 40).
				if (usesDepositLocations()) {
					stayId = AppServer.getInstance().getStayID(3, 45, session.getLocale());// Deposit location if
																							// applicable
				} else {
					stayId = AppServer.getInstance().getStayID(3, 40, session.getLocale());

				}
				uniqueItem.setStay(new Stay(stayId));
				// String.valueOf on a null charge number yields the text "null" rather than a null
				// batch number.
				uniqueItem.setBatchNumber(String.valueOf(chargeNumber));
				// The item is stored before its scans are made, so makeScan builds each scan from
				// the updated status and stay.
				pdUniqueItem.storeInfo(uniqueItem);
				long transactionTypeID = 630;
				// Every item gets a type-630 scan; items in a deposit setup also get a second scan
				// of type 62.
				createScan(chargeNumber, treatmentTypeID, uniqueItem, transactionTypeID);
				if (usesDepositLocations()) {
					transactionTypeID = 62;
					createScan(chargeNumber, treatmentTypeID, uniqueItem, transactionTypeID);
				}
			}
			// The pack rows and the run itself are updated only after all items are done. A
			// ServerArchipelException from any step goes to the handler, and the label list is
			// still returned.
			updateUniqueORPack(sterilizationRunID);
			pdSterilizationRun.updateStatus(sterilizationRunID, 4);
			pdSterilizationRun.updateApprovalEmp(sterilizationRunID, employeeID);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
		return labelsList;
	}

	private boolean usesDepositLocations() {
		// Deposit locations apply only when the ORS deposit module is active and the business unit
		// has a non-empty sterile deposit location.
		return hasORSDeposit()
				&& !ABSStringUtils.isEmpty(session.getCurrentBusinessUnit().getDepositLocationSterile());
	}

	public void createScan(String chargeNumber, long treatmentTypeID, UniqueItem uniqueItem, long transactionTypeID)
			throws ServerArchipelException {
		// The scan is built by the item for the given transaction type, then its batch number and
		// treatment type are overwritten from the arguments.
		Scan scan = uniqueItem.makeScan(session.toUserSession(), transactionTypeID);
		scan.setBatchnumber(String.valueOf(chargeNumber));
		scan.setTreatmentType(new TreatmentType(treatmentTypeID));
		pdScan.create(scan);
	}

	public void updateUniqueORPack(long sterilizationRunID) throws ServerArchipelException {
		SelectionCriteria selCriteria = new SelectionCriteria();
		// All pack rows of the run are selected by sterilization run id; a null collection is
		// skipped.
		selCriteria.addCondition("STERILIZATIONRUN_ID", SelectionCriteria.EQUAL, Long.valueOf(sterilizationRunID), SelectionCriteria.AND);
		ArrayList<UniqueORPack> uniqueorpack = pdUniqueORPack.getCollection(selCriteria);
		if (uniqueorpack != null) {
			for (int i = 0; i < uniqueorpack.size(); i++) {
				UniqueORPack uorp = uniqueorpack.get(i);
				// Each row's PRODUCEDBYBU_ID is set to the current business unit, and its
				// DEPOSITSTOCKLOCATION is set as well when deposit locations apply.
				pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uorp.getID()), "PRODUCEDBYBU_ID",
						Long.valueOf(session.getCurrentBusinessUnit().getID()), 2);
				if (usesDepositLocations()) {
					pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uorp.getID()), "DEPOSITSTOCKLOCATION",
							session.getCurrentBusinessUnit().getDepositLocationSterile(), 2);
				}
			}
		}
	}

	// clean room labels
	@SuppressWarnings("unchecked")
	public ArrayList<PrintQueue> printCleanRoomLabels(List orLabelsPerWorkstation) throws ServerArchipelException {
		// The single-argument form always takes the committing path.
		return printCleanRoomLabels(orLabelsPerWorkstation, false);
	}

	@SuppressWarnings("unchecked")
	public ArrayList<PrintQueue> printCleanRoomLabels(List orLabelsPerWorkstation, boolean justCreatePrintQueue) throws ServerArchipelException {
		// With justCreatePrintQueue true, labels are queued in the caller's transaction; otherwise
		// the call goes through self(this) to the method annotated for a new, committed
		// transaction.
		if (justCreatePrintQueue) {
			return printCleanRoomLabelsWithoutCommit(orLabelsPerWorkstation);
		}
		return self(this).printCleanRoomLabelsWithCommit(orLabelsPerWorkstation);
	}
	
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList<PrintQueue> printCleanRoomLabelsWithCommit(List orLabelsPerWorkstation) throws ServerArchipelException {
		return getLabels(orLabelsPerWorkstation);
	}
	
	public ArrayList<PrintQueue> printCleanRoomLabelsWithoutCommit(List orLabelsPerWorkstation) throws ServerArchipelException {
		return getLabels(orLabelsPerWorkstation);
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<PrintQueue> getLabels(List orLabelsPerWorkstation) throws ServerArchipelException {
		// A null or empty list returns null, not an empty list; callers such as approveCharge pass
		// that null on.
		if (orLabelsPerWorkstation == null || orLabelsPerWorkstation.isEmpty()) return null;
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
		LabelPrinter labelPrinter;
		ArrayList<PrintQueue> allLabels = new ArrayList<PrintQueue>();
		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(noOfORLW);
			Iterator it = orLabelsPerWorkstation.iterator();
			PrintQueue pq;
			OrLabelsPerWorkstation or = null;
			HashMap<Long, LabelPrinter> allLabelPrintersPerPrintQueue = new HashMap<Long, LabelPrinter>();
			long labelLayoutID = -1;
			while (it.hasNext()) {
				// The bar advances before each row is checked, so a row that fails still counts
				// toward progress.
				proxyPL.incrementBar();
				or = (OrLabelsPerWorkstation) it.next();
				// A negative layout id means the product has no assembly label layout; the error
				// names its product, size and finishing method, and the labels queued so far are
				// returned.
				labelLayoutID = pdProductORPack.getAssemblyLabelLayoutIDFromProductORPack(or.getProduct().getID());
				if (labelLayoutID < 0) {
					proxyPL.setErrorMessage(res.getString("msgNoAssemblyLabelFound") + " " + res.getString("Product") + " " + or.getProduct().getCode() + " | " + (or.getProduct().getDescription(session.getCurrentLanguage()) != null ? or.getProduct().getDescription(session.getCurrentLanguage()).getDescription() : " ")
							+ "  " + res.getString("Size") + " " + or.getSize().getCode() + " | " + (or.getSize().getDescription(session.getCurrentLanguage()) != null ? or.getSize().getDescription(session.getCurrentLanguage()).getDescription() : "")
							+ " " + res.getString("FinishingMethod") + " " + or.getFinishingMethod().getCode() + " | "
							+ (or.getFinishingMethod().getDescription(session.getCurrentLanguage()) != null ? or.getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription() : ""));
					proxyPL.setErrorMessage(res.getString("msgProcessFailed"));
					return allLabels;
				}
				pdFabric.load(or.getProduct().getFabric());
				labelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID, workstation);
				if (labelPrinter == null) {
					proxyPL.setErrorMessage(res.getString("msgNoLabelPrinterFound"));
					proxyPL.setErrorMessage(res.getString("msgProcessFailed"));
					return allLabels;
				}
				// Queues one record of kind 10 for the row with a label count of quantity divided
				// by the finishing method's price factor: a quantity of 12 with a factor of 4 asks
				// for 3. Nothing is printed here.
				pq = applicationAccessService.createPrinterQueueRecord(or, 10, labelPrinter.getID(), labelLayoutID, or.getQuantity() / or.getFinishingMethod().getPriceFactor(), null, -1, null, true,false);
				allLabels.add(pq);
				allLabelPrintersPerPrintQueue.put(pq.getID(), labelPrinter);
				proxyPL.setMessage(res.getString("Product") + " " + or.getProduct().getCode() + " | " + (or.getProduct().getDescription(session.getCurrentLanguage()) != null ? or.getProduct().getDescription(session.getCurrentLanguage()).getDescription() : " ") + "  "
						+ res.getString("Size") + " " + or.getSize().getCode() + " | " + (or.getSize().getDescription(session.getCurrentLanguage()) != null ? or.getSize().getDescription(session.getCurrentLanguage()).getDescription() : "") + " "
						+ res.getString("FinishingMethod") + " " + or.getFinishingMethod().getCode() + " | " + (or.getFinishingMethod().getDescription(session.getCurrentLanguage()) != null ? or.getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription() : ""));

			}
			return allLabels;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception ex) {
			if (proxyPL.isProcessCancelled()) {
				proxyPL.setErrorMessage(res.getString("msgCancelledByUser"));
			} else {
				proxyPL.setErrorMessage(res.getString("msgLabelsNotSaved"));
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			proxyPL.endProcess(session);
			proxyPL.setMessage(res.getString("msgProcessFinished"));
		}
		return allLabels;
	}

	private void loadInfoForPrintingLabels(UniqueItem ui) throws Exception {
		// Business unit and plant are always loaded. Fabric and department are loaded only when
		// present, and distribution and delivery points only for pool items that have a
		// distribution point.
		pdBusinessUnit.load(ui.getBusinessUnit());
		pdPlant.load(ui.getBusinessUnit().getPlant());
		if (ui.getProduct().getFabric() != null) {
			pdFabric.loadInfo(ui.getProduct().getFabric());
		}
		if (ui.getDepartment() != null) {
			pdDepartment.load(ui.getDepartment());
		}
		if (ui instanceof UniqueItemPool && ((UniqueItemPool) ui).getDistributionPoint() != null) {
			pdDistributionPoint.load(((UniqueItemPool) ui).getDistributionPoint());
			pdDeliveryPoint.load(((UniqueItemPool) ui).getDistributionPoint().getDeliveryPoint());
		}
	}

	public ArrayList<PrintQueue> reprintLabels() throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
		ArrayList<PrintQueue> allLabels = new ArrayList<PrintQueue>();
		try {
			// The callee fills allLabels in place, so the caller gets the records queued before
			// any exception.
			self(this).createPrinterQueueRecordWithCommit(proxyPL, allLabels);
		} catch (TransactionShouldNotBeCommittedException e) {
		} catch (Exception ex) {
			// Cancellation arrives as TransactionShouldNotBeCommittedException and is caught
			// silently above; any other exception goes to the handler.
			ExceptionHandlerServer.handle(ex);
		} finally {
			proxyPL.endProcess(session);
			proxyPL.setMessage(res.getString("msgProcessFinished"));
		}
		return allLabels;
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void createPrinterQueueRecordWithCommit(ProxyCallbackProgressListener proxyPL, List<PrintQueue> allLabels) throws Exception {
		long nextID;
		long labelPrinterID = 0;
		UniqueItem ui;
		LabelPrinter lp;
		Iterator<Long> i = ids.iterator();
		proxyPL.startProcess();
		proxyPL.setMessage(res.getString("msgProcessStarted"));
		proxyPL.setNoOfUnitsBar(ids.size());
		long deliveredStatusID;
		long assembledStatusID;
		int settingPackLabelPrinting;
		// Ids are processed in order until the list ends or the user cancels.
		while (i.hasNext() && !proxyPL.isProcessCancelled()) {
			nextID = i.next();
			long labelLayoutID = pdLabelLayout.getLayoutForReprintLabels(nextID);
			PrintQueue pq;
			// An id with no layout (-1) is skipped without an error or a progress step, while a
			// layout with no printer for the session's workstation aborts the whole run.
			if (labelLayoutID > -1) {
				lp = pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID, session.getWorkstation().getID());
				if (lp != null) {
					labelPrinterID = lp.getID();
				} else {
					throw new ServerArchipelException(res.getString("msgNoLabelLayoutPrinter"), res.getString("msgNoLabelLayoutPrinter"));
				}
				ui = new UniqueItemPool(nextID);
				pdUniqueItem.load(ui);
				loadInfoForPrintingLabels(ui);
				// Status ids and the PACKLABELPRINTING plant setting are looked up for every id;
				// when reading the setting fails, the error is only logged and the setting counts
				// as 0.
				deliveredStatusID = AppServer.getInstance().getStatusID("OR", "40", session.getLocale());
				assembledStatusID = AppServer.getInstance().getStatusID("OR", "20", session.getLocale());
				try {
					settingPackLabelPrinting = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PACKLABELPRINTING");
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					settingPackLabelPrinting = 0;
				}
				pq = null;
				// The label kind follows the item's status: the "OR"/"40" status gives kind 7, and
				// the "OR"/"20" status gives kind 9 only when the setting is positive. Anything
				// else, such as "OR"/"20" with a setting of 0, gives kind 6.
				if (ui.getStatus().getID() == deliveredStatusID) {
					// delivery labels
					pq = applicationAccessService.createPrinterQueueRecord(ui, 7, labelPrinterID, labelLayoutID, 1, null, -1, null, true,false);
				} else if (settingPackLabelPrinting > 0 && ui.getStatus().getID() == assembledStatusID) {
					// pack labels
					pq = applicationAccessService.createPrinterQueueRecord(ui, 9, labelPrinterID, labelLayoutID, 1, null, -1, null, true,false);
				} else {
					// assembly labels
					pq = applicationAccessService.createPrinterQueueRecord(ui, 6, labelPrinterID, labelLayoutID, 1, null, -1, null, true,false);
				}
				allLabels.add(pq);
				proxyPL.incrementBar();
			}
		}
		// After a cancel the loop stops and this exception is thrown so the caller can tell the
		// run was cancelled.
		if (proxyPL.isProcessCancelled()) {
			proxyPL.setMessage(res.getString("msgProcessCancelled"));
			throw new TransactionShouldNotBeCommittedException();
		}
	}

	private boolean hasAdvancedPurchasing(){
		// The module check is repeated on every call, including once per unit inside printLabels.
		return AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
	}

	private boolean hasORSDeposit(){
		return AppServer.getInstance().hasModule(ABSModules.ORSDEPOSIT);
	}
}
