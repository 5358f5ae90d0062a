package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of UniqueORPack (table UNIQUEORPACK, keyed by UNIQUEITEM_ID: a pack is a
 * unique item). A pack loaded on a cart carries its CART_ID until it is unloaded, sterilised or
 * cancelled. The collection select also offers the sterilisation run of the pack's last sterile
 * record (STERILIZATIONRUN_ID of UNIQUEORPACKSTERILE) as a condition field.
 */
@Repository
@Scope("prototype")
public class PDUniqueORPack extends PersistenceDelegate<UniqueORPack> implements IPDUniqueORPack {

	/** Result codes of cancelPack (messages msgCancelResult0..4 of ORPackStatusControl_Res). */
	public static final int CANCELLED = 0;
	public static final int NOT_FOUND = 1;
	public static final int ALREADY_CANCELLED = 2;
	public static final int IN_USE = 3;
	public static final int NOT_CANCELLED = 4;

	/**
	 * Column order is shared by CREATE, LOAD, readDataIntoObject offsets and the bindFields values
	 * array, so a column added or moved here must be added or moved in all of them.
	 */
	private static final String FIELDS = "UNIQUEITEM_ID, TREATMENTTYPE_ID, LABELLAYOUT_ID, CREATIONEMPLOYEE_ID, CREATIONTIMESTAMP, "
			+ "ASSEMBLEEMPLOYEE_ID, ASSEMBLETIMESTAMP, ASSEMBLEENDTIMESTAMP, ASSEMBLESECONDS, LOADEMPLOYEE_ID, LOADTIMESTAMP, "
			+ "DELIVERYEMPLOYEE_ID, DELIVERYTIMESTAMP, DELIVERYPOINT_ID, CANCELEMPLOYEE_ID, CANCELTIMESTAMP, RECALLEMPLOYEE_ID, "
			+ "RECALLTIMESTAMP, REASONCODE_ID, BATCHNUMBER, STOCKEXPIRATIONDATE, SYSTEMUSER_ID, TIMESTAMP";
	/**
	 * Must equal the number of columns in FIELDS, because CREATE takes its placeholder count from
	 * it.
	 */
	private static final int NR_FIELDS = 23;

