/*
 * Maps ORDEREDUSEDORPACK rows, which hold only a key, the user who last wrote them and a
 * timestamp, to OrderedUsedORPack objects. The constructor supplies the SQL that the base delegate
 * runs, getCollection adds a where clause built from the selection criteria and reads each row
 * through readDataIntoObject, and the web variant forwards to getCollection.
 */
package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Language;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of OrderedUsedORPack (table ORDEREDUSEDORPACK): the used OR packs ordered
 * through the web's OR scan dialog.
 */
@Repository
@Scope("prototype")
public class PDOrderedUsedORPack extends PersistenceDelegate<OrderedUsedORPack> implements IPDOrderedUsedORPack {

	/**
	 * readDataIntoObject and CREATE both follow this order of three columns.
	 */
	private static final String FIELDS = "ORDEREDUSEDORPACK_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDOrderedUsedORPack() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "ORDEREDUSEDORPACK";
		CREATE = "insert into ORDEREDUSEDORPACK (" + FIELDS + ") values (?, ?, ?)";
		// The user and the timestamp fill parameters 1 and 2, as bindFields writes them, and the
		// key is the third parameter.
		STORE = "update ORDEREDUSEDORPACK set SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORDEREDUSEDORPACK_ID = ?";
		REMOVE = "delete from ORDEREDUSEDORPACK where ORDEREDUSEDORPACK_ID = ?";
		LOAD = "select " + FIELDS + " from ORDEREDUSEDORPACK where ORDEREDUSEDORPACK_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ORDEREDUSEDORPACK where ORDEREDUSEDORPACK_ID = ? for update";
	}

	@Override
	public ArrayList<OrderedUsedORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The constant condition 0=0 lets a criteria clause be joined with AND whether or not one
		// exists, and with no clause every row is returned in key order.
		return rows("select " + FIELDS + " from ORDEREDUSEDORPACK where 0=0" + (where != null ? " AND " + where : "") + " order by ORDEREDUSEDORPACK_ID", sc, rs -> {
			OrderedUsedORPack p = new OrderedUsedORPack();
			readDataIntoObject(rs, p, 1);
			return p;
		});
	}

	/** The rows the web dialog selects; they carry no text, so the language changes nothing. */
	@Override
	public ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, OrderedUsedORPack po, int i) throws SQLException {
		// Each i++ moves to the next of the three columns, so the method returns the start column
		// plus three.
		po.setID(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, OrderedUsedORPack po, long sysUserID, int i) throws SQLException {
		// Only the user and the current time are written, since the row has no other non-key
		// column.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
