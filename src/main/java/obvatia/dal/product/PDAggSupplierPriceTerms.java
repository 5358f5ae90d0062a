package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.OrderByCriteria;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of AggSupplierPriceTerms (table AGGSUPPLIERPRICETERMS): the purchase price
 * and delivery days of a supplier model, supplier product or supplier product size (PRICETERMSLEVEL
 * 1, 2, 3) for an order quantity from ORDERQUANTITY on, pre-washed and coded uniquely by the
 * supplier or not (null: either way), active from DATEACTIVE to DATEINACTIVE. The terms stored
 * here are children of their supplier model (level 1); no code here writes product or size terms.
 */
@Repository
@Scope("prototype")
public class PDAggSupplierPriceTerms extends PDPOChild<AggSupplierPriceTerms> implements IPDAggSupplierPriceTerms {

	private static final String COLUMNS = "AGGSUPPLIERPRICETERMS_ID, PURCHASEPRICE, DELIVERYDAYS, SYSTEMUSER_ID, TIMESTAMP";
	/** The highest quantity tier that the order reaches comes first. */
	private static final String TIER_ORDER = " order by ORDERQUANTITY desc, AGGSUPPLIERPRICETERMS_ID";

	public PDAggSupplierPriceTerms() {
		super("insert into AGGSUPPLIERPRICETERMS (" + COLUMNS + ", SUPPLIERMODEL_ID, PRICETERMSLEVEL) values (" + getParams(7) + ")",
				"update AGGSUPPLIERPRICETERMS set PURCHASEPRICE = ?, DELIVERYDAYS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AGGSUPPLIERPRICETERMS_ID = ?",
				"delete from AGGSUPPLIERPRICETERMS where AGGSUPPLIERPRICETERMS_ID = ?");
		TABLE_FIELDS = COLUMNS;
		ID_TABLE = "AGGSUPPLIERPRICETERMS";
		LOAD = "select " + COLUMNS + " from AGGSUPPLIERPRICETERMS where AGGSUPPLIERPRICETERMS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AGGSUPPLIERPRICETERMS where AGGSUPPLIERPRICETERMS_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AggSupplierPriceTerms po, long sysUserID, int i) throws SQLException {
		stmt.setDouble(i++, po.getPurchasePrice());
		stmt.setInt(i++, po.getDeliveryDay() != null ? po.getDeliveryDay().getDays() : 0);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** A new term of the supplier model parentID, at level 1. */
	@Override
	protected long create(PreparedStatement stmt, long parentID, AggSupplierPriceTerms po, long sysUserID) throws Exception {
		if (po.getID() <= 0)
			po.setID(getTableNextID(ID_TABLE));
		stmt.setLong(1, po.getID());
		int i = bindFields(stmt, po, sysUserID, 2);
		stmt.setLong(i++, parentID);
		stmt.setInt(i, 1);
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, AggSupplierPriceTerms po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The terms carry no parent: their supplier model hands its id to storeAll. */
	@Override
	protected long getParentID(PersistentObject po) {
		return -1;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "Supplier price terms " + po.getID();
	}

	@Override
	public ArrayList<AggSupplierPriceTerms> loadAll(long parentID) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from AGGSUPPLIERPRICETERMS where SUPPLIERMODEL_ID = ? and PRICETERMSLEVEL = 1" + TIER_ORDER, this::row, parentID);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AggSupplierPriceTerms po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setPurchasePrice(rs.getDouble(i++));
		DeliveryDay deliveryDay = new DeliveryDay();
		deliveryDay.setDays(rs.getInt(i++));
		po.setDeliveryDay(deliveryDay);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	private AggSupplierPriceTerms row(ResultSet rs) throws SQLException {
		AggSupplierPriceTerms terms = new AggSupplierPriceTerms();
		readDataIntoObject(rs, terms, 1);
		return terms;
	}

	@Override
	public ArrayList<AggSupplierPriceTerms> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc, null);
	}

	/**
	 * The conditions of the price finders: the parent (SUPPLIERMODEL, AGGSUPPLIERPRODUCT or
	 * AGGSUPPLIERPRODUCTSIZE id), PREWASH and CODEUNIQUELY (as the supplier does it), ORDERQUANTITY
	 * (the tiers it reaches), onlyActive (today). Without an order the highest tier reached comes first.
	 */
	@Override
	public ArrayList<AggSupplierPriceTerms> getCollection(SelectionCriteria sc, OrderByCriteria order) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select " + COLUMNS + " from AGGSUPPLIERPRICETERMS where 0=0");
		List<Object> params = new ArrayList<>();
		String[][] conditions = { { "SUPPLIERMODEL", "SUPPLIERMODEL_ID = ? and PRICETERMSLEVEL = 1" },
				{ "AGGSUPPLIERPRODUCT", "AGGSUPPLIERPRODUCT_ID = ? and PRICETERMSLEVEL = 2" },
				{ "AGGSUPPLIERPRODUCTSIZE", "AGGSUPPLIERPRODUCTSIZE_ID = ? and PRICETERMSLEVEL = 3" },
				{ "PREWASH", "(PREWASH is null or PREWASH = ?)" }, { "CODEUNIQUELY", "(CODEUNIQUELY is null or CODEUNIQUELY = ?)" },
				{ "ORDERQUANTITY", "coalesce(ORDERQUANTITY, 0) <= ?" } };
		for (String[] c : conditions) {
			SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField(c[0]);
			if (co != null && co.value != null) {
				sql.append(" and ").append(c[1]);
				params.add(c[0].startsWith("PREWASH") || c[0].startsWith("CODE") ? String.valueOf(co.value) : co.value);
			}
		}
		if (sc != null && sc.getConditionForField("onlyActive") != null) {
			sql.append(" and coalesce(DATEACTIVE, current_date) <= current_date and (DATEINACTIVE is null or DATEINACTIVE >= current_date)");
		}
		sql.append(order == null || order.isEmpty() ? TIER_ORDER : order.getSQLOrderBy());
		return rows(sql.toString(), this::row, params.toArray());
	}

	/**
	 * The active terms of the parent at the level (3 size, 2 product, else supplier model) with the
	 * delivery days, for the highest quantity tier that qtyOrdered reaches; null when none.
	 */
	@Override
	public AggSupplierPriceTerms getDefaultPriceTermForPurchaseRequisition(int level, long parentID, int deliveryDays, int qtyOrdered)
			throws ServerArchipelException {
		String parent = level == 3 ? "AGGSUPPLIERPRODUCTSIZE_ID" : level == 2 ? "AGGSUPPLIERPRODUCT_ID" : "SUPPLIERMODEL_ID";
		return firstRow("select " + COLUMNS + " from AGGSUPPLIERPRICETERMS where " + parent + " = ? and PRICETERMSLEVEL = ? and DELIVERYDAYS = ?"
				+ " and coalesce(ORDERQUANTITY, 0) <= ? and coalesce(DATEACTIVE, current_date) <= current_date"
				+ " and (DATEINACTIVE is null or DATEINACTIVE >= current_date)" + TIER_ORDER, this::row, parentID, level == 3 || level == 2 ? level : 1,
				deliveryDays, qtyOrdered);
	}
}
