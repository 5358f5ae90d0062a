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
import obvatia.bl.garment.Flag;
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
import obvatia.bl.session.AppServer;
import obvatia.bl.wof.InfoDataForScanUniqueItemDTO;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExhaustedResultSetException;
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
	/**
	 * Twenty-eight columns, matched by getParams(28). read() consumes them in this order, and
	 * bindFields binds all but the leading ID in this order, which is also STORE's set list.
	 */
	static final String TABLE_COLUMNS = "WEARERINVENTORY_ID, LOSSCHARGEDQTY, NUMBEROFSUBSTITUTES, PRODUCT_ID, QTYTOBERETURNEDDECREASEMAX, SEASON_ID, SIZEDEFINITION_ID, WEAREREMPLOYMENT_ID, CHANGESPERWEEK, CIRCINVCOG, CIRCINVENTORY, DATEACTIVE, DATEINACTIVE, DELIVEREDQTYPERINVENTORY, EMBLEMTEMPLATE_ID, FINISHINGMETHOD_ID, FREEOFCHARGERQTY, MAXFREEOFCHARGE, MAXINVENTORY, REMARK, REPLSTILLTOBECHARGED, SPECIALGRADE_ID, TEMPORARYMAXINVENTORY, WORKORDER_ID, PERSONALIZEDGARMENT, ACTUALBUDGETFROMPLPC, SYSTEMUSER_ID, TIMESTAMP";

	/** The automatic flag type of the event "Quit Wearer Inventory": garments to be returned. */
	private static final int QUIT_WEARER_INVENTORY_FLAG = 2;

	/**
	 * The wearer inventories of a customer's wearers for a product, size and finishing method,
	 * active on a date (bound twice).
	 */
	private static final String BUDGET_PROTECTION_FROM = " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W"
			+ " where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?"
			+ " and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ? and WI.FINISHINGMETHOD_ID = ?"
			+ " and (WI.DATEACTIVE is null or WI.DATEACTIVE <= ?) and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?)";

	public PDWearerInventory() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// The ID is the first placeholder, followed by the 27 values of bindFields.
		CREATE = "insert into WEARERINVENTORY (" + TABLE_COLUMNS + ") values (" + getParams(28) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from WEARERINVENTORY where WEARERINVENTORY_ID = ?";
		STORE = "update WEARERINVENTORY set LOSSCHARGEDQTY = ?, NUMBEROFSUBSTITUTES = ?, PRODUCT_ID = ?, QTYTOBERETURNEDDECREASEMAX = ?, SEASON_ID = ?, SIZEDEFINITION_ID = ?, WEAREREMPLOYMENT_ID = ?, CHANGESPERWEEK = ?, CIRCINVCOG = ?, CIRCINVENTORY = ?, DATEACTIVE = ?, DATEINACTIVE = ?, DELIVEREDQTYPERINVENTORY = ?, EMBLEMTEMPLATE_ID = ?, FINISHINGMETHOD_ID = ?, FREEOFCHARGERQTY = ?, MAXFREEOFCHARGE = ?, MAXINVENTORY = ?, REMARK = ?, REPLSTILLTOBECHARGED = ?, SPECIALGRADE_ID = ?, TEMPORARYMAXINVENTORY = ?, WORKORDER_ID = ?, PERSONALIZEDGARMENT = ?, ACTUALBUDGETFROMPLPC = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?";
		REMOVE = "delete from WEARERINVENTORY where WEARERINVENTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERINVENTORY where WEARERINVENTORY_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, WearerInventory po, long sysUserID, int col) throws SQLException {
		// The order must stay the order of TABLE_COLUMNS after the ID. A shift silently writes
		// values into the wrong columns.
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
		// Stored as Y/N. read() takes anything but "Y", including NULL, as false.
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
		// Reference columns that are NULL read as 0, and 0 or less gives a null reference.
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
			// Unlisted properties fall back to the upper-cased name, which must then be a real
			// column.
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
		// Non-unique items cannot be flagged one by one: the wearer inventory keeps the quantity of
		// them still to be returned after its maximum was decreased.
		execute("update WEARERINVENTORY set QTYTOBERETURNEDDECREASEMAX = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
				qty, getSysUserID(), new Timestamp(System.currentTimeMillis()), wInvID);
	}

	@Override
	public void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean remove, boolean forFree, Wearer wearer) throws ServerArchipelException {
		// The garments of the wearer inventory to be returned after its maximum was decreased carry
		// the automatic flag of the event "Quit Wearer Inventory" (type 2) of the session's plant.
		// With remove the flag goes from all its garments; otherwise the oldest garments not
		// flagged yet get it, as many as the inventory still has to return, and that quantity goes
		// down by the garments flagged (forFree and the wearer concern the buy-out instead).
		Flag flag = AppServer.getInstance().getAutoFlag(QUIT_WEARER_INVENTORY_FLAG, getSession().getCurrentPlantID());
		// Without an automatic flag for the session's plant, nothing is attached or removed.
		if (flag == null) {
			return;
		}
		// Removing leaves QTYTOBERETURNEDDECREASEMAX unchanged.
		if (remove) {
			execute("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID from UNIQUEITEM UI where UI.WEARERINVENTORY_ID = ?)",
					flag.getID(), wi.getID());
			return;
		}
		ArrayList<Long> items = ids("select UI.UNIQUEITEM_ID from UNIQUEITEM UI where UI.WEARERINVENTORY_ID = ?"
				+ " and not exists (select 1 from UNIQUEITEMFLAG UF where UF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UF.FLAG_ID = ?) order by UI.UNIQUEITEM_ID",
				wi.getID(), flag.getID());
		int flagged = 0;
		Date today = new Date(System.currentTimeMillis());
		for (Long item : items) {
			// For example, with 3 still to return and 5 unflagged garments, only the 3 lowest IDs
			// are flagged and the quantity drops to 0. With 2 garments, 1 stays to return.
			if (flagged >= wi.getQtyToBeReturnedDecreaseMax()) {
				break;
			}
			execute("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
					item, flag.getID(), today, getSysUserID(), new Timestamp(System.currentTimeMillis()));
			flagged++;
		}
		// Only the object changes here. The row is not updated by this method.
		wi.setQtyToBeReturnedDecreaseMax(wi.getQtyToBeReturnedDecreaseMax() - flagged);
	}

	@Override
	public void attachOrRemoveOldestNewestItemsReturnFlag(WearerInventory wi, boolean forFree) throws ServerArchipelException {
		// As the buy-out does it: the garments are flagged first, and what is still to be returned
		// then is kept for the non-unique items.
		attachOrRemoveFlagUniqueItem(wi, false, forFree, null);
		// Must run after the flagging, to write what the garments did not cover. With no flag
		// configured, the full quantity is written.
		attachDecreaseFlagNonUniqueItem(wi.getID(), wi.getQtyToBeReturnedDecreaseMax());
	}

	@Override
	public ArrayList<WearerInventory> getCollectionForWEB(long wearerEmpID, long languageID) throws ServerArchipelException {
		// The wearer inventories of the wearer employment active today, by product code, with the
		// code and the description (in the language) of their product and the code of their size.
		Date today = new Date(System.currentTimeMillis());
		// Parameters bind in placeholder order, and the description sub-select stands before the
		// where clause, so languageID comes first.
		return rows("select " + "WI." + TABLE_COLUMNS.replace(", ", ", WI.") + ", P.CODE, " + getCFsDescriptionSubSelect("WI.PRODUCT_ID", "PRODUCT") + ", SD.CODE"
				+ " from WEARERINVENTORY WI join PRODUCT P on P.PRODUCT_ID = WI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID"
				+ " where WI.WEAREREMPLOYMENT_ID = ? and (WI.DATEACTIVE is null or WI.DATEACTIVE <= ?) and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?)"
				+ " order by P.CODE, SD.CODE", rs -> {
					WearerInventory wi = new WearerInventory();
					int col = read(rs, wi, 1);
					// The inner join on PRODUCT means every row has a product for these setters.
					// The size is a left join and may be absent.
					wi.getProduct().setCode(rs.getString(col++));
					wi.getProduct().setStrDescription(rs.getString(col++));
					if (wi.getSizeDefinition() != null) {
						wi.getSizeDefinition().setCode(rs.getString(col));
					}
					return wi;
				}, languageID, wearerEmpID, today, today);
	}

	@Override
	public InfoDataForScanUniqueItemDTO getInfoForIssueGarmentWOValidation(long workOrderLineID) throws ServerArchipelException {
		// The work order line with its work order, the limits of its wearer inventory and the inventory trigger
		// of its reason code; automatic sales when a product line of the customer for the product (in the
		// inventory's finishing method, when it has one) active today sells on issue. An empty DTO when the
		// line does not exist.
		Date today = new Date(System.currentTimeMillis());
		// today is bound twice for the sub-select's dates, before the line ID of the where clause.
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
			// With no wearer inventory or reason code on the line, the left joins give NULLs,
			// which getInt reads as 0.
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
			// True when at least one matching product line sells automatically.
			dto.setPlpcAutomaticSales(rs.getInt(col++) > 0);
			return dto;
		}, today, today, workOrderLineID);
		// A missing line gives an empty DTO, never null.
		return info != null ? info : new InfoDataForScanUniqueItemDTO();
	}

	@Override
	public boolean isWearerInventoryEndDatedBeforeInvoice(long wearerInvID, Date invDate) throws ServerArchipelException {
		// The comparison is strict: an inventory that ended on the invoice date itself gives
		// false.
		return id("select WEARERINVENTORY_ID from WEARERINVENTORY where WEARERINVENTORY_ID = ? and DATEINACTIVE is not null and DATEINACTIVE < ?",
				wearerInvID, invDate) > 0;
	}

	@Override
	public boolean isWearerInventoryWFComplete(long wearerEmpID, Object wearerFunctionID) throws ServerArchipelException {
		// wearerFunctionID -1 means none: complete when every product of
		// the function's standard inventory is in the employment's wearer inventory
		return id("select count(*) from STANDARDINVENTORY SI where SI.WEARERFUNCTION_ID = ? and not exists (select 1 from WEARERINVENTORY WI "
				+ "where WI.WEAREREMPLOYMENT_ID = ? and WI.PRODUCT_ID = SI.PRODUCT_ID)", wearerFunctionID, wearerEmpID) == 0;
	}

	@Override
	public void loadInfoForPrintQueue(WearerInventory wearerInventory, Language language) throws ServerArchipelException {
		// The label printing passes the wearer employment, product and size (and the finishing
		// method of the garment when it has one): that wearer inventory, the one active longest
		// first; none is an ExhaustedResultSetException.
		long finishingMethodID = wearerInventory.getFinishingMethod() != null ? wearerInventory.getFinishingMethod().getID() : -1;
		WearerInventory found = firstRow("select " + TABLE_COLUMNS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and (? <= 0 or FINISHINGMETHOD_ID = ?) order by DATEINACTIVE desc nulls first, WEARERINVENTORY_ID", PDWearerInventory::row,
				wearerInventory.getWearerEmployment().getID(), wearerInventory.getProduct().getID(), wearerInventory.getSizeDefinition().getID(),
				finishingMethodID, finishingMethodID);
		if (found == null) {
			throw new ExhaustedResultSetException("No wearer inventory for the print queue of wearer employment " + wearerInventory.getWearerEmployment().getID());
		}
		// Read again by ID into the caller's object, because row() fills a new one and the caller
		// expects its own object filled.
		firstRow("select " + TABLE_COLUMNS + " from WEARERINVENTORY where WEARERINVENTORY_ID = ?", rs -> read(rs, wearerInventory, 1), found.getID());
	}

	@Override
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Date date, int weeksWarnLossCharge) throws ServerArchipelException {
		// The customer transfer and the US route invoice pass (customer, date, weeks after which a loss is
		// charged): the wearer inventories of the customer's wearers with garments in circulation not
		// loss-charged yet that ended at
		// least those weeks before the date, or that have replaced garments still to be charged,
		// each with its wearer employment and wearer (with the wearer number).
		Date ended = new Date(date.getTime() - weeksWarnLossCharge * 7L * 24 * 60 * 60 * 1000);
		return rows("select " + "WI." + TABLE_COLUMNS.replace(", ", ", WI.") + ", W.WEARER_ID, W.WEARERNUMBER"
				+ " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID"
				+ " and W.CUSTOMER_ID = ? and NVL(WI.CIRCINVENTORY, 0) - NVL(WI.LOSSCHARGEDQTY, 0) - NVL(WI.CIRCINVCOG, 0) > 0"
				+ " and (WI.DATEINACTIVE is not null and WI.DATEINACTIVE <= ? or NVL(WI.REPLSTILLTOBECHARGED, 0) > 0)"
				+ " order by W.WEARERNUMBER, WI.WEARERINVENTORY_ID", rs -> {
					WearerInventory wi = new WearerInventory();
					int col = read(rs, wi, 1);
					Wearer wearer = new Wearer(rs.getLong(col++));
					wearer.setWearerNumber(rs.getLong(col));
					// Relies on read() having set the employment, which the inner join on
					// WEAREREMPLOYMENT makes present.
					wi.getWearerEmployment().setWearer(wearer);
					return wi;
				}, customerID, ended);
	}

	@Override
	public int loadLossChargedQty(long wInvID, boolean settlementInactive) throws ServerArchipelException {
		List<Object> l = column("select LOSSCHARGEDQTY from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wInvID);
		// No row or a NULL column both give 0.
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
		// Without an old start date, only inventories without a start date take the new one.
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
			// Inventories with no end date take the new end date as well, not just those that had
			// the old one.
			execute("update WEARERINVENTORY set DATEINACTIVE = ?, TIMESTAMP = ? where " + ofWearer + " and (DATEINACTIVE is null or DATEINACTIVE = ?)",
					dateInactive, new Timestamp(System.currentTimeMillis()), wearerID, oldDateInactive);
		}
	}

	@Override
	public int getNumberOfSubstitutesForWearerInventory(long nextWiID) throws ServerArchipelException {
		List<Object> l = column("select NUMBEROFSUBSTITUTES from WEARERINVENTORY where WEARERINVENTORY_ID = ?", nextWiID);
		// No row or a NULL column both give 0.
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
			// The open quantity per line is ordered minus cancelled minus filled. For example, 5 −
			// 1 − 2 = 2. Only lines still open count. A line without a reason code falls into the
			// non-replacement sum. The aggregate always returns one row, with 0 when nothing is
			// open.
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
		// the modification at this sequence number of the inventory, null when none
		return firstRow(MODIFICATIONS_SELECT + " and WIM.SEQUENCENUMBER = ?", PDWearerInventory::modification, wearerInventoryID, sequenceNumber);
	}

	@Override
	public void deleteWearerInventoryModification(long wearerInventoryID, short sequenceNumber) throws ServerArchipelException {
		execute("delete from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ? and SEQUENCENUMBER = ?", wearerInventoryID, sequenceNumber);
	}

	@Override
	public boolean checkItemsExpectedForReturnOnWearerInventory(long wearerInventoryID, Date routeDate) throws ServerArchipelException {
		// The route returns pass the wearer inventory of a returned garment and the route date: its
		// garments are expected back when the inventory ended by then, or when its maximum was
		// decreased and garments are still to be returned.
		return id("select WEARERINVENTORY_ID from WEARERINVENTORY where WEARERINVENTORY_ID = ?"
				+ " and (DATEINACTIVE is not null and DATEINACTIVE <= ? or NVL(QTYTOBERETURNEDDECREASEMAX, 0) > 0)", wearerInventoryID, routeDate) > 0;
	}

	@Override
	public ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException {
		// the modifications of the inventory by sequence number
		return rows(MODIFICATIONS_SELECT + " order by WIM.SEQUENCENUMBER", PDWearerInventory::modification, wearerInventoryID);
	}

	/** The modifications (WEARERINVENTORYMODIFICATION) of an inventory, with the code and settings of the modification. */
	private static final String MODIFICATIONS_SELECT = "select WIM.SEQUENCENUMBER, M.MODIFICATION_ID, M.CODE, M.DATEINACTIVE, M.STOCKWITHSTANDARDSIZE "
			+ "from WEARERINVENTORYMODIFICATION WIM, MODIFICATION M where M.MODIFICATION_ID = WIM.MODIFICATION_ID and WIM.WEARERINVENTORY_ID = ?";

	private static WearerInventoryModification modification(ResultSet rs) throws SQLException {
		WearerInventoryModification wim = new WearerInventoryModification();
		wim.setSequenceNumber(rs.getInt(1));
		// Only the ID of the modification is set. Its code and settings are kept on the
		// WearerInventoryModification.
		wim.setModification(new obvatia.bl.product.Modification(rs.getLong(2)));
		wim.setCode(rs.getString(3));
		wim.setDateInactive(rs.getDate(4));
		wim.setStockWithStandardSize("Y".equals(rs.getString(5)));
		return wim;
	}

	@Override
	public ArrayList loadAllOpenCredits(long wInventoryID) throws ServerArchipelException {
		// The inventory's credits not credited yet, oldest first.
		return rows("select " + PDWearerInventoryCredit.TABLE_FIELDS_WEARERINVENTORYCREDIT + " from WEARERINVENTORYCREDIT where WEARERINVENTORY_ID = ? "
				+ "and NVL(CREDITED, 'N') = 'N' order by RETURNDATE, WEARERINVENTORYCREDIT_ID", PDWearerInventoryCredit::row, wInventoryID);
	}

	@Override
	public ArrayList<WearerInventory> getWearerInventoriesWithOpenCredits(long customerID) throws ServerArchipelException {
		return rows("select WI." + TABLE_COLUMNS.replace(", ", ", WI.") + ", WE.DISTRIBUTIONPOINT_LINK_ID, DP.COSTCENTER_ID"
				+ " from WEARERINVENTORY WI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_LINK_ID where W.CUSTOMER_ID = ? and exists (select 1 from WEARERINVENTORYCREDIT WIC"
				+ " where WIC.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and NVL(WIC.CREDITED, 'N') = 'N') order by WI.WEARERINVENTORY_ID", rs -> {
					WearerInventory wi = new WearerInventory();
					int col = read(rs, wi, 1);
					obvatia.bl.customer.DistributionPoint dp = new obvatia.bl.customer.DistributionPoint(rs.getLong(col++));
					// getLong gives 0 for NULL, so wasNull tells a distribution point without a
					// cost center, or a missing one, from a real ID.
					long costCenterID = rs.getLong(col);
					dp.setCostCenter(rs.wasNull() ? null : new obvatia.bl.customer.CostCenter(costCenterID));
					wi.getWearerEmployment().setDistributionPoint(dp);
					return wi;
				}, customerID);
	}

	@Override
	public void setCreditsCredited(List<obvatia.bl.garment.WearerInventoryCredit> credits) throws ServerArchipelException {
		for (obvatia.bl.garment.WearerInventoryCredit credit : credits) {
			execute("update WEARERINVENTORYCREDIT set CREDITED = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORYCREDIT_ID = ?", getSysUserID(),
					new Timestamp(System.currentTimeMillis()), credit.getID());
		}
	}

	@Override
	public void addLossChargedQty(List<WearerInventory> wearerInventories) throws ServerArchipelException {
		for (WearerInventory wi : wearerInventories) {
			// Adds to the stored quantity rather than replacing it. The object's lossChargedQty is
			// the increment.
			execute("update WEARERINVENTORY set LOSSCHARGEDQTY = NVL(LOSSCHARGEDQTY, 0) + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
					wi.getLossChargedQty(), getSysUserID(), new Timestamp(System.currentTimeMillis()), wi.getID());
		}
	}

	@Override
	public void updateSwingSuitSetCharged(ArrayList<WearerInventory> wearerInventories, short fromState, short toState) throws ServerArchipelException {
		// The swing-suit set charge of the inventories moves from fromState to toState (others stay).
		for (WearerInventory wi : wearerInventories) {
			// An inventory not in fromState is left as it is, so a repeated run does not move it
			// again.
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
		execute("update WEARERINVENTORYMODIFICATION set MODIFICATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ? and SEQUENCENUMBER = ?",
				absModificationID, getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerInventoryID, sequenceNumber);
	}

	@Override
	public void createWearerInventoryModification(long wearerInventoryID, short sequenceNumber, long absModificationID) throws ServerArchipelException {
		execute("insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORY_ID, SEQUENCENUMBER, MODIFICATION_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
				wearerInventoryID, sequenceNumber, absModificationID, getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public Map<WearerInventory, Integer> getWearerInventoryForBudgetProtection(long customerID, long productID, long sizeID, long finishingMethodID, Date invoiceDate, int budgetProtectionType, boolean insureMaxInventory, boolean isCreditNote) throws ServerArchipelException {
		// The budget protection invoice line passes (customer, product, size, finishing method,
		// invoice date, line number, insurance method 2, credit note): per wearer inventory of the
		// customer's wearers for that product, size and finishing method, active on the invoice
		// date, the quantity insured: its maximum inventory with insurance method 2, else its
		// garments in circulation.
		Map<WearerInventory, Integer> result = new HashMap<WearerInventory, Integer>();
		// The bind order follows BUDGET_PROTECTION_FROM: customer, product, size, finishing
		// method, then the invoice date twice.
		forEachRow("select " + "WI." + TABLE_COLUMNS.replace(", ", ", WI.") + BUDGET_PROTECTION_FROM + " order by WI.WEARERINVENTORY_ID", rs -> {
			WearerInventory wi = new WearerInventory();
			read(rs, wi, 1);
			result.put(wi, insureMaxInventory ? wi.getMaxInventory() : wi.getCircInventory());
		}, customerID, productID, sizeID, finishingMethodID, invoiceDate, invoiceDate);
		return result;
	}

	@Override
	public int getInventoryForCustomerProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, Date invoiceDate, boolean insureMaxInventory, boolean arg6, int budgetProtectionType) throws ServerArchipelException {
		// The budget protection invoice line per product passes (customer, product, size, finishing
		// method, invoice date, insurance method 2, -, line number): the quantity insured of all
		// the customer's wearer inventories for them active on the invoice date (see
		// getWearerInventoryForBudgetProtection).
		return ((Number) column("select NVL(sum(" + (insureMaxInventory ? "NVL(WI.MAXINVENTORY, 0)" : "NVL(WI.CIRCINVENTORY, 0)") + "), 0)" + BUDGET_PROTECTION_FROM,
				customerID, productID, sizeID, finishingMethodID, invoiceDate, invoiceDate).get(0)).intValue();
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
		// Without a scheme, a product list line or its product, the result is empty.
		if (wearerInventories == null || depreciationLossSchemeID <= 0 || plpc == null || plpc.getProduct() == null) {
			return result;
		}
		for (WearerInventory wi : wearerInventories) {
			if (wi.getProduct() == null || wi.getProduct().getID() != plpc.getProduct().getID() || wi.getLossChargedQty() <= 0) {
				continue;
			}
			// An inventory without a finishing method is kept whatever the line names.
			if (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getID() > 0 && wi.getFinishingMethod() != null
					&& wi.getFinishingMethod().getID() != plpc.getFinishingMethod().getID()) {
				continue;
			}
			// Active on the end date counts inclusively at both ends. A null end date keeps every
			// inventory.
			if (endDate != null && (wi.getDateActive() != null && wi.getDateActive().after(endDate)
					|| wi.getDateInActive() != null && wi.getDateInActive().before(endDate))) {
				continue;
			}
			result.add(wi);
		}
		return result;
	}
}
