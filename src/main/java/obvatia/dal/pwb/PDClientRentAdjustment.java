/*
 * Stores the rent adjustments of clients and turns them into weekly quantities for invoicing.
 * CLIENT_ID is not in TABLE_FIELDS, so storeAll inserts through the generic create and then links
 * the row to its client with a separate update. loadAll, removeAll and the delete and exists
 * methods select or delete by that client column. The invoice method reads the adjustments that
 * overlap a period, clips each to the period, spreads its quantity over the ISO weeks it touches,
 * and looks up each client only once through pdClient.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientRentAdjustmentView;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ClientRentAdjustment (table CLIENTRENTADJUSTMENT, its client in
 * CLIENT_ID): a quantity of a residential product, size and finishing method rented by a client
 * from a start date to an (optional) end date, under a budget, from a business unit.
 */
@Repository
@Scope("prototype")
public class PDClientRentAdjustment extends PersistenceDelegate<ClientRentAdjustment> implements IPDClientRentAdjustment {

	/**
	 * Used by the invoice method to load the Client objects that key its result.
	 */
	private IPDClient pdClient;

	public PDClientRentAdjustment() {
		// Eleven columns, matching getParams(11) in CREATE, the ten binds of bindFields plus the
		// id, and the reads in readDataIntoObject.
		TABLE_FIELDS = "CLIENTRENTADJUSTMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BUDGET, BUSINESSUNIT_ID, STARTDATE, ENDDATE,"
				+ " QUANTITY, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "CLIENTRENTADJUSTMENT";
		CREATE = "insert into CLIENTRENTADJUSTMENT (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update CLIENTRENTADJUSTMENT set PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, BUDGET = ?, BUSINESSUNIT_ID = ?,"
				+ " STARTDATE = ?, ENDDATE = ?, QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENTRENTADJUSTMENT_ID = ?";
		REMOVE = "delete from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENTRENTADJUSTMENT where CLIENTRENTADJUSTMENT_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ClientRentAdjustment po, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, po.getProduct());
		setRef(stmt, i++, po.getSizeDefinition());
		setRef(stmt, i++, po.getFinishingMethod());
		stmt.setString(i++, po.getBudget());
		setRef(stmt, i++, po.getBusinessUnit());
		stmt.setDate(i++, po.getStartDate());
		stmt.setDate(i++, po.getEndDate());
		stmt.setLong(i++, po.getQuantity());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientRentAdjustment po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// A negative value from optLong is taken as no product; size, finishing method and
		// business unit follow the same rule.
		long id = optLong(rs, i++);
		po.setProduct(id < 0 ? null : new Product(id));
		id = optLong(rs, i++);
		po.setSizeDefinition(id < 0 ? null : new SizeDefinition(id));
		id = optLong(rs, i++);
		po.setFinishingMethod(id < 0 ? null : new FinishingMethod(id));
		po.setBudget(rs.getString(i++));
		id = optLong(rs, i++);
		po.setBusinessUnit(id < 0 ? null : new BusinessUnit(id));
		po.setStartDate(rs.getDate(i++));
		po.setEndDate(rs.getDate(i++));
		po.setQuantity(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public ArrayList<ClientRentAdjustment> loadAll(long clientID) throws ServerArchipelException {
		return rows("select " + TABLE_FIELDS + " from CLIENTRENTADJUSTMENT where CLIENT_ID = ?"
				+ " order by CLIENTRENTADJUSTMENT_ID", rs -> {
					ClientRentAdjustment a = new ClientRentAdjustment();
					readDataIntoObject(rs, a, 1);
					return a;
				}, clientID);
	}

	@Override
	public void storeAll(long parentID, List<ClientRentAdjustment> objectList) throws ServerArchipelException {
		storeAll(parentID, objectList, false);
	}

	/** Writes the client's adjustments by their db flag ('I', 'U', 'D'). */
	@Override
	public void storeAll(long parentID, List<ClientRentAdjustment> objectList, boolean onlyInfo) throws ServerArchipelException {
		// A null list writes nothing, and an adjustment whose flag is not 'I', 'U' or 'D' is
		// skipped, leaving its row as it is.
		if (objectList == null) {
			return;
		}
		for (ClientRentAdjustment a : objectList) {
			if (a.getDbFlag() == 'I') {
				create(a);
				// The insert leaves CLIENT_ID unset, so the row is linked here using the id that
				// create gave the adjustment. Without this step, loadAll and the client deletes
				// would never find the row.
				execute("update CLIENTRENTADJUSTMENT set CLIENT_ID = ? where CLIENTRENTADJUSTMENT_ID = ?", parentID, a.getID());
			} else if (a.getDbFlag() == 'U') {
				store(a);
			} else if (a.getDbFlag() == 'D') {
				remove(a.getID());
			}
		}
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		// Deletes every adjustment of the client in one statement.
		deleteRentAdjustmentForClient(parentID);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		deleteRentAdjustmentForClient(parentID);
	}

	@Override
	public void deleteRentAdjustmentForClient(long clientId) throws ServerArchipelException {
		execute("delete from CLIENTRENTADJUSTMENT where CLIENT_ID = ?", clientId);
	}

	@Override
	public void deleteRentAdjustmentForClientAndProduct(long clientId, long productId, long sizeId, long finishingMethodId)
			throws ServerArchipelException {
		// Both optional columns are compared through coalesce(..., -1), so a caller passes -1 to
		// match rows without a size or finishing method. For example, sizeId -1 matches only rows
		// whose size is null.
		execute("delete from CLIENTRENTADJUSTMENT where CLIENT_ID = ? and PRODUCT_ID = ? and coalesce(SIZEDEFINITION_ID, -1) = ?"
				+ " and coalesce(FINISHINGMETHOD_ID, -1) = ?", clientId, productId, sizeId, finishingMethodId);
	}

	@Override
	public boolean existsClientRentAdjustment(long clientId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		// True as soon as one row matches, with the same -1 convention for a missing size or
		// finishing method.
		return !column("select 1 from CLIENTRENTADJUSTMENT where CLIENT_ID = ? and PRODUCT_ID = ? and coalesce(SIZEDEFINITION_ID, -1) = ?"
				+ " and coalesce(FINISHINGMETHOD_ID, -1) = ?", clientId, productId, sizeId, finishingMethodId).isEmpty();
	}

	/**
	 * The rented quantities to invoice from fromDate to endDate, of the client (clientId > 0) or
	 * of all clients of the customer (customerId > 0): per key "budget*product*size*fm*bu", per
	 * client, per ISO year-week (year * 100 + week) the quantity rented in that week.
	 */
	@Override
	public HashMap getClientRentAdjustmentsForInvoicePerPSFMYearWeek(long customerId, long clientId, Date fromDate, Date endDate,
			long productId, Date billingDate) throws ServerArchipelException {
		HashMap<String, HashMap<Client, HashMap<Long, Long>>> result = new HashMap<>();
		// A clientId or customerId of 0 or less turns off its filter, which is why each is bound
		// twice. An adjustment is kept when it overlaps the period: it starts on or before endDate
		// and has no end or ends on or after fromDate.
		List<Object[]> rows = rows("select coalesce(CRA.BUDGET, ''), CRA.PRODUCT_ID, coalesce(CRA.SIZEDEFINITION_ID, -1),"
				+ " coalesce(CRA.FINISHINGMETHOD_ID, -1), coalesce(CRA.BUSINESSUNIT_ID, -1), CRA.CLIENT_ID, CRA.STARTDATE, CRA.ENDDATE, CRA.QUANTITY"
				+ " from CLIENTRENTADJUSTMENT CRA join CLIENT C on C.CLIENT_ID = CRA.CLIENT_ID where (CRA.CLIENT_ID = ? or ? <= 0)"
				+ " and (C.CUSTOMER_ID = ? or ? <= 0) and CRA.STARTDATE <= ? and (CRA.ENDDATE is null or CRA.ENDDATE >= ?)"
				+ " order by CRA.CLIENT_ID", rs -> new Object[] { rs.getString(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getLong(5),
						rs.getLong(6), rs.getDate(7), rs.getDate(8), rs.getLong(9) }, clientId, clientId, customerId, customerId, endDate, fromDate);
		HashMap<Long, Client> clients = new HashMap<>();
		for (Object[] r : rows) {
			// The key is built from the coalesced values. For example, no budget, product 7, no
			// size, no finishing method and business unit 3 give "*7*-1*-1*3".
			String key = r[0] + "*" + r[1] + "*" + r[2] + "*" + r[3] + "*" + r[4];
			long cid = (Long) r[5];
			// The clients map caches each client, so a client with many adjustments is loaded
			// through pdClient only once.
			Client client = clients.get(cid);
			if (client == null) {
				client = pdClient.getClientByID(cid);
				clients.put(cid, client);
			}
			// The adjustment is clipped to the period: it starts at the later of its start and
			// fromDate, and ends at the earlier of its end and endDate. A missing end means
			// endDate.
			LocalDate from = ((Date) r[6]).toLocalDate().isAfter(fromDate.toLocalDate()) ? ((Date) r[6]).toLocalDate() : fromDate.toLocalDate();
			LocalDate to = r[7] != null && ((Date) r[7]).toLocalDate().isBefore(endDate.toLocalDate()) ? ((Date) r[7]).toLocalDate()
					: endDate.toLocalDate();
			HashMap<Long, Long> perWeek = result.computeIfAbsent(key, k -> new HashMap<>()).computeIfAbsent(client, k -> new HashMap<>());
			// The loop starts at the Monday of the first week and steps a week at a time while the
			// Monday is not after the end, so each week touched counts once with the full
			// quantity. For example, a Wednesday start and the next Tuesday's end give two weeks.
			for (LocalDate d = from.with(DayOfWeek.MONDAY); !d.isAfter(to); d = d.plusWeeks(1)) {
				// The week-based year keeps days at the turn of the year in the ISO year of their
				// week; week 5 yields that year followed by 05.
				long yearWeek = d.get(IsoFields.WEEK_BASED_YEAR) * 100L + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
				// Adjustments with the same key and client add their quantities into the same
				// week.
				perWeek.merge(yearWeek, (Long) r[8], Long::sum);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.loadAllForClientScreen not written yet");
	}

	@Override
	public ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.loadAllForClientRentAdjustmentsScreen not written yet");
	}

	@Override
	public ClientRentAdjustmentView loadClientRentAdjustmentView(long clientId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.loadClientRentAdjustmentView not written yet");
	}

	@Override
	public boolean verifyNegativeRent(long clientId, long productId, long sizeId, long finishingMethodId, Date fromDate, long plantId, int month) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.verifyNegativeRent not written yet");
	}

	@Override
	public ClientRentAdjustment loadClientRentAdjustment(long clientId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.loadClientRentAdjustment not written yet");
	}

	@Override
	public double findPriceForClientRentAdjustment(long productId, long sizeId, long finishingMethodId, long clientId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.findPriceForClientRentAdjustment not written yet");
	}

	@Override
	public List<ClientRentAdjustment> getDistinctProductSizeFm(long productId, long clientId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.getDistinctProductSizeFm not written yet");
	}

	@Override
	public List<ClientRentAdjustmentView> loadAllForProductSizeFM(long rentAdjId, long productId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientRentAdjustment.loadAllForProductSizeFM not written yet");
	}
}
