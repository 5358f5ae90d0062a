/*
 * Maps cost-center invoice-history rows to and from the COSTCENTERHISTINVDATA table on Oracle,
 * where each row holds seven optional links, a start date, a day count and six nested-table
 * columns with one entry per day. Reads go through getCollection, which filters by selection
 * criteria and rebuilds each nested table from its STRUCT elements, or through loadInfo for a
 * single ID. Writes start in getPrepareStatement, which expands the insert template into one
 * constructor call per day. createOrStore then binds the values in that same order and falls back
 * to the Ins_Data_CostCenterHistInvData procedure when the statement has too many arguments. The
 * prepared statement and the bind pass must both come from the same object, because both are sized
 * by getDaysInPeriod.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.transactiondebug.ABSConnection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.jdbc.OracleResultSet;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for CostCenterHistInvData whose nested per-day columns need a statement
 * sized per object, so inserts are prepared in getPrepareStatement rather than taken as a fixed
 * string.
 */
@Repository
public final class PDCostCenterHistInvData extends PersistenceDelegate<CostCenterHistInvData> implements IPDCostCenterHistInvData {
	
	/**
	 * Placeholder tokens inside the insert template, each replaced by a list of constructor calls;
	 * every constant must match its token in getSQLInsert exactly, and no token may contain
	 * another, or String.replace would rewrite the wrong one.
	 */
	private static final String ROWSINNESTEDTABLE_RENTSTOP = "ROWSINNESTEDTABLE_RENTSTOP";
	private static final String ROWSINNESTEDTABLE_ACTUALPRICE = "ROWSINNESTEDTABLE_ACTUALPRICE";
	private static final String ROWSINNESTEDTABLE_ACTUALDISCOUNT = "ROWSINNESTEDTABLE_ACTUALDISCOUNT";
	private static final String ROWSINNESTEDTABLE_ACTUALQUANTITY = "ROWSINNESTEDTABLE_ACTUALQUANTITY";
	private static final String ROWSINNESTEDTABLE_ACTUALSAMPLEQTY = "ROWSINNESTEDTABLE_ACTUALSAMPLEQTY";
	private static final String ROWSINNESTEDTABLE_CALCPRICE = "ROWSINNESTEDTABLE_CALCPRICE";


