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
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of OrderedUsedORPack (table ORDEREDUSEDORPACK): the used OR packs ordered
 * through the web's OR scan dialog.
 */
@Repository
@Scope("prototype")
public class PDOrderedUsedORPack extends PersistenceDelegate<OrderedUsedORPack> implements IPDOrderedUsedORPack {

	private static final String FIELDS = "ORDEREDUSEDORPACK_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDOrderedUsedORPack() {
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ORDEREDUSEDORPACK (" + FIELDS + ") values (?, ?, ?)";
		STORE = "update ORDEREDUSEDORPACK set SYSTEMUSER_ID = ?, TIMESTAMP = ? where ORDEREDUSEDORPACK_ID = ?";
		REMOVE = "delete from ORDEREDUSEDORPACK where ORDEREDUSEDORPACK_ID = ?";
		LOAD = "select " + FIELDS + " from ORDEREDUSEDORPACK where ORDEREDUSEDORPACK_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ORDEREDUSEDORPACK where ORDEREDUSEDORPACK_ID = ? for update";
	}

	@Override
	public ArrayList<OrderedUsedORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<OrderedUsedORPack> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select " + FIELDS + " from ORDEREDUSEDORPACK where 0=0";
			String where = getSQLWhere(sc);
			if (where != null) {
				sql += " AND " + where;
			}
			stmt = Transaction.getConnection().prepareStatement(sql + " order by ORDEREDUSEDORPACK_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OrderedUsedORPack p = new OrderedUsedORPack(rs.getLong(1));
				p.setSystemUserID(rs.getLong(2));
				p.setTimestamp(rs.getTimestamp(3));
				al.add(p);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The rows the web dialog selects; they carry no text, so the language changes nothing. */
	@Override
	public ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrderedUsedORPack po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(2));
			po.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, OrderedUsedORPack po, long sysUserID) throws Exception {
		po.setID(getTableNextID(Transaction.getConnection(), "ORDEREDUSEDORPACK"));
		stmt.setLong(1, po.getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, OrderedUsedORPack po, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}
}
