package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for WEAREREMPPRICE rows: the prices of a wearer's employment, each in force from its STARTDATE on. Created and loaded by
 * id (the anniversary price update).
 */
@Repository
@Scope("prototype")
public class PDWearerEmpPrice extends PersistenceDelegate<WearerEmpPrice> {

	public PDWearerEmpPrice() {
		ID_TABLE = "WEAREREMPPRICE";
		NEXT_ID_ON_CREATE = true; // the update creates each raised price through one object
		CREATE = "insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		LOAD = "select WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from WEAREREMPPRICE where WEAREREMPPRICE_ID = ?";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerEmpPrice po, int i) throws SQLException {
		// Reads columns in LOAD's select order starting at i; the returned index is the one after
		// the last column read.
		po.setID(rs.getLong(i++));
		// This row holds only the employment's id, so nothing more of the employment is read.
		po.setWearerEmployment(new WearerEmployment(rs.getLong(i++)));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WearerEmpPrice po, long sysUserID, int i) throws SQLException {
		// Binds the five values after WEAREREMPPRICE_ID, in CREATE's column order, and returns the
		// next free index.
		stmt.setLong(i++, po.getWearerEmployment().getID());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		// TIMESTAMP is set to the time of writing; any timestamp on the object is not used.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
