/*
 * Reads and writes standard delivery lines together with their per-day amounts, and answers the
 * queries that delivery, invoicing, cancellation and renewal need over them. Each line query goes
 * through select or getCollection, which join FROM and hand every row to read. read rebuilds the
 * line's product line per distribution point with its distribution point, department and customer
 * as id-only objects. create and store write the line, then replace its amount rows when
 * allAmounts is set, and loadInfo reads them back. storeStandardDeliveryLine keeps history by
 * closing a line and starting a copy, checkLifespan refuses overlaps, and processRenewal extends
 * lines that end in a period.
 */
package obvatia.dal.customer;

import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.LifeSpanException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for STANDARDDELIVERYLINE rows: the standing order of a product (size,
 * finishing method) at a distribution point, with its delivery scheme, season and lifespan. The
 * amounts per delivery day are the line's STANDARDDELIVERYAMNTDETAILS rows (ITEMNUMBER = day number,
 * QUANTITY = amount). Lines are read together with their product line per distribution point, the
 * distribution point and its department.
 */
@Repository
@Scope("prototype")
public class PDStandardDeliveryLine extends PersistenceDelegate<StandardDeliveryLine> implements IPDStandardDeliveryLine {

	/**
	 * The columns up to TIMESTAMP belong to the line itself, and the rest come from the tables
	 * joined in FROM. read depends on this exact order by index, except for RENTALQUANTITY, which
	 * it reads by name.
	 */
	private static final String COLUMNS = "SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, SDL.DATEACTIVE, SDL.DATEINACTIVE,"
			+ " SDL.PRODUCTLISTPERCUSTOMER_ID, SDL.STANDARDDELIVERY_ID, SDL.DELIVERYSCHEME_ID, SDL.SEASON_ID, SDL.FIXEDRENTQUANTITY, SDL.QTYFREEOFCHARGE,"
			+ " SDL.TOTAL, SDL.SYSTEMUSER_ID, SDL.TIMESTAMP, PLPDP.DISTRIBUTIONPOINT_ID, PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID,"
			+ " DIP.DEPARTMENT_ID, DEP.CUSTOMER_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE, PLPDP.RENTALQUANTITY";

	/**
	 * Left joins keep a line whose product line per distribution point or delivery scheme is
	 * missing. Its joined columns then read as 0 or null.
	 */
	private static final String FROM = " from STANDARDDELIVERYLINE SDL left join PRODUCTLISTPERDISTRIBPOINT PLPDP on PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID"
			+ " left join DISTRIBUTIONPOINT DIP on DIP.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID"
			+ " left join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DIP.DEPARTMENT_ID"
			+ " left join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID";

	/**
	 * A line is active on a day when it started on or before that day and has not yet ended, so a
	 * line whose DATEINACTIVE is that day already counts as inactive. Both placeholders take the
	 * same date. For 10 March, a line from 1 March to 10 March is out, while one running to 11
	 * March is in.
	 */
	private static final String ACTIVE_ON = " and SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)";

