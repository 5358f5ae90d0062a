package obvatia.bl.webportal;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItemLoadService;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.webportal.PDGarmentWebPortal;
import obvatia.dto.scan.UniqueItemWeb;
import obvatia.exceptions.ABSSecurityException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Web portal facade: loads wearer inventories, work orders and garments. For work orders and
 * single garments it also checks that the requested customer owns the data.
 */
@Service
public class WebPortalService extends GenericService {

	private IPDWearerEmployment pdWearerEmployment;

	private IPDWearer pdWearer;

	private IPDWearerInventory pdWearerInventory;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDProduct pdProduct;

	private IPDUniqueItem pdUniqueItem;
	
	private IPDWorkOrder pdWorkOrder;
	
	private IPDDeliveryPoint pdDeliveryPoint;
	
	private IPDDistributionPoint pdDistributionPoint;
	
	private IPDWearerFunction pdWearerFunction;
	
	private IPDStatus pdStatus;
	
	private IPDReasonCode pdReasonCode;
	
	private IPDWorkOrderLine pdWorkOrderLine;
	
	private IPDImage pdImage;
	
	private IPDRepairType pdRepairType;
	
	private IPDUniqueItemFlag pdUniqueItemFlag;
	
	private PDGarmentWebPortal pdGarmentWebPortal;
	
	private UniqueItemLoadService uniqueItemLoadService;


	/**
	 * Retrieve all WearerInventories for a specific WearerEmployment.
	 *
	 * @param wearerEmpID ID of the WearerEmployment for which 'all' WearerInventories must be retrieved
	 * @param languageID ID of the Language to return the group information
	 * @param showParentProduct whether or not to include the ParentProduct information
	 * @return ArrayList of WearerInventory including Product, WearerEmployment, FinishingMethod and SizeDefinition
	 * @throws ServerArchipelException
	 */
	public ArrayList<WearerInventory> getAllWearerInventoriesForWEB(long wearerEmpID,
			long languageID,
			boolean showParentProduct)
	throws ServerArchipelException {

		// Load WearerEmployment
		WearerEmployment wearerEmp = new WearerEmployment(wearerEmpID);
		// Must run first: the wearer and customer used below come from the loaded employment.
		this.pdWearerEmployment.loadInfo(wearerEmp);

		// Load Wearer
		this.pdWearer.loadInfo(wearerEmp.getWearer());

		// Load all WearerInventory related to the WearerEmployment
		ArrayList<WearerInventory> inventories = this.pdWearerInventory.getCollectionForWEB(wearerEmpID, languageID);

		// No inventories found
		if ( inventories == null ) { return new ArrayList<WearerInventory>(); }

		// Check for custom code
		Date date = new Date(System.currentTimeMillis());
		Iterator<WearerInventory> it = inventories.iterator();
		
		// Read once before the loop rather than once per inventory.
		final boolean showLong = AppServer.getBooleanSettingValue("SHOWLONGPRODUCTDESC");
		
		while (it.hasNext()) {
			WearerInventory wInv = it.next();
			// Load Custom Garment info
			ProductListPerCustomer plpc = this.pdProductListPerCustomer.getProductListPerCustomerLoadInfo(date,
					wearerEmp.getWearer().getCustomer().getID(),
					wInv.getProduct().getID(),
					wInv.getSizeDefinition().getID(),
					wInv.getFinishingMethod().getID());
			// Without a product list entry for today's date, the product keeps its standard code
			// and description and the budget is not set. Blank or whitespace-only custom values
			// count as absent.
			if ( plpc != null ) {
				// Custom code
				if ( plpc.getCustomCode() != null &&
						!"".equals(plpc.getCustomCode().trim()) ) {
					wInv.getProduct().setCode(plpc.getCustomCode());
				}
				// Custom description
				if ( plpc.getCustomDescription() != null &&
						!"".equals(plpc.getCustomDescription().trim()) ) {
					wInv.getProduct().setAllDescriptions(new ArrayList<DescriptionObject>());
					wInv.getProduct().addDescription(new DescriptionObject(
							'X', null,	plpc.getCustomDescription()));
				} else if (showLong) {
					// Long product description
					this.pdProduct.loadInfo(wInv.getProduct());
					DescriptionObject dObj = wInv.getProduct().getLongDescription(new Language(languageID));
					if ( dObj != null && dObj.getDescription() != null ) {
						wInv.getProduct().setAllDescriptions(new ArrayList<DescriptionObject>());
						wInv.getProduct().addDescription(new DescriptionObject('X', null, dObj.getDescription()));
					}
				}
				// Budget
				wInv.setActualBudgetFromPLPC(plpc.getWearerGarmentsBudgetValue());
			}
			// Load parent product if needed
			if ( showParentProduct ) {
				this.pdProduct.loadParentWithCodeAndDescriptionForWeb(wInv.getProduct(), languageID);
			}
		}

		// Return collection
		return inventories;
	}

