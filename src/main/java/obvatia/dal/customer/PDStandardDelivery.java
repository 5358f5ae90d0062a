/*
 * Maps STANDARDDELIVERY rows to StandardDelivery objects: five flags stored as 1 or 0, three
 * references stored by id, and a truck load position. CREATE always writes SEQUENCENUMBER as 1,
 * and STORE never changes it. Beyond the single-row statements, the class finds a distribution
 * point's standard delivery by the lowest id. It also moves every standard delivery under a
 * customer's departments to one plant department in a single update.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for STANDARDDELIVERY rows (standard delivery): one column per field, references to other
 * rows as their ids. A standard delivery is made as sequence 1 of its distribution point, the one the web service finds.
 */
@Repository
@Scope("prototype")
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

	/**
	 * readDataIntoObject reads exactly this order of twelve columns. CREATE lists the same twelve
	 * plus the literal sequence number.
	 */
	private static final String COLUMNS = "T.STANDARDDELIVERY_ID, T.CLEANRETURN, T.CORRECTOVERDELIVERIES, T.CORRECTSHORTAGES, T.DELIVERSTERILE, T.DISTRIBUTIONPOINT_ID, T.GENERATINGZEROLINES, T.PLANTDEPARTMENT_ID, T.TRANSPORTARTICLE_ID, T.TRUCKLOADPOSITION, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDStandardDelivery() {
		ID_TABLE = "STANDARDDELIVERY";
		// getParams(12) gives the placeholders for the id and the eleven bound fields. The
		// trailing 1 fills SEQUENCENUMBER outside the bound parameters, so bindFields never binds
		// it.
		CREATE = "insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, CLEANRETURN, CORRECTOVERDELIVERIES, CORRECTSHORTAGES, DELIVERSTERILE, DISTRIBUTIONPOINT_ID, GENERATINGZEROLINES, PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, TRUCKLOADPOSITION, SYSTEMUSER_ID, TIMESTAMP, SEQUENCENUMBER) values (" + getParams(12) + ", 1)";
		STORE = "update STANDARDDELIVERY set CLEANRETURN = ?, CORRECTOVERDELIVERIES = ?, CORRECTSHORTAGES = ?, DELIVERSTERILE = ?, DISTRIBUTIONPOINT_ID = ?, GENERATINGZEROLINES = ?, PLANTDEPARTMENT_ID = ?, TRANSPORTARTICLE_ID = ?, TRUCKLOADPOSITION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERY_ID = ?";
		REMOVE = "delete from STANDARDDELIVERY where STANDARDDELIVERY_ID = ?";
		LOAD = "select " + COLUMNS + " from STANDARDDELIVERY T where T.STANDARDDELIVERY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERY where STANDARDDELIVERY_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, StandardDelivery po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// A flag reads as true only when the column holds exactly 1. A value of 0, a NULL (which
		// getInt gives as 0) or any other number reads as false.
		po.setCleanReturn(rs.getInt(i++) == 1);
		po.setCorrectOverDeliveries(rs.getInt(i++) == 1);
		po.setCorrectShortages(rs.getInt(i++) == 1);
		po.setDeliverSterile(rs.getInt(i++) == 1);
		long distributionPointID = rs.getLong(i++);
		// wasNull is checked after each getLong because a NULL reference column reads as 0. The
		// check turns a NULL into a null object instead of an object with id 0.
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		po.setGeneratingZeroLines(rs.getInt(i++) == 1);
		long plantDepartmentID = rs.getLong(i++);
		po.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(plantDepartmentID));
		long transportArticleID = rs.getLong(i++);
		po.setTransportArticle(rs.wasNull() ? null : new TransportArticle(transportArticleID));
		po.setTruckLoadPosition(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, StandardDelivery po, long sysUserID, int i) throws SQLException {
		// Flags are written as 1 or 0, the two values that readDataIntoObject turns back into
		// booleans. The binding order must follow STORE's column list, because STORE's where id
		// comes right after these.
		stmt.setInt(i++, po.getCleanReturn() ? 1 : 0);
		stmt.setInt(i++, po.getCorrectOverDeliveries() ? 1 : 0);
		stmt.setInt(i++, po.getCorrectShortages() ? 1 : 0);
		stmt.setInt(i++, po.getDeliverSterile() ? 1 : 0);
		if (po.getDistributionPoint() == null) {
			// A missing reference is written as NULL so that it reads back as null. The same holds
			// for the plant department and the transport article below.
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getDistributionPoint().getID());
		}
		stmt.setInt(i++, po.getGeneratingZeroLines() ? 1 : 0);
		if (po.getPlantDepartment() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getPlantDepartment().getID());
		}
		if (po.getTransportArticle() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getTransportArticle().getID());
		}
		stmt.setString(i++, po.getTruckLoadPosition());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<StandardDelivery> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// The 0=0 condition lets the optional criteria always be appended with "and". Without
		// criteria, every standard delivery is returned in id order.
		return rows("select " + COLUMNS + " from STANDARDDELIVERY T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.STANDARDDELIVERY_ID", sc, rs -> {
			StandardDelivery po = new StandardDelivery();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<StandardDelivery> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from STANDARDDELIVERY T where " + where + " order by T.STANDARDDELIVERY_ID", rs -> {
			StandardDelivery po = new StandardDelivery();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
	/** The id of the standard delivery of the distribution point; 0 when none. */
	public long getDeliveryStandardForDistributionPoint(long distributionPointID) throws ServerArchipelException {
		// min() returns one row even when nothing matches, with a NULL value. getObject then gives
		// null, which is not a Number, so the method returns 0. When a point has several
		// deliveries, the lowest id is chosen.
		Object id = firstRow("select min(STANDARDDELIVERY_ID) from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = ?", r -> r.getObject(1), distributionPointID);
		return id instanceof Number ? ((Number) id).longValue() : 0;
	}

	/** Moves the standard deliveries of the customer's distribution points to the plant department; returns the rows changed. */
	public int updateStandardDeliveryPlantDepartmentForCustomer(long customerID, long plantDepartmentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The subquery picks each distribution point whose department belongs to the customer.
			// The executeUpdate count is returned; for example, three such points with one
			// standard delivery each give 3.
			stmt = Transaction.getConnection().prepareStatement("update STANDARDDELIVERY set PLANTDEPARTMENT_ID = ? where DISTRIBUTIONPOINT_ID in"
					+ " (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?)");
			stmt.setLong(1, plantDepartmentID);
			stmt.setLong(2, customerID);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// This return is reached only when handle returns instead of throwing. The caller then
			// sees 0 rows changed.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

}