	public PDStandardDeliveryLine() {
		// getParams(13) covers the id plus the twelve values that bind sets. create binds the id
		// itself as parameter 1.
		CREATE = "insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, DATEINACTIVE, PRODUCTLISTPERCUSTOMER_ID,"
				+ " STANDARDDELIVERY_ID, DELIVERYSCHEME_ID, SEASON_ID, FIXEDRENTQUANTITY, QTYFREEOFCHARGE, TOTAL, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
		STORE = "update STANDARDDELIVERYLINE set PRODUCTLISTPERDISTRIBPOINT_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, PRODUCTLISTPERCUSTOMER_ID = ?,"
				+ " STANDARDDELIVERY_ID = ?, DELIVERYSCHEME_ID = ?, SEASON_ID = ?, FIXEDRENTQUANTITY = ?, QTYFREEOFCHARGE = ?, TOTAL = ?, SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? where STANDARDDELIVERYLINE_ID = ?";
		REMOVE = "delete from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ?";
		// LOAD uses the same joins as getCollection so that loadInfo can hand the row to read.
		LOAD = "select " + COLUMNS + FROM + " where SDL.STANDARDDELIVERYLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	static void read(ResultSet rs, StandardDeliveryLine po) throws SQLException {
		// read always starts at column 1, so it works only on result sets whose select list begins
		// with COLUMNS.
		int i = 1;
		po.setID(rs.getLong(i++));
		long plpdpID = rs.getLong(i++);
		// The object is built here but attached to po only after the joined columns have been
		// read, so those values can be filled in first.
		ProductListPerDistributionPoint plpdp = rs.wasNull() ? null : new ProductListPerDistributionPoint(plpdpID);
		po.setDateActive(rs.getDate(i++));
		po.setDateInactive(rs.getDate(i++));
		po.setProductListPerCustomerID(rs.getLong(i++));
		long sdID = rs.getLong(i++);
		po.setStandardDelivery(rs.wasNull() ? null : new StandardDelivery(sdID));
		long dsID = rs.getLong(i++);
		DeliveryScheme ds = rs.wasNull() ? null : new DeliveryScheme(dsID);
		long seasonID = rs.getLong(i++);
		po.setSeason(rs.wasNull() ? null : new Season(seasonID));
		po.setFixedRentQuantity(rs.getInt(i++));
		po.setQtyFreeOfCharge(rs.getInt(i++));
		po.setTotal(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// These joined ids read as 0 when the left joins found nothing. They are used only when
		// the product line per distribution point exists.
		long dipID = rs.getLong(i++);
		long productID = rs.getLong(i++);
		long sizeID = rs.getLong(i++);
		long fmID = rs.getLong(i++);
		long depID = rs.getLong(i++);
		long customerID = rs.getLong(i++);
		if (plpdp != null) {
			DistributionPoint dip = new DistributionPoint(dipID);
			Department dep = new Department(depID);
			dep.setCustomer(new Customer(customerID));
			dip.setDepartment(dep);
			plpdp.setDistributionPoint(dip);
			plpdp.setProduct(new Product(productID));
			plpdp.setSizeDefinition(new SizeDefinition(sizeID));
			plpdp.setFinishingMethod(new FinishingMethod(fmID));
			// This column is read by name rather than by i, so i still points at DS.FREQUENCY for
			// the scheme block below.
			plpdp.setRentalQuantity(rs.getInt("RENTALQUANTITY"));
		}
		// the customer's product line, as the QMG limits read it
		if (po.getProductListPerCustomerID() > 0) {
			po.setProductListPerCustomer(new ProductListPerCustomer(po.getProductListPerCustomerID()));
			po.getProductListPerCustomer().setCustomerID(customerID);
		}
		po.setProductListPerDistrPoint(plpdp);
		// The three scheme columns are read only when the line has a scheme. Nothing reads past
		// them by index.
		if (ds != null) {
			ds.setFrequency(rs.getInt(i++));
			ds.setOffsetWeek(rs.getInt(i++));
			ds.setCode(rs.getString(i++));
		}
		po.setDeliveryScheme(ds);
	}

	private static int bind(PreparedStatement stmt, StandardDeliveryLine po, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, po.getProductListPerDistrPoint());
		stmt.setDate(i++, po.getDateActive());
		stmt.setDate(i++, po.getDateInactive());
		// The plain id takes precedence over the id of the attached object. When neither is
		// positive the column gets NULL, so 0 is never stored as a reference.
		long plpcID = po.getProductListPerCustomerID() > 0 ? po.getProductListPerCustomerID()
				: (po.getProductListPerCustomer() != null ? po.getProductListPerCustomer().getID() : 0);
		if (plpcID > 0) {
			stmt.setLong(i++, plpcID);
		} else {
			stmt.setNull(i++, Types.NUMERIC);
		}
		setRef(stmt, i++, po.getStandardDelivery());
		setRef(stmt, i++, po.getDeliveryScheme());
		setRef(stmt, i++, po.getSeason());
		stmt.setInt(i++, po.getFixedRentQuantity());
		stmt.setInt(i++, po.getQtyFreeOfCharge());
		stmt.setInt(i++, po.getTotal());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, StandardDeliveryLine po, long sysUserID) throws Exception {
		// The id is taken from the table's sequence before the insert and set on po, so
		// writeAmounts can key the amount rows to it.
		long id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERYLINE");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		// A null allAmounts leaves the amount rows untouched. An empty list deletes all of them
		// through writeAmounts.
		if (po.getAllAmounts() != null) {
			writeAmounts(po, sysUserID);
		}
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StandardDeliveryLine po, long sysUserID) throws Exception {
		// bind returns the next free index, 13 here, which is where the where clause's id goes.
		int next = bind(stmt, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		// Zero rows updated means the id no longer exists. The NO_DATA_FOUND code is raised as an
		// SQLException for the caller's error handling.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		if (po.getAllAmounts() != null) {
			writeAmounts(po, sysUserID);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StandardDeliveryLine po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
		// The amounts are always reloaded with the line, so a later store of the same object
		// rewrites them as loaded.
		po.setAllAmounts(loadAmounts(po.getID()));
	}

	@Override
	public ArrayList<StandardDeliveryLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// The 0=0 condition lets the optional criteria always be appended with "and". The criteria
		// may use any alias from FROM.
		return rows("select " + COLUMNS + FROM + " where 0=0" + (where != null ? " and " + where : "")
				+ " order by SDL.STANDARDDELIVERYLINE_ID", sc, rs -> {
			StandardDeliveryLine po = new StandardDeliveryLine();
			read(rs, po);
			return po;
		});
	}