	/**
	 * Counts the garments for a customer through the portal data layer, filtered by the selection
	 * criteria.
	 */
	public int countGarmentsPerCustomer(long customerID,
										SelectionCriteria sc)
	throws ServerArchipelException {
		return this.pdGarmentWebPortal.countGarmentsPerCustomer(customerID, sc);
	}
	
	/**
	 * Returns the portal view of a customer's garments, filtered by the selection criteria. It
	 * presumably pairs with the count above.
	 */
	public List<UniqueItemWeb> getGarmentsPerCustomer(long customerID,
													  long languageID,
													  SelectionCriteria sc,
													  boolean showParentProduct)
	throws ServerArchipelException {
		return this.pdGarmentWebPortal.getGarmentsPerCustomer(customerID, languageID, sc, showParentProduct);
	}


	// ===============================================================================================================
	// WorkOrders
	// ===============================================================================================================
	
	/**
	 * Load a WorkOrder with all related BO, incl wearer, employment, related address info.
	 *
	 * @param woID ID of the WorkOrder
	 * @return WorkOrder with related BO
	 * @throws ServerArchipelException
	 */
	public WorkOrder getWorkOrderForWEB(long customerID, long woID, long languageID, boolean showParentProduct)
	throws ServerArchipelException {

		WorkOrder workOrder = new WorkOrder(woID);
		Language language = new Language(languageID);

		// Workorder Data
		this.pdWorkOrder.loadInfo(workOrder);
		this.pdWearerEmployment.loadInfo(workOrder.getWearerEmployment());
		this.pdWearer.loadInfo(workOrder.getWearerEmployment().getWearer());

		// Security check
		if (workOrder.getWearerEmployment().getWearer().getCustomer().getID() != customerID &&
				AppServer.getIntSettingValue("EXTENDEDWEARERSEARCH") == 0 ) {
			throw new ABSSecurityException();
		}

		// Employment Data
		if ( workOrder.getWearerEmployment().getDeliveryPoint() != null ) {
			this.pdDeliveryPoint.loadInfo(workOrder.getWearerEmployment().getDeliveryPoint());
		}
		this.pdDistributionPoint.loadRelatedInfo(workOrder.getWearerEmployment().getDistributionPoint());
		if ( workOrder.getWearerEmployment().getWearerFunction() != null ) {
			this.pdWearerFunction.loadInfo(workOrder.getWearerEmployment().getWearerFunction());
		}

		if ( workOrder.getWearerEmployment().getDeliveryPoint() != null ) {
			this.pdDeliveryPoint.loadInfo(workOrder.getWearerEmployment().getDeliveryPoint());
		}

		// Status
		this.pdStatus.loadInfo(workOrder.getStatus());
		DescriptionObject dObj = workOrder.getStatus().getDescription(language);
		if ( dObj == null ) {
			workOrder.getStatus().setAllDescriptions(new ArrayList<DescriptionObject>());
			dObj = new DescriptionObject('X', null,
					DescriptionObjectPDHelper.getDescription("STATUS",
							workOrder.getStatus().getID() , languageID));
			workOrder.getStatus().addDescription(dObj);
		} else {
			// Clearing the language leaves a description that is no longer tied to a language.
			// Both branches end with the status holding exactly this one description.
			dObj.setLanguage(null);
		}
		workOrder.getStatus().setAllDescriptions(new ArrayList<DescriptionObject>());
		workOrder.getStatus().addDescription(dObj);

		// Reason code
		this.pdReasonCode.loadInfo(workOrder.getReasonCode());
		dObj = workOrder.getReasonCode().getDescription(language);
		if ( dObj == null ) {
			// Falls back to the session's current language when the requested language has no
			// reason code description. If neither has one, the reason code is left as loaded.
			dObj = workOrder.getReasonCode().getDescription(super.getSession().getCurrentLanguage() );
		}
		if ( dObj != null ) {
			dObj.setLanguage(null);
		}

		// WorkOrderLines
		workOrder.setAllWorkOrderLines(this.pdWorkOrderLine.getCollectionForWEB(workOrder.getID(), languageID));
		
		// custom production info (custom code, description)
		if (workOrder.getAllWorkOrderLines() != null) {
			Date date = new Date(System.currentTimeMillis());
			Iterator<WorkOrderLine> it = workOrder.getAllWorkOrderLines().iterator();
			int totalBudget = 0;
			while (it.hasNext()) {
				WorkOrderLine wol = it.next();
				ProductListPerCustomer plpc =
					this.pdProductListPerCustomer.getProductListPerCustomerLoadInfo(
							date,
							workOrder.getWearerEmployment().getWearer().getCustomer().getID(),
							wol.getProduct().getID(),
							wol.getSizeDefinition().getID(),
							wol.getFinishingMethod().getID());
				// Unlike the inventory lookup, the custom description here is applied only when a
				// non-blank custom code is also present. A custom description on its own is
				// ignored.
				if (plpc != null && plpc.getCustomCode() != null
						&& !"".equals(plpc.getCustomCode().trim())) {
					wol.getProduct().setCode(plpc.getCustomCode());
					if (plpc.getCustomDescription() != null
							&& !"".equals(plpc.getCustomDescription().trim())) {
						wol.getProduct().setAllDescriptions(new ArrayList<DescriptionObject>());
						wol.getProduct().addDescription(new DescriptionObject('X', null, plpc.getCustomDescription()));
					}
				}
				if (plpc != null) {
					// Budget covers only the quantity still open: for example a budget value of 25
					// with 4 ordered and 1 cancelled gives 25 * (4 - 1) = 75. Lines without a
					// matching product list entry keep their existing budget and add nothing to
					// the total.
					wol.setBudgetRequired(plpc.getWearerGarmentsBudgetValue() * (wol.getQuantityOrdered()-wol.getQuantityCancelled()) );
					totalBudget += wol.getBudgetRequired();
				}
				// Parent Product
				if ( showParentProduct ) {
					this.pdProduct.loadParentWithCodeAndDescriptionForWeb(wol.getProduct(), languageID);
					// This relies on the parent having been loaded on the line above. The parent's
					// description string is reused as its ABC code.
					String abcCode = wol.getProduct().getParentProduct().getStrDescription(null, true);
					wol.getProduct().getParentProduct().setABCCode(abcCode);
				}
			}
			// Set only when the line collection is non-null. The value is the sum of the lines
			// that had a product list entry, and 0 if none had one.
			workOrder.setBudgetRequired(totalBudget);
		}

		return workOrder;

	}


