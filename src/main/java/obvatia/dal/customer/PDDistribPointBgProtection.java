package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.Customer;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.DistribPointBgProtection;

/**
 * Persistence delegate for DISTRIBPOINTBGPROTECTION rows (distrib point bg protection): one column per field, references to other
 * rows as their ids. The row id is the id of the distribution point; a customer's budget protection is copied to the rows of its distribution points.
 */
@Repository
@Scope("prototype")
public class PDDistribPointBgProtection extends PersistenceDelegate<DistribPointBgProtection> implements IPDDistribPointBgProtection {

	private static final String COLUMNS = "T.DISTRIBPOINTBGPROTECTION_ID, T.GARMENTEMBLEM, T.GARMENTLOSS, T.GARMENTMAINTENANCE, T.GARMENTREPAIR, T.GARMENTSETUP, T.MBYOPROTECTION, T.MATERIALLOSS, T.MATERIALMAINTENANCE, T.CUSTOMER_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDDistribPointBgProtection() {
		ID_TABLE = "DISTRIBPOINTBGPROTECTION";
		CREATE = "insert into DISTRIBPOINTBGPROTECTION (DISTRIBPOINTBGPROTECTION_ID, GARMENTEMBLEM, GARMENTLOSS, GARMENTMAINTENANCE, GARMENTREPAIR, GARMENTSETUP, MBYOPROTECTION, MATERIALLOSS, MATERIALMAINTENANCE, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		STORE = "update DISTRIBPOINTBGPROTECTION set GARMENTEMBLEM = ?, GARMENTLOSS = ?, GARMENTMAINTENANCE = ?, GARMENTREPAIR = ?, GARMENTSETUP = ?, MBYOPROTECTION = ?, MATERIALLOSS = ?, MATERIALMAINTENANCE = ?, CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRIBPOINTBGPROTECTION_ID = ?";
		REMOVE = "delete from DISTRIBPOINTBGPROTECTION where DISTRIBPOINTBGPROTECTION_ID = ?";
		LOAD = "select " + COLUMNS + " from DISTRIBPOINTBGPROTECTION T where T.DISTRIBPOINTBGPROTECTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DISTRIBPOINTBGPROTECTION where DISTRIBPOINTBGPROTECTION_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, DistribPointBgProtection po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setGarmentEmblem(rs.getInt(i++) == 1);
		po.setGarmentLoss(rs.getInt(i++) == 1);
		po.setGarmentMaintenance(rs.getInt(i++) == 1);
		po.setGarmentRepair(rs.getInt(i++) == 1);
		po.setGarmentSetup(rs.getInt(i++) == 1);
		po.setMBYOProtection(rs.getInt(i++) == 1);
		po.setMaterialLoss(rs.getInt(i++) == 1);
		po.setMaterialMaintenance(rs.getInt(i++) == 1);
		long customerID = rs.getLong(i++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, DistribPointBgProtection po, long sysUserID, int i) throws SQLException {
		stmt.setInt(i++, po.getGarmentEmblem() ? 1 : 0);
		stmt.setInt(i++, po.getGarmentLoss() ? 1 : 0);
		stmt.setInt(i++, po.getGarmentMaintenance() ? 1 : 0);
		stmt.setInt(i++, po.getGarmentRepair() ? 1 : 0);
		stmt.setInt(i++, po.isGarmentSetup() ? 1 : 0);
		stmt.setInt(i++, po.getMBYOProtection() ? 1 : 0);
		stmt.setInt(i++, po.getMaterialLoss() ? 1 : 0);
		stmt.setInt(i++, po.getMaterialMaintenance() ? 1 : 0);
		if (po.getCustomer() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCustomer().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<DistribPointBgProtection> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// null criteria means no filter; "0=0" lets the optional condition be appended with " and
		// ".
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from DISTRIBPOINTBGPROTECTION T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.DISTRIBPOINTBGPROTECTION_ID", sc, rs -> {
			DistribPointBgProtection po = new DistribPointBgProtection();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<DistribPointBgProtection> select(String where, Object... params) throws ServerArchipelException {
		// where is pasted as text over alias T; values must go in params.
		return rows("select " + COLUMNS + " from DISTRIBPOINTBGPROTECTION T where " + where + " order by T.DISTRIBPOINTBGPROTECTION_ID", rs -> {
			DistribPointBgProtection po = new DistribPointBgProtection();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The ids of the distribution points of the customer (through its departments). */
	private ArrayList<Long> distributionPointsOf(long customerID) throws ServerArchipelException {
		return ids("select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? order by DP.DISTRIBUTIONPOINT_ID", customerID);
	}

	/** The customer of the protection: a customer's protection has the customer's id (BudgetProtectionHelper). */
	private static Customer customerOf(CustomerBudgetProtection protection) {
		// A protection with no customer set takes its own id as the customer id.
		return protection.getCustomer() != null ? protection.getCustomer() : new Customer(protection.getID());
	}

	/** Sets the flags of the row from the customer's budget protection; percentages above 0 switch a protection on. */
	private static void copyFlags(CustomerBudgetProtection from, DistribPointBgProtection to) {
		to.setGarmentEmblem(from.isGarmentEmblem());
		to.setGarmentLoss(from.isGarmentLoss());
		to.setGarmentMaintenance(from.isGarmentMaintenance());
		to.setGarmentRepair(from.isGarmentRepair());
		to.setGarmentSetup(from.isGarmentSetup());
		to.setMBYOProtection(from.getMBYOPercentage() > 0);
		to.setMaterialLoss(from.getMaterialLossPercentage() > 0);
		to.setMaterialMaintenance(from.getMaterialMaintenancePercentage() > 0);
	}

	private static boolean sameFlags(CustomerBudgetProtection c, DistribPointBgProtection d) {
		// The comparison goes through copyFlags, so percentages count only as on or off; the
		// customer, the id and the timestamp are not compared.
		DistribPointBgProtection expected = new DistribPointBgProtection();
		copyFlags(c, expected);
		return expected.getGarmentEmblem() == d.getGarmentEmblem() && expected.getGarmentLoss() == d.getGarmentLoss()
				&& expected.getGarmentMaintenance() == d.getGarmentMaintenance() && expected.getGarmentRepair() == d.getGarmentRepair()
				&& expected.isGarmentSetup() == d.isGarmentSetup() && expected.getMBYOProtection() == d.getMBYOProtection()
				&& expected.getMaterialLoss() == d.getMaterialLoss() && expected.getMaterialMaintenance() == d.getMaterialMaintenance();
	}

	/** Gives every distribution point of the customer that has no row yet the customer's protection. */
	public void createAllDPBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtection) throws ServerArchipelException {
		Customer customer = customerOf(customerBGProtection);
		for (long dpID : distributionPointsOf(customer.getID())) {
			// An existing row is never touched here, so repeated calls only add rows for new
			// distribution points.
			if (!select("T.DISTRIBPOINTBGPROTECTION_ID = ?", dpID).isEmpty()) {
				continue;
			}
			// The row id is the distribution point id, so each distribution point has at most one
			// row.
			DistribPointBgProtection dp = new DistribPointBgProtection(dpID);
			dp.setCustomer(customer);
			copyFlags(customerBGProtection, dp);
			create(dp);
		}
	}

	/**
	 * Carries a change of the customer's protection over to its distribution points: a row that still
	 * had the old customer values follows the new ones; a row changed at distribution-point level
	 * keeps its own values. Distribution points without a row get one.
	 */
	public void storeAllDPBudgetProtectionForCustomer(CustomerBudgetProtection customerBGProtection, CustomerBudgetProtection oldCustomerBGP)
			throws ServerArchipelException {
		Customer customer = customerOf(customerBGProtection);
		// Only rows whose CUSTOMER_ID is this customer are carried over. A row with a NULL
		// customer stays as it is and is not recreated either, since it already exists.
		for (DistribPointBgProtection dp : select("T.CUSTOMER_ID = ?", customer.getID())) {
			// With no old protection, every row of the customer is overwritten, including ones
			// changed at distribution-point level.
			if (oldCustomerBGP == null || sameFlags(oldCustomerBGP, dp)) {
				copyFlags(customerBGProtection, dp);
				store(dp);
			}
		}
		// Creating after the update loop keeps freshly created rows from being compared and stored
		// a second time.
		createAllDPBudgetProtectionForCustomer(customerBGProtection);
	}
}
