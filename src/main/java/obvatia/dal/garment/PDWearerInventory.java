package obvatia.dal.garment;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.QuantityOrderedDTO;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.wof.InfoDataForScanUniqueItemDTO;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists WearerInventory rows in WEARERINVENTORY.
 */
@Repository
@Scope("prototype")
public class PDWearerInventory extends PersistenceDelegate<WearerInventory> implements IPDWearerInventory {

	static final String TABLE = "WEARERINVENTORY";
	static final String TABLE_COLUMNS = "WEARERINVENTORY_ID, LOSSCHARGEDQTY, NUMBEROFSUBSTITUTES, PRODUCT_ID, QTYTOBERETURNEDDECREASEMAX, SEASON_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID, CHANGESPERWEEK, CIRCINVCOG, CIRCINVENTORY, DATEACTIVE, DATEINACTIVE, DELIVEREDQTYPERINVENTORY, EMBLEMTEMPLATE_ID, FINISHINGMETHOD_ID, FREEOFCHARGERQTY, MAXFREEOFCHARGE, MAXINVENTORY, REMARK, REPLSTILLTOBECHARGED, SPECIALGRADE_ID, TEMPORARYMAXINVENTORY, WORKORDER_ID, PERSONALIZEDGARMENT, ACTUALBUDGETFROMPLPC, SYSTEMUSER_ID, TIMESTAMP";