	// ===============================================================================================================
	// UniqueItems
	// ===============================================================================================================

	/**
	 * Get UniqueItemNonPool for use in web application
	 *
	 * @param uiID ID of the UniqueItem
	 * @param languageID ID of the language
	 * @param showParentProduct whether or not to retrieve information about the 'parent product' too
	 * @return An UniqueItemNonPool including Product (incl Modificationgroups) and its Modifications
	 * @throws ServerArchipelException
	 */
	public UniqueItemNonPool getNonPoolGarmentForWebPortal(long customerID,
			long uiID,
			long languageID,
			boolean showParentProduct)
	throws ServerArchipelException {
		UniqueItemNonPool uinp = null;

		// Load the garment
		uinp = this.pdUniqueItem.getNonPoolGarmentForWEB(uiID, languageID);

		// Security check
		if ( uinp.getCustomer().getID() != customerID &&
				AppServer.getIntSettingValue("EXTENDEDWEARERSEARCH") == 0 ) {
			throw new ABSSecurityException();
		}

		// Image and repair pointer info
		if ( uinp.getProduct().getImage() != null ) {
			this.pdImage.load(uinp.getProduct().getImage());
			
			this.uniqueItemLoadService.loadRepairPointerInfoIntoUniqueItem(uinp);
			uinp.setAllRepairTypes(this.pdRepairType.getCollectionForRepairPointer(-1L));
			uinp.setRemarkForRepairPointer(this.pdUniqueItemFlag.getFreeTextRepairFlag(uiID));

		}

		// Modifications must be loaded before the filter below, which removes or rewrites them in
		// place.
		uinp.setAllUniqueItemModifications(this.pdUniqueItem.loadAllModifications(uiID));
	
		// only show the modifications the customer wants to in his webapplication. Also use the correct description in the modifications
		updateWithDescriptionForUseInWebApplication(languageID, uinp);

		// load all modification groups of the product
		uinp.getProduct().setAllModificationGroups(this.pdProduct.loadAllModificationGroups(uinp.getProduct().getID()));

		// showFabric and showRemark
		int showFabric = AppServer.getIntSettingValue("SHOWFABRIC");
		int showProdRemark = AppServer.getIntSettingValue("SHOWPRODUCTREMARK");
		// Only the value 1 enables either option, and the product fabric info is fetched only if
		// at least one is enabled.
		if ( showFabric == 1 || showProdRemark == 1) {
			// Load Product info
			Product p = this.pdProduct.getProductFabricInfo(uinp.getProduct().getID(), languageID);
			// Fabric & Color
			if ( showFabric == 1 ) {
				// Fabric and color are replaced by new objects holding a single description. A
				// missing description becomes an empty string, so the web always gets a fabric and
				// color object.
				DescriptionObject obj = p.getFabric().getDescription(new Language(languageID));
				String desc = (obj != null ? obj.getDescription() : "");
				uinp.getProduct().setFabric(new Fabric());
				uinp.getProduct().getFabric().addDescription(new DescriptionObject('X', null, desc));
				obj = p.getColor().getDescription(new Language(languageID));
				desc = (obj != null ? obj.getDescription() : "");
				uinp.getProduct().setColor(new Color());
				uinp.getProduct().getColor().addDescription(new DescriptionObject('X', null, desc));
			}
			// Product REMARK
			if ( showProdRemark == 1) { uinp.getProduct().setRemarkForWeb(p.getRemarkForWeb()); }
		}
		
		// parent Product
		if ( showParentProduct ) {
			this.pdProduct.loadParentWithCodeAndDescriptionForWeb(uinp.getProduct(), languageID);
		}

		return uinp;
	}


