/*
 * Handles one synchronization call from a mobile item-dispense device. It checks the web user's
 * login and password, applies the uploaded clean-issue and soiled-collection records and item
 * flags, and then builds a response with customers, distribution points, wearers, products, flags,
 * size definitions, assignments and configuration. synchronizeData runs these steps in a fixed
 * order: checkWebUser sets an error code, and the call goes on only when that code is "OK"; then
 * settings are read, uploaded data is applied, and data is downloaded. The steps share state
 * through fields: webUser, the uniqueItemMap loaded before any assignment is processed, inScanMode
 * and the soiled-flag setting. Failures on one record are logged and that record is skipped, so
 * the rest of the upload is still applied.
 */
package obvatia.bl.webservices.id;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDFlagOptions;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerTempAssignment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.id.ItemDispenseConfigurationDTO;
import obvatia.dto.id.ItemDispenseCustomerDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseUIFlagDTO;
import obvatia.dto.id.ItemDispenseWearerAssignmentDTO;
import obvatia.dto.id.ItemDispenseWearerEmploymentDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance each time the bean is requested, so the
 * per-call fields below are not shared between container lookups.
 */
@Service
@Scope("prototype")
public class ItemDispenseMobileWS implements IItemDispenseMobileWS, MethodObject {

	/**
	 * Captured when the object is built; it supplies the user session for new scans, the locale
	 * for stay lookups and the plant for the COUNTWASHESAT setting.
	 */
	private Session session = AppServer.getCurrentSession();
	
	/**
	 * Data-access objects through which every read and write of a synchronization goes.
	 */
	private IPDWEBUser pdWebUser;
	private IPDWEBUserCustomer pdWebUserCustomer;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProduct pdProduct;
	private IPDUniqueItem pdUniqueItem;
	private IPDFlag pdFlag;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDWearerTempAssignment pdWearerTempAssignment;
	private IPDScan pdScan;
	private IPDFlagOptions pdFlagOptions;
	
	/**
	 * Keyed by unique item ID and replaced by loadListOfUniqueItem; processScan skips any
	 * assignment whose item is not in this map, so an empty map means no scans are created.
	 */
	private Map<Long,UniqueItem> uniqueItemMap = new HashMap<Long, UniqueItem>();
	/**
	 * Set by synchronizeData and read later by the upload and download steps, which rely on it
	 * being non-null once checkWebUser has returned "OK".
	 */
	private WEBUser webUser = null;

	/**
	 * True when the web user's soiled scan type is "S"; processWearerTempAssignment sets it before
	 * any record is processed, and it then decides the transaction type, whether a soiled scan
	 * gets a stay, and how washes are counted.
	 */
	private boolean inScanMode = false;
	
	/**
	 * Plant setting loaded by initializeSettings and only returned to the device as a
	 * configuration entry.
	 */
	private int ssIDASoiledFlagRequired;

	/**
	 * Runs in a new transaction that is committed, separate from any caller's transaction.
	 */
	@AbsTransactional(doCommit=true, propagation= AbsPropagation.REQUIRES_NEW)
	public ItemDispenseWebUserDTO synchronizeData(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO) throws Exception {

		ItemDispenseWebUserDTO responseDTO = new ItemDispenseWebUserDTO();
		
		// A login name with no match gives null, which checkWebUser reports as WU001.
		webUser=pdWebUser.getWebUserItemDispLogin(itemDispenseDownloadDTO.getWebUserLoginName());
		
		checkWebUser(itemDispenseDownloadDTO, responseDTO, webUser);
		
		// Any code other than "OK" returns a response that carries only the error code.
		if (responseDTO.getErrorCode()==null || !"OK".equals(responseDTO.getErrorCode()))
			return responseDTO;
		
		// Must run before downloadData, because getConfigurationList sends ssIDASoiledFlagRequired
		// back to the device.
		initializeSettings(webUser.getPlant());
		
		// Uploaded records are written before the download queries run, so the returned
		// assignments and items are read after this call's own changes.
		processUploadedData(itemDispenseDownloadDTO);
		
		downloadData(responseDTO);
		
		return responseDTO;
	}