	/**
	 * Invoice-header delegate used only by actionsAfterCreatePO to move the header's status flag
	 * after a row is created.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;
	
	/**
	 * Fills the statement fields inherited from PersistenceDelegate; CREATE keeps the unexpanded
	 * template with its ROWSINNESTEDTABLE tokens, while the insert actually prepared for an object
	 * is built in getPrepareStatement.
	 */
	public PDCostCenterHistInvData() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	/**
	 * Runs the select-all query plus any criteria and builds one CostCenterHistInvData per row,
	 * reading the 19 columns strictly in the order of getSQLSelectAll, so the running index must
	 * advance once per column, including the six array columns.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		OracleResultSet ors = null;
		ArrayList al = new ArrayList();
		try {
			// The base query ends in "where 0=0", so criteria can always be appended with " AND "
			// without checking whether a WHERE clause already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				if (sc != null) {
					// A "correction" condition maps to a fixed expression in
					// getDBColumnByProperty. It is removed from the criteria here so
					// doBindVariables does not bind it, and the last three characters of the
					// statement text are cut off.
					SelectionCriteria.ConditionObject co = sc.getConditionForField("correction");
					if (co != null) {
						sc.removeCondition(co);
						sqlStatement = sqlStatement.substring(0, sqlStatement
								.length() - 3);
					}
				}
			}
			stmt = con.prepareStatement(sqlStatement);
			// Bind only when criteria produced a WHERE fragment; otherwise the statement has no
			// placeholders.
			if (sqlWhere != null) {
				this.doBindVariables(stmt, sc);
			}
			ors = (OracleResultSet) stmt.executeQuery();

			while (ors.next()) {
				long id = ors.getLong(1);
				// Column 1 was already read as the ID, so reading resumes at column 2
				// (INVOICEHEADER_ID).
				int index = 1;
				index++;
				final CostCenterHistInvData costcenterhistinvdata = new CostCenterHistInvData(
						id);

				// Each link column is read as a long and checked with wasNull, because getLong
				// returns 0 for SQL NULL; a NULL column leaves the link null rather than creating
				// an object with ID 0.
				long id0 = ors.getLong(index++);
				if (ors.wasNull()) {
					costcenterhistinvdata.setInvoiceHeader(null);
				} else {
					costcenterhistinvdata
							.setInvoiceHeader(new InvoiceHeader(id0));
				}
				long id1 = ors.getLong(index++);
				if (ors.wasNull()) {
					costcenterhistinvdata.setDistributionPoint(null);
				} else {
					costcenterhistinvdata
							.setDistributionPoint(new DistributionPoint(id1));
				}
				long id2 = ors.getLong(index++);
				if (ors.wasNull()) {
					costcenterhistinvdata.setProduct(null);
				} else {
					costcenterhistinvdata.setProduct(new Product(id2));
				}
				long id3 = ors.getLong(index++);
				if (ors.wasNull()) {
					costcenterhistinvdata.setSizedefinition(null);
				} else {
					costcenterhistinvdata
							.setSizedefinition(new SizeDefinition(id3));
				}
				long id4 = ors.getLong(index++);
				if (ors.wasNull()) {
					costcenterhistinvdata.setFinishingMethod(null);
				} else {
					costcenterhistinvdata
							.setFinishingMethod(new FinishingMethod(id4));
				}
				long id5 = ors.getLong(index++);
				if (ors.wasNull()) {
					costcenterhistinvdata.setDeliveryScheme(null);
				} else {
					costcenterhistinvdata.setDeliveryScheme(new DeliveryScheme(
							id5));
				}
				long id6 = ors.getLong(index++);
				if (ors.wasNull()) {
					costcenterhistinvdata.setCostCenter(null);
				} else {
					costcenterhistinvdata.setCostCenter(new CostCenter(id6));
				}
				// Columns 9 and 10 are STARTDATE and DAYSINPERIOD; the six nested tables follow in
				// columns 11 to 16.
				costcenterhistinvdata.setStartdate(ors.getDate(index++));
				costcenterhistinvdata.setDaysInPeriod(ors.getInt(index++));

				// START FOR ARRAY - VARCHAR TYPE
				ArrayList rentStops = new ArrayList();
				// Keyed by the element's first attribute, the stored day position, so that the
				// list can be rebuilt in position order whatever order the database returns the
				// elements in.
				Hashtable rentStopsHashtable = new Hashtable();

				// Each element of the array is a STRUCT whose attribute 0 is the day position and
				// attribute 1 the value; rent stops come back as text.
				ARRAY rentStopsArray = ors.getARRAY(index++);
				Object rentStopsObject[] = (Object[]) rentStopsArray
						.getArray();
				for (int count = 0; count < rentStopsObject.length; count++) {

					Object rentStopsValue[] = ((STRUCT) rentStopsObject[count])
							.getAttributes();
					String rentStop = (String) rentStopsValue[1];
					// When the text contains the marker checked here, its first three characters
					// are dropped before the number is converted.
					if (rentStop.indexOf("0x3") > -1)
						rentStop = rentStop.substring(3);
					// The value is converted to an Integer through ABSNumberUtils.toInt, with 0 as
					// the second argument; a duplicate position overwrites the earlier entry in
					// the Hashtable.
					rentStopsHashtable.put(rentStopsValue[0], Integer
							.valueOf(ABSNumberUtils.toInt(rentStop, 0)));

				}
				// Rebuilds the list by looking up positions 0 to length-1 in order. For example,
				// positions 2, 0, 1 give a list ordered 0, 1, 2, while a position outside that
				// range is left out. new BigDecimal(int) has scale 0, so lookups match only keys
				// that also have scale 0.
				for (int count = 0; count < rentStopsObject.length; count++) {
					if (rentStopsHashtable.containsKey(new BigDecimal(
							count))) {
						rentStops.add(rentStopsHashtable
								.get(new BigDecimal(count)));
					}
				}
				// END FOR ARRAY - VARCHAR TYPE

				// START FOR ARRAY - DOUBLE TYPE
				ArrayList actualPrices = new ArrayList();
				Hashtable actualPricesHashtable = new Hashtable();

				ARRAY actualPricesArray = ors.getARRAY(index++);
				Object actualPricesObject[] = (Object[]) actualPricesArray
						.getArray();

				for (int count = 0; count < actualPricesObject.length; count++) {
					Object actualPricesValue[] = ((STRUCT) actualPricesObject[count])
							.getAttributes();
					// NUMBER attributes arrive as BigDecimal and are stored as Double; the same
					// position-ordering pass follows for each of the remaining tables.
					actualPricesHashtable.put(actualPricesValue[0],
							Double.valueOf(((BigDecimal) actualPricesValue[1])
									.doubleValue()));
				}
				for (int count = 0; count < actualPricesObject.length; count++) {
					if (actualPricesHashtable.containsKey(new BigDecimal(
							count))) {
						actualPrices.add(actualPricesHashtable
								.get(new BigDecimal(count)));
					}
				}

				// START FOR ARRAY - DOUBLE TYPE
				ArrayList actualDiscount = new ArrayList();
				Hashtable actualDiscountHashtable = new Hashtable();

				ARRAY actualDiscountArray = ors.getARRAY(index++);
				Object actualDiscountObject[] = (Object[]) actualDiscountArray
						.getArray();

				for (int count = 0; count < actualDiscountObject.length; count++) {
					Object actualDiscountValue[] = ((STRUCT) actualDiscountObject[count])
							.getAttributes();
					actualDiscountHashtable
							.put(actualDiscountValue[0], Double
									.valueOf(((BigDecimal) actualDiscountValue[1])
											.doubleValue()));
				}
				for (int count = 0; count < actualDiscountObject.length; count++) {
					if (actualDiscountHashtable
							.containsKey(new BigDecimal(count))) {
						actualDiscount.add(actualDiscountHashtable
								.get(new BigDecimal(count)));
					}
				}
				// START FOR ARRAY - INTEGER TYPE
				ArrayList actualQuantity = new ArrayList();
				Hashtable actualQuantityHashtable = new Hashtable();

				ARRAY actualQuantityArray = ors.getARRAY(index++);
				Object actualQuantityObject[] = (Object[]) actualQuantityArray
						.getArray();

				for (int count = 0; count < actualQuantityObject.length; count++) {
					Object actualQuantityValue[] = ((STRUCT) actualQuantityObject[count])
							.getAttributes();
					// intValue drops any fractional part, so a stored 2.7 becomes the quantity 2.
					actualQuantityHashtable.put(actualQuantityValue[0],
							Integer.valueOf(((BigDecimal) actualQuantityValue[1])
									.intValue()));
				}
				for (int count = 0; count < actualQuantityObject.length; count++) {
					if (actualQuantityHashtable
							.containsKey(new BigDecimal(count))) {
						actualQuantity.add(actualQuantityHashtable
								.get(new BigDecimal(count)));
					}
				}

				// START FOR ARRAY - INTEGER TYPE
				ArrayList sampleQty = new ArrayList();
				Hashtable sampleQtyHashtable = new Hashtable();

				ARRAY sampleQtyArray = ors.getARRAY(index++);
				Object sampleQtyObject[] = (Object[]) sampleQtyArray
						.getArray();

				for (int count = 0; count < sampleQtyObject.length; count++) {
					Object sampleQtyValue[] = ((STRUCT) sampleQtyObject[count])
							.getAttributes();
					sampleQtyHashtable.put(sampleQtyValue[0],
							Integer.valueOf(((BigDecimal) sampleQtyValue[1])
									.intValue()));
				}
				for (int count = 0; count < sampleQtyObject.length; count++) {
					if (sampleQtyHashtable
							.containsKey(new BigDecimal(count))) {
						sampleQty.add(sampleQtyHashtable
								.get(new BigDecimal(count)));
					}
				}

				// START FOR ARRAY - DOUBLE TYPE
				ArrayList calcPrices = new ArrayList();
				Hashtable calcPricesHashtable = new Hashtable();

				ARRAY calcPricesArray = ors.getARRAY(index++);
				Object calcPricesObject[] = (Object[]) calcPricesArray
						.getArray();

				for (int count = 0; count < calcPricesObject.length; count++) {
					Object calcPricesValue[] = ((STRUCT) calcPricesObject[count])
							.getAttributes();
					calcPricesHashtable.put(calcPricesValue[0], Double
							.valueOf(((BigDecimal) calcPricesValue[1])
									.doubleValue()));
				}
				for (int count = 0; count < calcPricesObject.length; count++) {
					if (calcPricesHashtable
							.containsKey(new BigDecimal(count))) {
						calcPrices.add(calcPricesHashtable
								.get(new BigDecimal(count)));
					}
				}

				// The six lists are set together after all arrays are read; each has at most
				// length-of-array entries and keeps position order.
				costcenterhistinvdata.setCc_actualquantity(actualQuantity);
				costcenterhistinvdata.setCc_actualsampleqty(sampleQty);
				costcenterhistinvdata.setCc_actualprice(actualPrices);
				costcenterhistinvdata.setCc_actualdiscount(actualDiscount);
				costcenterhistinvdata.setCc_rentstop(rentStops);
				costcenterhistinvdata.setCc_calcprice(calcPrices);

				// Columns 17 to 19 are SYSTEMUSER_ID, TIMESTAMP and ORIGIN, read after the six
				// array columns.
				costcenterhistinvdata.setSystemUserID(ors.getLong(index++));
				costcenterhistinvdata.setTimestamp(ors.getTimestamp(index++));
				costcenterhistinvdata.setOrigin(ors.getInt(index++));

				al.add(costcenterhistinvdata);
			}
		} catch (Exception e) {
			// Any failure while reading goes to ExceptionHandlerServer.handle; the finally block
			// closes the statement and result set either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
			DbUtils.close(ors);
		}
		return al;
	}

	/** Объекты, которые не имеют детальной части */
	@Override
	public void loadDetails(CostCenterHistInvData po) throws ServerArchipelException {}