	/**
	 * only show the modifications the customer wants to in his web application. Also use the correct description in the modifications
	 * @param languageID
	 * @param uinp
	 */
	private void updateWithDescriptionForUseInWebApplication(long languageID, UniqueItemNonPool uinp) {
		// Removal goes through the iterator, so the list can shrink during the loop without a
		// concurrent modification error. A modification kept for the web ends with at most one
		// description that has no language. It has none if neither the requested language nor the
		// session language has one.
		if ( uinp.getAllUniqueItemModifications() != null && !uinp.getAllUniqueItemModifications().isEmpty() ) {
			Iterator<UniqueItemModification> it = uinp.getAllUniqueItemModifications().iterator();
			while (it.hasNext()) {
				Modification mod = it.next();
				// Only show when it must be shown
				if ( mod.isUseInWebApplication() ) {
					DescriptionObject dObj = mod.getDescription(new Language(languageID));
					if ( dObj == null ) {
						dObj = mod.getDescription(super.getSession().getCurrentLanguage() );
					}
					mod.setAllDescriptions(new ArrayList<DescriptionObject>());
					if ( dObj != null ) {
						dObj.setLanguage(null);
						mod.addDescription(dObj);
					}
				} else {
					// Remove
					it.remove();
				}
			}
		}
	}


	
	/**
	 * Retrieve a list of all Products applicable for a specific Customer and WearerFunction.
	 *
	 * @param customerID Customer ID
	 * @param wearerFunctionID WearerFunction ID
	 * @param languageID ID of the language
	 * @param showParentProduct whether or not to include the parent product info
	 * @return List of Products
	 * @throws ServerArchipelException
	 */
	
	public List<Product> getGarmentsForWEB(	long customerID, long wearerFunctionID, long languageID, boolean showParentProduct)
	throws ServerArchipelException {
		
		// Delegates to the product data layer for the customer and wearer function.
		return this.pdProduct.getGarmentsForWEB(customerID, wearerFunctionID, languageID, showParentProduct);
		
	}

}
