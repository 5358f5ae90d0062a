package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlBulkPackStop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PLPCExtraInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.wof.UniqueItemValidationDTO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists UniqueItem rows in UNIQUEITEM.
 */
@Repository
@Scope("prototype")
public class PDUniqueItem extends PersistenceDelegate<UniqueItem> implements IPDUniqueItem {

	static final String TABLE = "UNIQUEITEM";
	/**
	 * There are 46 columns, in the order of read and, from BATCHNUMBER on, of bind. Several
	 * queries prefix the list with "UI." or "UNIQUEITEM." by replacing ", ", so the entries must
	 * stay separated by exactly a comma and one space.
	 */
	static final String TABLE_COLUMNS = "UNIQUEITEM_ID, BATCHNUMBER, CUSTOMEROWNED, DELIVERYFROMSTOCK, EXPIRATIONDATE, FINISHINGMETHOD_ID, IDCODESEQUENCENUMBER, ITEMINFOUPDATEDATE, LASTINSCANDATE, LASTOUTSCANDATE, LASTSCANDATE, LEASEWEEKS, PLANNEDDELIVERYDATE, POOLITEM, PREVSTATUS_ID, PREVSTAY_ID, RELATEDCUSTOMER_ID, REPAIRSTOTAL, REPLACEMENTPRICE, RESIDUALVALUE, RESIDUALVALUEAMOUNT, REWASHTOTAL, SECONDARYID, SIZEDEFINITION_ID, STARTRENTFROM, STATUS_ID, STATUSCHANGEDATE, STAYCHANGEDATE, SUBSTITUTEPRODUCT_ID, SUBSTITUTESIZEDEFINITION_ID, UNIQUEITEMFIXEDINFO_ID, WASHESTOTAL, BUSINESSUNIT_ID, STAY_ID, ACTIVESTOCKLOCATION_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, LASTCUSTOMER_ID, LASTDELIVERYNOTENUMBER, LASTDISTRIBUTIONPOINT_ID, PRIMARYID, LASTWEAREREMPLOYMENTLINK_ID, PRODUCT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDUniqueItem() {
		TABLE_FIELDS = TABLE_COLUMNS;
		// 46 placeholders: the ID at 1, then the 45 columns that bind fills from index 2.
		CREATE = "insert into UNIQUEITEM (" + TABLE_COLUMNS + ") values (" + getParams(46) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from UNIQUEITEM where UNIQUEITEM_ID = ?";
		// The same 45 columns in bind's order, then the ID. store binds the ID at the index bind
		// returns, 46.
		STORE = "update UNIQUEITEM set BATCHNUMBER = ?, CUSTOMEROWNED = ?, DELIVERYFROMSTOCK = ?, EXPIRATIONDATE = ?, FINISHINGMETHOD_ID = ?, IDCODESEQUENCENUMBER = ?, ITEMINFOUPDATEDATE = ?, LASTINSCANDATE = ?, LASTOUTSCANDATE = ?, LASTSCANDATE = ?, LEASEWEEKS = ?, PLANNEDDELIVERYDATE = ?, POOLITEM = ?, PREVSTATUS_ID = ?, PREVSTAY_ID = ?, RELATEDCUSTOMER_ID = ?, REPAIRSTOTAL = ?, REPLACEMENTPRICE = ?, RESIDUALVALUE = ?, RESIDUALVALUEAMOUNT = ?, REWASHTOTAL = ?, SECONDARYID = ?, SIZEDEFINITION_ID = ?, STARTRENTFROM = ?, STATUS_ID = ?, STATUSCHANGEDATE = ?, STAYCHANGEDATE = ?, SUBSTITUTEPRODUCT_ID = ?, SUBSTITUTESIZEDEFINITION_ID = ?, UNIQUEITEMFIXEDINFO_ID = ?, WASHESTOTAL = ?, BUSINESSUNIT_ID = ?, STAY_ID = ?, ACTIVESTOCKLOCATION_ID = ?, CUSTOMER_ID = ?, DEPARTMENT_ID = ?, DISTRIBUTIONPOINT_ID = ?, LASTCUSTOMER_ID = ?, LASTDELIVERYNOTENUMBER = ?, LASTDISTRIBUTIONPOINT_ID = ?, PRIMARYID = ?, LASTWEAREREMPLOYMENTLINK_ID = ?, PRODUCT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEM where UNIQUEITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEM where UNIQUEITEM_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItem po, long sysUserID) throws Exception {
		// The ID is taken up front because it is parameter 1 of CREATE and also the value
		// returned.
		long id = getTableNextID(Transaction.getConnection(), TABLE);
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		// The row count is not checked here, unlike in store.
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItem po, long sysUserID) throws Exception {
		int col = bind(stmt, 1, po, sysUserID);
		stmt.setLong(col, po.getID());
		// Zero rows means the ID is no longer in the table. This is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

	private IPDUniqueItemFlag pdUniqueItemFlag;

	private IPDUniqueItemNonPool pdUniqueItemNonPool;

	private IPDRaggedItem pdRaggedItem;

	/**
	 * A new item gets its fixed info (UNIQUEITEMFIXEDINFO, linked both ways); a garment of a wearer also its wearer
	 * employment, inventory, sequence number and free-extra columns (PDUniqueItemNonPool), and its flags.
	 */
	@Override
	protected void actionsAfterCreatePO(UniqueItem po) throws ServerArchipelException {
		UniqueItemFixedInfo fixedInfo = po.getUniqueItemFixedInfo();
		// Only fixed info without an ID yet is created. Fixed info that already has an ID is left
		// as it is and is not linked again.
		if (fixedInfo != null && fixedInfo.getID() <= 0) {
			pdUniqueItemFixedInfo.createInfo(fixedInfo);
			// The item row was written with a NULL UNIQUEITEMFIXEDINFO_ID, because the fixed info
			// had no ID when bind ran. These two updates use the ID that fixedInfo carries after
			// createInfo and point each row at the other. recalculateEndDateForRent and
			// getStockRoomLocationOfUniqueItem join on the UNIQUEITEM_ID side of this link.
			execute("update UNIQUEITEMFIXEDINFO set UNIQUEITEM_ID = ? where UNIQUEITEMFIXEDINFO_ID = ?", po.getID(), fixedInfo.getID());
			execute("update UNIQUEITEM set UNIQUEITEMFIXEDINFO_ID = ? where UNIQUEITEM_ID = ?", fixedInfo.getID(), po.getID());
		}
		// Pool items get no non-pool info and no flags here.
		if (po instanceof UniqueItemNonPool) {
			UniqueItemNonPool uinp = (UniqueItemNonPool) po;
			pdUniqueItemNonPool.createInfo(uinp);
			if (uinp.getAllUniqueItemFlags() != null) {
				try {
					// Each element must be a UniqueItemFlag; anything else fails the cast.
					for (Object flag : uinp.getAllUniqueItemFlags()) {
						pdUniqueItemFlag.createUniqueItemFlag(po.getID(), (obvatia.bl.scan.UniqueItemFlag) flag);
					}
				} catch (SQLException ex) {
					ExceptionHandlerServer.handle(ex);
				}
			}
		}
	}

	/** An item is loaded with its flags, which are stored with it by their db flag (TemporaryAssignPoolProcess adds one). */
	@Override
	public void loadDetails(UniqueItem po) throws ServerArchipelException {
		// The loaded list replaces any flags the object held.
		po.setAllUniqueItemFlags(pdUniqueItemFlag.loadAll(po.getID()));
	}

	@Override
	protected void actionsAfterStorePO(UniqueItem po) throws ServerArchipelException {
		genericStoreAll(po.getID(), po.getAllUniqueItemFlags());
	}

	/** An item is loaded with its fixed info (grade, stock room location, issue dates), as it is created with it. */
	@Override
	public void loadInfo(UniqueItem po) throws ServerArchipelException {
		// The base load sets the fixed info as a bare reference (ID only) from
		// UNIQUEITEMFIXEDINFO_ID. It is filled from its own table only after that.
		super.loadInfo(po);
		if (po.getUniqueItemFixedInfo() != null) {
			pdUniqueItemFixedInfo.loadInfo(po.getUniqueItemFixedInfo(), false, true);
		}
	}

	/**
	 * An ID of 0 or less is stored as NULL, and callers pass -1 for an absent reference. read
	 * turns NULL, which it reads as 0, back into null.
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	/**
	 * Binds the 45 columns from BATCHNUMBER to TIMESTAMP, in TABLE_COLUMNS order, starting at col.
	 * It returns the next index: 47 when started at 2 (create), 46 when started at 1 (store).
	 */
	static int bind(PreparedStatement stmt, int col, UniqueItem po, long sysUserID) throws SQLException {
		stmt.setObject(col++, po.getBatchNumber());
		// Flags are stored as 'Y' or 'N'. read takes only "Y" as true, so NULL or any other value
		// reads back as false.
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setString(col++, po.isDeliveryFromStock() ? "Y" : "N");
		stmt.setDate(col++, po.getExpirationDate());
		setId(stmt, col++, po.getFinishingMethod() != null ? po.getFinishingMethod().getID() : -1);
		stmt.setLong(col++, po.getIdCodeSequenceNumber());
		stmt.setDate(col++, po.getItemInfoUpdateDate());
		stmt.setTimestamp(col++, po.getLastInScanDate());
		stmt.setTimestamp(col++, po.getLastOutScanDate());
		stmt.setTimestamp(col++, po.getLastScanDate());
		stmt.setInt(col++, po.getLeaseWeeks());
		stmt.setDate(col++, po.getPlannedDeliveryDate());
		stmt.setInt(col++, po.getPoolItem());
		setId(stmt, col++, po.getPrevStatus() != null ? po.getPrevStatus().getID() : -1);
		setId(stmt, col++, po.getPrevStay() != null ? po.getPrevStay().getID() : -1);
		setId(stmt, col++, po.getRelatedCustomer() != null ? po.getRelatedCustomer().getID() : -1);
		stmt.setInt(col++, po.getRepairsTotal());
		stmt.setDouble(col++, po.getReplacementPrice());
		stmt.setDouble(col++, po.getResidualValue());
		stmt.setDouble(col++, po.getResidualValueAmount());
		stmt.setInt(col++, po.getRewashTotal());
		stmt.setObject(col++, po.getSecondaryID());
		setId(stmt, col++, po.getSizeDefinition() != null ? po.getSizeDefinition().getID() : -1);
		stmt.setInt(col++, po.getStartRentFrom());
		setId(stmt, col++, po.getStatus() != null ? po.getStatus().getID() : -1);
		stmt.setTimestamp(col++, po.getStatusChangeDate());
		stmt.setTimestamp(col++, po.getStayChangeDate());
		setId(stmt, col++, po.getSubstituteProduct() != null ? po.getSubstituteProduct().getID() : -1);
		setId(stmt, col++, po.getSubstituteSizeDefinition() != null ? po.getSubstituteSizeDefinition().getID() : -1);
		setId(stmt, col++, po.getUniqueItemFixedInfo() != null ? po.getUniqueItemFixedInfo().getID() : -1);
		stmt.setInt(col++, po.getWashesTotal());
		setId(stmt, col++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : -1);
		setId(stmt, col++, po.getStay() != null ? po.getStay().getID() : -1);
		setId(stmt, col++, po.getActiveStockLocation() != null ? po.getActiveStockLocation().getID() : -1);
		setId(stmt, col++, po.getCustomer() != null ? po.getCustomer().getID() : -1);
		setId(stmt, col++, po.getDepartment() != null ? po.getDepartment().getID() : -1);
		// The distribution point and the last delivery note number are bound as plain numbers,
		// without the NULL mapping of setId. A NULL column reads back as 0.
		stmt.setLong(col++, po.getDistributionPointID());
		setId(stmt, col++, po.getLastCustomer() != null ? po.getLastCustomer().getID() : -1);
		stmt.setLong(col++, po.getLastDeliveryNoteNumber());
		setId(stmt, col++, po.getLastDistributionPoint() != null ? po.getLastDistributionPoint().getID() : -1);
		stmt.setObject(col++, po.getPrimaryID());
		setId(stmt, col++, po.getLastWearerEmploymentLink() != null ? po.getLastWearerEmploymentLink().getID() : -1);
		setId(stmt, col++, po.getProduct() != null ? po.getProduct().getID() : -1);
		stmt.setLong(col++, sysUserID);
		// Every write stamps the current time and user, the values that LOCK_AND_GET_UPD_INFO
		// reads back.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItem po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItem po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads TABLE_COLUMNS in order from col and returns the index after TIMESTAMP (47 when col is
	 * 1). Queries that append their own columns go on reading from there. getLong gives 0 for
	 * NULL, so a reference with ID 0 or less becomes null.
	 */
	static int read(ResultSet rs, UniqueItem po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setBatchNumber(rs.getString(col++));
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		po.setDeliveryFromStock("Y".equals(rs.getString(col++)));
		po.setExpirationDate(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null); }
		po.setIdCodeSequenceNumber(rs.getInt(col++));
		po.setItemInfoUpdateDate(rs.getDate(col++));
		po.setLastInScanDate(rs.getTimestamp(col++));
		po.setLastOutScanDate(rs.getTimestamp(col++));
		po.setLastScanDate(rs.getTimestamp(col++));
		po.setLeaseWeeks(rs.getInt(col++));
		po.setPlannedDeliveryDate(rs.getDate(col++));
		po.setPoolItem(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setPrevStatus(id > 0 ? new Status(id) : null); }
		{ long id = rs.getLong(col++); po.setPrevStay(id > 0 ? new Stay(id) : null); }
		{ long id = rs.getLong(col++); po.setRelatedCustomer(id > 0 ? new Customer(id) : null); }
		po.setRepairsTotal(rs.getInt(col++));
		po.setReplacementPrice(rs.getDouble(col++));
		po.setResidualValue(rs.getDouble(col++));
		po.setResidualValueAmount(rs.getDouble(col++));
		po.setRewashTotal(rs.getInt(col++));
		po.setSecondaryID(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null); }
		po.setStartRentFrom(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setStatus(id > 0 ? new Status(id) : null); }
		po.setStatusChangeDate(rs.getTimestamp(col++));
		po.setStayChangeDate(rs.getTimestamp(col++));
		{ long id = rs.getLong(col++); po.setSubstituteProduct(id > 0 ? new Product(id) : null); }
		{ long id = rs.getLong(col++); po.setSubstituteSizeDefinition(id > 0 ? new SizeDefinition(id) : null); }
		{ long id = rs.getLong(col++); po.setUniqueItemFixedInfo(id > 0 ? new UniqueItemFixedInfo(id) : null); }
		po.setWashesTotal(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null); }
		{ long id = rs.getLong(col++); po.setStay(id > 0 ? new Stay(id) : null); }
		{ long id = rs.getLong(col++); po.setActiveStockLocation(id > 0 ? new ActiveStockLocation(id) : null); }
		{ long id = rs.getLong(col++); po.setCustomer(id > 0 ? new Customer(id) : null); }
		{ long id = rs.getLong(col++); po.setDepartment(id > 0 ? new Department(id) : null); }
		po.setDistributionPointID(rs.getLong(col++));
		{ long id = rs.getLong(col++); po.setLastCustomer(id > 0 ? new Customer(id) : null); }
		po.setLastDeliveryNoteNumber(rs.getLong(col++));
		{ long id = rs.getLong(col++); po.setLastDistributionPoint(id > 0 ? new DistributionPoint(id) : null); }
		po.setPrimaryID(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setLastWearerEmploymentLink(id > 0 ? new WearerEmploymentLink(id) : null); }
		{ long id = rs.getLong(col++); po.setProduct(id > 0 ? new Product(id) : null); }
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<UniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// A null condition from getSQLWhere lists every item.
		return list("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by UNIQUEITEM_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "batchNumber":
			return "BATCHNUMBER";
		case "customerOwned":
			return "CUSTOMEROWNED";
		case "deliveryFromStock":
			return "DELIVERYFROMSTOCK";
		case "expirationDate":
			return "EXPIRATIONDATE";
		case "finishingMethod":
			return "FINISHINGMETHOD_ID";
		case "idCodeSequenceNumber":
			return "IDCODESEQUENCENUMBER";
		case "itemInfoUpdateDate":
			return "ITEMINFOUPDATEDATE";
		case "lastInScanDate":
			return "LASTINSCANDATE";
		case "lastOutScanDate":
			return "LASTOUTSCANDATE";
		case "lastScanDate":
			return "LASTSCANDATE";
		case "leaseWeeks":
			return "LEASEWEEKS";
		case "plannedDeliveryDate":
			return "PLANNEDDELIVERYDATE";
		case "poolItem":
			return "POOLITEM";
		case "prevStatus":
			return "PREVSTATUS_ID";
		case "prevStay":
			return "PREVSTAY_ID";
		case "relatedCustomer":
			return "RELATEDCUSTOMER_ID";
		case "repairsTotal":
			return "REPAIRSTOTAL";
		case "replacementPrice":
			return "REPLACEMENTPRICE";
		case "residualValue":
			return "RESIDUALVALUE";
		case "residualValueAmount":
			return "RESIDUALVALUEAMOUNT";
		case "rewashTotal":
			return "REWASHTOTAL";
		case "secondaryID":
			return "SECONDARYID";
		case "sizeDefinition":
			return "SIZEDEFINITION_ID";
		case "startRentFrom":
			return "STARTRENTFROM";
		case "status":
			return "STATUS_ID";
		case "statusChangeDate":
			return "STATUSCHANGEDATE";
		case "stayChangeDate":
			return "STAYCHANGEDATE";
		case "substituteProduct":
			return "SUBSTITUTEPRODUCT_ID";
		case "substituteSizeDefinition":
			return "SUBSTITUTESIZEDEFINITION_ID";
		case "uniqueItemFixedInfo":
			return "UNIQUEITEMFIXEDINFO_ID";
		case "washesTotal":
			return "WASHESTOTAL";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "stay":
			return "STAY_ID";
		case "activeStockLocation":
			return "ACTIVESTOCKLOCATION_ID";
		case "customer":
			return "CUSTOMER_ID";
		case "department":
			return "DEPARTMENT_ID";
		case "distributionPointID":
			return "DISTRIBUTIONPOINT_ID";
		case "lastCustomer":
			return "LASTCUSTOMER_ID";
		case "lastDeliveryNoteNumber":
			return "LASTDELIVERYNOTENUMBER";
		case "lastDistributionPoint":
			return "LASTDISTRIBUTIONPOINT_ID";
		case "primaryID":
			return "PRIMARYID";
		case "lastWearerEmploymentLink":
			return "LASTWEAREREMPLOYMENTLINK_ID";
		case "product":
			return "PRODUCT_ID";
		default:
			// Unlisted properties are only upper-cased: a reference such as "plpc" becomes PLPC,
			// without the _ID suffix.
			return property.toUpperCase();
		}
	}

	/** The rows that sql (selecting TABLE_COLUMNS) finds, with the criteria of sc bound first, then params. */
	ArrayList<UniqueItem> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Every row becomes a plain UniqueItem, whatever POOLITEM holds.
		return rows(sql, sc, rs -> {
			UniqueItem po = new UniqueItem();
			read(rs, po, 1);
			return po;
		}, params);
	}

	/** The first row that sql finds with params, or null. */
	UniqueItem first(String sql, Object... params) throws ServerArchipelException {
		// All matching rows are read and only the first is kept, so the query's order by decides
		// which item is returned.
		ArrayList<UniqueItem> l = list(sql, null, params);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public long createWebServiceTransaction(UniqueItemNonPool uniqueItemNonPool, String webServiceType, long scanID) throws ServerArchipelException {
		// A web-service transaction of the type given (A: the item is new, U: it changed), made now; scanID is
		// the scan of the item, or -1 when the caller links the scan afterwards (the item is reached through
		// it). Returns the new transaction's ID.
		long webServiceTransactionID = getTableNextID("WEBSERVICETRANSACTION");
		// The same instant is stored as both TRANSACTIONDATE and TIMESTAMP.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Any scanID of 0 or less is stored as NULL, not only -1.
		execute("insert into WEBSERVICETRANSACTION (WEBSERVICETRANSACTION_ID, WEBSERVICETYPE, TRANSACTIONDATE, SCAN_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?)", webServiceTransactionID, webServiceType, now, scanID > 0 ? Long.valueOf(scanID) : null, getSysUserID(), now);
		return webServiceTransactionID;
	}

	@Override
	public java.util.Set<Long> fillAllUniqueItemsAndFlagsAndRetrieveSizeIds(ItemDispenseWebUserDTO responseDTO, List<Long> productIds) throws ServerArchipelException {
		// The sizes of the garments that the wearer employments of the response carry, for the products asked
		// (all products when none is given); the dispenser needs their size definitions.
		java.util.Set<Long> sizeIds = new java.util.HashSet<>();
		// A null response or null employment list gives an empty set without querying.
		if (responseDTO == null || responseDTO.getWearerEmploymentList() == null) {
			return sizeIds;
		}
		for (obvatia.dto.id.ItemDispenseWearerEmploymentDTO we : responseDTO.getWearerEmploymentList()) {
			for (Long sizeID : ids("select distinct SIZEDEFINITION_ID from UNIQUEITEM where WEAREREMPLOYMENT_ID = ? and SIZEDEFINITION_ID is not null", we.getId())) {
				sizeIds.add(sizeID);
			}
		}
		// The product filter intersects size IDs rather than matching garment by garment. Wearer
		// sizes {5, 7} and sizes on items of the products {7, 9} give {7}. An empty product list
		// skips the filter.
		if (productIds != null && !productIds.isEmpty() && !sizeIds.isEmpty()) {
			java.util.Set<Long> ofProducts = new java.util.HashSet<>();
			for (Long productID : productIds) {
				ofProducts.addAll(ids("select distinct SIZEDEFINITION_ID from UNIQUEITEM where PRODUCT_ID = ? and SIZEDEFINITION_ID is not null", productID));
			}
			sizeIds.retainAll(ofProducts);
		}
		return sizeIds;
	}

	@Override
	public List<UniqueItem> getAllUniqueItemsForMatCarryUnit(Object matCarryUnitID) throws ServerArchipelException {
		// the mats loaded on the mat carry unit (MATCARRYUNITCONTENTS of the container), by ID code
		return list("select " + TABLE_COLUMNS + " from " + TABLE + " where UNIQUEITEM_ID in (select C.UNIQUEITEM_LINK_ID from MATCARRYUNITCONTENTS C where C.CONTAINER_ID = ?)"
				+ " order by PRIMARYID", null, matCarryUnitID);
	}

	@Override
	public ArrayList getInfoForMoveStockWithinStockRoom(long locationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean stockCustRelated, boolean stockCustOwned, long relatedCustomerID, ArrayList uniqueItemIDs, long stockRoomID) throws ServerArchipelException {
		// the unique items stocked at location locationID of stockroom stockRoomID: those of the list uniqueItemIDs (unique item ids) when
		// given, otherwise those of the product (minProductCode..maxProductCode) and size (minSizeCode..maxSizeCode) code ranges, of grade stockGrade
		// (0 or less: any), related to a customer (stockCustRelated: to customer relatedCustomerID when above 0) or not, customer-owned (stockCustOwned) or
		// not. The quick scan takes the destination location of an item from its last delivery note number.
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID, UI.PRIMARYID, P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, UI.BUSINESSUNIT_ID,"
				+ " UI.LASTDELIVERYNOTENUMBER from UNIQUEITEM UI join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = UI.UNIQUEITEMFIXEDINFO_ID"
				+ " join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = F.STOCKROOMLOCATION_ID join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
				+ " left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID where L.STOCKROOMLOCATION_ID = ? and L.STOCKROOM_ID = ?");
		List<Object> params = new ArrayList<>();
		params.add(locationID);
		params.add(stockRoomID);
		// A given list turns off the range filters below. An empty list returns at once, because
		// it would give an IN condition with no values.
		if (uniqueItemIDs != null) {
			if (uniqueItemIDs.isEmpty())
				return new ArrayList<UniqueItem>();
			sql.append(" and ").append(prepareConditionsForSqlInSplitted("UI.UNIQUEITEM_ID", uniqueItemIDs.size()));
			for (Object uniqueItemID : uniqueItemIDs)
				params.add(uniqueItemID);
		} else {
			// Each optional value is bound twice: once for its "is null" or "<= 0" test and once
			// for the comparison. bound turns a blank code into null, which drops that side of the
			// range. A stockGrade of 0 takes any grade. The related and owned tests always apply;
			// there is no "either" choice.
			sql.append(" and (? is null or P.CODE >= ?) and (? is null or P.CODE <= ?) and (? is null or SD.CODE >= ?) and (? is null or SD.CODE <= ?)"
					+ " and (? <= 0 or F.QUALITYGRADE_ID = ?) and (case when UI.RELATEDCUSTOMER_ID is null then 0 else 1 end) = ?"
					+ " and (case when UI.CUSTOMEROWNED = 'Y' then 1 else 0 end) = ? and (? <= 0 or UI.RELATEDCUSTOMER_ID = ?)");
			params.addAll(Arrays.asList(bound(minProductCode), bound(minProductCode), bound(maxProductCode), bound(maxProductCode), bound(minSizeCode), bound(minSizeCode), bound(maxSizeCode),
					bound(maxSizeCode), stockGrade, stockGrade, stockCustRelated ? 1 : 0, stockCustOwned ? 1 : 0, relatedCustomerID, relatedCustomerID));
		}
		sql.append(" order by P.CODE, SD.CODE, UI.PRIMARYID");
		return rows(sql.toString(), rs -> {
			UniqueItem ui = stockItem(rs);
			// Column 8 follows the seven columns that stockItem reads.
			ui.setLastDeliveryNoteNumber(rs.getLong(8));
			return ui;
		}, params.toArray());
	}

	/** A unique item in stock from the first columns of a row: ID, ID code, product (ID, code), size (ID, code), business unit. */
	private static UniqueItem stockItem(ResultSet rs) throws SQLException {
		// Both stock queries must select these seven columns in this order. A missing size from
		// the left join still gives a SizeDefinition, with ID 0 and a null code.
		UniqueItem ui = new UniqueItem(rs.getLong(1));
		ui.setPrimaryID(rs.getString(2));
		Product product = new Product(rs.getLong(3));
		product.setCode(rs.getString(4));
		ui.setProduct(product);
		SizeDefinition size = new SizeDefinition(rs.getLong(5));
		size.setCode(rs.getString(6));
		ui.setSizeDefinition(size);
		ui.setBusinessUnit(new BusinessUnit(rs.getLong(7)));
		return ui;
	}

	@Override
	public UniqueItemNonPool getNonPoolGarmentForWEB(long uiID, long languageID) throws ServerArchipelException {
		// the garment with its fixed info, its wearer employment and the customer of its wearer (its own customer when it has
		// no wearer), the code, description (in the language) and image of its product and the code of its size
		UniqueItemNonPool uinp = new UniqueItemNonPool(uiID);
		// loadInfo sets the product and size references first. The row below fills them only when
		// they are set. It sets the customer only when the wearer has one; otherwise the item's
		// own customer stays.
		loadInfo(uinp);
		// languageID is bound first because the description subselect comes before the where
		// clause in the SQL text. The item ID binds the where clause.
		forEachRow("select WE.WEAREREMPLOYMENT_ID, W.CUSTOMER_ID, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", SD.CODE, P.IMAGE_ID from UNIQUEITEM UI"
				+ " left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UI.WEAREREMPLOYMENT_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
				+ " where UI.UNIQUEITEM_ID = ?", rs -> {
			long weID = optLong(rs, 1);
			if (weID > 0)
				uinp.setWearerEmployment(new WearerEmployment(weID));
			long customerID = optLong(rs, 2);
			if (customerID > 0)
				uinp.setCustomer(new Customer(customerID));
			if (uinp.getProduct() != null) {
				uinp.getProduct().setCode(rs.getString(3));
				uinp.getProduct().setStrDescription(rs.getString(4));
				long imageID = optLong(rs, 6);
				uinp.getProduct().setImage(imageID > 0 ? new Image(imageID) : null);
			}
			if (uinp.getSizeDefinition() != null)
				uinp.getSizeDefinition().setCode(rs.getString(5));
		}, languageID, uiID);
		return uinp;
	}

	@Override
	public int getNumberOfFlaggedUniqueItems(long wearerInvID) throws ServerArchipelException {
		// Garments of the wearer inventory that carry at least one flag.
		List<Object> l = column("select count(distinct UI.UNIQUEITEM_ID) from UNIQUEITEM UI, UNIQUEITEMFLAG UIF"
				+ " where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UI.WEARERINVENTORY_ID = ?", wearerInvID);
		// No row, or a NULL count, reads as 0.
		return l.isEmpty() || l.get(0) == null ? 0 : ((Number) l.get(0)).intValue();
	}

	@Override
	public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, Date minDate, Date maxDate) throws ServerArchipelException {
		// the scans of the garment from minDate up to maxDate (the whole day), latest first; transaction and stay in the web
		// user's language, else in the plant's, else the transaction type's own description
		List<Object> params = new ArrayList<>(Arrays.asList(webUserLanguageId, plantLanguageId, webUserLanguageId, plantLanguageId, uniqueitemId));
		String period = "";
		if (minDate != null) {
			period += " and S.SCANTIMESTAMP >= ?";
			params.add(new Timestamp(minDate.getTime()));
		}
		if (maxDate != null) {
			period += " and S.SCANTIMESTAMP < ?";
			// The upper bound is exclusive: maxDate plus 86,400,000 ms. A maxDate at midnight
			// therefore takes in scans up to just before the next midnight.
			params.add(new Timestamp(maxDate.getTime() + 24 * 3600_000L));
		}
		return rows("select S.SCANTIMESTAMP, coalesce(" + getCFsDescriptionSubSelect("S.TRANSACTIONTYPE_ID", "TRANSACTIONTYPE") + ", "
				+ getCFsDescriptionSubSelect("S.TRANSACTIONTYPE_ID", "TRANSACTIONTYPE") + ", T.DESCRIPTION), coalesce("
				+ getCFsDescriptionSubSelect("S.STAY_ID", "STAY") + ", " + getCFsDescriptionSubSelect("S.STAY_ID", "STAY") + "), BU.CODE, C.NAME, DP.DESCRIPTION"
				+ " from SCAN S left join TRANSACTIONTYPE T on T.TRANSACTIONTYPE_ID = S.TRANSACTIONTYPE_ID left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = S.BUSINESSUNIT_ID"
				+ " left join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMERLINK_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINTLINK_ID"
				+ " where S.UNIQUEITEMLINK_ID = ?" + period + " order by S.SCANTIMESTAMP desc, S.SCAN_ID desc", rs -> {
					DTOUniqueItemScanForWeb dto = new DTOUniqueItemScanForWeb();
					Timestamp scanTimestamp = rs.getTimestamp(1);
					// A scan without a timestamp gets 0.
					dto.setScanTimestamp(scanTimestamp == null ? 0 : scanTimestamp.getTime());
					dto.setTransactionType(rs.getString(2));
					dto.setStay(rs.getString(3));
					dto.setBusinessUnitCode(rs.getString(4));
					dto.setCustomerName(rs.getString(5));
					dto.setDistributionPoint(rs.getString(6));
					return dto;
				}, params.toArray());
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(int businessUnitID, String idCode, boolean searchSecondary, boolean flag3, boolean flag4, boolean flag5) throws ServerArchipelException {
		// the latest item with the ID code (primary, with searchSecondary also secondary) of business unit businessUnitID, or of any business unit
		// (businessUnitID -1); an item without ID (-1) when none has it, as the route return scan reads the ID of the answer
		UniqueItem ui = first("select " + TABLE_COLUMNS + " from " + TABLE + " where (PRIMARYID = ? or (? = 1 and SECONDARYID = ?)) and (? = -1 or BUSINESSUNIT_ID = ?)"
				+ " order by IDCODESEQUENCENUMBER desc, UNIQUEITEM_ID desc", idCode, searchSecondary ? 1 : 0, idCode, businessUnitID, businessUnitID);
		return ui != null ? ui : new UniqueItem(-1L);
	}

	@Override
	public UniqueItemValidationDTO getUniqueItemByIDCodeForIssue(String idCode) throws ServerArchipelException {
		// The latest item (highest ID code sequence) with the code as its primary or secondary ID, and whether the
		// code is its primary one; an item ID of -1 when no item carries the code.
		UniqueItemValidationDTO dto = firstRow("select UNIQUEITEM_ID, POOLITEM, PRIMARYID, SECONDARYID from UNIQUEITEM"
				+ " where PRIMARYID = ? or SECONDARYID = ? order by IDCODESEQUENCENUMBER desc, UNIQUEITEM_ID desc", rs -> {
			UniqueItemValidationDTO found = new UniqueItemValidationDTO();
			found.setUniqueItemID(rs.getLong(1));
			found.setPoolItem(rs.getInt(2));
			found.setPrimaryCode(rs.getString(3));
			found.setSecondaryCode(rs.getString(4));
			// primary holds when the code equals the primary ID, even when the secondary ID is the
			// same code.
			found.setPrimary(idCode.equals(found.getPrimaryCode()));
			return found;
		}, idCode, idCode);
		if (dto == null) {
			dto = new UniqueItemValidationDTO();
			dto.setUniqueItemID(-1);
		}
		return dto;
	}

	/**
	 * The unique items to move from the location minLocationID (-1: any location) of the stockroom minStockroomID to the
	 * location maxLocationID of the stockroom maxStockroomID: of the product codes and size codes in the ranges (an empty
	 * bound: none), of the quality grade stockGrade (0 or less: any), customer related and customer owned as asked (of
	 * the customer with number stockCustomerNo when above 0). Each has its product and size code and ID code, and in
	 * repairsTotal the check of its move: 0 OK, 1 the target location is no standard location of its product (an
	 * overflow location takes any product), 2 its business unit does not manage the target stockroom. The change of the
	 * customer relation that the move makes does not select items.
	 */
	@Override
	public ArrayList getUniqueItemForProcessUniqueStock(long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID,
			String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean stockCustRelated,
			boolean stockCustOwned, long stockCustomerNo, boolean overflowLocation, boolean changeStockCustRelated, boolean changeStockCustOwned,
			long changeCustomerNo) throws ServerArchipelException {
		// The check column is a case evaluated in order. The standard-location test comes first
		// and is skipped when overflowLocation is bound as 1, so an item failing both checks gets
		// 1. Parameters bind in text order: the three check values, the source stockroom, the
		// location twice, then the ranges. stockCustomerNo is matched as a customer number through
		// CUSTOMER, not as a customer ID.
		return rows("select UI.UNIQUEITEM_ID, UI.PRIMARYID, P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, UI.BUSINESSUNIT_ID,"
				+ " case when ? = 0 and not exists (select 1 from STANDARDLOCATIONPERPRODUCT SL where SL.STOCKROOMLOCATION_ID = ? and SL.PRODUCT_ID = UI.PRODUCT_ID) then 1"
				+ " when not exists (select 1 from STOCKROOM S where S.STOCKROOM_ID = ? and S.MANAGEDBYBU_ID = UI.BUSINESSUNIT_ID) then 2 else 0 end"
				+ " from UNIQUEITEM UI join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = UI.UNIQUEITEMFIXEDINFO_ID"
				+ " join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = F.STOCKROOMLOCATION_ID join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
				+ " left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
				+ " where L.STOCKROOM_ID = ? and (? = -1 or L.STOCKROOMLOCATION_ID = ?)"
				+ " and (? is null or P.CODE >= ?) and (? is null or P.CODE <= ?) and (? is null or SD.CODE >= ?) and (? is null or SD.CODE <= ?)"
				+ " and (? <= 0 or F.QUALITYGRADE_ID = ?)"
				+ " and (case when UI.RELATEDCUSTOMER_ID is null then 0 else 1 end) = ? and (case when UI.CUSTOMEROWNED = 'Y' then 1 else 0 end) = ?"
				+ " and (? <= 0 or UI.RELATEDCUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?))"
				+ " order by P.CODE, SD.CODE, UI.PRIMARYID", rs -> {
					UniqueItem ui = stockItem(rs);
					ui.setRepairsTotal(rs.getInt(8));
					return ui;
				}, overflowLocation ? 1 : 0, maxLocationID, maxStockroomID, minStockroomID, minLocationID, minLocationID, bound(minProductCode),
				bound(minProductCode), bound(maxProductCode), bound(maxProductCode), bound(minSizeCode), bound(minSizeCode), bound(maxSizeCode),
				bound(maxSizeCode), stockGrade, stockGrade, stockCustRelated ? 1 : 0, stockCustOwned ? 1 : 0, stockCustomerNo, stockCustomerNo);
	}

	/** A code bound of a range: null when empty (no bound). */
	private static String bound(String code) {
		// The code is trimmed: " A1 " becomes "A1". Null, empty or all-space input gives null.
		return code == null || code.trim().isEmpty() ? null : code.trim();
	}

	@Override
	public long getUniqueItemID(String idCode, boolean checkOnBU) throws ServerArchipelException {
		// Searches both primary and secondary IDs, with includeInactive false.
		return getUniqueItemID(idCode, checkOnBU, false, true, true);
	}

	@Override
	public long getUniqueItemID(String idCode, boolean checkOnBU, boolean includeInactive, boolean searchPrimary, boolean searchSecondary) throws ServerArchipelException {
		// The latest item (highest ID code sequence) carrying the code is taken; -1 when none matches.
		// includeInactive is not told apart: UNIQUEITEM holds no out-of-circulation mark.
		if (idCode == null || (!searchPrimary && !searchSecondary)) {
			return -1;
		}
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder("select UNIQUEITEM_ID from UNIQUEITEM where (");
		if (searchPrimary) {
			sql.append("PRIMARYID = ?");
			params.add(idCode);
		}
		if (searchSecondary) {
			sql.append(searchPrimary ? " or " : "").append("SECONDARYID = ?");
			params.add(idCode);
		}
		sql.append(")");
		// checkOnBU has no effect when there is no session or no current business unit; every
		// business unit is then searched.
		if (checkOnBU && getSession() != null && getSession().getCurrentBusinessUnit() != null) {
			sql.append(" and BUSINESSUNIT_ID = ?");
			params.add(getSession().getCurrentBusinessUnit().getID());
		}
		sql.append(" order by IDCODESEQUENCENUMBER desc, UNIQUEITEM_ID desc");
		return id(sql.toString(), params.toArray());
	}

	@Override
	public long getUniqueItemIdWithMinimumSequence(String idCode) throws ServerArchipelException {
		// The earliest use of the code: lowest sequence number first, then lowest ID.
		return id("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ? order by IDCODESEQUENCENUMBER, UNIQUEITEM_ID", idCode);
	}

	@Override
	public Map<Long,UniqueItem> getUniqueItemsForProcessingCleanAndSoilAssignments(List<Long> uniqueItemIds) throws ServerArchipelException {
		// the items of the temporary assignments by ID: pool items (POOLITEM 1) as such
		Map<Long, UniqueItem> items = new HashMap<>();
		// Empty input returns at once, because it would give an IN condition with no values.
		if (uniqueItemIds == null || uniqueItemIds.isEmpty())
			return items;
		forEachRow("select " + TABLE_COLUMNS + " from " + TABLE + " where " + prepareConditionsForSqlInSplitted("UNIQUEITEM_ID", uniqueItemIds.size()), rs -> {
			// POOLITEM is read by name. A value of 1 gives a UniqueItemPool; any other value, NULL
			// included, gives a plain UniqueItem. An ID listed twice yields one entry.
			UniqueItem ui = rs.getInt("POOLITEM") == 1 ? new UniqueItemPool() : new UniqueItem();
			read(rs, ui, 1);
			items.put(ui.getID(), ui);
		}, uniqueItemIds.toArray());
		return items;
	}

	@Override
	public Map<Long, LAUniqueItemDTO> getUniqueItemsPerProductLA(long customerID, long webUserID, boolean downloadStockRotation) throws ServerArchipelException {
		// the items of the customer (last delivered to it, or related to it) per product, by product and ID code; with stock
		// rotation each ID code with the time of its last scan
		Map<Long, LAUniqueItemDTO> perProduct = new LinkedHashMap<>();
		forEachRow("select PRODUCT_ID, PRIMARYID, LASTSCANDATE from " + TABLE + " where (LASTCUSTOMER_ID = ? or RELATEDCUSTOMER_ID = ?)"
				+ " and PRODUCT_ID is not null and PRIMARYID is not null order by PRODUCT_ID, PRIMARYID", rs -> {
					StringBuilder sb = perProduct.computeIfAbsent(rs.getLong(1), LAUniqueItemDTO::new).getUniqueItemsSB();
					if (sb.length() > 0)
						sb.append(',');
					// Codes are joined by commas. With stock rotation, each code is followed by
					// ';' and its last scan in epoch milliseconds, with nothing after ';' when
					// never scanned: "100;<millis>,101;".
					sb.append(rs.getString(2));
					if (downloadStockRotation) {
						Timestamp lastScan = rs.getTimestamp(3);
						sb.append(';').append(lastScan == null ? "" : String.valueOf(lastScan.getTime()));
					}
				}, customerID, customerID);
		return perProduct;
	}

	@Override
	public boolean isIDCodeAlreadyScannedForBPA(String idCode) throws ServerArchipelException {
		// the mat is loaded on a mat carry unit already (its ID code in MATCARRYUNITCONTENTS), as the pack scan answers ERR_SCAN_011
		return id("select count(*) from MATCARRYUNITCONTENTS where MATIDCODE = ?", idCode) > 0;
	}

	@Override
	public boolean isLogoMatQuit(String idCode) throws ServerArchipelException {
		// the customer's product line of the logo mat has ended (inactive by today)
		return id("select count(*) from UNIQUEITEM UI join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = UI.PLPC_ID"
				+ " where UI.PRIMARYID = ? and PLPC.DATEINACTIVE is not null and PLPC.DATEINACTIVE <= ?", idCode, new Date(System.currentTimeMillis())) > 0;
	}

	@Override
	public ArrayList<UniqueItemModification> loadAllModifications(long uniqueItemID) throws ServerArchipelException {
		// The item's modifications with their descriptions in every language (MODIFICATION_DESC).
		ArrayList<UniqueItemModification> modifications = new ArrayList<>(getAllModificationsForUniqueItem(uniqueItemID));
		obvatia.dal.DescriptionObjectPDHelper descriptions = new obvatia.dal.DescriptionObjectPDHelper();
		descriptions.initialize("MODIFICATION_DESC");
		try {
			for (UniqueItemModification modification : modifications) {
				modification.setAllDescriptions(descriptions.loadDescriptions(modification.getID()));
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return modifications;
	}

	@Override
	public Object makeCOGFromCompleteSettlement(ArrayList<Long> wearerInvIDs, ReasonCode reasonCode, boolean flag, Object object) throws ServerArchipelException {
		// the garments of the wearer inventories charged for loss in the settlement become customer-owned garments
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int count = 0;
		for (Long wearerInvID : wearerInvIDs) {
			// Only garments charged for loss and not yet customer-owned change, with NULL counting
			// as 'N'. A second run therefore changes nothing and returns 0. The count is the total
			// of rows updated across all inventories.
			count += execute("update UNIQUEITEM set CUSTOMEROWNED = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = 'Y'"
					+ " and coalesce(CUSTOMEROWNED, 'N') = 'N'", getSysUserID(), now, wearerInvID);
		}
		return count;
	}

	@Override
	public Object ragInBatch(ArrayList<Long> wearerInvIDs, ReasonCode reasonCode, RagReason ragReason, boolean flag, Object object, boolean flag5, int value) throws ServerArchipelException {
		// the garments of the wearer inventories charged for loss are ragged: kept as ragged items (ID codes, customer, today;
		// RAGGEDITEM holds no reason) and taken out of the unique items with their flags
		Date today = new Date(System.currentTimeMillis());
		int count = 0;
		for (Long wearerInvID : wearerInvIDs) {
			for (UniqueItem ui : rows("select UNIQUEITEM_ID, PRIMARYID, SECONDARYID, CUSTOMER_ID from UNIQUEITEM where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = 'Y'"
					+ " order by UNIQUEITEM_ID", rs -> {
				UniqueItem item = new UniqueItemNonPool(rs.getLong(1));
				item.setPrimaryID(rs.getString(2));
				item.setSecondaryID(rs.getString(3));
				long customerID = optLong(rs, 4);
				item.setCustomer(customerID < 0 ? null : new Customer(customerID));
				return item;
			}, wearerInvID)) {
				// The ragged record is written before the item is deleted, with the ID codes and
				// customer taken from the row read above.
				RaggedItem ragged = new RaggedItem();
				ragged.setPrimaryID(ui.getPrimaryID());
				ragged.setSecondaryID(ui.getSecondaryID());
				ragged.setCustomer(ui.getCustomer());
				ragged.setRaggedDate(today);
				pdRaggedItem.create(ragged);
				// Flags are deleted before the item so that no UNIQUEITEMFLAG row is left
				// referring to the deleted ID.
				execute("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ?", ui.getID());
				execute("delete from UNIQUEITEM where UNIQUEITEM_ID = ?", ui.getID());
				count++;
			}
		}
		return count;
	}

	@Override
	public void recalculateEndDateForRent(long minCustomer, long maxCustomer, String minProduct, String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate, long residualvalueschemeID, RecalculateEndDateForRentProcedures recalculateEndDateForRentProcedures) throws ServerArchipelException {
		// non-pool items of the ranges (a range is left out when its minimum is -1/null) with a last issue date and
		// lease weeks: the end of full rent is the last issue date plus the lease weeks
		StringBuilder where = new StringBuilder(" where coalesce(U.POOLITEM, 0) <> 1 and F.LASTISSUEDATE is not null and U.LEASEWEEKS is not null");
		List<Object> params = new ArrayList<>();
		// A range applies only when its minimum is given, and then it needs its maximum too:
		// BETWEEN with a NULL bound matches nothing.
		if (minCustomer != -1) {
			where.append(" and C.CUSTOMERNUMBER between ? and ?");
			params.add(minCustomer);
			params.add(maxCustomer);
		}
		if (minProduct != null) {
			where.append(" and P.CODE between ? and ?");
			params.add(minProduct);
			params.add(maxProduct);
		}
		if (minSize != null) {
			where.append(" and SD.CODE between ? and ?");
			params.add(minSize);
			params.add(maxSize);
		}
		if (minDate != null) {
			where.append(" and F.LASTISSUEDATE between ? and ?");
			params.add(minDate);
			params.add(maxDate);
		}
		if (residualvalueschemeID > 0) {
			where.append(" and exists (select 1 from PRODUCTLISTPERCUSTOMER L where L.CUSTOMER_ID = U.CUSTOMER_ID and L.PRODUCT_ID = U.PRODUCT_ID and L.RESIDUALVALUESCHEME_ID = ?)");
			params.add(residualvalueschemeID);
		}
		// Inner joins: only items with a customer, a product and fixed info linked back by
		// UNIQUEITEM_ID are recalculated.
		List<UniqueItemNonPool> items = rows("select U.UNIQUEITEM_ID, U.PRIMARYID, C.CUSTOMERNUMBER, W.WEARERNUMBER, P.CODE, SD.CODE, FM.CODE, F.LASTISSUEDATE, U.LEASEWEEKS"
				+ " from UNIQUEITEM U join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEM_ID = U.UNIQUEITEM_ID join CUSTOMER C on C.CUSTOMER_ID = U.CUSTOMER_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = U.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = U.SIZEDEFINITION_ID"
				+ " left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = U.FINISHINGMETHOD_ID left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = U.WEAREREMPLOYMENT_ID"
				+ " left join WEARER W on W.WEARER_ID = WE.WEARER_ID" + where + " order by C.CUSTOMERNUMBER, W.WEARERNUMBER, P.CODE, U.PRIMARYID", rs -> {
			UniqueItemNonPool ui = new UniqueItemNonPool(rs.getLong(1));
			ui.setPrimaryID(rs.getString(2));
			Customer customer = new Customer();
			customer.setNumber(rs.getLong(3));
			ui.setCustomer(customer);
			obvatia.bl.garment.Wearer wearer = new obvatia.bl.garment.Wearer();
			wearer.setWearerNumber(rs.getLong(4));
			obvatia.bl.garment.WearerEmployment we = new obvatia.bl.garment.WearerEmployment();
			we.setWearer(wearer);
			ui.setWearerEmployment(we);
			Product product = new Product();
			product.setCode(rs.getString(5));
			ui.setProduct(product);
			SizeDefinition size = new SizeDefinition();
			size.setCode(rs.getString(6));
			ui.setSizeDefinition(size);
			FinishingMethod fm = new FinishingMethod();
			fm.setCode(rs.getString(7));
			ui.setFinishingMethod(fm);
			UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo();
			fixedInfo.setLastIssueDate(rs.getDate(8));
			// plusWeeks works on the calendar date, so 4 lease weeks put the end 28 days after the
			// last issue date.
			fixedInfo.setEndDateFullRent(Date.valueOf(rs.getDate(8).toLocalDate().plusWeeks(rs.getInt(9))));
			ui.setUniqueItemFixedInfo(fixedInfo);
			return ui;
		}, params.toArray());
		// All rows are read before processing, so the header gets the full count. An IOException
		// from the log is rethrown as ServerArchipelException.
		try {
			recalculateEndDateForRentProcedures.writeHeaderInformationoLogFile(items.size());
			for (UniqueItemNonPool ui : items) {
				recalculateEndDateForRentProcedures.processOneUniqueItem(ui);
			}
		} catch (java.io.IOException e) {
			throw new ServerArchipelException(e);
		}
	}

	@Override
	public List<Long> updateFlaggedUniqueItemNonPoolChargedForLossStatus(long wearerInvID, Date invDate) throws ServerArchipelException {
		// the garments of the wearer inventory flagged on or before the invoice date
		return markChargedForLoss(" and exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID and UIF.STARTDATE <= ?)",
				wearerInvID, invDate);
	}

	/**
	 * Marks the garments of the wearer inventory (with the condition and its values) that are not charged for loss yet as
	 * charged for loss (CHARGEDFORLOSS 'Y'); returns their IDs.
	 */
	private List<Long> markChargedForLoss(String condition, Object... params) throws ServerArchipelException {
		// The IDs returned are those the select finds; the update then uses the same where clause.
		String where = " where WEARERINVENTORY_ID = ? and coalesce(CHARGEDFORLOSS, 'N') = 'N'" + condition;
		ArrayList<Long> marked = ids("select UNIQUEITEM_ID from UNIQUEITEM" + where + " order by UNIQUEITEM_ID", params);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The set placeholders come before the where clause, so the user and time go in front:
		// (wearerInvID, invDate) becomes (sysUserID, now, wearerInvID, invDate).
		Object[] all = new Object[params.length + 2];
		all[0] = getSysUserID();
		all[1] = now;
		System.arraycopy(params, 0, all, 2, params.length);
		execute("update UNIQUEITEM set CHARGEDFORLOSS = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ?" + where, all);
		return marked;
	}

	@Override
	public void updateStatusToPreviousStatus(long uniqueItemId) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Nothing changes when there is no previous status, and PREVSTATUS_ID keeps its value.
		execute("update UNIQUEITEM set STATUS_ID = PREVSTATUS_ID, STATUSCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? and PREVSTATUS_ID is not null",
				now, getSysUserID(), now, uniqueItemId);
	}

	@Override
	public void updateUniqueItemForProcessingCleanAndSoilAssignments(UniqueItem uniqueItem, boolean updateStay) throws ServerArchipelException {
		// the item after a clean or soiled scan of a temporary assignment: its washes, last scan and (pool item) distribution
		// point, and with updateStay (the scan gave it a stay) its stay, previous stay and the moment the stay changed
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Only this first update stamps the user and time; the two updates below do not.
		execute("update UNIQUEITEM set WASHESTOTAL = ?, LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", uniqueItem.getWashesTotal(),
				uniqueItem.getLastScanDate(), getSysUserID(), now, uniqueItem.getID());
		if (uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).getDistributionPoint() != null)
			execute("update UNIQUEITEM set DISTRIBUTIONPOINT_ID = ? where UNIQUEITEM_ID = ?", ((UniqueItemPool) uniqueItem).getDistributionPoint().getID(),
					uniqueItem.getID());
		// Stay and previous stay are taken from the object as they are; an absent one is stored as
		// NULL.
		if (updateStay)
			execute("update UNIQUEITEM set STAY_ID = ?, PREVSTAY_ID = ?, STAYCHANGEDATE = ? where UNIQUEITEM_ID = ?",
					uniqueItem.getStay() != null ? Long.valueOf(uniqueItem.getStay().getID()) : null,
					uniqueItem.getPrevStay() != null ? Long.valueOf(uniqueItem.getPrevStay().getID()) : null, uniqueItem.getStayChangeDate(), uniqueItem.getID());
	}

	@Override
	public List<Long> updateUniqueItemNonPoolChargedForLossStatus(long wearerInvID) throws ServerArchipelException {
		// every garment of the wearer inventory
		return markChargedForLoss("", wearerInvID);
	}

	@Override
	public ArrayList<Long> getAllUniqueItemIDsPerWearerInventory(long wearerInvID) throws ServerArchipelException {
		return ids("select UNIQUEITEM_ID from UNIQUEITEM where WEARERINVENTORY_ID = ? order by UNIQUEITEM_ID", wearerInvID);
	}

	/**
	 * The label layout of the label type configured for the customer (CUSTOMERLABELLAYOUTPRICE, the one with the latest
	 * start date up to today); null when the customer has none.
	 */
	@Override
	public Object getConfiguredLabelLayout(long customerID, long wearerFunctionID, long plpcID, int labelType) throws ServerArchipelException {
		// With "desc nulls last", dated rows come latest first, followed by rows without a start
		// date, so a dated layout wins over an undated one. current_date is the database's date.
		long id = id("select LABELLAYOUT_ID from CUSTOMERLABELLAYOUTPRICE where CUSTOMER_ID = ? and LABELTYPE = ?"
				+ " and (STARTDATE is null or STARTDATE <= current_date) order by STARTDATE desc nulls last", customerID, labelType);
		return id > 0 ? new obvatia.bl.garment.LabelLayout(id) : null;
	}

	@Override
	public ArrayList getIdenticalUniqueItems(long customerId, long fromBUId, long toBUId, boolean primary) throws ServerArchipelException {
		// the ID codes (primary or secondary) of the customer's items in fromBU that an item of toBU already has
		String code = primary ? "PRIMARYID" : "SECONDARYID";
		// The spliced column can only be PRIMARYID or SECONDARYID, picked by the boolean. "order
		// by 1" sorts by that code.
		return new ArrayList<>(rows("select UI." + code + " from UNIQUEITEM UI where UI.CUSTOMER_ID = ? and UI.BUSINESSUNIT_ID = ? and UI." + code
				+ " is not null and exists (select 1 from UNIQUEITEM O where O.BUSINESSUNIT_ID = ? and O." + code + " = UI." + code + ") order by 1",
				rs -> rs.getString(1), customerId, fromBUId, toBUId));
	}

	@Override
	public String getMinMaxID(long customerId, long businessUnitId, boolean primary, boolean min) throws ServerArchipelException {
		// the lowest or highest primary or secondary ID code of the customer's items in the BU; null when none
		String code = primary ? "PRIMARYID" : "SECONDARYID";
		// Codes compare as strings, so "9" is higher than "10". An aggregate over no rows gives
		// one row with NULL, hence null.
		return firstRow("select " + (min ? "min(" : "max(") + code + ") from UNIQUEITEM where CUSTOMER_ID = ? and BUSINESSUNIT_ID = ?",
				rs -> rs.getString(1), customerId, businessUnitId);
	}

	@Override
	public long getPackingNoteInProgressForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// the number of a packing note that the item is scanned on and that is not done yet (packing note status 30 and 40
		// are done, as the web orders read them); 0 when none
		List<Object> l = column("select PN.NOTENUMBER from DELIVERYSCAN DS join PACKINGNOTE PN on PN.PACKINGNOTE_ID = DS.PACKINGNOTE_ID where DS.UNIQUEITEM_ID = ?"
				+ " and (PN.STATUS_ID is null or PN.STATUS_ID not in (select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE in ('30', '40')))"
				+ " order by PN.PACKINGNOTE_ID desc", uniqueItemID);
		return l.isEmpty() || l.get(0) == null ? 0 : ((Number) l.get(0)).longValue();
	}

	@Override
	public long[] getStockRoomLocationOfUniqueItem(long uniqueItemID) throws ServerArchipelException {
		return firstRow("select L.STOCKROOMLOCATION_ID, L.STOCKROOM_ID from UNIQUEITEMFIXEDINFO F join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = F.STOCKROOMLOCATION_ID"
				+ " where F.UNIQUEITEM_ID = ?", rs -> new long[] { rs.getLong(1), rs.getLong(2) }, uniqueItemID);
	}

	@Override
	public String getPrimaryOrSecondaryID(long uniqueItemID, boolean primary) throws ServerArchipelException {
		// the primary ID code of the unique item (primary), or its secondary one
		return firstRow("select " + (primary ? "PRIMARYID" : "SECONDARYID") + " from UNIQUEITEM where UNIQUEITEM_ID = ?", rs -> rs.getString(1), uniqueItemID);
	}

	@Override
	public UniqueItem getUniqueItemByCodeForPlant(String idCode, long plantID, long bulkPackingLineID) throws ServerArchipelException {
		// the mat with the ID code in a business unit of plant plantID, of the product and size of the bulk packing line when one
		// is given (above 0); null when none
		String sql = "select " + TABLE_COLUMNS + " from " + TABLE + " where PRIMARYID = ? and BUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU"
				+ " where BU.PLANT_ID = ?)";
		// Without a line, any item with the code in the plant's business units is taken, latest ID
		// first.
		if (bulkPackingLineID <= 0)
			return first(sql + " order by UNIQUEITEM_ID desc", idCode, plantID);
		// UNIQUEITEM is named in full because the outer query has no alias. An item without a size
		// never matches, since = with NULL is never true.
		return first(sql + " and exists (select 1 from ROUTECONTROLBULKPACKING T where T.ROUTECONTROLBULKPACKING_ID = ? and T.PRODUCT_LINK_ID = UNIQUEITEM.PRODUCT_ID"
				+ " and T.SIZEDEFINITION_LINK_ID = UNIQUEITEM.SIZEDEFINITION_ID) order by UNIQUEITEM_ID desc", idCode, plantID, bulkPackingLineID);
	}

	@Override
	public UniqueItem getUniqueItemByIDCode(long businessUnitID, long primaryID) throws ServerArchipelException {
		// The number becomes its decimal text, so 123 looks up "123". A code stored with leading
		// zeros, such as "00123", is not found through this overload.
		return getUniqueItemByIDCode(businessUnitID, String.valueOf(primaryID));
	}

	/**
	 * The item known under the ID code (primary or secondary ID) at the business unit, the one with no business
	 * unit otherwise; null when no item has that code.
	 */
	@Override
	public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode) throws ServerArchipelException {
		// A blank code gives null without querying; the code is trimmed before the match.
		if (idCode == null || idCode.trim().isEmpty())
			return null;
		// Among items of equal rank, the highest ID wins.
		return first("select " + TABLE_COLUMNS + " from " + TABLE + " where (PRIMARYID = ? or SECONDARYID = ?) and (BUSINESSUNIT_ID = ? or BUSINESSUNIT_ID is null)"
				+ " order by case when BUSINESSUNIT_ID = ? then 0 else 1 end, UNIQUEITEM_ID desc", idCode.trim(), idCode.trim(), businessUnitID, businessUnitID);
	}

	@Override
	public UniqueItemPool getUniqueItemForScanMatStorage(String primaryID, boolean flag) throws ServerArchipelException {
		// the latest pool mat with the ID code, as the bulk packing assistant's scan and store steps read it: its customer
		// product line (PLPC_ID; its customer, else the mat's related customer, by name, and its bulk packing type), its
		// product (description in the session's language, active stock type, type of merchandise), its distribution point
		// with the delivery point, its department (else the distribution point's) and its status (code, description);
		// null when no pool item has the ID code
		String sql = "select " + "UI." + TABLE_COLUMNS.replace(", ", ", UI.") + ", UI.PLPC_ID, coalesce(PLPC.CUSTOMER_ID, UI.RELATEDCUSTOMER_ID), C.NAME,"
				+ " PEI.PLPCEXTRAINFO_ID, PEI.SPECIFICBULKPACKINGTYPE, P.CODE, " + getCFsDescriptionSubSelect("UI.PRODUCT_ID", "PRODUCT")
				+ ", P.BULKPACKINGACTIVESTOCKTYPE, P.TYPEOFMERCHANDISE, DP.DELIVERYPOINT_ID, coalesce(UI.DEPARTMENT_ID, DP.DEPARTMENT_ID), S.CODE, S.DESCRIPTION"
				+ " from UNIQUEITEM UI left join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = UI.PLPC_ID"
				+ " left join CUSTOMER C on C.CUSTOMER_ID = coalesce(PLPC.CUSTOMER_ID, UI.RELATEDCUSTOMER_ID)"
				+ " left join PLPCEXTRAINFO PEI on PEI.PRODUCTLISTPERCUSTOMER_ID = UI.PLPC_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
				+ " left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID left join STATUS S on S.STATUS_ID = UI.STATUS_ID"
				+ " where UI.PRIMARYID = ? and UI.POOLITEM = 1 order by UI.IDCODESEQUENCENUMBER desc, UI.UNIQUEITEM_ID desc";
		// The session's language is bound first because the description subselect comes before the
		// where clause. This requires a session with a current language.
		return firstRow(sql, rs -> {
			UniqueItemPool uip = new UniqueItemPool();
			int col = read(rs, uip, 1);
			long plpcID = rs.getLong(col++);
			// Without a PLPC_ID the line is a blank ProductListPerCustomer. Without either
			// customer ID the customer is blank but still gets the name, which is then null.
			ProductListPerCustomer plpc = plpcID > 0 ? new ProductListPerCustomer(plpcID) : new ProductListPerCustomer();
			long customerID = rs.getLong(col++);
			Customer customer = customerID > 0 ? new Customer(customerID) : new Customer();
			customer.setName(rs.getString(col++));
			plpc.setCustomer(customer);
			long extraInfoID = rs.getLong(col++);
			// wasNull tells a missing PLPCEXTRAINFO row from the left join apart from a real ID.
			// The col++ after the block keeps the index right whether or not the block ran.
			if (!rs.wasNull()) {
				PLPCExtraInfo extraInfo = new PLPCExtraInfo(extraInfoID);
				extraInfo.setSpecificBulkPackingType(rs.getInt(col));
				plpc.setPlpcExtraInfo(extraInfo);
			}
			col++;
			uip.setPlpc(plpc);
			// A product is created when the item has none, so the product columns always have
			// somewhere to go.
			if (uip.getProduct() == null)
				uip.setProduct(new Product());
			uip.getProduct().setCode(rs.getString(col++));
			uip.getProduct().setDescription(rs.getString(col++));
			uip.getProduct().setBulkPackingActiveStockType(rs.getInt(col++));
			uip.getProduct().setTypeOfMerchandise(rs.getInt(col++));
			long deliveryPointID = rs.getLong(col++);
			// This is the distribution point that read() stored as a plain ID.
			DistributionPoint dp = new DistributionPoint(uip.getDistributionPointID());
			dp.setDeliveryPoint(deliveryPointID > 0 ? new DeliveryPoint(deliveryPointID) : null);
			uip.setDistributionPoint(dp);
			long departmentID = rs.getLong(col++);
			uip.setDepartment(departmentID > 0 ? new Department(departmentID) : null);
			// The status columns are read only when there is a status. Because they are last,
			// skipping them misplaces nothing, but a column added after them would be read from
			// the wrong index.
			if (uip.getStatus() != null) {
				uip.getStatus().setCode(rs.getString(col++));
				uip.getStatus().setDescription(rs.getString(col++));
			}
			return uip;
		}, getSession().getCurrentLanguage().getID(), primaryID);
	}

	@Override
	public Object getUniqueItemLinkedToSelectedActiveStockLocation(long activeStockLocationID) throws ServerArchipelException {
		// the mat that the active stock location holds (the location is taken), or null
		return getUniqueItemStoredInActiveStockLocation(activeStockLocationID);
	}

	@Override
	public UniqueItemPool getUniqueItemStoredInActiveStockLocation(long activeStockLocationID) throws ServerArchipelException {
		// the pool mat stored in the active stock location (the latest one when several), or null
		return firstRow("select " + TABLE_COLUMNS + " from " + TABLE + " where ACTIVESTOCKLOCATION_ID = ? order by UNIQUEITEM_ID desc", rs -> {
			UniqueItemPool uip = new UniqueItemPool();
			read(rs, uip, 1);
			return uip;
		}, activeStockLocationID);
	}

	@Override
	public void insertModificationsFromNonUniqueItemForSmartBarcode(long uniqueItemID, long wearerInvID) throws ServerArchipelException {
		// the garment uniqueItemID made unique from a garment without an ID code of wearer inventory wearerInvID gets the modifications of the
		// wearer inventory (WEARERINVENTORYMODIFICATION), one per sequence number
		execute("insert into UNIQUEITEMMODIFICATION (UNIQUEITEM_ID, SEQUENCENUMBER, MODIFICATION_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select ?, WIM.SEQUENCENUMBER, WIM.MODIFICATION_ID, ?, ? from WEARERINVENTORYMODIFICATION WIM where WIM.WEARERINVENTORY_ID = ?"
				+ " and not exists (select 1 from UNIQUEITEMMODIFICATION UIM where UIM.UNIQUEITEM_ID = ? and UIM.SEQUENCENUMBER = WIM.SEQUENCENUMBER)",
				uniqueItemID, getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerInvID, uniqueItemID);
	}

	@Override
	public boolean isUniqueItemStoredInActiveStockLocation(long uniqueItemID) throws ServerArchipelException {
		return id("select ACTIVESTOCKLOCATION_ID from UNIQUEITEM where UNIQUEITEM_ID = ? and ACTIVESTOCKLOCATION_ID is not null", uniqueItemID) > 0;
	}

	@Override
	public void loadInfoForPrintQueue(UniqueItem uniqueItem) throws ServerArchipelException {
		// the item with its fixed info and the code of its grade, and its business unit (code, description) with the plant
		// (code, name, language) that the label shows
		loadInfo(uniqueItem);
		if (uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null) {
			QualityGrade grade = uniqueItem.getUniqueItemFixedInfo().getQualityGrade();
			grade.setCode(firstRow("select CODE from QUALITYGRADE where QUALITYGRADE_ID = ?", rs -> rs.getString(1), grade.getID()));
		}
		if (uniqueItem.getBusinessUnit() != null) {
			BusinessUnit bu = uniqueItem.getBusinessUnit();
			forEachRow("select BU.CODE, BU.DESCRIPTION, P.PLANT_ID, P.CODE, P.NAME, P.LANGUAGE_ID from BUSINESSUNIT BU left join PLANT P on P.PLANT_ID = BU.PLANT_ID"
					+ " where BU.BUSINESSUNIT_ID = ?", rs -> {
				bu.setCode(rs.getString(1));
				bu.setDescription(rs.getString(2));
				long plantID = optLong(rs, 3);
				if (plantID > 0) {
					Plant plant = new Plant(plantID);
					plant.setCode(rs.getString(4));
					plant.setName(rs.getString(5));
					long languageID = optLong(rs, 6);
					plant.setLanguage(languageID > 0 ? new Language(languageID) : null);
					bu.setPlant(plant);
				}
			}, bu.getID());
		}
	}

	@Override
	public void transferUniqueItemsToNewBU(long customerId, long fromBUId, long toBUId) throws ServerArchipelException {
		execute("update UNIQUEITEM set BUSINESSUNIT_ID = ? where CUSTOMER_ID = ? and BUSINESSUNIT_ID = ?", toBUId, customerId, fromBUId);
	}

	@Override
	public void updateStayStatus(long uniqueItemID, long stayID, boolean flag) throws ServerArchipelException {
		// The item gets the stay stayID; the stay it had is kept as its previous stay.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// PREVSTAY_ID takes the stay from before this update, since in standard SQL the right-hand
		// sides of a SET read the row's prior values.
		execute("update UNIQUEITEM set PREVSTAY_ID = STAY_ID, STAY_ID = ?, STAYCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				stayID, now, getSysUserID(), now, uniqueItemID);
	}

	@Override
	public long getRagItemId(String idCode, long businessUnitID) throws ServerArchipelException {
		// the latest ragged item of the business unit with the ID code (primary or secondary); -1 when none
		return id("select RAGGEDITEM_ID from RAGGEDITEM where (PRIMARYID = ? or SECONDARYID = ?) and BUSINESSUNIT_ID = ? order by RAGGEDDATE desc, RAGGEDITEM_ID desc",
				idCode, idCode, businessUnitID);
	}

	@Override
	public boolean uniqueItemNonPoolExists(long uniqueItemID) throws ServerArchipelException {
		// a garment of a wearer (POOLITEM 2), not a pool item
		return id("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = ? and POOLITEM = 2", uniqueItemID) > 0;
	}

	@Override
	public ArrayList<obvatia.dto.ra.GarmentIDDTO> getAllGartmentIDsForRA(List<RouteControl> routeControls) throws ServerArchipelException {
		return garmentIDsForRA(routeControls, null);
	}

	@Override
	public ArrayList<obvatia.dto.ra.GarmentIDDTO> getAllGarmentIDsPerWearerInvetoryForRA(List<RouteControl> routeControls, java.util.Date date) throws ServerArchipelException {
		// No date means today.
		return garmentIDsForRA(routeControls, date == null ? new Date(System.currentTimeMillis()) : new Date(date.getTime()));
	}

	/**
	 * The garments of the customers stopped at on the routes of the route controls. With a date, only garments
	 * of a wearer inventory that have not expired before it (the per wearer inventory export), ordered by it.
	 */
	private ArrayList<obvatia.dto.ra.GarmentIDDTO> garmentIDsForRA(List<RouteControl> routeControls, Date date) throws ServerArchipelException {
		ArrayList<obvatia.dto.ra.GarmentIDDTO> result = new ArrayList<>();
		if (routeControls == null) {
			return result;
		}
		// An item reached through several route controls is listed once, in the position of its
		// first route.
		java.util.Set<Long> seen = new java.util.HashSet<>();
		// distinct is needed because a customer with several stops on one route would otherwise
		// list its items once per stop.
		String sql = "select distinct UI.UNIQUEITEM_ID, UI.PRIMARYID, UI.WEARERINVENTORY_ID from UNIQUEITEM UI, ROUTESTOP RS"
				+ " where RS.CUSTOMER_ID = UI.CUSTOMER_ID and RS.ROUTE_ID = ?"
				+ (date == null ? "" : " and UI.WEARERINVENTORY_ID is not null and (UI.EXPIRATIONDATE is null or UI.EXPIRATIONDATE >= ?)")
				+ " order by UI.WEARERINVENTORY_ID, UI.UNIQUEITEM_ID";
		for (RouteControl rc : routeControls) {
			// Route controls that are null or have no route are skipped.
			if (rc == null || rc.getRoute() == null) {
				continue;
			}
			Object[] params = date == null ? new Object[] { rc.getRoute().getID() } : new Object[] { rc.getRoute().getID(), date };
			for (obvatia.dto.ra.GarmentIDDTO dto : rows(sql, rs -> {
				obvatia.dto.ra.GarmentIDDTO garment = new obvatia.dto.ra.GarmentIDDTO();
				garment.setUniqueItemID(rs.getLong(1));
				garment.setPrimaryID(rs.getString(2));
				garment.setWearerInventoryID(rs.getLong(3));
				return garment;
			}, params)) {
				if (seen.add(dto.getUniqueItemID())) {
					result.add(dto);
				}
			}
		}
		return result;
	}

	@Override
	public List<UniqueItemModification> getAllModificationsForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// The item's modifications (UNIQUEITEMMODIFICATION) in the order of their sequence numbers, each with the
		// code and settings of its MODIFICATION.
		return rows("select M.MODIFICATION_ID, M.CODE, M.DATEINACTIVE, M.STOCKWITHSTANDARDSIZE, M.USEINWEBAPPLICATION, UIM.SEQUENCENUMBER"
				+ " from UNIQUEITEMMODIFICATION UIM join MODIFICATION M on M.MODIFICATION_ID = UIM.MODIFICATION_ID"
				+ " where UIM.UNIQUEITEM_ID = ? order by UIM.SEQUENCENUMBER", rs -> {
			UniqueItemModification modification = new UniqueItemModification(rs.getLong(1));
			modification.setCode(rs.getString(2));
			modification.setDateInactive(rs.getDate(3));
			modification.setStockWithStandardSize("Y".equals(rs.getString(4)));
			modification.setUseInWebApplication("Y".equals(rs.getString(5)));
			modification.setSequenceNumber(rs.getInt(6));
			return modification;
		}, uniqueItemID);
	}

	@Override
	public UniqueItem getUniqueItemByCodeForBPA(String idCode, long bulkPackingLineID) throws ServerArchipelException {
		// bulkPackingLineID: the plant (as the bulk packing assistant passes it); the mat with the ID code in a business
		// unit of the plant, or null
		return getUniqueItemByCodeForPlant(idCode, bulkPackingLineID, -1);
	}

	@Override
	public UniqueItem getUniqueItemForCurrentBulkPackStop(String idCode, long plantID, RouteControlBulkPackStop bulkPackStop) throws ServerArchipelException {
		// the mat with the ID code (or, as the pack scan passes it, the unique item plantID when above 0) that is of the
		// product and size of the bulk pack stop; null when none
		return first("select " + TABLE_COLUMNS + " from " + TABLE + " where (UNIQUEITEM_ID = ? or (? <= 0 and PRIMARYID = ?)) and exists (select 1 from"
				+ " ROUTECONTROLBULKPACKSTOP RCBPS where RCBPS.ROUTECONTROLBULKPACKSTOP_ID = ? and RCBPS.PRODUCT_LINK_ID = UNIQUEITEM.PRODUCT_ID"
				+ " and RCBPS.SIZEDEFINITION_LINK_ID = UNIQUEITEM.SIZEDEFINITION_ID) order by UNIQUEITEM_ID desc", plantID, plantID, idCode, bulkPackStop.getID());
	}

	@Override
	public UniqueItem getUniqueItemForPAL(String idCode) throws ServerArchipelException {
		return first("select " + TABLE_COLUMNS + " from UNIQUEITEM where PRIMARYID = ? order by IDCODESEQUENCENUMBER desc, UNIQUEITEM_ID desc", idCode);
	}

	@Override
	public UniqueItem getUniqueItemForPAL(long uniqueItemID) throws ServerArchipelException {
		return first("select " + TABLE_COLUMNS + " from UNIQUEITEM where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	@Override
	public UniqueItem getUniqueItemForPALScanInfo(String idCode) throws ServerArchipelException {
		return getUniqueItemForPAL(idCode);
	}

	@Override
	public UniqueItemPool getUniqueItemForRouteControlBulkPacking(long routeControlBulkPackingID) throws ServerArchipelException {
		// the mat stored in the active stock location of the bulk packing line (as the line's scan checks it), or null
		return firstRow("select UI." + TABLE_COLUMNS.replace(", ", ", UI.") + " from ROUTECONTROLBULKPACKING T, UNIQUEITEM UI"
				+ " where T.ACTIVESTOCKLOCATION_ID = UI.ACTIVESTOCKLOCATION_ID and T.ROUTECONTROLBULKPACKING_ID = ? order by UI.UNIQUEITEM_ID desc", rs -> {
			UniqueItemPool uip = new UniqueItemPool();
			read(rs, uip, 1);
			return uip;
		}, routeControlBulkPackingID);
	}

	@Override
	public UniqueItemNonPool getUniqueItemInfoForOnsiteDeliveryScan(String idCode, long customerID) throws ServerArchipelException {
		// as the route assistant passes them: the garment with the ID code, with its fixed info and its wearer employment
		// (wearer with customer, distribution point) for the on-site delivery scan on route control customerID (the latest
		// garment with the code when several); null when none
		UniqueItemNonPool uinp = firstRow("select UNIQUEITEM." + TABLE_COLUMNS.replace(", ", ", UNIQUEITEM.") + ", WE.WEAREREMPLOYMENT_ID, WE.DISTRIBUTIONPOINT_LINK_ID, W.WEARER_ID, W.CUSTOMER_ID from "
				+ TABLE + " left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UNIQUEITEM.WEAREREMPLOYMENT_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " where UNIQUEITEM.PRIMARYID = ? order by UNIQUEITEM.IDCODESEQUENCENUMBER desc, UNIQUEITEM.UNIQUEITEM_ID desc", rs -> {
			UniqueItemNonPool ui = new UniqueItemNonPool();
			int col = read(rs, ui, 1);
			long weID = optLong(rs, col++);
			// The last three columns are read only when there is an employment. Because they are
			// last, skipping them misplaces nothing.
			if (weID > 0) {
				WearerEmployment we = new WearerEmployment(weID);
				long dpID = optLong(rs, col++);
				we.setDistributionPoint(dpID > 0 ? new DistributionPoint(dpID) : null);
				Wearer wearer = new Wearer(rs.getLong(col++));
				long custID = optLong(rs, col++);
				wearer.setCustomer(custID > 0 ? new Customer(custID) : null);
				we.setWearer(wearer);
				ui.setWearerEmployment(we);
			}
			return ui;
		}, idCode);
		// The fixed info is loaded after the row is mapped, outside the row callback.
		if (uinp != null && uinp.getUniqueItemFixedInfo() != null)
			pdUniqueItemFixedInfo.loadInfo(uinp.getUniqueItemFixedInfo(), false, true);
		return uinp;
	}

	@Override
	public void unlinkUniqueItemFromActiveStockLocation(long uniqueItemID) throws ServerArchipelException {
		execute("update UNIQUEITEM set ACTIVESTOCKLOCATION_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), uniqueItemID);
	}

	@Override
	public ArrayList<Long> getPoolItemsLostInPlant(long businessUnitID, int days, long flagID) throws ServerArchipelException {
		// Lists pool items taken in at the business unit and not out since (or never out), not
		// scanned since the cutoff, and not yet carrying flag flagID. An item with no LASTSCANDATE
		// is not listed. The cutoff is now minus days × 86,400,000 ms, computed in long via 24L:
		// 30 days are 2,592,000,000 ms, beyond the int maximum of 2,147,483,647.
		return ids("select UI.UNIQUEITEM_ID from UNIQUEITEM UI where UI.BUSINESSUNIT_ID = ? and UI.POOLITEM = 1"
				+ " and UI.LASTINSCANDATE is not null and (UI.LASTOUTSCANDATE is null or UI.LASTOUTSCANDATE < UI.LASTINSCANDATE)"
				+ " and UI.LASTSCANDATE <= ? and not exists (select 1 from UNIQUEITEMFLAG F where F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F.FLAG_ID = ?)"
				+ " order by UI.UNIQUEITEM_ID", businessUnitID, new Timestamp(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000), flagID);
	}

}
