package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;


/**
 * Persistence delegate for GENERALINSURANCEPRICE rows (general insurance price): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDGeneralInsurancePrice extends PersistenceDelegate<GeneralInsurancePrice> implements IPDGeneralInsurancePrice {

	private static final String COLUMNS = "T.GENERALINSURANCEPRICE_ID, T.CREATIONTIMESTAMP, T.CREATIONUSERID, T.GENERALPRICELIST_ID, T.PRICE, T.PRIORITY, T.RATIFICATIONSTARTDATE, T.RATIFICATIONTIMESTAMP, T.RATIFICATIONUSERID, T.STARTDATE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDGeneralInsurancePrice() {
		CREATE = "insert into GENERALINSURANCEPRICE (GENERALINSURANCEPRICE_ID, CREATIONTIMESTAMP, CREATIONUSERID, GENERALPRICELIST_ID, PRICE, PRIORITY, RATIFICATIONSTARTDATE, RATIFICATIONTIMESTAMP, RATIFICATIONUSERID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		STORE = "update GENERALINSURANCEPRICE set CREATIONTIMESTAMP = ?, CREATIONUSERID = ?, GENERALPRICELIST_ID = ?, PRICE = ?, PRIORITY = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONTIMESTAMP = ?, RATIFICATIONUSERID = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALINSURANCEPRICE_ID = ?";
		REMOVE = "delete from GENERALINSURANCEPRICE where GENERALINSURANCEPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from GENERALINSURANCEPRICE T where T.GENERALINSURANCEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALINSURANCEPRICE where GENERALINSURANCEPRICE_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	static void read(ResultSet rs, GeneralInsurancePrice po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setCreationTimestamp(rs.getTimestamp(i++));
		po.setCreationUserID(rs.getLong(i++));
		long generalPriceListID = rs.getLong(i++);
		po.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		po.setPrice(rs.getDouble(i++));
		po.setPriority(rs.getInt(i++));
		po.setRatificationStartDate(rs.getDate(i++));
		po.setRatificationTimestamp(rs.getTimestamp(i++));
		po.setRatificationUserID(rs.getLong(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
	}

	private static int bind(PreparedStatement stmt, GeneralInsurancePrice po, long sysUserID, int i) throws SQLException {
		stmt.setTimestamp(i++, po.getCreationTimestamp());
		stmt.setLong(i++, po.getCreationUserID());
		if (po.getGeneralPriceList() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getGeneralPriceList().getID());
		}
		stmt.setDouble(i++, po.getPrice());
		stmt.setInt(i++, po.getPriority());
		stmt.setDate(i++, po.getRatificationStartDate());
		stmt.setTimestamp(i++, po.getRatificationTimestamp());
		stmt.setLong(i++, po.getRatificationUserID());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, GeneralInsurancePrice po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "GENERALINSURANCEPRICE");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GeneralInsurancePrice po, long sysUserID) throws Exception {
		int next = bind(stmt, po, sysUserID, 1);
		stmt.setLong(next, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralInsurancePrice po) throws Exception {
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
	public ArrayList<GeneralInsurancePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		ArrayList<GeneralInsurancePrice> al = new ArrayList<GeneralInsurancePrice>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from GENERALINSURANCEPRICE T where 0=0"
					+ (where != null ? " and " + where : "") + " order by T.GENERALINSURANCEPRICE_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralInsurancePrice po = new GeneralInsurancePrice();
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
	protected ArrayList<GeneralInsurancePrice> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from GENERALINSURANCEPRICE T where " + where + " order by T.GENERALINSURANCEPRICE_ID", rs -> {
			GeneralInsurancePrice po = new GeneralInsurancePrice();
			read(rs, po);
			return po;
		}, params);
	}
}