	/**
	 * Fills an existing object from the single-row LOAD query on the caller's statement, reading
	 * the same 19 columns in the same order as getCollection.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CostCenterHistInvData costcenterhistinvdata)
	throws Exception {
		OracleResultSet ors = null;
		ResultSet rs = null;
		try {
			int index = 1;
			// The object's ID is bound as parameter 1, the only placeholder in the single-record
			// select.
			stmt.setLong(1, costcenterhistinvdata.getID());
			ors = (OracleResultSet) stmt.executeQuery();
			// An empty result is turned into an SQLException carrying the NO_DATA_FOUND code, so a
			// missing ID fails instead of leaving the object half filled.
			if (!ors.next()) {
				throw new java.sql.SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 2 because column 1 is the ID already held by the object.
			index = 2;
			long id11 = ors.getLong(index++);
			if (ors.wasNull()) {
				costcenterhistinvdata.setInvoiceHeader(null);
			} else {
				costcenterhistinvdata.setInvoiceHeader(new InvoiceHeader(id11));
			}
			long id12 = ors.getLong(index++);
			if (ors.wasNull()) {
				costcenterhistinvdata.setDistributionPoint(null);
			} else {
				costcenterhistinvdata.setDistributionPoint(new DistributionPoint(
						id12));
			}
			long id13 = ors.getLong(index++);
			if (ors.wasNull()) {
				costcenterhistinvdata.setProduct(null);
			} else {
				costcenterhistinvdata.setProduct(new Product(id13));
			}
			long id14 = ors.getLong(index++);
			if (ors.wasNull()) {
				costcenterhistinvdata.setSizedefinition(null);
			} else {
				costcenterhistinvdata.setSizedefinition(new SizeDefinition(id14));
			}
			long finishingMethodID = ors.getLong(index++);
			if (ors.wasNull()) {
				costcenterhistinvdata.setFinishingMethod(null);
			} else {
				costcenterhistinvdata.setFinishingMethod(new FinishingMethod(finishingMethodID));
			}
			long id15 = ors.getLong(index++);
			if (ors.wasNull()) {
				costcenterhistinvdata.setDeliveryScheme(null);
			} else {
				costcenterhistinvdata.setDeliveryScheme(new DeliveryScheme(id15));
			}
			long id16 = ors.getLong(index++);
			if (ors.wasNull()) {
				costcenterhistinvdata.setCostCenter(null);
			} else {
				costcenterhistinvdata.setCostCenter(new CostCenter(id16));
			}
			costcenterhistinvdata.setStartdate(ors.getDate(index++));
			// number of days in period (N)
			costcenterhistinvdata.setDaysInPeriod(ors.getInt(index++));
			// Array of integer (N) for rent stop.
			{

				ArrayList rentStops = new ArrayList();

				ARRAY rentStopsArray = ors.getARRAY(index++);
				// Here each array is read through its own result set, taking column 2 of every row
				// in the order the rows are returned; unlike getCollection, it does not reorder by
				// a stored position attribute.
				rs = rentStopsArray.getResultSet();
				while (rs.next()) {
					String rentStop = rs.getString(2);
					rentStops.add(Integer.valueOf(ABSNumberUtils
							.toInt(rentStop, 0)));
				}
				// The shared rs variable is closed before being reused for the next array; the
				// finally block closes only the last one again.
				rs.close();
				costcenterhistinvdata.setCc_rentstop(rentStops);

			}

			// Array of double (N) for actual prices
			{

				ArrayList actualPrices = new ArrayList();

				ARRAY actualPricesArray = ors.getARRAY(index++);
				rs = actualPricesArray.getResultSet();
				while (rs.next()) {
					double price = rs.getDouble(2);
					actualPrices.add(Double.valueOf(price));
				}
				rs.close();
				costcenterhistinvdata.setCc_actualprice(actualPrices);

			}
			// Array of double (N) for actual discount
			{

				ArrayList actualDiscount = new ArrayList();

				ARRAY actualDiscountArray = ors.getARRAY(index++);
				rs = actualDiscountArray.getResultSet();
				while (rs.next()) {
					double discount = rs.getDouble(2);
					actualDiscount.add(Double.valueOf(discount));
				}
				rs.close();
				costcenterhistinvdata.setCc_actualdiscount(actualDiscount);
			}
			// Array of integer (N) for actual quantity
			{

				ArrayList actualQuantity = new ArrayList();

				ARRAY actualQuantityArray = ors.getARRAY(index++);
				rs = actualQuantityArray.getResultSet();
				while (rs.next()) {
					int qty = rs.getInt(2);
					actualQuantity.add(Integer.valueOf(qty));
				}
				rs.close();
				costcenterhistinvdata.setCc_actualquantity(actualQuantity);
			}
			// Array of integer (N) for sample quantity
			{

				ArrayList sampleQty = new ArrayList();

				ARRAY sampleQtyArray = ors.getARRAY(index++);
				rs = sampleQtyArray.getResultSet();
				while (rs.next()) {
					int sample = rs.getInt(2);
					sampleQty.add(Integer.valueOf(sample));
				}
				rs.close();
				costcenterhistinvdata.setCc_actualsampleqty(sampleQty);
			}

			// Array of double (N) for calculated prices.
			{

				ArrayList calcPrices = new ArrayList();

				ARRAY calcPricesArray = ors.getARRAY(index++);
				rs = calcPricesArray.getResultSet();
				while (rs.next()) {
					double price = rs.getDouble(2);
					calcPrices.add(Double.valueOf(price));
				}
				rs.close();
				costcenterhistinvdata.setCc_calcprice(calcPrices);
			}

			// The audit columns follow the six arrays, as in the select list.
			costcenterhistinvdata.setSystemUserID(ors.getLong(index++));
			costcenterhistinvdata.setTimestamp(ors.getTimestamp(index++));
			costcenterhistinvdata.setOrigin(ors.getInt(index++));

		} finally {
			DbUtils.close(ors);
			DbUtils.close(rs);
		}
	}

	/**
	 * After a row is created, a linked invoice header whose CostCenterHistInvData status is 0 is
	 * set to 1. Headers with any other status, or no header at all, are left alone, and a failure
	 * in the update is passed to ExceptionHandlerServer.handle.
	 */
	@Override
	protected void actionsAfterCreatePO(CostCenterHistInvData cchid)
	throws ServerArchipelException {
		InvoiceHeader ih = cchid.getInvoiceHeader();
		if (ih != null && ih.getCostCenterHistInvDataStatus() == 0) {
			try {
				pdInvoiceHeader.updateCostCenterHistInvDataStatus(ih.getID(), 1L);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}

	/**
	 * Binds every parameter of the statement from getPrepareStatement in placeholder order. On
	 * create that is the new ID, seven links, the start date, the day count, then daysInPeriod
	 * (position, value) pairs for each of the six tables, then the user, timestamp and origin. For
	 * example, daysInPeriod 3 on create gives 10 + 6*3*2 + 3 = 49 parameters. Returns the new ID
	 * on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
			long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		final CostCenterHistInvData costcenterhistinvdata = (CostCenterHistInvData) po;
		if (createOperation) {
			// find unique ID
			try {
				// The ID comes from getTableNextID for this table; any failure there is replaced
				// by an SQLException with a localized message, and the original cause is not kept.
				id = getTableNextID(Transaction.getConnection(),
				"COSTCENTERHISTINVDATA");
			} catch (Exception ex) {
				throw new java.sql.SQLException(getResourceBundle().getString(
				"msgFail_to_get_nextID"));
			}
			costcenterhistinvdata.setID(id);
			// The ID is set on the object before execution, so the procedure fallback below writes
			// the row under the same ID.
			stmt.setLong(1, costcenterhistinvdata.getID());
			index++;
		}
		// Each null link is bound as NUMERIC NULL; the index is advanced after the if/else, so
		// both branches use the same position.
		if (costcenterhistinvdata.getInvoiceHeader() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, costcenterhistinvdata.getInvoiceHeader().getID());
		}
		index++;
		if (costcenterhistinvdata.getDistributionPoint() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, costcenterhistinvdata.getDistributionPoint()
					.getID());
		}
		index++;
		if (costcenterhistinvdata.getProduct() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, costcenterhistinvdata.getProduct().getID());
		}
		index++;
		if (costcenterhistinvdata.getSizedefinition() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, costcenterhistinvdata.getSizedefinition().getID());
		}
		index++;

		if (costcenterhistinvdata.getFinishingMethod() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt
			.setLong(index, costcenterhistinvdata.getFinishingMethod()
					.getID());
		}
		index++;

		if (costcenterhistinvdata.getDeliveryScheme() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt
			.setLong(index, costcenterhistinvdata.getDeliveryScheme()
					.getID());
		}
		index++;

		if (costcenterhistinvdata.getCostCenter() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, costcenterhistinvdata.getCostCenter().getID());
		}
		index++;

		// The day count both fills DAYSINPERIOD and sets how many pairs each nested table
		// receives. Each of the six lists must hold at least that many non-null entries of the
		// cast type, or get, the cast or unboxing fails.
		stmt.setDate(index++, costcenterhistinvdata.getStartdate());
		// In fact, the list of rent stops indicates number of days within
		// period
		int daysInPeriod = costcenterhistinvdata.getDaysInPeriod();
		// number of days in period (N)
		stmt.setInt(index++, daysInPeriod);
		// Nested Table of rent stops
		for (int i = 0; i < daysInPeriod; i++) {
			// Each pair binds the zero-based position first and then the value, matching the two
			// placeholders in one constructor call such as ACTUALRENTSTOP_TABEL(?,?).
			stmt.setInt(index++, i);
			stmt.setInt(index++, (Integer) costcenterhistinvdata.getCc_rentstop().get(i));
		}
		// Nested Table of actual prices
		for (int i = 0; i < daysInPeriod; i++) {
			stmt.setInt(index++, i);
			stmt.setDouble(index++, (Double) costcenterhistinvdata.getCc_actualprice()
					.get(i));
		}
		// Nested Table of actual discounts
		for (int i = 0; i < daysInPeriod; i++) {
			stmt.setInt(index++, i);
			stmt.setDouble(index++, (Double) costcenterhistinvdata.getCc_actualdiscount()
					.get(i));
		}
		// Nested Table of actual quantities
		for (int i = 0; i < daysInPeriod; i++) {
			stmt.setInt(index++, i);
			stmt.setInt(index++, (Integer) costcenterhistinvdata.getCc_actualquantity()
					.get(i));
		}
		// Nested Table of actual sample quantities
		for (int i = 0; i < daysInPeriod; i++) {
			stmt.setInt(index++, i);
			stmt
			.setInt(index++, (Integer) costcenterhistinvdata.getCc_actualsampleqty()
					.get(i));
		}
		// Nested Table of calculated actual prices.
		for (int i = 0; i < daysInPeriod; i++) {
			stmt.setInt(index++, i);
			stmt.setDouble(index++, (Double) costcenterhistinvdata.getCc_calcprice()
					.get(i));
		}

		// The timestamp is taken from the application clock at bind time, not from the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, costcenterhistinvdata.getOrigin());

		// On store, the object's ID is bound as one extra trailing parameter.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows=0;
		
		
		// Statements with many days can exceed the database argument limit (ORA-00939). In that
		// case the row is written through the stored procedure instead, with the same ID and
		// values. That exception is logged but not rethrown, so rows stays 0; any other
		// exception is rethrown after logging.
		try {
			rows = stmt.executeUpdate();
		} catch (SQLException sqle) {
			// ORA-00939: too many arguments; fall back to the stored procedure
			if (sqle.getMessage() != null
					&& sqle.getMessage().contains("00939"))
				createOrStoreDBProcedure(Transaction.getConnection(),
						costcenterhistinvdata, sysUserID);
			ExceptionHandlerServer
			.addToLog("SQLException on PDCostCenterHistInvData.createOrStore("
					+ (costcenterhistinvdata.getInvoiceHeader() != null ? ""
							+ costcenterhistinvdata.getInvoiceHeader()
							.getID() : "") + "): "
							+ sqle.getMessage());
			if (sqle.getMessage() == null
					|| !sqle.getMessage().contains("00939"))
				throw sqle;
		}
		// rows also stays 0 after the procedure fallback, so on a store this branch fires in that
		// case too; on create a zero count is not checked.
		if (!createOperation && (rows == 0)) {
			throw new java.sql.SQLException("", "",
					ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// id is still 0 when this was a store.
		return id;
	}

	/**
	 * Writes one row through the stored procedure, passing the six per-day lists as Oracle
	 * collections instead of individual bind pairs, so the argument count no longer grows with
	 * daysInPeriod. The object's ID must already be set.
	 */
	public void createOrStoreDBProcedure(Connection conn, CostCenterHistInvData costcenterhistinvdata,
			long sysUserID) throws ServerArchipelException, SQLException {
		
		ResultSet rs = null;
		// The Oracle type descriptors and the STRUCT and ARRAY objects below are built on the
		// connection returned by getInternalConnection rather than on the ABSConnection wrapper.
		if (conn instanceof ABSConnection)
			conn = ((ABSConnection) conn).getInternalConnection();
		CallableStatement cs = null;
	
		// The procedure takes 19 parameters: the ID, seven links, start date, day count, user,
		// timestamp and origin, then the six collections. The audit values come before the arrays
		// here, unlike in the insert statement.
		cs = conn.prepareCall(
				"{call Ins_Data_CostCenterHistInvData( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) }");

		int index = 1;
		cs.setLong(index++, costcenterhistinvdata.getID());
		if (costcenterhistinvdata.getInvoiceHeader() == null) {
			cs.setNull(index, Types.NUMERIC);
		} else {
			cs.setLong(index, costcenterhistinvdata.getInvoiceHeader().getID());
		}
		index++;
		if (costcenterhistinvdata.getDistributionPoint() == null) {
			cs.setNull(index, Types.NUMERIC);
		} else {
			cs.setLong(index, costcenterhistinvdata.getDistributionPoint()
					.getID());
		}
		index++;
		if (costcenterhistinvdata.getProduct() == null) {
			cs.setNull(index, Types.NUMERIC);
		} else {
			cs.setLong(index, costcenterhistinvdata.getProduct().getID());
		}
		index++;
		if (costcenterhistinvdata.getSizedefinition() == null) {
			cs.setNull(index, Types.NUMERIC);
		} else {
			cs.setLong(index, costcenterhistinvdata.getSizedefinition().getID());
		}
		index++;

		if (costcenterhistinvdata.getFinishingMethod() == null) {
			cs.setNull(index, Types.NUMERIC);
		} else {
			cs
			.setLong(index, costcenterhistinvdata.getFinishingMethod()
					.getID());
		}
		index++;

		if (costcenterhistinvdata.getDeliveryScheme() == null) {
			cs.setNull(index, Types.NUMERIC);
		} else {
			cs
			.setLong(index, costcenterhistinvdata.getDeliveryScheme()
					.getID());
		}
		index++;

		if (costcenterhistinvdata.getCostCenter() == null) {
			cs.setNull(index, Types.NUMERIC);
		} else {
			cs.setLong(index, costcenterhistinvdata.getCostCenter().getID());
		}
		index++;

		cs.setDate(index++, costcenterhistinvdata.getStartdate());
		// In fact, the list of rent stops indicates number of days within
		// period
		int daysInPeriod = costcenterhistinvdata.getDaysInPeriod();
		// number of days in period (N)
		cs.setInt(index++, daysInPeriod);
		// As in createOrStore, the timestamp is the current application time.
		cs.setLong(index++, sysUserID);
		cs.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		cs.setInt(index++, costcenterhistinvdata.getOrigin());
		try {
			// Each list is wrapped into a collection of exactly daysInPeriod elements; the element
			// and collection type names must match database types, and the list order here must
			// match the procedure's parameter order.
			cs
			.setArray(
					index++,
					this
					.getArrayForDBProcedure(
							conn,
							costcenterhistinvdata
							.getCc_rentstop(),
							"ACTUALRENTSTOP_TABEL",
							"ACTUALRENTSTOP_TAB1",
							daysInPeriod));
			cs.setArray(index++, this.getArrayForDBProcedure(conn,
					costcenterhistinvdata.getCc_actualprice(),
					"ACTUALPRICE_TABEL", "ACTUALPRICE_TAB1",
					daysInPeriod));
			cs.setArray(index++, this.getArrayForDBProcedure(conn,
					costcenterhistinvdata.getCc_actualdiscount(),
					"ACTUALDISCOUNT_TABEL", "ACTUALDISCOUNT_TAB1",
					daysInPeriod));
			cs.setArray(index++, this.getArrayForDBProcedure(conn,
					costcenterhistinvdata.getCc_actualquantity(),
					"ACTUALQUANTITY_TABEL", "ACTUALQUANTITY_TAB1",
					daysInPeriod));
			cs.setArray(
					index++,
					this.getArrayForDBProcedure(
							conn,
							costcenterhistinvdata
							.getCc_actualsampleqty(),
							"ACTUALSAMPLEQTY_TABEL",
							"ACTUALSAMPLEQTY_TAB1", daysInPeriod));
			cs.setArray(index++, this.getArrayForDBProcedure(conn,
					costcenterhistinvdata.getCc_calcprice(),
					"ACTUALCALCPRICE_TABEL", "ACTUALCALCPRICE_TAB1",
					daysInPeriod));
		} catch (Exception e) {
			// Any failure while building the collections is rethrown as ServerArchipelException
			// carrying only the message text.
			throw new ServerArchipelException(e.getMessage());
		}

		
		// The boolean from execute only reports whether a result set came back, so it is logged
		// but not checked.
		boolean b = cs.execute();
		logger.debug("createOrStoreDBProcedure cs executed successfully=" + b);
		DbUtils.close(cs );
	}

	/**
	 * Builds an Oracle collection of size STRUCTs, each holding a Long position and the list value
	 * at that position, using the named object type structDesc and collection type arrDesc. For
	 * example, size 2 with the list [5, 7] gives the elements (0, 5) and (1, 7). The list must
	 * have at least size entries; a size of 0 gives an empty collection.
	 */
	public ARRAY getArrayForDBProcedure(Connection conn, ArrayList arrType,
			String structDesc, String arrDesc, int size) throws Exception {

		StructDescriptor itemDescriptor = StructDescriptor.createDescriptor(
				structDesc, conn);
		STRUCT[] structs = new STRUCT[size];
		for (int index = 0; index < size; index++) {
			Object[] params = new Object[2];
			params[0] = Long.valueOf(index);
			params[1] = arrType.get(index);
			STRUCT struct = new STRUCT(itemDescriptor, conn, params);
			structs[index] = struct;
		}

		ArrayDescriptor desc = ArrayDescriptor.createDescriptor(
				arrDesc, conn);
		ARRAY oracleArray = new ARRAY(desc, conn, structs);
		return oracleArray;
	}

	/**
	 * Creates through the shared bind routine and returns the ID it generated.
	 */
	@Override
	public long create(PreparedStatement stmt, CostCenterHistInvData po, long sysUserID)
	throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Stores through the same bind routine, which then also binds the ID as the last parameter and
	 * requires an affected row.
	 */
	@Override
	public void store(PreparedStatement stmt, CostCenterHistInvData po, long sysUserID)
	throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The column order here fixes the read order in getCollection and loadInfo; adding or moving a
	 * column means changing both readers' index sequence.
	 */
	private static String getSQLSelectAll() {
		return "select COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, DELIVERYSCHEME_ID, COSTCENTER_LINK_ID, STARTDATE, DAYSINPERIOD, CC_RENTSTOP, CC_ACTUALPRICE, CC_ACTUALDISCOUNT, CC_ACTUALQUANTITY, CC_ACTUALSAMPLEQTY, CC_CALCPRICE, SYSTEMUSER_ID, TIMESTAMP, ORIGIN from COSTCENTERHISTINVDATA where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, DELIVERYSCHEME_ID, COSTCENTER_LINK_ID, STARTDATE, DAYSINPERIOD, CC_RENTSTOP, CC_ACTUALPRICE, CC_ACTUALDISCOUNT, CC_ACTUALQUANTITY, CC_ACTUALSAMPLEQTY, CC_CALCPRICE, SYSTEMUSER_ID, TIMESTAMP, ORIGIN from COSTCENTERHISTINVDATA where COSTCENTERHISTINVDATA_ID = ?";
	}

	/**
	 * The ten leading placeholders are the ID, the seven links, STARTDATE and DAYSINPERIOD. Each
	 * ROWSINNESTEDTABLE token is expanded per object before preparing, and the last three
	 * placeholders are the user, timestamp and origin.
	 */
	private static String getSQLInsert() {
		return "insert into COSTCENTERHISTINVDATA (COSTCENTERHISTINVDATA_ID, INVOICEHEADER_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, DELIVERYSCHEME_ID, COSTCENTER_LINK_ID, STARTDATE, DAYSINPERIOD, CC_RENTSTOP, CC_ACTUALPRICE, CC_ACTUALDISCOUNT, CC_ACTUALQUANTITY, CC_ACTUALSAMPLEQTY, CC_CALCPRICE, SYSTEMUSER_ID, TIMESTAMP, ORIGIN )  VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				"    actualrentstop_tab1(ROWSINNESTEDTABLE_RENTSTOP),  " +
				"    actualprice_tab1(ROWSINNESTEDTABLE_ACTUALPRICE), " +
				"    actualdiscount_tab1(ROWSINNESTEDTABLE_ACTUALDISCOUNT), " +
				"    actualquantity_tab1(ROWSINNESTEDTABLE_ACTUALQUANTITY), " +
				"    actualsampleqty_tab1(ROWSINNESTEDTABLE_ACTUALSAMPLEQTY),  " +
				"    actualcalcprice_tab1(ROWSINNESTEDTABLE_CALCPRICE), " +
				"    ?, ?, ?   )";
	}

	private static String getSQLUpdate() {
		return "";
	}

	/**
	 * Deletes by invoice header, so one call removes every row of that invoice, not a single
	 * record.
	 */
	private static String getSQLDelete() {
		return "delete from COSTCENTERHISTINVDATA where invoiceheader_id = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from COSTCENTERHISTINVDATA where null for update ";
	}

	/**
	 * Builds the statement for one object. For create, each nested-table token is replaced by one
	 * constructor call per day, so the placeholder count matches what createOrStore binds. Returns
	 * null for a null object or after a failure has been passed to ExceptionHandlerServer.handle.
	 */
	@Override
	protected PreparedStatement getPrepareStatement(Connection conn,
			PersistentObject obj, boolean createOperation)
	throws ServerArchipelException {
		try {
		CostCenterHistInvData costcenterhistinvdata=(CostCenterHistInvData)obj;
		 if(costcenterhistinvdata==null){
			return null;
		}
		int daysInPeriod = costcenterhistinvdata.getDaysInPeriod();
		StringBuilder bindVar_RENTSTOP = new StringBuilder("");
		StringBuilder bindVar_ACTUALPRICE = new StringBuilder("");
		StringBuilder bindVar_ACTUALDISCOUNT = new StringBuilder("");
		StringBuilder bindVar_ACTUALQUANTITY = new StringBuilder("");
		StringBuilder bindVar_ACTUALSAMPLEQTY = new StringBuilder("");
		StringBuilder bindVar_CALCPRICE = new StringBuilder("");
		// daysInPeriod-1 entries are appended with a trailing comma and one final entry without
		// it. For example, 3 days give
		// "ACTUALRENTSTOP_TABEL(?,?),ACTUALRENTSTOP_TABEL(?,?),ACTUALRENTSTOP_TABEL(?,?)".
		for (int i = 0; i < daysInPeriod - 1; i++) {
			bindVar_RENTSTOP.append("ACTUALRENTSTOP_TABEL(?,?),");
			bindVar_ACTUALPRICE.append("ACTUALPRICE_TABEL(?,?),");
			bindVar_ACTUALDISCOUNT.append("ACTUALDISCOUNT_TABEL(?,?),");
			bindVar_ACTUALQUANTITY.append("ACTUALQUANTITY_TABEL(?,?),");
			bindVar_ACTUALSAMPLEQTY.append("ACTUALSAMPLEQTY_TABEL(?,?),");
			bindVar_CALCPRICE.append("ACTUALCALCPRICE_TABEL(?,?),");
		}
		bindVar_RENTSTOP.append("ACTUALRENTSTOP_TABEL(?,?)");
		bindVar_ACTUALPRICE.append("ACTUALPRICE_TABEL(?,?)");
		bindVar_ACTUALDISCOUNT.append("ACTUALDISCOUNT_TABEL(?,?)");
		bindVar_ACTUALQUANTITY.append("ACTUALQUANTITY_TABEL(?,?)");
		bindVar_ACTUALSAMPLEQTY.append("ACTUALSAMPLEQTY_TABEL(?,?)");
		bindVar_CALCPRICE.append("ACTUALCALCPRICE_TABEL(?,?)");
		if(createOperation){
			String sqlStatement= getSQLInsert();
			// String.replace substitutes every literal occurrence of the token, turning each
			// template call such as actualrentstop_tab1(...) into a table built from the expanded
			// constructor list.
			sqlStatement = sqlStatement.replace(ROWSINNESTEDTABLE_RENTSTOP, bindVar_RENTSTOP.toString());
			sqlStatement = sqlStatement.replace(ROWSINNESTEDTABLE_ACTUALPRICE, bindVar_ACTUALPRICE.toString());
			sqlStatement = sqlStatement.replace(ROWSINNESTEDTABLE_ACTUALDISCOUNT, bindVar_ACTUALDISCOUNT.toString());
			sqlStatement = sqlStatement.replace(ROWSINNESTEDTABLE_ACTUALQUANTITY, bindVar_ACTUALQUANTITY.toString());
			sqlStatement = sqlStatement.replace(ROWSINNESTEDTABLE_ACTUALSAMPLEQTY, bindVar_ACTUALSAMPLEQTY.toString());
			sqlStatement = sqlStatement.replace(ROWSINNESTEDTABLE_CALCPRICE, bindVar_CALCPRICE.toString());
			return conn.prepareStatement(sqlStatement);
		}else {
			return conn.prepareStatement(STORE.replace("", ""));
		}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

	/**
	 * Get a DB column name by a property.
	 * 
	 * @param property
	 *            - property name
	 * @return DB column name
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Each property name is compared in turn. "correction" returns a complete condition
		// instead of a column, and getCollection handles it specially, while a null property fails
		// on the first equals call.
		if (property.equals("invoiceHeader"))
			return "INVOICEHEADER_ID";
		else if (property.equals("product"))
			return "PRODUCT_LINK_ID";
		else if (property.equals("sizedefinition"))
			return "SIZEDEFINITION_LINK_ID";
		else if (property.equals("finishingMethod"))
			return "FINISHINGMETHOD_ID";
		else if (property.equals("deliveryScheme"))
			return "DELIVERYSCHEME_ID";
		else if (property.equals("distributionPoint"))
			return "DISTRIBUTIONPOINT_LINK_ID";
		else if(property.equals("origin"))
			return "ORIGIN";
		else if ("correction".equals(property))
			return " ( ORIGIN = 0 )";
		else {
			// Any property not listed is rejected, so a criteria field not in this mapping cannot
			// be turned into SQL.
			throw new IllegalArgumentException("Wrong instance variable name : "
					+ property);
		}

	}

	/**
	 * Removes all rows of the given invoice header using the REMOVE statement.
	 */
	@Override
	public void remove(long invoiceHeaderID) throws ServerArchipelException  {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, invoiceHeaderID);
			// Zero deleted rows are reported as NO_DATA_FOUND, and that exception, like any other
			// here, is passed to ExceptionHandlerServer.handle.
			int rows = stmt.executeUpdate();
			if (rows == 0) {
				throw new java.sql.SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}
}