	/**
	 * If the setting cannot be read, the error is only logged and the field keeps its current
	 * value, which is 0 on a fresh instance.
	 */
	private void initializeSettings(Plant plant) {
		try {
			ssIDASoiledFlagRequired = AppServer.getInstance().getIntSettingValue(plant,"IDASOILEDFLAGREQUIRED");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
	}


	/**
	 * The user header is filled first, so it is present even when fillWebUserData stops early with
	 * an error code.
	 */
	private void downloadData(ItemDispenseWebUserDTO responseDTO) throws ServerArchipelException {
		
		fillWebUserInfo(responseDTO, webUser);
		
		fillWebUserData(responseDTO, webUser);
		
	}


	/**
	 * Each stage depends on the one before it and stops at the first empty result, replacing the
	 * "OK" code with WU004, WU006 or WU007; the lists that were already set stay in the response.
	 */
	private void fillWebUserData(ItemDispenseWebUserDTO responseDTO, WEBUser webUser) throws ServerArchipelException {
		long languageId = webUser.getLanguage().getID();

		
		List<ItemDispenseCustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForItemDispense(webUser.getID());
		if (customers==null || customers.isEmpty()) {
			responseDTO.setErrorCode("WU004");
			return;
		}
		
		responseDTO.setCustomerList(customers);
		
		// Takes the response so the DAO can use the customers just set; an empty result means
		// there is nothing to dispense to.
		List<Long> distributionPointIds = pdDistributionPoint.getAllActiveDistrPointIdsAndUpdateWebUser(responseDTO);
		if (distributionPointIds.isEmpty()) {
			responseDTO.setErrorCode("WU006");
			return;
		}
		
		// By how it is used here, index 0 holds product IDs and index 1 holds size definition IDs
		// from wearer inventories; an empty list leaves productIds empty.
		List<Set<Long>> resultListIds = pdWearerEmployment.fillWearerEmplAndInvData(responseDTO, distributionPointIds);
		
		List<Long> productIds = new ArrayList<Long>();
		if (!resultListIds.isEmpty())
			productIds = new ArrayList<Long>(resultListIds.get(0));
		
		// Tested after the fill call, which is what populates the wearer employment list in the
		// response.
		if (responseDTO.getWearerEmploymentList().isEmpty()) {
			responseDTO.setErrorCode("WU007");
			return;
		}
		
		responseDTO.setProductList(pdProduct.getAllProducts(productIds, languageId));
		responseDTO.setFlagList(pdFlag.getAllFlagsForGarments(languageId));
		
		// Besides returning IDs, this call also fills unique items and their flags into the
		// response.
		List<Long> sizeDefinitionIds = getSizeDefinitionIdList(responseDTO, resultListIds, productIds);
		
		responseDTO.setSizeDefinitionList(pdSizeDefinition.getAllSizeDefinition(sizeDefinitionIds, languageId));
		
		// Only the IDs of the employments returned to the device are used to select the temporary
		// assignments.
		List<Long> wearerEmploymentIds = responseDTO.getWearerEmploymentList().stream().map(ItemDispenseWearerEmploymentDTO::getId).collect(Collectors.toCollection(ArrayList::new));
		responseDTO.setWearerAssignmentList(pdWearerTempAssignment.getAllWearerTempAssignment(wearerEmploymentIds));
		
		responseDTO.setConfigurationList(getConfigurationList(webUser.getPlant()));
		
	}


	/**
	 * Merges size definition IDs from wearer inventories with those of the unique items, so one
	 * size lookup covers both; for example {1,2} and {2,3} give {1,2,3}. With no inventory result,
	 * it returns an empty list without loading unique items.
	 */
	private List<Long> getSizeDefinitionIdList(ItemDispenseWebUserDTO responseDTO, List<Set<Long>> resultListIds, List<Long> productIds) throws ServerArchipelException {
		if (resultListIds.isEmpty())
			return new ArrayList<>();
		
		Set<Long> sizeDefinitionIdsFromWearerInventories = resultListIds.get(1);
		
		Set<Long> sizeDefinitionIdsFromUniqueItems = 
				pdUniqueItem.fillAllUniqueItemsAndFlagsAndRetrieveSizeIds(responseDTO, productIds);
		
		// Added into the set returned by the DAO, so duplicate IDs collapse into one.
		sizeDefinitionIdsFromUniqueItems.addAll(sizeDefinitionIdsFromWearerInventories);
		
		return new ArrayList<>(sizeDefinitionIdsFromUniqueItems);
	}


	/**
	 * When no default distribution point is set, -1 is sent; the user type is the inquiry-only
	 * flag.
	 */
	private void fillWebUserInfo(ItemDispenseWebUserDTO responseDTO, WEBUser webUser) {
	
		responseDTO.setAbsInterfaceVersion("1");
		responseDTO.setWebUserID(webUser.getID());
		responseDTO.setWebUserName(webUser.getLoginName());
		responseDTO.setWebUserType(webUser.isItemDispenseInquiryOnly());
		responseDTO.setDefaultDistrPointId(webUser.getDistributionPoint()!=null ? webUser.getDistributionPoint().getID() : -1);
		responseDTO.setSizeRule(webUser.getItemDispenseSizeRule());
		responseDTO.setOverIssueRule(webUser.getItemDispenseOverIssueRule());
		
	}


	/**
	 * Checks run in a fixed order and the first failure sets its code and returns; "OK" is set
	 * only after every check passes. A missing module and an unused item dispense both give WU008.
	 */
	private void checkWebUser(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO, ItemDispenseWebUserDTO responseDTO, 
			WEBUser webUser) throws Exception {
		
		if (webUser==null) {
			responseDTO.setErrorCode("WU001");
			return;
		}
			
		// The verifier is chosen by the user's stored encryption scheme; the received password is
		// decrypted first, then checked against the stored encrypted password together with the
		// user ID.
		ABSEncryption absEncryption = (new ABSEncryptionFactory()).getABSEncryption(webUser.getPasswordEncryption());
		if (!absEncryption.verify(ABSCripto.decryptPassword(itemDispenseDownloadDTO.getWebUserPassword()), 
				webUser.getEncryptedPassword(), webUser.getID())) {
			responseDTO.setErrorCode("WU005");
			return;
		}
			
		if (!webUser.isActive()) {
			responseDTO.setErrorCode("WU002");
			return;
		}

		if (webUser.isReadOnly()) {
			responseDTO.setErrorCode("WU003");
			return;
		}

		if (!AppServer.getInstance().hasModuleForPlant(webUser.getPlant().getCode(), ABSModules.ITEMDISPENSE)) {
			responseDTO.setErrorCode("WU008");
			return;
		}
		
		if (!webUser.isItemDispenseInUse()) {
			responseDTO.setErrorCode("WU008");
			return;
		}
		
		if ("".equals(webUser.getItemDispenseSizeRule())) {
			responseDTO.setErrorCode("WU010");
			return;
		}
		
		if ("".equals(webUser.getItemDispenseOverIssueRule())) {
			responseDTO.setErrorCode("WU011");
			return;
		}
		
		responseDTO.setErrorCode("OK");
		
	}
	

	/**
	 * Unique items are loaded before assignments are processed, because processScan reads them
	 * from uniqueItemMap; flags are processed after assignments.
	 */
	private void processUploadedData(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO) {
		
		if (itemDispenseDownloadDTO.getWearerAssignmentList()!=null && !itemDispenseDownloadDTO.getWearerAssignmentList().isEmpty()) {
			loadListOfUniqueItem(itemDispenseDownloadDTO.getWearerAssignmentList());
			processWearerTempAssignment(itemDispenseDownloadDTO.getWearerAssignmentList());
		}
		
		if (itemDispenseDownloadDTO.getUniqueItemFlagList()!=null && !itemDispenseDownloadDTO.getUniqueItemFlagList().isEmpty()) {
			processUniqueItemFlags(itemDispenseDownloadDTO.getUniqueItemFlagList());
		}
		
	}


	private void processUniqueItemFlags(List<ItemDispenseUIFlagDTO> uniqueItemFlagList) {
		
		for (ItemDispenseUIFlagDTO uniqueItemFlagDTO:uniqueItemFlagList)
			attachOrRemoveFlag(uniqueItemFlagDTO);
		
	}


	/**
	 * The three conditions do not overlap, so each record takes at most one path, and a record
	 * with neither date is skipped.
	 */
	private void processWearerTempAssignment(List<ItemDispenseWearerAssignmentDTO> wearerAssignmentList) {

		inScanMode = "S".equals(webUser.getItemDispenseSoiledScanType());
		for (ItemDispenseWearerAssignmentDTO wearerAssignADB : wearerAssignmentList) {
			if (wearerAssignADB.getCleanIssueDate()!=null && wearerAssignADB.getSoiledCollectionDate()==null) {
				processCleanIssueOnlyRecord(wearerAssignADB);
			}
			if (wearerAssignADB.getCleanIssueDate()==null && wearerAssignADB.getSoiledCollectionDate()!=null) {
				processSoilIssueOnlyRecord(wearerAssignADB);
			}
			if (wearerAssignADB.getCleanIssueDate()!=null && wearerAssignADB.getSoiledCollectionDate()!=null) {
				processCleanAndSoilRecord(wearerAssignADB);
			}
		}
		
	}


	/**
	 * Skipped if a clean issue for the same item, employment and date already exists, so a
	 * repeated upload does not create a second record. Otherwise the date is written to an
	 * existing record found for the item, or a new record is created, and then a clean scan is
	 * made.
	 */
	private void processCleanIssueOnlyRecord(ItemDispenseWearerAssignmentDTO wearerAssignADB) {
		try {
			boolean isAlreadyCleanIssued = pdWearerTempAssignment.isCleanIssueAlreadyDone
					(wearerAssignADB.getUniqueItemId(), wearerAssignADB.getEmploymentId(), 
							ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getCleanIssueDate()));
			
			if (!isAlreadyCleanIssued){
				WearerTempAssignment wearerTempAssignment = pdWearerTempAssignment.getLowestReturnedSoiledGreatherThanClean
						(wearerAssignADB.getUniqueItemId(), ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getCleanIssueDate()));

				if (wearerTempAssignment!=null) {
					// The object is updated as well as the column, because processScan takes the
					// clean scan's timestamp from getIssueToWearerDate.
					pdWearerTempAssignment.updateColumn("WEARERTEMPASSIGNMENT", 
							"ISSUETOWEARERDATE", wearerTempAssignment.getID(), ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getCleanIssueDate()));
					wearerTempAssignment.setIssueToWearerDate(ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getCleanIssueDate()));
				} else {
					wearerTempAssignment = convertAndroidWearerAssignToWearerAssignTemp(wearerAssignADB, null);
					pdWearerTempAssignment.create(wearerTempAssignment);
				}
				processScan(wearerTempAssignment, true);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

	}
	
	
	/**
	 * Mirror of the clean-only path for soiled returns: the return date goes to an existing record
	 * found for the item, or to a new record, and then a soiled scan is made. No duplicate check
	 * is done first.
	 */
	private void processSoilIssueOnlyRecord(ItemDispenseWearerAssignmentDTO wearerAssignADB) {

		try {
			WearerTempAssignment wearerTempAssignment = pdWearerTempAssignment.getHighestCleanedLowerThanSoiled
					(wearerAssignADB.getUniqueItemId(), ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getSoiledCollectionDate()));

			if (wearerTempAssignment!=null) {
				pdWearerTempAssignment.updateColumn("WEARERTEMPASSIGNMENT", 
						"RETURNFROMWEARERDATE", wearerTempAssignment.getID(), ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getSoiledCollectionDate()));
				// Kept in step with the column, because the soiled scan's timestamp is read from
				// getReturnFromWearerDate.
				wearerTempAssignment.setReturnFromWearerDate(ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getSoiledCollectionDate()));
			} else {
				wearerTempAssignment = convertAndroidWearerAssignToWearerAssignTemp(wearerAssignADB, null);
				pdWearerTempAssignment.create(wearerTempAssignment);
			}
			processScan(wearerTempAssignment, false);
			
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
	}

	/**
	 * When a clean-issue record for this item, employment and date exists, it is loaded, both
	 * dates are written and only a soiled scan is added. Otherwise a new record gets both a clean
	 * scan and then a soiled scan.
	 */
	private void processCleanAndSoilRecord(ItemDispenseWearerAssignmentDTO wearerAssignADB) {

		try {
			WearerTempAssignment wearerTempAssignment = pdWearerTempAssignment.getCleanIssueRecordForCertainDate
					(wearerAssignADB.getUniqueItemId(), wearerAssignADB.getEmploymentId(), 
							ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getCleanIssueDate()));

			if (wearerTempAssignment!=null) {
				pdWearerTempAssignment.load(wearerTempAssignment);
				wearerTempAssignment = convertAndroidWearerAssignToWearerAssignTemp(wearerAssignADB, wearerTempAssignment);
				pdWearerTempAssignment.store(wearerTempAssignment);
			} else {
				// new record: the clean issue scan has not been created yet
				wearerTempAssignment = convertAndroidWearerAssignToWearerAssignTemp(wearerAssignADB, null);
				pdWearerTempAssignment.create(wearerTempAssignment);
				processScan(wearerTempAssignment, true);
			}
			processScan(wearerTempAssignment, false);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

	}

	
	/**
	 * Reuses the given record or builds a new one; dates are only overwritten when the record has
	 * them, so an existing date survives a missing one. The transaction type is cleared here and
	 * set again when a scan is made.
	 */
	private WearerTempAssignment convertAndroidWearerAssignToWearerAssignTemp(ItemDispenseWearerAssignmentDTO wearerAssignADB,
			WearerTempAssignment wearerTempAssignment) {

		if (wearerTempAssignment==null)
			wearerTempAssignment = new WearerTempAssignment();
		
		wearerTempAssignment.setDistributionPoint(new DistributionPoint(wearerAssignADB.getIssueDistributionPointId()));
		wearerTempAssignment.setUniqueItemLink(new UniqueItemLink(wearerAssignADB.getUniqueItemId()));
		if (wearerAssignADB.getCleanIssueDate()!=null)
			wearerTempAssignment.setIssueToWearerDate(ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getCleanIssueDate()));
		if (wearerAssignADB.getSoiledCollectionDate()!=null)
			wearerTempAssignment.setReturnFromWearerDate(ABSDateUtils.fromLongToTimestamp(wearerAssignADB.getSoiledCollectionDate()));
		
		wearerTempAssignment.setRfwTransactionType(null);
		wearerTempAssignment.setOrigin(1);
		
		if (wearerAssignADB.getEmploymentId()!=null)
			wearerTempAssignment.setWearerEmployment(new WearerEmployment(wearerAssignADB.getEmploymentId()));
		
		return wearerTempAssignment;
	}



	/**
	 * An existing flag that has a closed date is removed. Otherwise the flag is added, unless it
	 * came from the mandatory list and is not a repair flag. Mandatory flags are also linked to
	 * the item's last on-site soil scan. Inner failures go to handle, outer ones are only logged.
	 */
	private void attachOrRemoveFlag(ItemDispenseUIFlagDTO uniqueItemFlagDTO) {
		try {
			UniqueItemFlag uiFlag = pdUniqueItemFlag.getUniqueItemFlag
					(uniqueItemFlagDTO.getUniqueItemId(), uniqueItemFlagDTO.getFlagId(), false);
			if (uiFlag!=null && uniqueItemFlagDTO.getClosedDate() != null)
				pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItemFlagDTO.getUniqueItemId(), uniqueItemFlagDTO.getFlagId());
			else {
				try {
					// if flag is not assigned from mandatory list or if flag is used for repairs, then we will simply assign it
					if (!uniqueItemFlagDTO.isAssignedFromMandatoryFlags() || isFlagUsedForRepairs(uniqueItemFlagDTO))
						pdUniqueItemFlag.addUniqueItemFlagRA
							(uniqueItemFlagDTO.getUniqueItemId(), uniqueItemFlagDTO.getFlagId(), 
									ABSDateUtils.fromLongToDate(uniqueItemFlagDTO.getRaisedDate()), "");
					
					if (uniqueItemFlagDTO.isAssignedFromMandatoryFlags()) {
						// A value of 0 or less means no such scan was found, and no scan flag is
						// created.
						long scanID = pdScan.getLastOnSiteSoilScanPDA(uniqueItemFlagDTO.getUniqueItemId());
						if (scanID>0)
							pdScan.createScanFlagForIDA(scanID, uniqueItemFlagDTO.getFlagId());
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
	}


	/**
	 * A flag counts as a repair flag when its options mark it for the "RepairScan" dialog.
	 */
	private boolean isFlagUsedForRepairs(ItemDispenseUIFlagDTO uniqueItemFlagDTO) throws ServerArchipelException {
		return pdFlagOptions.isFlagUsedForDialog(uniqueItemFlagDTO.getFlagId(), "RepairScan");
	}


	/**
	 * Builds the ID list in upload order, with duplicates kept, and replaces the map in one step;
	 * if loading fails, the map keeps its earlier content and processScan creates nothing.
	 */
	private void loadListOfUniqueItem(List<ItemDispenseWearerAssignmentDTO> wearerAssignmentList) {

		try {
			List<Long> uniqueItemIds = wearerAssignmentList.
					stream().
					map(ItemDispenseWearerAssignmentDTO::getUniqueItemId).
					collect(Collectors.toCollection(ArrayList::new));
			
			uniqueItemMap = pdUniqueItem.getUniqueItemsForProcessingCleanAndSoilAssignments(uniqueItemIds);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

	}

	/**
	 * The assignment record is still written when its item is missing from the map; only the scan
	 * and the item update are skipped.
	 */
	private void processScan(WearerTempAssignment wearerTempAssignment, boolean isCleanFlow) {
		UniqueItem uniqueItem = uniqueItemMap.get(wearerTempAssignment.getUniqueItemLink().getID());
		if (uniqueItem!=null) {
			createScanAndChangeStatusForInBetweenScan(wearerTempAssignment, uniqueItem, isCleanFlow);
			updateUniqueItem(uniqueItem, isCleanFlow, wearerTempAssignment);
		}
	}
	
	
	/**
	 * The scan's timestamp, year, week and day number all come from the issue date in the clean
	 * flow and from the return date in the soiled flow. The transaction type is also recorded on
	 * the assignment, and the stay chain is linked before the scan is stored.
	 */
	private void createScanAndChangeStatusForInBetweenScan(WearerTempAssignment wearerTempAssignment, UniqueItem uniqueItem, boolean isCleanFlow) {
		
		try {
			Stay stay= getStay(isCleanFlow);
			long transactionTypeID = getTransactionType(isCleanFlow);

			Scan scan = uniqueItem.makeScan(session.toUserSession(), transactionTypeID);
			// A soiled scan outside scan mode keeps whatever stay makeScan gave it.
			if (isCleanFlow || inScanMode)
				scan.setStay(stay);
			scan.setBusinessUnit(uniqueItem.getBusinessUnit());
			scan.setScanTimestamp(isCleanFlow?wearerTempAssignment.getIssueToWearerDate():wearerTempAssignment.getReturnFromWearerDate());			
			scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
			if (wearerTempAssignment.getWearerEmployment()!=null)
				scan.setWearerEmploymentLink(new WearerEmploymentLink(wearerTempAssignment.getWearerEmployment().getID()));
			
			scan.setDistributionPointLink(new DistributionPointLink(wearerTempAssignment.getDistributionPoint().getID()));
			scan.setIssueDate(null);
			scan.setScanStation("");
			scan.setDaysLate(0);
			scan.setReasonCode(null);
			scan.setRoute(null);
			scan.setYear(ABSDateUtils.getYearNumber(isCleanFlow?wearerTempAssignment.getIssueToWearerDate():wearerTempAssignment.getReturnFromWearerDate()));
			scan.setWeek(ABSDateUtils.getWeekNumber(isCleanFlow?wearerTempAssignment.getIssueToWearerDate():wearerTempAssignment.getReturnFromWearerDate()));
			scan.setDayNo(ABSDateUtils.getABSDayOfWeek(isCleanFlow?wearerTempAssignment.getIssueToWearerDate():wearerTempAssignment.getReturnFromWearerDate()));
			
			// Handled on its own, so a failed column update still lets the scan be created.
			try {
				pdWearerTempAssignment.updateColumn("WEARERTEMPASSIGNMENT", 
						"RFWTRANSACTIONTYPE_ID", wearerTempAssignment.getID(), transactionTypeID);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			
			// a scan inserted between existing scans takes over the previous stay of the following one
			Scan nextChronologicalScan = pdScan.getNextChronologicalScan(scan.getScanTimestamp(), uniqueItem.getID());
			// For example, with scans at t1 and t3 and a new one at t2, the new scan takes the t3
			// scan's previous stay, and the t3 scan is updated with this flow's stay ID; with no
			// later scan, the new scan's previous stay is the item's current stay.
			if (nextChronologicalScan!=null) {
				scan.setPrevStay(nextChronologicalScan.getPrevStay());
				pdScan.updateNextUniqueItemScan(nextChronologicalScan.getID(), stay.getID());
			} else
				scan.setPrevStay(uniqueItem.getStay());
			
			try {
				// A failed insert is handled here, so updateUniqueItem still runs afterwards from
				// processScan.
				pdScan.create(scan);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

	}

	
	/**
	 * Both flows ask AppServer for a stay ID with fixed arguments, 23 for the clean flow and 30
	 * for the soiled flow, in the session locale.
	 */
	private Stay getStay(boolean isCleanFlow) throws ServerArchipelException {
		Stay stay;
		
		if (isCleanFlow)
			stay = new Stay(AppServer.getInstance().getStayID(1, 23, session.getLocale()));
		else
			stay = new Stay(AppServer.getInstance().getStayID(1, 30, session.getLocale()));
		return stay;
	}
	
	/**
	 * The clean flow always uses 71; the soiled flow uses 515 in scan mode and 75 otherwise.
	 */
	private long getTransactionType(boolean isCleanFlow) {
		long transactionTypeID;

		if (isCleanFlow)
			transactionTypeID=71;
		else if (inScanMode)
			transactionTypeID = 515;
		else
			transactionTypeID = 75;
		
		return transactionTypeID;
	}
	
	/**
	 * The item's stay and previous stay are copied from its latest scan by time, which need not be
	 * the scan just created when that scan was inserted between earlier ones.
	 */
	private void updateUniqueItem(UniqueItem uniqueItem, boolean isCleanFlow, WearerTempAssignment wearerTempAssignment) {
		
		try {
			Scan lastContainerScan = pdScan.getLastChronologicalScan(uniqueItem.getID());
			if (lastContainerScan.getStay()!=null) {
				uniqueItem.setStay(lastContainerScan.getStay());
				uniqueItem.setStayChangeDate(lastContainerScan.getScanTimestamp());
			}
			if (lastContainerScan.getPrevStay()!=null) {
				uniqueItem.setPrevStay(lastContainerScan.getPrevStay());
				uniqueItem.setLastScanDate(lastContainerScan.getScanTimestamp());
			}
			
			// Uses the plant of the session's business unit. A wash is counted for a soiled scan
			// in scan mode with setting 'I', or for a clean scan outside scan mode with setting
			// 'O'; scan mode with 'O', for example, adds nothing.
			char countWashesAtSystemSetting = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), 
					"COUNTWASHESAT").charAt(0);
			
			// count a wash depending on the COUNTWASHESAT setting, the soiled scan mode and the flow direction
			if ((inScanMode && countWashesAtSystemSetting=='I' && !isCleanFlow) || 
					(!inScanMode && countWashesAtSystemSetting=='O' && isCleanFlow) ) 
				uniqueItem.setWashesTotal(uniqueItem.getWashesTotal()+1);
			
			// Pool items also take the distribution point of the assignment.
			if (uniqueItem instanceof UniqueItemPool && wearerTempAssignment.getDistributionPoint()!=null)
				((UniqueItemPool)uniqueItem).setDistributionPoint(wearerTempAssignment.getDistributionPoint());
			
			// The flag passed is true for every clean flow and equals inScanMode for a soiled
			// flow.
			pdUniqueItem.updateUniqueItemForProcessingCleanAndSoilAssignments(uniqueItem, isCleanFlow?true:inScanMode);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
	}
	
	/**
	 * Sends both settings to the device as strings, each with a trailing 0.
	 */
	public List<ItemDispenseConfigurationDTO> getConfigurationList(Plant plant) {

		List<ItemDispenseConfigurationDTO> configurationList = new ArrayList<>();
		
		configurationList.add(new ItemDispenseConfigurationDTO("SETTINGSPASSWORDIDA", getSettingsPasswordIDA(plant), 0));
		// Reports the value read by initializeSettings, or 0 if that read failed on a fresh
		// instance.
		configurationList.add(new ItemDispenseConfigurationDTO("IDASOILEDFLAGREQUIRED", String.valueOf(ssIDASoiledFlagRequired), 0));
		
		
		return configurationList;
	}

	/**
	 * Returns an empty string after logging when the setting cannot be read.
	 */
	public String getSettingsPasswordIDA(Plant plant) {
		
		try {
			return AppServer.getInstance().getStringSettingValue(plant,"SETTINGSPASSWORDIDA");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		return "";
	}

}
