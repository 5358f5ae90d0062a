/*
 * Turns a non-unique item issued to a wearer into an individually tracked unique item. makeUnique
 * copies product, size, issue date, modifications and flag from the item's wearer inventory into a
 * new UniqueItemNonPool with status code 20 and stay 30, and creates it. It then writes a scan
 * record with transaction type 92, removes the non-unique item, and attaches a configured label
 * layout. Progress and errors go through a proxy listener wrapping the caller's callback, and the
 * quality grade comes from the fallback chain in getQualityGradeForUniqueItemFixedInfo.
 */
package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class MakeUniqueProcedure implements MethodObject {

	ABSResourceBundle res;

	private ScanService scanService;
	
	Session session = AppServer.getCurrentSession();
	private IPDSupplier pdSupplier;
	private IPDUniqueItem pdUniqueItem;
	private IPDWearerFunction pdWearerFunction;
	private IPDCustomer pdCustomer;
	private IPDScan pdScan;
	private IPDNonUniqueItem pdNonUniqueItem;
	private StockRoomService stockRoomService;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	public PersistentObject makeUnique(CallbackObject pl, Customer customer,
			String idCode, boolean customerOwned, boolean customerRelated,
			NonUniqueItem nonuniqueitem) throws ServerArchipelException {

		this.res = ABSResourceBundle.getBundle("ServerMessages_Res");
		// errorMessage is reassigned before each lookup or load, so a ServerArchipelException is
		// reported with the text of the step that was running when it was thrown.
		String errorMessage = "";

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(
				pl);

		try {

			proxyPL.startProcess();

			errorMessage = this.res.getString("Failed_to_find_status");
			// Lookups by code: status type UI with code 20, and stay type 1 with number 30; both
			// IDs are used for the unique item and, through it, the scan.
			long status20_id = HelperService.getIDByCode("STATUS", "STATUS_ID",
					"STATUSTYPE", "UI", "CODE", "20");
			errorMessage = this.res.getString("Failed_to_find_stay30");
			long stay30_id = HelperService.getIDByCode("STAY", "STAY_ID",
					"STAYTYPE", Integer.valueOf(1), "STAYNR", Integer.valueOf(30));
			errorMessage = this.res.getString("Failed_to_find_trans92");
			long trans92_id = 92;

			WearerInventory wi = nonuniqueitem.getWearerInventory();
			WearerEmployment we = wi.getWearerEmployment();
			// The employment's wearer is replaced by a new Wearer that carries only the customer;
			// we is the same object as wi's employment, so the change is visible through wi too.
			we.setWearer(new Wearer());
			we.getWearer().setCustomer(customer);
			Supplier supplier = nonuniqueitem.getWearerInventory().getProduct()
					.getSupplier();

			// With the advanced purchasing module, the product's supplier is replaced by the
			// default supplier of the session's current business unit; the chosen supplier also
			// provides the currency below.
			if (this.hasAdvancedPurchasing()) {

				supplier = this.stockRoomService
						.getProductDefaultSupplierForAdvancePurchasing((this.session
								.getCurrentBusinessUnit().getID()));
			}

			errorMessage = this.res.getString("Failed_to_load_supplier");
			this.pdSupplier.loadInfo(supplier);
			errorMessage = this.res.getString("Failed_to_load_customer");
			this.pdCustomer.loadInfo(customer);

			// Cleared here, so failures from this point on report only the exception's own
			// message.
			errorMessage = "";
			UniqueItemNonPool uniqueitem = new UniqueItemNonPool();


			// An empty idCode gets a generated code; any other value, including null, is used as
			// given.
			if ("".equals(idCode)) uniqueitem.setPrimaryID(this.scanService.generateIdCode(1));
			else uniqueitem.setPrimaryID(idCode);

			uniqueitem.setIdCodeSequenceNumber(1);
			uniqueitem.setStatusChangeDate(new Timestamp(nonuniqueitem
					.getIssueDate().getTime()));
			uniqueitem.setPoolItem(2);
			uniqueitem.setCustomerOwned(customerOwned);
			uniqueitem.setBusinessUnit(this.session.getCurrentBusinessUnit());
			uniqueitem.setStatus(new Status(status20_id));
			uniqueitem.setStay(new Stay(stay30_id));
			uniqueitem.setProduct(wi.getProduct());
			uniqueitem.setSizeDefinition(wi.getSizeDefinition());
			uniqueitem.setFinishingMethod(wi.getFinishingMethod());
			if (customerRelated) {
				uniqueitem.setRelatedCustomer(customer);
			} else
				uniqueitem.setRelatedCustomer(null);

			// A sequence number of 0 is replaced by the value read from the NONUNIQUEITEM row with
			// this item's ID, and that value is stored back on the object before being copied.
			if (nonuniqueitem.getSequenceNumber() == 0) {
				int seq = (((BigDecimal) HelperService
						.getObjectByCode("NONUNIQUEITEM", "sequencenumber", 1,
								new String[] { "nonuniqueitem_id" },
								new Object[] { Long.valueOf(nonuniqueitem.getID()) }))
						.intValue());
				nonuniqueitem.setSequenceNumber(seq);
			}
			uniqueitem.setGarmentSequenceNumber(nonuniqueitem.getSequenceNumber());
			uniqueitem.setWearerEmployment(we);
			uniqueitem.setWearerInventory(nonuniqueitem.getWearerInventory());
			uniqueitem.setFreeExtraGarment(false);
			uniqueitem.setEndDateFreeExtra(ABSDateUtils.getABSMaxDate());
			uniqueitem.setReplacementWorkOrderLine(nonuniqueitem
					.getReplacementWorkOrderLine());
			// The work order is taken from the replacement line, or is null when there is no line.
			uniqueitem
					.setReplacementWorkOrder(nonuniqueitem
							.getReplacementWorkOrderLine() == null ? null
							: nonuniqueitem.getReplacementWorkOrderLine()
									.getWorkOrder());

			// The single issue date fills the purchase, first and last issue dates, with one issue
			// counted.
			UniqueItemFixedInfo uniqueitemfixedinfo = new UniqueItemFixedInfo();
			uniqueitemfixedinfo.setPurchaseDate(nonuniqueitem.getIssueDate());
			uniqueitemfixedinfo.setFirstIssueDate(nonuniqueitem.getIssueDate());
			uniqueitemfixedinfo.setLastIssueDate(nonuniqueitem.getIssueDate());
			uniqueitemfixedinfo.setNumberOfIssues(1);
			uniqueitemfixedinfo.setQualityGrade(this
					.getQualityGradeForUniqueItemFixedInfo(wi, we, customer));
			uniqueitemfixedinfo.setEndDateFullRent(ABSDateUtils
					.getABSMaxDate());
			uniqueitemfixedinfo.setSupplier(supplier);
			uniqueitemfixedinfo.setCurrency(supplier.getCurrency());
			uniqueitemfixedinfo.setReasonCode(nonuniqueitem.getReasonCode());

			uniqueitem.setUniqueItemFixedInfo(uniqueitemfixedinfo);

			ArrayList modifications = wi.getAllModifications();
			ArrayList newmodifications = null;

			// A null modification list stays null on the unique item; otherwise each modification
			// becomes a UniqueItemModification with the same ID and sequence number.
			if (modifications != null) {
				Iterator it = modifications.iterator();
				newmodifications = new ArrayList();

				while (it.hasNext()) {
					WearerInventoryModification modif = (WearerInventoryModification) it
							.next();
					UniqueItemModification uim = new UniqueItemModification(
							modif.getID());
					uim.setSequenceNumber(modif.getSequenceNumber());
					newmodifications.add(uim);
				}
			}

			uniqueitem.setAllUniqueItemModifications(newmodifications);

			if (nonuniqueitem.getFlag() != null) {

				UniqueItemFlag flag = new UniqueItemFlag();
				flag.setID(nonuniqueitem.getFlag().getID());
				flag.setCode(nonuniqueitem.getFlag().getCode());
				flag.setAllDescriptions(nonuniqueitem.getFlag()
						.getAllDescriptions());
				flag.setStartDate(nonuniqueitem.getFlagStartDate());
				flag.setDbFlag('I');

				ArrayList flags = new ArrayList();
				flags.add(flag);

				uniqueitem.setAllUniqueItemFlags(flags);

				// The same one-element list also becomes the active flags when compareSQLDates of
				// the flag start date against the current date is zero or less; otherwise the
				// active flags are left unset.
				if (ABSDateUtils.compareSQLDates(nonuniqueitem
						.getFlagStartDate(), (new java.sql.Date(ABSCalendar
						.getInstance().getTime().getTime()))) <= 0) {
					uniqueitem.setAllUniqueItemActiveFlags(flags);
				}
			}

			// create uniqueItem
			this.pdUniqueItem.create(uniqueitem);

			// The scan uses the ID that create gave uniqueitem, so it must be built after that
			// call.
			Scan scan = new Scan();
			scan.setBusinessUnit(this.session.getCurrentBusinessUnit());
			scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
			scan.setPrimaryID(uniqueitem.getPrimaryID());
			scan.setUniqueItemLink(new UniqueItemLink(uniqueitem.getID()));
			scan.setCustomerLink(new CustomerLink(customer.getID()));
			scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
			scan.setDistributionPointLink(new DistributionPointLink(we
					.getDistributionPoint().getID()));
			scan.setProductLink(new ProductLink(uniqueitem.getProduct()
					.getID()));
			scan.setProductLink(new ProductLink(uniqueitem.getProduct()
					.getID()));
			scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueitem
					.getSizeDefinition().getID()));
			scan.setStatus(uniqueitem.getStatus());
			scan.setStay(uniqueitem.getStay());
			scan.setScanStation(this.session.getWorkstationCode());
			scan.setIssueDate(uniqueitemfixedinfo.getLastIssueDate());
			scan.setCustomerOwned(uniqueitem.isCustomerOwned());

			java.util.Date today = new java.util.Date(System.currentTimeMillis());
			// Year, week and day number come from today's date, not from the issue date.
			scan.setYear(ABSDateUtils.getYearNumberOfWeek(today));
			scan.setWeek(ABSDateUtils.getWeekNumber(today));
			scan.setDayNo(ABSDateUtils.getABSDayOfWeek(today));
			scan.setQualityGrade(uniqueitemfixedinfo.getQualityGrade());
			scan.setTransactionType(new TransactionType(trans92_id));

			this.pdScan.create(scan);
			// Remove nonuniqueitem
			this.pdNonUniqueItem.remove(nonuniqueitem.getID());

			proxyPL.setMessage(this.res.getString("proxyPL_Message60") + " "
					+ uniqueitem.getPrimaryID());

			// -1 is passed to the label layout lookup when the employment has no wearer function.
			long wearerFunctionID = -1;
			if (wi.getWearerEmployment().getWearerFunction() != null) {
				wearerFunctionID = wi.getWearerEmployment().getWearerFunction()
						.getID();
			}

			// The layout is chosen from the customer, the wearer function and the product-list
			// entry matching product, size and finishing method, and it is set only after create,
			// on the returned object.
			long plpcID = this.pdProductListPerCustomer.getPlpcId(customer
					.getID(), wi.getProduct().getID(), wi.getSizeDefinition()
					.getID(), wi.getFinishingMethod().getID());
			uniqueitem.setCodeLabelLayout(this.pdUniqueItem
					.getConfiguredLabelLayout(customer.getID(),
							wearerFunctionID, plpcID, 1));

			return uniqueitem;

		} catch (ServerArchipelException e) {

			proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
			ExceptionHandlerServer.handle(e);

		} finally {

			proxyPL.endProcess(this.session);
		}

		return null;
	}

	private boolean hasAdvancedPurchasing() {

		return AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
	}

	/**
	 * Returns the first grade found in this order: the inventory's special grade, the wearer
	 * function's special minimum grade and then its maximum grade (after loading the function),
	 * the customer's first-issue grade, and finally the grade with PRIORITY 1; it returns null
	 * when that lookup gives no positive ID.
	 */
	private QualityGrade getQualityGradeForUniqueItemFixedInfo(
			WearerInventory wi, WearerEmployment we, Customer customer)
			throws ServerArchipelException {

		if (wi.getSpecialGrade() != null)
			return wi.getSpecialGrade();

		if (we.getWearerFunction() != null) {

			// The function is read through wi's employment; in makeUnique that is the same object
			// as we.
			WearerFunction wf = wi.getWearerEmployment().getWearerFunction();
			this.pdWearerFunction.loadInfo(wf);

			if (wf.getSpecialMinimumGrade() != null)
				return wf.getSpecialMinimumGrade();

			if (wf.getSpecialMaximumGrade() != null)
				return wf.getSpecialMaximumGrade();
		}

		if (customer.getFirstIssueGrade() != null)
			return customer.getFirstIssueGrade();

		long id = HelperService.getIDByCode("QUALITYGRADE", "PRIORITY",
				"QUALITYGRADE_ID", Integer.valueOf(1));

		if (id > 0)
			return new QualityGrade(id);

		return null;
	}
}