	public PDUniqueORPack() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "UNIQUEITEM";
		CREATE = "insert into UNIQUEORPACK (" + FIELDS + ") values (" + getParams(NR_FIELDS) + ")";
		// The 22 set columns are FIELDS without UNIQUEITEM_ID, so bindFields fills parameters 1 to
		// 22 and the id takes parameter 23.
		STORE = "update UNIQUEORPACK set TREATMENTTYPE_ID = ?, LABELLAYOUT_ID = ?, CREATIONEMPLOYEE_ID = ?, CREATIONTIMESTAMP = ?, "
				+ "ASSEMBLEEMPLOYEE_ID = ?, ASSEMBLETIMESTAMP = ?, ASSEMBLEENDTIMESTAMP = ?, ASSEMBLESECONDS = ?, LOADEMPLOYEE_ID = ?, "
				+ "LOADTIMESTAMP = ?, DELIVERYEMPLOYEE_ID = ?, DELIVERYTIMESTAMP = ?, DELIVERYPOINT_ID = ?, CANCELEMPLOYEE_ID = ?, "
				+ "CANCELTIMESTAMP = ?, RECALLEMPLOYEE_ID = ?, RECALLTIMESTAMP = ?, REASONCODE_ID = ?, BATCHNUMBER = ?, "
				+ "STOCKEXPIRATIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEORPACK where UNIQUEITEM_ID = ?";
		LOAD = "select " + FIELDS + " from UNIQUEORPACK where UNIQUEITEM_ID = ?";
		// "for update" keeps the row locked until the surrounding transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEORPACK where UNIQUEITEM_ID = ? for update";
	}

	@Override
	public ArrayList<UniqueORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The inner view adds STERILIZATIONRUN_ID so that criteria can name it; it holds the
		// highest run id of the pack's sterile rows, or null when there are none. "0=0" lets the
		// criteria always be joined with AND.
		String sql = "select " + FIELDS + " from (select UORP.*, (select max(S.STERILIZATIONRUN_ID) from UNIQUEORPACKSTERILE S"
				+ " where S.UNIQUEITEM_ID = UORP.UNIQUEITEM_ID) STERILIZATIONRUN_ID from UNIQUEORPACK UORP) V where 0=0";
		String sqlWhere = getSQLWhere(sc);
		return rows(sql + (sqlWhere != null ? " AND " + sqlWhere : "") + " order by UNIQUEITEM_ID", sc, rs -> {
			UniqueORPack pack = new UniqueORPack();
			readDataIntoObject(rs, pack, 1);
			return pack;
		});
	}

	@Override
	public ArrayList<UniqueORPack> getORPacksForCart(long cartID) throws ServerArchipelException {
		return rows("select " + FIELDS + " from UNIQUEORPACK where CART_ID = ? order by UNIQUEITEM_ID", rs -> {
			// The id is read again from column 1 by readDataIntoObject.
			UniqueORPack pack = new UniqueORPack(rs.getLong(1));
			readDataIntoObject(rs, pack, 1);
			return pack;
		}, cartID);
	}

	/** Takes the pack off its cart (after its sterilisation was confirmed). */
	@Override
	public void deletePacksForCart(long uniqueORPackID) throws ServerArchipelException {
		// No row is deleted; only CART_ID is cleared, for the one pack given by id.
		execute("update UNIQUEORPACK set CART_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				getSysUserID(), now(), uniqueORPackID);
	}

	/** Unloads the pack from its cart: no cart, and the employee and time of the unload recorded. */
	@Override
	public void unloadFromCart(long uniqueORPackID, long employeeID) throws ServerArchipelException {
		// A non-positive employeeID stores no load employee; LOADTIMESTAMP is overwritten with the
		// unload time.
		execute("update UNIQUEORPACK set CART_ID = null, LOADEMPLOYEE_ID = ?, LOADTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where UNIQUEITEM_ID = ?", (employeeID > 0 ? Long.valueOf(employeeID) : null), now(), getSysUserID(), now(), uniqueORPackID);
	}

	/**
	 * Cancels a pack: 1 when there is no such pack, 2 when it is cancelled already, 3 when a manual
	 * cancel (cancellingType 1) meets a pack on a cart or delivered, 4 when the row was not changed,
	 * else 0. A cancel from a rejected charge (cancellingType 2) also takes the pack off its cart.
	 */
	@Override
	public int cancelPack(long uniqueORPackID, long reasonCodeID, long employeeID, String chargeNumber, int cancellingType)
			throws ServerArchipelException {
		// getObject keeps a NULL CART_ID as null, where getLong would return 0.
		Object[] state = firstRow("select CANCELTIMESTAMP, CART_ID, DELIVERYTIMESTAMP from UNIQUEORPACK where UNIQUEITEM_ID = ?",
				rs -> new Object[] { rs.getTimestamp(1), rs.getObject(2), rs.getTimestamp(3) }, uniqueORPackID);
		if (state == null) {
			return NOT_FOUND;
		}
		if (state[0] != null) {
			return ALREADY_CANCELLED;
		}
		// Only cancellingType 1 is refused for a pack on a cart or delivered; every other type
		// goes on to cancel.
		if (cancellingType == 1 && (state[1] != null || state[2] != null)) {
			return IN_USE;
		}
		// Every cancel clears CART_ID. A null chargeNumber keeps the stored BATCHNUMBER, and
		// non-positive ids are stored as NULL.
		int rows = execute("update UNIQUEORPACK set CANCELEMPLOYEE_ID = ?, CANCELTIMESTAMP = ?, REASONCODE_ID = ?, "
				+ "BATCHNUMBER = coalesce(?, BATCHNUMBER), CART_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				(employeeID > 0 ? Long.valueOf(employeeID) : null), now(), (reasonCodeID > 0 ? Long.valueOf(reasonCodeID) : null), chargeNumber, getSysUserID(), now(), uniqueORPackID);
		// NOT_CANCELLED covers an update that matched no row, for example when the row was removed
		// after the read.
		return rows == 1 ? CANCELLED : NOT_CANCELLED;
	}

	/**
	 * Moves the packs produced by the business unit from its old deposit location to its current
	 * sterile (sterile = true) or non-sterile one.
	 */
	@Override
	public void updateProducingDepositLocationForORPack(BusinessUnit bu, String oldDepositLocation, boolean sterile)
			throws ServerArchipelException {
		String newLocation = sterile ? bu.getDepositLocationSterile() : bu.getDepositLocationNonSterile();
		// Without an old location, or when it already equals the new one, no row needs moving.
		if (oldDepositLocation == null || oldDepositLocation.equals(newLocation)) {
			return;
		}
		execute("update UNIQUEORPACK set DEPOSITSTOCKLOCATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PRODUCEDBYBU_ID = ? and DEPOSITSTOCKLOCATION = ?", newLocation, getSysUserID(), now(), bu.getID(),
				oldDepositLocation);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private static long idOf(Object o) {
		// -1 for null, or for anything that is not a PersistentObject; bindFields writes it as SQL
		// NULL.
		return o instanceof PersistentObject ? ((PersistentObject) o).getID() : -1;
	}

	/** Reads a FIELDS row, from column o on, into the pack. */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueORPack p, int o) throws SQLException {
		p.setID(rs.getLong(o));
		// A negative value from optLong is kept as no reference.
		long id = optLong(rs, o + 1);
		p.setTreatmentType(id < 0 ? null : new TreatmentType(id));
		id = optLong(rs, o + 2);
		p.setLabelLayout(id < 0 ? null : new LabelLayout(id));
		id = optLong(rs, o + 3);
		p.setCreationEmployee(id < 0 ? null : new Employee(id));
		p.setCreationTimestamp(rs.getTimestamp(o + 4));
		id = optLong(rs, o + 5);
		p.setAssembleEmployee(id < 0 ? null : new Employee(id));
		p.setAssembleTimestamp(rs.getTimestamp(o + 6));
		p.setAssembleEndTimestamp(rs.getTimestamp(o + 7));
		// A NULL ASSEMBLESECONDS reads as 0.
		p.setAssembleSeconds(rs.getInt(o + 8));
		id = optLong(rs, o + 9);
		p.setLoadEmployee(id < 0 ? null : new Employee(id));
		p.setLoadTimestamp(rs.getTimestamp(o + 10));
		id = optLong(rs, o + 11);
		p.setDeliveryEmployee(id < 0 ? null : new Employee(id));
		p.setDeliveryTimestamp(rs.getTimestamp(o + 12));
		id = optLong(rs, o + 13);
		p.setDeliveryPoint(id < 0 ? null : new DeliveryPoint(id));
		id = optLong(rs, o + 14);
		p.setCancelEmployee(id < 0 ? null : new Employee(id));
		p.setCancelTimestamp(rs.getTimestamp(o + 15));
		id = optLong(rs, o + 16);
		p.setRecallEmployee(id < 0 ? null : new Employee(id));
		p.setRecallTimestamp(rs.getTimestamp(o + 17));
		id = optLong(rs, o + 18);
		p.setReasoneCode(id < 0 ? null : new ReasonCode(id));
		p.setBatchNumber(rs.getString(o + 19));
		p.setStockExpirationDate(rs.getDate(o + 20));
		p.setSystemUserID(rs.getLong(o + 21));
		p.setTimestamp(rs.getTimestamp(o + 22));
		// Returns the next column after the 23 read; for example o = 1 returns 24.
		return o + 23;
	}

	/**
	 * The pack takes the id of its unique item (created before it), which the default create
	 * keeps; the id is the first parameter on insert and the last on update.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, UniqueORPack p, long sysUserID, int index) throws SQLException {
		// The same order as FIELDS without UNIQUEITEM_ID, 22 values. The last one is always the
		// current time, not the pack's own timestamp.
		Object[] values = { idOf(p.getTreatmentType()), idOf(p.getLabelLayout()), idOf(p.getCreationEmployee()), p.getCreationTimestamp(),
				idOf(p.getAssembleEmployee()), p.getAssembleTimestamp(), p.getAssembleEndTimestamp(), p.getAssembleSeconds(),
				idOf(p.getLoadEmployee()), p.getLoadTimestamp(), idOf(p.getDeliveryEmployee()), p.getDeliveryTimestamp(),
				idOf(p.getDeliveryPoint()), idOf(p.getCancelEmployee()), p.getCancelTimestamp(), idOf(p.getRecallEmployee()),
				p.getRecallTimestamp(), idOf(p.getReasoneCode()), p.getBatchNumber(), p.getStockExpirationDate(), sysUserID,
				new Timestamp(System.currentTimeMillis()) };
		// Positions in values of the idOf entries. The array must stay sorted for binarySearch and
		// in step with values.
		int[] idColumns = { 0, 1, 2, 4, 8, 10, 12, 13, 15, 17 };
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			boolean isId = java.util.Arrays.binarySearch(idColumns, i) >= 0;
			// An id of 0 or below, including the -1 from idOf, is bound as NULL.
			if (isId && ((Long) v) <= 0) {
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			} else if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
				stmt.setTimestamp(index++, new Timestamp(((java.util.Date) v).getTime()));
			} else {
				stmt.setObject(index++, v);
			}
		}
		// The next free index. For an insert starting at 2 this is 24. For an update starting at 1
		// it is 23, the UNIQUEITEM_ID of the where clause.
		return index;
	}
}
