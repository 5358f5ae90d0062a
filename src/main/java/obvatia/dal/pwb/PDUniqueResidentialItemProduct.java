/*
 * Maps the product assignment of a residential item to and from UNIQUERESIDENTIALITEMPRODUCT. The
 * constructor builds the insert, update, delete, load and lock statements, and create and
 * bindFields write only the assignment columns. Reads join the item table, so each row is decoded
 * by PDUniqueResidentialItem.readBase and then readProduct, which fixes the layout at the item's
 * NR_FIELDS columns followed by the eight PRODUCT_FIELDS. The query methods build SQL with
 * positional parameters and pass a row reader to rows.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.RagInBatchResidentialSelectionDTO;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of UniqueResidentialItemProduct: the product assignment of a residential
 * item (table UNIQUERESIDENTIALITEMPRODUCT, keyed by UNIQUERESIDENTIALITEM_ID). Create and store
 * write the assignment row only (the item row belongs to PDUniqueResidentialItem); loads read the
 * item and its assignment together.
 */
@Repository
@Scope("prototype")
public class PDUniqueResidentialItemProduct extends PersistenceDelegate<UniqueResidentialItemProduct>
		implements IPDUniqueResidentialItemProduct {

	/**
	 * Eight columns, in the order readProduct reads and bindProduct binds them; the URIP alias
	 * matches the joins in SELECT and LOAD, and the constructor strips it for the plain column
	 * lists.
	 */
	static final String PRODUCT_FIELDS = "URIP.PRODUCT_ID, URIP.SIZEDEFINITION_ID, URIP.FINISHINGMETHOD_ID, URIP.SPECIFICCOLOR_ID, "
			+ "URIP.SPECIFICWASHINGPROCESS_ID, URIP.ASSIGNDATE, URIP.LASTINSCANDATE, URIP.NUMBEROFWASHES";

	private static final String SELECT = "select " + PDUniqueResidentialItem.FIELDS + ", " + PRODUCT_FIELDS
			+ " from UNIQUERESIDENTIALITEM URI join UNIQUERESIDENTIALITEMPRODUCT URIP on URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID";

	public PDUniqueResidentialItemProduct() {
		// Eleven columns: the item id, the eight product columns, and the user and timestamp;
		// getParams(11) must keep the same count, and create binds in this order.
		TABLE_FIELDS = "UNIQUERESIDENTIALITEM_ID, " + PRODUCT_FIELDS.replace("URIP.", "") + ", SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "UNIQUERESIDENTIALITEMPRODUCT";
		CREATE = "insert into UNIQUERESIDENTIALITEMPRODUCT (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		// Placeholder order is the eight product columns at 1 to 8, the user at 9, the timestamp
		// at 10 and the item id last at 11.
		STORE = "update UNIQUERESIDENTIALITEMPRODUCT set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, SPECIFICCOLOR_ID = ?, "
				+ "SPECIFICWASHINGPROCESS_ID = ?, ASSIGNDATE = ?, LASTINSCANDATE = ?, NUMBEROFWASHES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where UNIQUERESIDENTIALITEM_ID = ?";
		REMOVE = "delete from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ?";
		// the row's own user and timestamp (those of UNIQUERESIDENTIALITEMPRODUCT, which LOCK_AND_GET_UPD_INFO compares)
		LOAD = "select " + PDUniqueResidentialItem.FIELDS + ", " + PRODUCT_FIELDS + ", URIP.SYSTEMUSER_ID, URIP.TIMESTAMP"
				+ " from UNIQUERESIDENTIALITEM URI join UNIQUERESIDENTIALITEMPRODUCT URIP on URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID"
				+ " where URI.UNIQUERESIDENTIALITEM_ID = ?";
		// Locks the assignment row within the current transaction and returns its user and
		// timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUERESIDENTIALITEMPRODUCT where UNIQUERESIDENTIALITEM_ID = ? for update";
	}

	/** Reads the PRODUCT_FIELDS columns starting at column start into the item. */
	static void readProduct(ResultSet rs, int start, UniqueResidentialItemProduct u) throws SQLException {
		int i = start;
		// A negative value from optLong is treated as no reference, so the setter receives null;
		// the same rule applies to each of the five id columns.
		long id = optLong(rs, i++);
		u.setProduct(id < 0 ? null : new Product(id));
		id = optLong(rs, i++);
		u.setSizeDefinition(id < 0 ? null : new SizeDefinition(id));
		id = optLong(rs, i++);
		u.setFinishingMethod(id < 0 ? null : new FinishingMethod(id));
		id = optLong(rs, i++);
		u.setSpecificColor(id < 0 ? null : new Color(id));
		id = optLong(rs, i++);
		u.setSpecificWashingProcess(id < 0 ? null : new WashingProcess(id));
		// The last three columns of the block are read directly; under JDBC getInt, a null
		// NUMBEROFWASHES yields 0.
		u.setAssignDate(rs.getDate(i++));
		u.setLastInScanDate(rs.getTimestamp(i++));
		u.setNumberOfWashes(rs.getInt(i));
	}

	private static UniqueResidentialItemProduct readRow(ResultSet rs) throws SQLException {
		// Column 1 is the item id, and the item block starts there; if NR_FIELDS were 10, the
		// product block would occupy columns 11 to 18.
		UniqueResidentialItemProduct u = new UniqueResidentialItemProduct(rs.getLong(1));
		PDUniqueResidentialItem.readBase(rs, 1, u);
		readProduct(rs, PDUniqueResidentialItem.NR_FIELDS + 1, u);
		return u;
	}

	/** Reads a LOAD row: the item, its assignment and the assignment row's own user and timestamp. */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueResidentialItemProduct po, int start) throws SQLException {
		po.setID(rs.getLong(start));
		PDUniqueResidentialItem.readBase(rs, start, po);
		readProduct(rs, start + PDUniqueResidentialItem.NR_FIELDS, po);
		// readProduct consumed offsets NR_FIELDS to NR_FIELDS + 7 from start, so the URIP user and
		// timestamp appended in LOAD sit at +8 and +9. The returned +10 is the first column after
		// this object.
		po.setSystemUserID(rs.getLong(start + PDUniqueResidentialItem.NR_FIELDS + 8));
		po.setTimestamp(rs.getTimestamp(start + PDUniqueResidentialItem.NR_FIELDS + 9));
		return start + PDUniqueResidentialItem.NR_FIELDS + 10;
	}

	/** The assignment takes the id of its item. */
	@Override
	public long create(PreparedStatement stmt, UniqueResidentialItemProduct u, long sysUserID) throws Exception {
		// The item id is bound as parameter 1 and the rest from 2: product columns 2 to 9, user 10
		// and timestamp 11, matching the eleven placeholders of CREATE. The id is returned
		// unchanged because no key is generated.
		stmt.setLong(1, u.getID());
		bindFields(stmt, u, sysUserID, 2);
		stmt.executeUpdate();
		return u.getID();
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UniqueResidentialItemProduct u, long sysUserID, int i) throws SQLException {
		i = bindProduct(stmt, u, i);
		stmt.setLong(i++, sysUserID);
		// The timestamp comes from the application clock at bind time, not from the database.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Binds the PRODUCT_FIELDS columns of the item from index on; returns the next index. */
	static int bindProduct(PreparedStatement stmt, UniqueResidentialItemProduct u, int i) throws SQLException {
		// Starting at 2, the five references occupy 2 to 6, the two dates 7 and 8 and the wash
		// count 9, and 10 is returned.
		setRef(stmt, i++, u.getProduct());
		setRef(stmt, i++, u.getSizeDefinition());
		setRef(stmt, i++, u.getFinishingMethod());
		setRef(stmt, i++, u.getSpecificColor());
		setRef(stmt, i++, u.getSpecificWashingProcess());
		stmt.setDate(i++, u.getAssignDate());
		stmt.setTimestamp(i++, u.getLastInScanDate());
		stmt.setInt(i++, u.getNumberOfWashes());
		return i;
	}

	@Override
	public ArrayList<UniqueResidentialItemProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// "0=0" lets the optional condition always be joined with AND; ordering by PRIMARYID keeps
		// the order of results fixed.
		return rows(SELECT + " where 0=0" + (where != null ? " AND " + where : "") + " order by URI.PRIMARYID", sc, PDUniqueResidentialItemProduct::readRow);
	}

	/** The items with a product of the client (garmentType > 0: of that product only). */
	@Override
	public ArrayList getAllUniqueResidentialItemProducts(long clientId, long productId) throws ServerArchipelException {
		// productId is bound twice: a value of 0 or less makes the first test true and returns
		// every assigned item of the client, otherwise only those of that product.
		return rows(SELECT + " where URI.CLIENT_ID = ? and (? <= 0 or URIP.PRODUCT_ID = ?) order by URI.PRIMARYID",
				PDUniqueResidentialItemProduct::readRow, clientId, productId, productId);
	}

	/** The items assigned to the product. */
	@Override
	public ArrayList getAllUniqueResidentialItems(long productId) throws ServerArchipelException {
		return rows(SELECT + " where URIP.PRODUCT_ID = ? order by URI.PRIMARYID", PDUniqueResidentialItemProduct::readRow, productId);
	}

	/** One item per product, size and finishing method of the product's items. */
	@Override
	public List<UniqueResidentialItemProduct> getDistinctProductSizeFm(long productId) throws ServerArchipelException {
		// Only the three id columns are read, so the returned objects carry no item id or other
		// fields; size or finishing method is null when optLong gives a negative value.
		return rows("select distinct URIP.PRODUCT_ID, URIP.SIZEDEFINITION_ID, URIP.FINISHINGMETHOD_ID from UNIQUERESIDENTIALITEMPRODUCT URIP"
				+ " where URIP.PRODUCT_ID = ?", rs -> {
					UniqueResidentialItemProduct u = new UniqueResidentialItemProduct();
					u.setProduct(new Product(rs.getLong(1)));
					long id = optLong(rs, 2);
					u.setSizeDefinition(id < 0 ? null : new SizeDefinition(id));
					id = optLong(rs, 3);
					u.setFinishingMethod(id < 0 ? null : new FinishingMethod(id));
					return u;
				}, productId);
	}

	/**
	 * The items that "rag in batch" takes out of circulation: items in circulation or not
	 * assigned, of the customers, clients and products in the ranges of the selection; clients
	 * inactive (clientSelection 0) or active (1) only; last scanned (inscan, outscan, repair or
	 * rewash) before the date (yyyy-MM-dd) given; of clients with the flag; without washes when
	 * asked. Each with its client (with customer), product, size and stay, ordered by customer
	 * and client.
	 */
	@Override
	public List<UniqueResidentialItemProduct> getAllForRagInBatch(RagInBatchResidentialSelectionDTO s) throws ServerArchipelException {
		// Columns 1 to NR_FIELDS + 8 are the item and product block read by readRow, followed by
		// nine extra columns. The inner joins drop items whose client or customer row is missing,
		// while the left joins keep items without product, size or stay; max over PRODUCT_DESC
		// yields one description per product.
		StringBuilder sql = new StringBuilder("select " + PDUniqueResidentialItem.FIELDS + ", " + PRODUCT_FIELDS
				+ ", C.CLIENTNUMBER, C.NAME, CU.CUSTOMER_ID, CU.CUSTOMERNUMBER, CU.NAME, P.CODE,"
				+ " (select max(D.DESCRIPTION) from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID), SD.CODE, S.FACTORYDESCRIPTION"
				+ " from UNIQUERESIDENTIALITEM URI"
				+ " join UNIQUERESIDENTIALITEMPRODUCT URIP on URIP.UNIQUERESIDENTIALITEM_ID = URI.UNIQUERESIDENTIALITEM_ID"
				+ " join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID"
				+ " join CUSTOMER CU on CU.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " "
				+ " left join PRODUCT P on P.PRODUCT_ID = URIP.PRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = URIP.SIZEDEFINITION_ID"
				+ " left join STAY S on S.STAY_ID = URI.STAY_ID"
				+ " where URI.STATUS_ID in (?, ?)");
		// Parameters are collected in the order placeholders are appended, so each condition must
		// add its values right after its SQL.
		ArrayList<Object> params = new ArrayList<>();
		params.add(s.getStatusInCirculationID());
		params.add(s.getStatusNotAssignedID());
		if (s.getFromCustomerNumber() > 0) {
			sql.append(" and CU.CUSTOMERNUMBER between ? and ?");
			params.add(s.getFromCustomerNumber());
			// The range applies only when the lower bound is positive, and an unset upper bound
			// becomes Integer.MAX_VALUE: from 100 with to 0 selects customers 100 to 2147483647.
			params.add(s.getToCustomerNumber() > 0 ? s.getToCustomerNumber() : Integer.MAX_VALUE);
		}
		if (s.getFromClientNumber() > 0) {
			sql.append(" and C.CLIENTNUMBER between ? and ?");
			params.add(s.getFromClientNumber());
			params.add(s.getToClientNumber() > 0 ? s.getToClientNumber() : Integer.MAX_VALUE);
		}
		if (s.getFromProductCode() != null && !s.getFromProductCode().isEmpty()) {
			sql.append(" and P.CODE >= ?");
			params.add(s.getFromProductCode());
			// The upper product code bound is considered only when a lower bound is present; codes
			// compare as strings.
			if (s.getToProductCode() != null && !s.getToProductCode().isEmpty()) {
				sql.append(" and P.CODE <= ?");
				params.add(s.getToProductCode());
			}
		}
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// A value of 0 keeps clients already inactive today, and 1 keeps those still active or
		// becoming inactive later; any other value adds no client condition.
		if (s.getClientSelection() == 0) {
			sql.append(" and C.DATEINACTIVE is not null and C.DATEINACTIVE <= ?");
			params.add(today);
		} else if (s.getClientSelection() == 1) {
			sql.append(" and (C.DATEINACTIVE is null or C.DATEINACTIVE > ?)");
			params.add(today);
		}
		if (s.getLastScannedBefore() != null && !s.getLastScannedBefore().isEmpty()) {
			// Date.valueOf throws IllegalArgumentException when the trimmed text is not in
			// yyyy-[m]m-[d]d form.
			java.sql.Date before = java.sql.Date.valueOf(s.getLastScannedBefore().trim());
			// The coalesce test excludes items never scanned. Each of the four dates must then be
			// missing or earlier than the given date, so a single recent scan keeps the item out.
			sql.append(" and coalesce(URIP.LASTINSCANDATE, URI.LASTOUTSCANDATE, URI.LASTREPAIRDATE, URI.LASTREWASHDATE) is not null"
					+ " and (URIP.LASTINSCANDATE is null or URIP.LASTINSCANDATE < ?) and (URI.LASTOUTSCANDATE is null or URI.LASTOUTSCANDATE < ?)"
					+ " and (URI.LASTREPAIRDATE is null or URI.LASTREPAIRDATE < ?) and (URI.LASTREWASHDATE is null or URI.LASTREWASHDATE < ?)");
			params.add(before);
			params.add(before);
			params.add(before);
			params.add(before);
		}
		if (s.getFlag() != null) {
			sql.append(" and C.FLAG_ID = ?");
			params.add(s.getFlag().getID());
		}
		if (s.isZeroWashes()) {
			// A null wash count counts as zero.
			sql.append(" and coalesce(URIP.NUMBEROFWASHES, 0) = 0");
		}
		sql.append(" order by CU.CUSTOMERNUMBER, C.CLIENTNUMBER, URI.PRIMARYID");
		// n is the last column of the item and product block; the extra columns follow at n + 1 to
		// n + 9.
		final int n = PDUniqueResidentialItem.NR_FIELDS + 8;
		return rows(sql.toString(), rs -> {
			UniqueResidentialItemProduct u = readRow(rs);
			// A new Client is built from the id set by readBase, so it can carry the number, name
			// and customer.
			Client client = new Client(u.getClient().getID());
			client.setClientNumber(rs.getLong(n + 1));
			client.setName(rs.getString(n + 2));
			Customer customer = new Customer(rs.getLong(n + 3));
			customer.setNumber(rs.getLong(n + 4));
			customer.setName(rs.getString(n + 5));
			client.setCustomer(customer);
			u.setClient(client);
			// Code and description are filled only where a reference was read; a left-joined
			// product with no row leaves these columns null.
			if (u.getProduct() != null) {
				u.getProduct().setCode(rs.getString(n + 6));
				u.getProduct().setDescription(rs.getString(n + 7));
			}
			if (u.getSizeDefinition() != null) {
				u.getSizeDefinition().setCode(rs.getString(n + 8));
			}
			// Items without a stay get an empty Stay, so each returned item has one, holding the
			// description read (null when there is no stay row).
			Stay stay = u.getStay() != null ? u.getStay() : new Stay();
			stay.setDescription(rs.getString(n + 9));
			u.setStay(stay);
			return u;
		}, params.toArray());
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getProductsInfoPerClient(long clientId, long uniqueNamespaceId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItemProduct.getProductsInfoPerClient not written yet");
	}

	@Override
	public ArrayList getDelayedProducts(long rawRag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueResidentialItemProduct.getDelayedProducts not written yet");
	}
}
