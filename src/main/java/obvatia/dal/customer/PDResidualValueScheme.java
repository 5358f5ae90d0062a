package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ResidualValueScheme;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;


/**
 * Persistence delegate for RESIDUALVALUESCHEME rows (residual value scheme): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDResidualValueScheme extends PersistenceDelegate<ResidualValueScheme> implements IPDResidualValueScheme {

	private static final String COLUMNS = "T.RESIDUALVALUESCHEME_ID, T.CALCULATIONBASIS, T.REPLACEMENTPRICETYPE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDResidualValueScheme() {
		CREATE = "insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CALCULATIONBASIS, REPLACEMENTPRICETYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update RESIDUALVALUESCHEME set CALCULATIONBASIS = ?, REPLACEMENTPRICETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RESIDUALVALUESCHEME_ID = ?";
		REMOVE = "delete from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ?";
		LOAD = "select " + COLUMNS + " from RESIDUALVALUESCHEME T where T.RESIDUALVALUESCHEME_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	static void read(ResultSet rs, ResidualValueScheme po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setCalculationBasis(rs.getLong(i++));
		po.setReplacementPriceType(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
	}

	private static int bind(PreparedStatement stmt, ResidualValueScheme po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getCalculationBasis());
		stmt.setInt(i++, po.getReplacementPriceType());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, ResidualValueScheme po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "RESIDUALVALUESCHEME");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ResidualValueScheme po, long sysUserID) throws Exception {
		int next = bind(stmt, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResidualValueScheme po) throws Exception {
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
	}

	@Override
	public ArrayList<ResidualValueScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		ArrayList<ResidualValueScheme> al = new ArrayList<ResidualValueScheme>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from RESIDUALVALUESCHEME T where 0=0"
					+ (where != null ? " and " + where : "") + " order by T.RESIDUALVALUESCHEME_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResidualValueScheme po = new ResidualValueScheme();
				read(rs, po);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<ResidualValueScheme> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from RESIDUALVALUESCHEME T where " + where + " order by T.RESIDUALVALUESCHEME_ID", rs -> {
			ResidualValueScheme po = new ResidualValueScheme();
			read(rs, po);
			return po;
		}, params);
	}
}
