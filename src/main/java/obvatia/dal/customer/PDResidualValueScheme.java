/*
 * Maps RESIDUALVALUESCHEME rows to ResidualValueScheme objects and back, for the insert, update,
 * delete, load and lock statements that the constructor sets as SQL text. readDataIntoObject reads
 * the row over COLUMNS and bindFields writes it. bindFields binds its values in the order that
 * CREATE uses after the id and that STORE uses before its trailing id. getCollection and select
 * build their lists with the same reader, ordered by id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ResidualValueScheme;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for RESIDUALVALUESCHEME rows (residual value scheme): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDResidualValueScheme extends PersistenceDelegate<ResidualValueScheme> implements IPDResidualValueScheme {

	/**
	 * readDataIntoObject reads in this column order. Alias T is the name that getSQLWhere
	 * conditions and the where text passed to select refer to.
	 */
	private static final String COLUMNS = "T.RESIDUALVALUESCHEME_ID, T.CALCULATIONBASIS, T.REPLACEMENTPRICETYPE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDResidualValueScheme() {
		ID_TABLE = "RESIDUALVALUESCHEME";
		CREATE = "insert into RESIDUALVALUESCHEME (RESIDUALVALUESCHEME_ID, CALCULATIONBASIS, REPLACEMENTPRICETYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update RESIDUALVALUESCHEME set CALCULATIONBASIS = ?, REPLACEMENTPRICETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RESIDUALVALUESCHEME_ID = ?";
		REMOVE = "delete from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ?";
		LOAD = "select " + COLUMNS + " from RESIDUALVALUESCHEME T where T.RESIDUALVALUESCHEME_ID = ?";
		// The for update clause locks the row for the rest of the transaction while its last
		// writer and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESIDUALVALUESCHEME where RESIDUALVALUESCHEME_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, ResidualValueScheme po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCalculationBasis(rs.getLong(i++));
		po.setReplacementPriceType(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ResidualValueScheme po, long sysUserID, int i) throws SQLException {
		// These four values fill places 2 to 5 of CREATE, after the id, and places 1 to 4 of
		// STORE, before the where id. The returned index is the next free place. The timestamp is
		// the current time, not the one held in po.
		stmt.setLong(i++, po.getCalculationBasis());
		stmt.setInt(i++, po.getReplacementPriceType());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<ResidualValueScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// The 0=0 condition lets the optional criteria always be appended with "and". Without
		// criteria, every row comes back.
		return rows("select " + COLUMNS + " from RESIDUALVALUESCHEME T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.RESIDUALVALUESCHEME_ID", sc, rs -> {
			ResidualValueScheme po = new ResidualValueScheme();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<ResidualValueScheme> select(String where, Object... params) throws ServerArchipelException {
		// The where text is pasted into the SQL as it stands, so values must go in params, which
		// are bound in order.
		return rows("select " + COLUMNS + " from RESIDUALVALUESCHEME T where " + where + " order by T.RESIDUALVALUESCHEME_ID", rs -> {
			ResidualValueScheme po = new ResidualValueScheme();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
}