	/** The lines matching the condition (over the aliases of FROM), with its parameters bound in order. */
	protected ArrayList<StandardDeliveryLine> select(String where, String orderBy, Object... params) throws ServerArchipelException {
		// A null orderBy falls back to id order. The where text is pasted into the SQL, so values
		// must go in params.
		return rows("select " + COLUMNS + FROM + " where " + where + " order by "
					+ (orderBy != null ? orderBy : "SDL.STANDARDDELIVERYLINE_ID"), rs -> {
			StandardDeliveryLine po = new StandardDeliveryLine();
			read(rs, po);
			return po;
		}, params);
	}

	/**
	 * Runs the query and returns the first column of the first row as an int. No row gives 0, and
	 * an error gives 0 once handle returns.
	 */
	private int intValue(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	// ------------------------------------------------------------------ amounts per day

	private ArrayList<AmountPerDay> loadAmounts(long sdlID) throws ServerArchipelException {
		// Rows are ordered by ITEMNUMBER, so the list runs in day-number order.
		return rows("select ITEMNUMBER, QUANTITY from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYLINE_ID = ? order by ITEMNUMBER", rs -> new AmountPerDay(rs.getInt(1), rs.getInt(2)), sdlID);
	}

	/** Replaces the line's amount rows by its allAmounts. */
	private void writeAmounts(StandardDeliveryLine sdl, long sysUserID) throws SQLException, ServerArchipelException {
		PreparedStatement del = null;
		PreparedStatement ins = null;
		try {
			// Deleting before inserting makes the write a full replacement, so days left out of
			// allAmounts disappear. For example, amounts for days 1 and 3 written over stored days
			// 1, 2 and 3 leave only days 1 and 3.
			del = Transaction.getConnection().prepareStatement("delete from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYLINE_ID = ?");
			del.setLong(1, sdl.getID());
			del.executeUpdate();
			ins = Transaction.getConnection().prepareStatement("insert into STANDARDDELIVERYAMNTDETAILS (STANDARDDELIVERYAMNTDETAILS_ID,"
					+ " STANDARDDELIVERYLINE_ID, ITEMNUMBER, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)");
			for (AmountPerDay amount : sdl.getAllAmounts()) {
				// Each amount row takes its own id from the detail table's sequence.
				ins.setLong(1, getTableNextID(Transaction.getConnection(), "STANDARDDELIVERYAMNTDETAILS"));
				ins.setLong(2, sdl.getID());
				ins.setInt(3, amount.getDayNumber());
				ins.setInt(4, amount.getAmount());
				ins.setLong(5, sysUserID);
				ins.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				ins.executeUpdate();
			}
		} finally {
			DbUtils.close(del);
			DbUtils.close(ins);
		}
	}

	/**
	 * Rewrites the amount rows from sdl's allAmounts without storing the line itself. Errors go to
	 * the handler instead of leaving as SQLException.
	 */
	public void updateAmountPerDay(StandardDeliveryLine sdl) throws ServerArchipelException {
		try {
			writeAmounts(sdl, getSysUserID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Loads amounts only into the list entries whose id matches, with one query per match.
	 */
	public void fillAllAmounts(List<StandardDeliveryLine> sdlList, long standardDeliveryLineID) throws ServerArchipelException {
		for (StandardDeliveryLine sdl : sdlList) {
			if (sdl.getID() == standardDeliveryLineID) {
				sdl.setAllAmounts(loadAmounts(standardDeliveryLineID));
			}
		}
	}

	// ------------------------------------------------------------------ lookups

	public ArrayList<StandardDeliveryLine> getMatchingSDL(long productListPerCustomerID, long departmentID, long distributionPointID, Date date,
			boolean onlyActive) throws ServerArchipelException {
		StringBuilder where = new StringBuilder("SDL.PRODUCTLISTPERCUSTOMER_ID = ?");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(productListPerCustomerID);
		// -999 leaves the department (or distribution point) open.
		if (departmentID != -999L) {
			where.append(" and DIP.DEPARTMENT_ID = ?");
			params.add(departmentID);
		}
		if (distributionPointID != -999L) {
			where.append(" and PLPDP.DISTRIBUTIONPOINT_ID = ?");
			params.add(distributionPointID);
		}
		// With onlyActive, date is bound twice for ACTIVE_ON. Without it, date is not used.
		if (onlyActive) {
			where.append(ACTIVE_ON);
			params.add(date);
			params.add(date);
		}
		// The result is sorted by start date, with the id breaking ties.
		return select(where.toString(), "SDL.DATEACTIVE, SDL.STANDARDDELIVERYLINE_ID", params.toArray());
	}

	public List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long id, Date currentDate, long languageID) throws ServerArchipelException {
		// Selects lines reached through the distribution point's DELIVERYPOINT_ID that are active
		// on currentDate. languageID takes no part in the query.
		return select("DIP.DELIVERYPOINT_ID = ?" + ACTIVE_ON, "DIP.DISTRIBUTIONPOINT_ID, SDL.STANDARDDELIVERYLINE_ID", id, currentDate, currentDate);
	}

	public List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long plpdId, Date deliveryDate, boolean withAmounts) throws ServerArchipelException {
		// A null orderBy gives id order. Amounts are loaded only when asked for, with one query
		// per line.
		ArrayList<StandardDeliveryLine> list = select("SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?" + ACTIVE_ON, null, plpdId, deliveryDate, deliveryDate);
		if (withAmounts) {
			for (StandardDeliveryLine sdl : list) {
				sdl.setAllAmounts(loadAmounts(sdl.getID()));
			}
		}
		return list;
	}

	public List<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters sdlLoadDTO) throws ServerArchipelException {
		// The id is a product line per customer (line) or a product line per distribution point.
		String where = sdlLoadDTO.isLine() ? "SDL.PRODUCTLISTPERCUSTOMER_ID = ?" : "SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?";
		// With isOnlyActiveSDL, a line must be active today.
		Date today = new Date(System.currentTimeMillis());
		ArrayList<StandardDeliveryLine> list = sdlLoadDTO.isOnlyActiveSDL() ? select(where + ACTIVE_ON, null, sdlLoadDTO.getId(), today, today)
				: select(where, null, sdlLoadDTO.getId());
		if (sdlLoadDTO.isLoadAditional()) {
			for (StandardDeliveryLine sdl : list) {
				sdl.setAllAmounts(loadAmounts(sdl.getID()));
			}
		}
		return list;
	}

	public ArrayList getSDLToInvoice(long productListPerCustomerID, Date fromDate, Date toDate, boolean onlyActive, int activity) throws ServerArchipelException {
		// Lines of the product line that overlap the invoice period.
		String where = "SDL.PRODUCTLISTPERCUSTOMER_ID = ?" + (onlyActive ? " and SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)" : "");
		// A line overlaps the period when it started by toDate and had not ended by fromDate. For
		// the period 1 to 31 January, a line from 15 January to 10 February is in, while one
		// ending on 1 January is out. Amounts are always loaded here.
		ArrayList<StandardDeliveryLine> list = onlyActive ? select(where, "SDL.DATEACTIVE", productListPerCustomerID, toDate, fromDate)
				: select(where, "SDL.DATEACTIVE", productListPerCustomerID);
		for (StandardDeliveryLine sdl : list) {
			sdl.setAllAmounts(loadAmounts(sdl.getID()));
		}
		return list;
	}

	/**
	 * Appends one bound for each non-empty code and adds its value to params in the same order as
	 * the placeholders. A null or empty code leaves that side open, and when both are empty the
	 * method returns an empty string.
	 */
	private String codeRange(String column, String min, String max, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		if (min != null && !min.isEmpty()) {
			sb.append(" and ").append(column).append(" >= ?");
			params.add(min);
		}
		if (max != null && !max.isEmpty()) {
			sb.append(" and ").append(column).append(" <= ?");
			params.add(max);
		}
		return sb.toString();
	}

	public ArrayList getStandardDeliveriesLinesForCancellation(long customerID, long minDepartment, long maxDepartment, long minDistributionPoint,
			long maxDistributionPoint, String minProduct, String maxProduct, String minSize, String maxSize, String minFinishingMethod,
			String maxFinishingMethod) throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(customerID);
		// Keeps only lines that have not ended by today; lines that start later are kept as well.
		StringBuilder where = new StringBuilder("DEP.CUSTOMER_ID = ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)");
		params.add(new Date(System.currentTimeMillis()));
		// Department and distribution point numbers in range; -1 (or below) leaves a bound open.
		if (minDepartment > 0) {
			where.append(" and DEP.DEPARTMENTNUMBER >= ?");
			params.add(minDepartment);
		}
		if (maxDepartment > 0) {
			where.append(" and DEP.DEPARTMENTNUMBER <= ?");
			params.add(maxDepartment);
		}
		if (minDistributionPoint > 0) {
			where.append(" and DIP.DISTRIBUTIONPOINTNUMBER >= ?");
			params.add(minDistributionPoint);
		}
		if (maxDistributionPoint > 0) {
			where.append(" and DIP.DISTRIBUTIONPOINTNUMBER <= ?");
			params.add(maxDistributionPoint);
		}
		where.append(codeRange("(select P.CODE from PRODUCT P where P.PRODUCT_ID = PLPDP.PRODUCT_ID)", minProduct, maxProduct, params));
		where.append(codeRange("(select S.CODE from SIZEDEFINITION S where S.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID)", minSize, maxSize, params));
		where.append(codeRange("(select F.CODE from FINISHINGMETHOD F where F.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID)", minFinishingMethod,
				maxFinishingMethod, params));
		// The code ranges compare as text, not as numbers. The period columns are then loaded onto
		// each line below.
		ArrayList<StandardDeliveryLine> lines = select(where.toString(), "DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, SDL.STANDARDDELIVERYLINE_ID", params.toArray());
		// the fee reads the contract, prolongation and cancel-advance periods of each line's point product
		for (StandardDeliveryLine line : lines) {
			ProductListPerDistributionPoint plpdp = line.getProductListPerDistrPoint();
			if (plpdp != null) {
				// Writes the three period columns onto the line's own plpdp object, the instance
				// that read built. The lambda's return value is not used.
				firstRow("select CONTRACTPERIOD, PROLONGATIONPERIOD, CANCELADVANCEPERIOD from PRODUCTLISTPERDISTRIBPOINT where PRODUCTLISTPERDISTRIBPOINT_ID = ?", rs -> {
					plpdp.setContractPeriod(rs.getInt(1));
					plpdp.setProlongationPeriod(rs.getInt(2));
					plpdp.setCancelAdvancePeriod(rs.getLong(3));
					return plpdp;
				}, plpdp.getID());
			}
		}
		return lines;
	}

