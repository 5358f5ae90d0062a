package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for WEARERINVPRICE rows: the prices of a wearer's inventory line, each in force from its STARTDATE on. Created and loaded by
 * id (the anniversary price update).
 */
@Repository
@Scope("prototype")
public class PDWearerInvPrice extends PersistenceDelegate<WearerInvPrice> {

	public PDWearerInvPrice() {
		ID_TABLE = "WEARERINVPRICE";
		// Each create takes the next ID, so one object can be created repeatedly, each time as a
		// new row.
		NEXT_ID_ON_CREATE = true; // the update creates each raised price through one object
		// Six placeholders: the ID, then the five values bindFields binds in this column order.
		CREATE = "insert into WEARERINVPRICE (WEARERINVPRICE_ID, WEARERINVENTORY_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		LOAD = "select WEARERINVPRICE_ID, WEARERINVENTORY_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from WEARERINVPRICE where WEARERINVPRICE_ID = ?";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerInvPrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// The inventory reference is always built, even for an ID of 0.
		po.setWearerInventory(new WearerInventory(rs.getLong(i++)));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WearerInvPrice po, long sysUserID, int i) throws SQLException {
		// Fails with a NullPointerException when the price has no wearer inventory.
		stmt.setLong(i++, po.getWearerInventory().getID());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