	public PDWearerInventory() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into WEARERINVENTORY (" + TABLE_COLUMNS + ") values (" + getParams(28) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from WEARERINVENTORY where WEARERINVENTORY_ID = ?";
		STORE = "update WEARERINVENTORY set LOSSCHARGEDQTY = ?, NUMBEROFSUBSTITUTES = ?, PRODUCT_ID = ?, QTYTOBERETURNEDDECREASEMAX = ?, SEASON_ID = ?, SIZEDEFINITION_ID = ?, WEAREREMPLOYMENT_ID = ?, CHANGESPERWEEK = ?, CIRCINVCOG = ?, CIRCINVENTORY = ?, DATEACTIVE = ?, DATEINACTIVE = ?, DELIVEREDQTYPERINVENTORY = ?, EMBLEMTEMPLATE_ID = ?, FINISHINGMETHOD_ID = ?, FREEOFCHARGERQTY = ?, MAXFREEOFCHARGE = ?, MAXINVENTORY = ?, REMARK = ?, REPLSTILLTOBECHARGED = ?, SPECIALGRADE_ID = ?, TEMPORARYMAXINVENTORY = ?, WORKORDER_ID = ?, PERSONALIZEDGARMENT = ?, ACTUALBUDGETFROMPLPC = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?";
		REMOVE = "delete from WEARERINVENTORY where WEARERINVENTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERINVENTORY where WEARERINVENTORY_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, WearerInventory po, long sysUserID, int col) throws SQLException {
		stmt.setInt(col++, po.getLossChargedQty());
		stmt.setInt(col++, po.getNumberOfSubstitutes());
		setRef(stmt, col++, po.getProduct());
		stmt.setInt(col++, po.getQtyToBeReturnedDecreaseMax());
		setRef(stmt, col++, po.getSeason());
		setRef(stmt, col++, po.getSizeDefinition());
		setRef(stmt, col++, po.getWearerEmployment());
		stmt.setInt(col++, po.getChangesPerWeek());
		stmt.setInt(col++, po.getCircInvCOG());
		stmt.setInt(col++, po.getCircInventory());
		stmt.setDate(col++, po.getDateActive());
		stmt.setDate(col++, po.getDateInActive());
		stmt.setInt(col++, po.getDeliveredQtyPerInventory());
		setRef(stmt, col++, po.getEmblemTemplate());
		setRef(stmt, col++, po.getFinishingMethod());
		stmt.setInt(col++, po.getFreeOfChargerQty());
		stmt.setInt(col++, po.getMaxFreeOfCharge());
		stmt.setInt(col++, po.getMaxInventory());
		stmt.setObject(col++, po.getRemark());
		stmt.setObject(col++, po.getReplStillToBeCharged());
		setRef(stmt, col++, po.getSpecialGrade());
		stmt.setInt(col++, po.getTemporaryMaxInventory());
		setRef(stmt, col++, po.getWorkOrder());
		stmt.setString(col++, po.isPersonalizedGarment() ? "Y" : "N");
		stmt.setDouble(col++, po.getActualBudgetFromPLPC());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerInventory po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, WearerInventory po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setLossChargedQty(rs.getInt(col++));
		po.setNumberOfSubstitutes(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setProduct(id > 0 ? new Product(id) : null); }
		po.setQtyToBeReturnedDecreaseMax(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setSeason(id > 0 ? new Season(id) : null); }
		{ long id = rs.getLong(col++); po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null); }
		{ long id = rs.getLong(col++); po.setWearerEmployment(id > 0 ? new WearerEmployment(id) : null); }
		po.setChangesPerWeek(rs.getInt(col++));
		po.setCircInvCOG(rs.getInt(col++));
		po.setCircInventory(rs.getInt(col++));
		po.setDateActive(rs.getDate(col++));
		po.setDateInActive(rs.getDate(col++));
		po.setDeliveredQtyPerInventory(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setEmblemTemplate(id > 0 ? new EmblemTemplate(id) : null); }
		{ long id = rs.getLong(col++); po.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null); }
		po.setFreeOfChargerQty(rs.getInt(col++));
		po.setMaxFreeOfCharge(rs.getInt(col++));
		po.setMaxInventory(rs.getInt(col++));
		po.setRemark(rs.getString(col++));
		po.setReplStillToBeCharged(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setSpecialGrade(id > 0 ? new QualityGrade(id) : null); }
		po.setTemporaryMaxInventory(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setWorkOrder(id > 0 ? new WorkOrder(id) : null); }
		po.setPersonalizedGarment("Y".equals(rs.getString(col++)));
		po.setActualBudgetFromPLPC(rs.getDouble(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<WearerInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by WEARERINVENTORY_ID", sc, PDWearerInventory::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "lossChargedQty":
			return "LOSSCHARGEDQTY";
		case "numberOfSubstitutes":
			return "NUMBEROFSUBSTITUTES";
		case "product":
			return "PRODUCT_ID";
		case "qtyToBeReturnedDecreaseMax":
			return "QTYTOBERETURNEDDECREASEMAX";
		case "season":
			return "SEASON_ID";
		case "sizeDefinition":
			return "SIZEDEFINITION_ID";
		case "wearerEmployment":
			return "WEAREREMPLOYMENT_ID";
		case "changesPerWeek":
			return "CHANGESPERWEEK";
		case "circInvCOG":
			return "CIRCINVCOG";
		case "circInventory":
			return "CIRCINVENTORY";
		case "dateActive":
			return "DATEACTIVE";
		case "dateInActive":
			return "DATEINACTIVE";
		case "deliveredQtyPerInventory":
			return "DELIVEREDQTYPERINVENTORY";
		case "emblemTemplate":
			return "EMBLEMTEMPLATE_ID";
		case "finishingMethod":
			return "FINISHINGMETHOD_ID";
		case "freeOfChargerQty":
			return "FREEOFCHARGERQTY";
		case "maxFreeOfCharge":
			return "MAXFREEOFCHARGE";
		case "maxInventory":
			return "MAXINVENTORY";
		case "remark":
			return "REMARK";
		case "replStillToBeCharged":
			return "REPLSTILLTOBECHARGED";
		case "specialGrade":
			return "SPECIALGRADE_ID";
		case "temporaryMaxInventory":
			return "TEMPORARYMAXINVENTORY";
		case "workOrder":
			return "WORKORDER_ID";
		case "personalizedGarment":
			return "PERSONALIZEDGARMENT";
		case "actualBudgetFromPLPC":
			return "ACTUALBUDGETFROMPLPC";
		default:
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new WearerInventory. */
	static WearerInventory row(ResultSet rs) throws SQLException {
		WearerInventory po = new WearerInventory();
		read(rs, po, 1);
		return po;
	}

	@Override
	public void attachDecreaseFlagNonUniqueItem(long wInvID, int qty) throws ServerArchipelException {
		throw new UnsupportedOperationException("attachDecreaseFlagNonUniqueItem is not written yet");
	}

	@Override
	public void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean remove, boolean forFree, Wearer wearer) throws ServerArchipelException {
		throw new UnsupportedOperationException("attachOrRemoveFlagUniqueItem is not written yet");
	}

	@Override
	public void attachOrRemoveOldestNewestItemsReturnFlag(WearerInventory wi, boolean forFree) throws ServerArchipelException {
		throw new UnsupportedOperationException("attachOrRemoveOldestNewestItemsReturnFlag is not written yet");
	}

	@Override
	public ArrayList<WearerInventory> getCollectionForWEB(long wearerEmpID, long languageID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForWEB is not written yet");
	}

	@Override
	public InfoDataForScanUniqueItemDTO getInfoForIssueGarmentWOValidation(long workOrderLineID) throws ServerArchipelException {
		// The work order line with its work order, the limits of its wearer inventory and the inventory trigger
		// of its reason code; automatic sales when a product line of the customer for the product (in the
		// inventory's finishing method, when it has one) active today sells on issue. An empty DTO when the
		// line does not exist.
		Date today = new Date(System.currentTimeMillis());
		InfoDataForScanUniqueItemDTO info = firstRow("select WO.CUSTOMER_ID, WOL.PRODUCT_ID, WI.CIRCINVENTORY, WI.FREEOFCHARGERQTY,"
				+ " WI.MAXFREEOFCHARGE, WI.MAXINVENTORY, WI.NUMBEROFSUBSTITUTES, WO.PROCESSINGSTOCKROOM_ID, RC.INVENTORYTRIGGER,"
				+ " WO.WORKORDER_ID, WOL.REASONCODE_ID, WO.REPLACEMENT,"
				+ " (select count(*) from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = WO.CUSTOMER_ID and PLPC.PRODUCT_ID = WOL.PRODUCT_ID"
				+ " and (WI.FINISHINGMETHOD_ID is null or PLPC.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID) and PLPC.AUTOMATICSALES = 'Y'"
				+ " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?))"
				+ " from WORKORDERLINE WOL join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID"
				+ " left join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = WOL.WEARERINVENTORY_ID"
				+ " left join REASONCODE RC on RC.REASONCODE_ID = WOL.REASONCODE_ID"
				+ " where WOL.WORKORDERLINE_ID = ?", rs -> {
			InfoDataForScanUniqueItemDTO dto = new InfoDataForScanUniqueItemDTO();
			int col = 1;
			dto.setCustomerId(rs.getLong(col++));
			dto.setProductId(rs.getLong(col++));
			dto.setWearerInventoryCircInventory(rs.getInt(col++));
			dto.setWearerInventoryFreeOfCharge(rs.getInt(col++));
			dto.setWearerInventoryMaxFreeOfCharge(rs.getInt(col++));
			dto.setWearerInventoryMaxInventory(rs.getInt(col++));
			dto.setWearerInventoryNumberOfSubstitutes(rs.getInt(col++));
			dto.setWoProcessingStockroomId(rs.getLong(col++));
			dto.setWolReasoncodeInventoryTrigger(rs.getInt(col++));
			dto.setWorkOrderId(rs.getLong(col++));
			dto.setWorkOrderLineReasonCodeId(rs.getLong(col++));
			dto.setReplacementWo("Y".equals(rs.getString(col++)));
			dto.setPlpcAutomaticSales(rs.getInt(col++) > 0);
			return dto;
		}, today, today, workOrderLineID);
		return info != null ? info : new InfoDataForScanUniqueItemDTO();
	}

	@Override
	public boolean isWearerInventoryEndDatedBeforeInvoice(long wearerInvID, Date invDate) throws ServerArchipelException {
		return id("select WEARERINVENTORY_ID from WEARERINVENTORY where WEARERINVENTORY_ID = ? and DATEINACTIVE is not null and DATEINACTIVE < ?",
				wearerInvID, invDate) > 0;
	}

	@Override
	public boolean isWearerInventoryWFComplete(long arg0, Object arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWearerInventoryWFComplete is not written yet");
	}

	@Override
	public void loadInfoForPrintQueue(WearerInventory wearerInventory, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadInfoForPrintQueue is not written yet");
	}

	@Override
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long arg0, Date arg1, int arg2) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOldWearerInvOrWithReplacedItemsToInvoice is not written yet");
	}

	@Override
	public int loadLossChargedQty(long wInvID, boolean arg1) throws ServerArchipelException {
		List<Object> l = column("select LOSSCHARGEDQTY from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wInvID);
		return l.isEmpty() || l.get(0) == null ? 0 : ((Number) l.get(0)).intValue();
	}

	@Override
	public List<WearerInventory> getInfoWearerInventory(long weID) throws ServerArchipelException {
		return rows("select " + TABLE_COLUMNS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? order by WEARERINVENTORY_ID", PDWearerInventory::row, weID);
	}

	@Override
	public void updateInventoriesForGDWearer(long wearerID, Date dateActive, Date dateInactive, Date oldDateActive, Date oldDateInactive)
			throws ServerArchipelException {
		// The wearer's inventories follow the wearer's new dates where they had the wearer's old
		// ones (an inventory without an end date takes the new end date).
		String ofWearer = "WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)";
		if (oldDateActive == null) {
			execute("update WEARERINVENTORY set DATEACTIVE = ?, TIMESTAMP = ? where " + ofWearer + " and DATEACTIVE is null", dateActive,
					new Timestamp(System.currentTimeMillis()), wearerID);
		} else {
			execute("update WEARERINVENTORY set DATEACTIVE = ?, TIMESTAMP = ? where " + ofWearer + " and DATEACTIVE = ?", dateActive,
					new Timestamp(System.currentTimeMillis()), wearerID, oldDateActive);
		}
		if (oldDateInactive == null) {
			execute("update WEARERINVENTORY set DATEINACTIVE = ?, TIMESTAMP = ? where " + ofWearer + " and DATEINACTIVE is null", dateInactive,
					new Timestamp(System.currentTimeMillis()), wearerID);
		} else {
			execute("update WEARERINVENTORY set DATEINACTIVE = ?, TIMESTAMP = ? where " + ofWearer + " and (DATEINACTIVE is null or DATEINACTIVE = ?)",
					dateInactive, new Timestamp(System.currentTimeMillis()), wearerID, oldDateInactive);
		}
	}

	@Override
	public int getNumberOfSubstitutesForWearerInventory(long nextWiID) throws ServerArchipelException {
		List<Object> l = column("select NUMBEROFSUBSTITUTES from WEARERINVENTORY where WEARERINVENTORY_ID = ?", nextWiID);
		return l.isEmpty() || l.get(0) == null ? 0 : ((Number) l.get(0)).intValue();
	}

	@Override
	public HashMap<WearerInventory, QuantityOrderedDTO> getOrderedQtyForWearerInventory(List<WearerInventory> wearerInventories) throws ServerArchipelException {
		// Per line: its maximum, circulation and substitutes, and what is still open on the work orders of its employment for
		// its product, size and finishing method, split by replacement reasons (inventory trigger 6) and others.
		HashMap<WearerInventory, QuantityOrderedDTO> result = new HashMap<>();
		for (WearerInventory wi : wearerInventories) {
			QuantityOrderedDTO dto = new QuantityOrderedDTO();
			dto.setQuantityMax(wi.getMaxInventory());
			dto.setQuantityMaxTemp(wi.getTemporaryMaxInventory());
			dto.setQuantityCirc(wi.getCircInventory());
			dto.setQuantitySubstitute(wi.getNumberOfSubstitutes());
			dto.setQuantityMaxFree(wi.getMaxFreeOfCharge());
			dto.setQuantityCircFree(wi.getFreeOfChargerQty());
			long[] open = firstRow("select NVL(sum(case when RC.INVENTORYTRIGGER = 6 then 0 else Q end), 0), NVL(sum(case when RC.INVENTORYTRIGGER = 6 then Q else 0 end), 0) "
					+ "from (select WOL.REASONCODE_ID, WOL.QUANTITYORDERED - NVL(WOL.QUANTITYCANCELLED, 0) - NVL(WOL.QUANTITYFILLED, 0) Q from WORKORDERLINE WOL, WORKORDER WO "
					+ "where WO.WORKORDER_ID = WOL.WORKORDER_ID and WO.WEAREREMPLOYMENT_LINK_ID = ? and WOL.PRODUCT_ID = ? and WOL.SIZEDEFINITION_ID = ? "
					+ "and NVL(WOL.FINISHINGMETHOD_ID, -1) = ?) L left join REASONCODE RC on RC.REASONCODE_ID = L.REASONCODE_ID where L.Q > 0",
					rs -> new long[] { rs.getLong(1), rs.getLong(2) }, wi.getWearerEmployment().getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(),
					wi.getFinishingMethod() != null ? wi.getFinishingMethod().getID() : -1L);
			dto.setQuantityWoNoReplacement((int) open[0]);
			dto.setQuantityWoReplacement((int) open[1]);
			result.put(wi, dto);
		}
		return result;
	}

	@Override
	public ArrayList<WearerInventory> getInfoCollectionExtended(long wEmpID, long customerID, boolean includeInactive) throws ServerArchipelException {
		// The inventory lines of the employment; without includeInactive only those not yet end-dated.
		return rows("select " + TABLE_COLUMNS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?"
				+ (includeInactive ? "" : " and (DATEINACTIVE is null or DATEINACTIVE > CURRENT_DATE)") + " order by WEARERINVENTORY_ID", PDWearerInventory::row, wEmpID);
	}

	@Override
	public BusinessUnit getBUOfFirstInventoryLine(long wearerID) throws ServerArchipelException {
		// The business unit of the work order of the wearer's first inventory line; id -1 when that line has no
		// work order (the caller takes the customer's default unit); null when the wearer has no inventory line.
		Long[] bu = firstRow("select WI.WEARERINVENTORY_ID, NVL(WO.BUSINESSUNIT_ID, -1) from WEARERINVENTORY WI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
				+ "left join WORKORDER WO on WO.WORKORDER_ID = WI.WORKORDER_ID where WE.WEARER_ID = ? order by WI.WEARERINVENTORY_ID", rs -> new Long[] { rs.getLong(2) }, wearerID);
		return bu == null ? null : new BusinessUnit(bu[0]);
	}

	@Override
	public WearerInventoryModification getUniqueWearerInventoryModification(long wearerInventoryID, short sequenceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUniqueWearerInventoryModification is not written yet");
	}

	@Override
	public void deleteWearerInventoryModification(long wearerInventoryID, short sequenceNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteWearerInventoryModification is not written yet");
	}

	@Override
	public boolean checkItemsExpectedForReturnOnWearerInventory(long arg0, Date arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkItemsExpectedForReturnOnWearerInventory is not written yet");
	}

	@Override
	public ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllModifications is not written yet");
	}

	@Override
	public ArrayList loadAllOpenCredits(long wInventoryID) throws ServerArchipelException {
		// The inventory's credits not credited yet, oldest first.
		return rows("select " + PDWearerInventoryCredit.TABLE_FIELDS_WEARERINVENTORYCREDIT + " from WEARERINVENTORYCREDIT where WEARERINVENTORY_ID = ? "
				+ "and NVL(CREDITED, 'N') = 'N' order by RETURNDATE, WEARERINVENTORYCREDIT_ID", PDWearerInventoryCredit::row, wInventoryID);
	}

	@Override
	public void updateSwingSuitSetCharged(ArrayList<WearerInventory> wearerInventories, short fromState, short toState) throws ServerArchipelException {
		// The swing-suit set charge of the inventories moves from fromState to toState (others stay).
		for (WearerInventory wi : wearerInventories) {
			execute("update WEARERINVENTORY set SWINGSUITSETCHARGED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ? and SWINGSUITSETCHARGED = ?",
					toState, getSysUserID(), new Timestamp(System.currentTimeMillis()), wi.getID(), fromState);
		}
	}

	@Override
	public void updateReplStillToBeCharged(ArrayList<WearerInventory> wearerInventories) throws ServerArchipelException {
		for (WearerInventory wi : wearerInventories) {
			execute("update WEARERINVENTORY set REPLSTILLTOBECHARGED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
					wi.getReplStillToBeCharged(), getSysUserID(), new Timestamp(System.currentTimeMillis()), wi.getID());
		}
	}

	@Override
	public void updateWearerInventoryModification(long wearerInventoryID, short sequenceNumber, long absModificationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryModification is not written yet");
	}

	@Override
	public void createWearerInventoryModification(long wearerInventoryID, short sequenceNumber, long absModificationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("createWearerInventoryModification is not written yet");
	}

	@Override
	public Map<WearerInventory, Integer> getWearerInventoryForBudgetProtection(long arg0, long arg1, long arg2, long arg3, Date arg4, int arg5, boolean arg6, boolean arg7) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInventoryForBudgetProtection is not written yet");
	}

	@Override
	public int getInventoryForCustomerProductSizeFM(long arg0, long arg1, long arg2, long arg3, Date arg4, boolean arg5, boolean arg6, int arg7) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInventoryForCustomerProductSizeFM is not written yet");
	}


	/**
	 * Depreciation loss: of the given inventories, those of the PLPC's product (and finishing
	 * method when the PLPC names one) that carry charged losses and were still active at the
	 * end date; with no scheme nothing is charged this way.
	 */
	@Override
	public ArrayList<WearerInventory> getWearerInventoryToInvoiceDepreciationLoss(ArrayList<WearerInventory> wearerInventories,
			Date endDate, long depreciationLossSchemeID, obvatia.bl.customer.ProductListPerCustomer plpc) throws ServerArchipelException {
		ArrayList<WearerInventory> result = new ArrayList<>();
		if (wearerInventories == null || depreciationLossSchemeID <= 0 || plpc == null || plpc.getProduct() == null) {
			return result;
		}
		for (WearerInventory wi : wearerInventories) {
			if (wi.getProduct() == null || wi.getProduct().getID() != plpc.getProduct().getID() || wi.getLossChargedQty() <= 0) {
				continue;
			}
			if (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getID() > 0 && wi.getFinishingMethod() != null
					&& wi.getFinishingMethod().getID() != plpc.getFinishingMethod().getID()) {
				continue;
			}
			if (endDate != null && wi.getDateActive() != null && wi.getDateActive().after(endDate)) {
				continue;
			}
			result.add(wi);
		}
		return result;
	}
}