	/**
	 * Sums the column over the customer's lines that are active today for the product, size and
	 * finishing method. The lines are found through PRODUCTLISTPERCUSTOMER, not through the
	 * distribution point. A column prefixed with "AD." pulls in the amount table, so each line
	 * counts once per amount row. Each id in currentSdlIds adds one exclusion.
	 */
	private int sumPerCustomer(String column, DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select coalesce(sum(" + column + "), 0)" + " from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC"
				+ (column.startsWith("AD.") ? ", STANDARDDELIVERYAMNTDETAILS AD" : "")
				+ " where PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?"
				+ " and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ?" + ACTIVE_ON);
		if (column.startsWith("AD.")) {
			sql.append(" and AD.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID");
		}
		Date today = new Date(System.currentTimeMillis());
		params.add(dtoPlpc.getCustomerID());
		params.add(dtoPlpc.getProductID());
		params.add(dtoPlpc.getSizeDefinitionID());
		params.add(dtoPlpc.getFinishingMethodID());
		params.add(today);
		params.add(today);
		// A null list and an empty list both exclude nothing.
		if (currentSdlIds != null) {
			for (Long id : currentSdlIds) {
				sql.append(" and SDL.STANDARDDELIVERYLINE_ID <> ?");
				params.add(id);
			}
		}
		return intValue(sql.toString(), params.toArray());
	}

	public int getAmountSumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException {
		return sumPerCustomer("AD.QUANTITY", dtoPlpc, currentSdlIds);
	}

	public int getBillQtySumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException {
		return sumPerCustomer("SDL.FIXEDRENTQUANTITY", dtoPlpc, currentSdlIds);
	}

	// ------------------------------------------------------------------ lifespan and history

	/**
	 * Refuses a line whose lifespan overlaps another line of the same product line at the same
	 * distribution point and season.
	 */
	public void checkLifespan(StandardDeliveryLine sdl) throws LifeSpanException, ServerArchipelException {
		// Uses the same rule as bind: the plain id first, then the id of the attached object,
		// otherwise 0.
		long plpcID = sdl.getProductListPerCustomerID() > 0 ? sdl.getProductListPerCustomerID()
				: (sdl.getProductListPerCustomer() != null ? sdl.getProductListPerCustomer().getID() : 0);
		Date from = sdl.getDateActive();
		Date to = sdl.getDateInactive();
		ArrayList<Object> params = new ArrayList<Object>();
		// Counts the other lines of the same product line that are still running after this one
		// starts. The line's own id is excluded so that a stored line does not clash with itself.
		StringBuilder sql = new StringBuilder("select count(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERCUSTOMER_ID = ?"
				+ " and SDL.STANDARDDELIVERYLINE_ID <> ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)");
		params.add(plpcID);
		params.add(sdl.getID());
		params.add(from);
		// With an end date, the other line must also start before that date to clash; an
		// open-ended line clashes with anything still running after its start. For example, a line
		// from 1 March to 1 June against another starting 1 June: DATEACTIVE < 1 June fails, so
		// there is no clash.
		if (to != null) {
			sql.append(" and SDL.DATEACTIVE < ?");
			params.add(to);
		}
		if (sdl.getProductListPerDistrPoint() != null) {
			sql.append(" and SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?");
			params.add(sdl.getProductListPerDistrPoint().getID());
		}
		// A line without a season is compared only with lines without a season, so seasonal and
		// non-seasonal lines never clash.
		if (sdl.getSeason() != null) {
			sql.append(" and SDL.SEASON_ID = ?");
			params.add(sdl.getSeason().getID());
		} else {
			sql.append(" and SDL.SEASON_ID is null");
		}
		if (intValue(sql.toString(), params.toArray()) > 0) {
			throw new LifeSpanException();
		}
	}

	/**
	 * Stores a change as history: the stored line ends at dateOfChange and a copy with the new values
	 * starts there. With checkLifespan the new line is first checked against the other lines.
	 */
	public void storeStandardDeliveryLine(StandardDeliveryLine sdl, Date dateOfChange, boolean checkLifespan) throws LifeSpanException, ServerArchipelException {
		// The stored state is read fresh, so the start date tested below is the stored one, not
		// the one in sdl.
		StandardDeliveryLine old = new StandardDeliveryLine(sdl.getID());
		load(old);
		// A line that starts on or after dateOfChange has no history to keep.
		if (old.getDateActive() != null && old.getDateActive().compareTo(dateOfChange) >= 0) {
			// A line that starts today or later is changed in place.
			store(sdl);
			return;
		}
		old.setDateInactive(dateOfChange);
		// A null allAmounts stops store from rewriting the old line's amount rows.
		old.setAllAmounts(null);
		store(old);
		sdl.setDateActive(dateOfChange);
		if (sdl.getProductListPerDistrPoint() == null) {
			sdl.setProductListPerDistrPoint(old.getProductListPerDistrPoint());
		}
		if (sdl.getAllAmounts() == null) {
			// When no amounts came with the change, the copy takes over the old line's amounts.
			sdl.setAllAmounts(loadAmounts(old.getID()));
		}
		// An id of 0 makes checkLifespan compare against every other line. The old line no longer
		// clashes, because it now ends at dateOfChange and DATEINACTIVE > dateOfChange fails.
		sdl.setID(0);
		if (checkLifespan) {
			checkLifespan(sdl);
		}
		// create assigns a new id, which becomes the id of sdl.
		sdl.setID(create(sdl));
	}

	/**
	 * Renews the lines that end in fromDate..toDate for the customers, products and clusters in
	 * range (and invoice frequency, unless -1): a copy of each starts on its end date, open ended,
	 * unless the product line already has a line from that date. Each line is written to the log and
	 * the listener with okStatus or existsStatus; a test run writes nothing to the database.
	 * Returns the number of lines renewed (or, in a test run, that would be).
	 */
	public long processRenewal(long custMin, long custMax, Date fromDate, Date toDate, String prodMin, String prodMax, String minCluster,
			String maxCluster, long freq, boolean testRun, FileWriter logFile, String okStatus, String existsStatus,
			ProxyCallbackProgressListener listener) throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<Object>();
		// Selects lines that end between fromDate and toDate, both dates included, for customer
		// numbers in range.
		StringBuilder where = new StringBuilder("SDL.DATEINACTIVE >= ? and SDL.DATEINACTIVE <= ?"
				+ " and DEP.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER >= ? and C.CUSTOMERNUMBER <= ?)");
		params.add(fromDate);
		params.add(toDate);
		params.add(custMin);
		params.add(custMax);
		where.append(codeRange("(select P.CODE from PRODUCT P where P.PRODUCT_ID = PLPDP.PRODUCT_ID)", prodMin, prodMax, params));
		// The cluster subquery is added only when at least one cluster bound is given. Its params
		// follow those of the product codes, matching the order of the placeholders.
		if ((minCluster != null && !minCluster.isEmpty()) || (maxCluster != null && !maxCluster.isEmpty())) {
			where.append(" and DEP.CUSTOMER_ID in (select CPC.CUSTOMER_ID from CUSTOMERSPERCLUSTER CPC, CUSTOMERCLUSTER CL where CL.CLUSTER_ID = CPC.CLUSTER_ID"
					+ codeRange("CL.CODE", minCluster, maxCluster, params) + ")");
		}
		if (freq != -1) {
			where.append(" and SDL.PRODUCTLISTPERCUSTOMER_ID in (select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC"
					+ " where PLPC.INVOICEFREQUENCY_ID = ?)");
			params.add(freq);
		}
		ArrayList<StandardDeliveryLine> lines = select(where.toString(), "DEP.CUSTOMER_ID, DIP.DISTRIBUTIONPOINTNUMBER, SDL.STANDARDDELIVERYLINE_ID",
				params.toArray());
		// count also grows in test runs, for each line that has no successor.
		long count = 0;
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd-MM-yyyy");
		try {
			for (StandardDeliveryLine sdl : lines) {
				Date newStart = sdl.getDateInactive();
				// Any line of the same product line and point that starts on or after newStart
				// counts as an existing renewal.
				boolean exists = intValue("select count(*) from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = ? and PRODUCTLISTPERDISTRIBPOINT_ID = ?"
						+ " and DATEACTIVE >= ?", sdl.getProductListPerCustomerID(), sdl.getProductListPerDistrPoint().getID(), newStart) > 0;
				if (!exists) {
					count++;
					if (!testRun) {
						// A new object is built so that create writes a fresh row with a new id.
						// DATEINACTIVE stays unset, which leaves the copy open ended.
						StandardDeliveryLine copy = new StandardDeliveryLine();
						copy.setProductListPerDistrPoint(sdl.getProductListPerDistrPoint());
						copy.setProductListPerCustomerID(sdl.getProductListPerCustomerID());
						copy.setStandardDelivery(sdl.getStandardDelivery());
						copy.setDeliveryScheme(sdl.getDeliveryScheme());
						copy.setSeason(sdl.getSeason());
						copy.setFixedRentQuantity(sdl.getFixedRentQuantity());
						copy.setQtyFreeOfCharge(sdl.getQtyFreeOfCharge());
						copy.setTotal(sdl.getTotal());
						copy.setDateActive(newStart);
						copy.setAllAmounts(loadAmounts(sdl.getID()));
						create(copy);
					}
				}
				ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
				// Builds one log line per renewed line, padded to fixed columns: the customer
				// number (15), the point number (7), the product, size and finishing method codes
				// (15 each), the old start and the new start as dd-MM-yyyy (12 each), and the
				// status (12). Each number and code costs one lookup per line.
				String line = ABSStringUtils.rightPad(text("select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = ?",
						plpdp.getDistributionPoint().getDepartment().getCustomer().getID()), 15, ' ')
						+ ABSStringUtils.rightPad(text("select DISTRIBUTIONPOINTNUMBER from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?",
								plpdp.getDistributionPoint().getID()), 7, ' ')
						+ ABSStringUtils.rightPad(text("select CODE from PRODUCT where PRODUCT_ID = ?", plpdp.getProduct().getID()), 15, ' ')
						+ ABSStringUtils.rightPad(text("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", plpdp.getSizeDefinition().getID()), 15, ' ')
						+ ABSStringUtils.rightPad(text("select CODE from FINISHINGMETHOD where FINISHINGMETHOD_ID = ?", plpdp.getFinishingMethod().getID()), 15, ' ')
						+ ABSStringUtils.rightPad(df.format(sdl.getDateActive()), 12, ' ')
						+ ABSStringUtils.rightPad(df.format(newStart), 12, ' ')
						+ ABSStringUtils.rightPad(exists ? existsStatus : okStatus, 12, ' ');
				if (logFile != null) {
					logFile.write(line + System.lineSeparator());
				}
				if (listener != null) {
					listener.setMessage(line);
				}
			}
		} catch (Exception e) {
			// An error ends the loop. The count of lines renewed before it is returned once handle
			// returns.
			ExceptionHandlerServer.handle(e);
		}
		return count;
	}

	/**
	 * Returns the first column of the first row as text. No row, a NULL value or a handled error
	 * give an empty string, which still pads to its column width.
	 */
	private String text(String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
