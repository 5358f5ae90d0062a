/*
 * Maps CONTAINERBILLPERCUSTOMER rows to ContainerBillPerCustomer objects and back, and finds the
 * bills of a customer that are active on a date. The constructor fills the inherited SQL strings.
 * readDataIntoObject reads the columns in COLUMNS order, and bindFields binds the nine non-key
 * fields; both return the next free index, so the key can be bound before the fields for an insert
 * and after them for an update. All queries go through the inherited rows helper with the same
 * column list and are ordered by id. The supplier lookup first lists the active bills and then
 * checks each one with a further query.
 */
package obvatia.dal.customer.containerbilling;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ContainerType;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.List;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;

/**
 * Persistence delegate for CONTAINERBILLPERCUSTOMER rows (container bill per customer): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDContainerBillPerCustomer extends PersistenceDelegate<ContainerBillPerCustomer> implements IPDContainerBillPerCustomer {

	/**
	 * The order here must match the order in which readDataIntoObject reads, and every query using
	 * it must alias the table as T.
	 */
	private static final String COLUMNS = "T.CONTAINERBILLPERCUSTOMER_ID, T.CONTAINERTYPE_ID, T.COSTCENTER_ID, T.CUSTOMER_ID, T.QTYALLOWEDFREEONSITE, T.RENTPERIODDELAYWEEKS, T.STARTDATE, T.ENDDATE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDContainerBillPerCustomer() {
		ID_TABLE = "CONTAINERBILLPERCUSTOMER";
		// The ten columns are the id followed by the nine fields in the order bindFields binds
		// them; STORE lists the same nine and then puts the id last in its where clause.
		CREATE = "insert into CONTAINERBILLPERCUSTOMER (CONTAINERBILLPERCUSTOMER_ID, CONTAINERTYPE_ID, COSTCENTER_ID, CUSTOMER_ID, QTYALLOWEDFREEONSITE, RENTPERIODDELAYWEEKS, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		STORE = "update CONTAINERBILLPERCUSTOMER set CONTAINERTYPE_ID = ?, COSTCENTER_ID = ?, CUSTOMER_ID = ?, QTYALLOWEDFREEONSITE = ?, RENTPERIODDELAYWEEKS = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINERBILLPERCUSTOMER_ID = ?";
		REMOVE = "delete from CONTAINERBILLPERCUSTOMER where CONTAINERBILLPERCUSTOMER_ID = ?";
		LOAD = "select " + COLUMNS + " from CONTAINERBILLPERCUSTOMER T where T.CONTAINERBILLPERCUSTOMER_ID = ?";
		// Locks the row with for update and reads back who wrote it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERBILLPERCUSTOMER where CONTAINERBILLPERCUSTOMER_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, ContainerBillPerCustomer po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		long containerTypeID = rs.getLong(i++);
		// getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference apart from
		// an id. The referenced objects are built from the id alone, with no other fields loaded.
		po.setContainerType(rs.wasNull() ? null : new ContainerType(containerTypeID));
		long costCenterID = rs.getLong(i++);
		po.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long customerID = rs.getLong(i++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		// The int columns have no null check, so a NULL reads as 0; getDate returns null for a
		// NULL date.
		po.setQtyAllowedFreeOnSite(rs.getInt(i++));
		po.setRentPeriodDelayWeeks(rs.getInt(i++));
		po.setStartDate(rs.getDate(i++));
		po.setEndDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ContainerBillPerCustomer po, long sysUserID, int i) throws SQLException {
		if (po.getContainerType() == null) {
			// Binding NULL keeps a missing reference as NULL rather than 0, which matches the
			// wasNull check on the read side.
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getContainerType().getID());
		}
		if (po.getCostCenter() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCostCenter().getID());
		}
		if (po.getCustomer() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCustomer().getID());
		}
		stmt.setInt(i++, po.getQtyAllowedFreeOnSite());
		stmt.setInt(i++, po.getRentPeriodDelayWeeks());
		stmt.setDate(i++, po.getStartDate());
		stmt.setDate(i++, po.getEndDate());
		// The stored user and time are the caller's sysUserID and the current moment, not the
		// values held in po.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<ContainerBillPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With null criteria no filter is applied. The "0=0" lets the optional condition always be
		// appended with "and".
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CONTAINERBILLPERCUSTOMER T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.CONTAINERBILLPERCUSTOMER_ID", sc, rs -> {
			ContainerBillPerCustomer po = new ContainerBillPerCustomer();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<ContainerBillPerCustomer> select(String where, Object... params) throws ServerArchipelException {
		// The condition text is inserted into the SQL as it stands, and params fill its
		// placeholders in order.
		return rows("select " + COLUMNS + " from CONTAINERBILLPERCUSTOMER T where " + where + " order by T.CONTAINERBILLPERCUSTOMER_ID", rs -> {
			ContainerBillPerCustomer po = new ContainerBillPerCustomer();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/**
	 * The container bill of the customer that applies to containers of the packing supplier (the
	 * container type's supplier) delivered on the date; 0 when there is none.
	 */
	public long getActiveContainerBillPerCustomerIDForDistributionPoint(long customerID, long packingSupplierID, Date deliveryDate)
			throws ServerArchipelException {
		// The bills arrive in id order, so the first one that qualifies is returned.
		for (ContainerBillPerCustomer cb : getActiveContainerBillPerCustomerList(customerID, deliveryDate)) {
			// A bill qualifies when no supplier is given (id of 0 or less), when it has no
			// container type, or when the query finds that its container type belongs to the
			// supplier. For example, with bill 5 whose type belongs to supplier 9, bill 7 with no
			// type, and supplier 3: bill 5 fails the check and 7 is returned.
			if (packingSupplierID <= 0 || cb.getContainerType() == null
					|| !select("T.CONTAINERBILLPERCUSTOMER_ID = ? and T.CONTAINERTYPE_ID in (select CT.CONTAINERTYPE_ID from CONTAINERTYPE CT where CT.SUPPLIER_ID = ?)",
							cb.getID(), packingSupplierID).isEmpty()) {
				return cb.getID();
			}
		}
		// 0 is returned when no active bill qualifies.
		return 0;
	}

	/** The container bills of the customer active on the date. */
	public List<ContainerBillPerCustomer> getActiveContainerBillPerCustomerList(long customerID, Date date) throws ServerArchipelException {
		// A null start or end leaves that side open, and both bounds are inclusive, so a bill that
		// ends on the date is still active. The date is bound twice, once for each bound.
		return select("T.CUSTOMER_ID = ? and (T.STARTDATE is null or T.STARTDATE <= ?) and (T.ENDDATE is null or T.ENDDATE >= ?)", customerID, date, date);
	}
}
