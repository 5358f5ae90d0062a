/*
 * Reads and writes emblem templates and runs a few statements on their lines and emblem history.
 * The constructor sets the base class's SQL templates from the local column list, and bindFields
 * and read convert one template to and from a row by fixed positions. loadDetails adds the lines
 * through the line delegate taken from Main.getBean. getUnique, clearEmblemHistory and
 * updateEmblemTemplatesForProduct prepare their own statements on the transaction's connection and
 * pass any failure to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.EmblemTemplateDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Emblem templates (EMBLEMTEMPLATE): a customer's set of emblems (its EMBLEMTEMPLATELINE rows)
 * put on garments. The class also serves as the lock of contract compliancy processing when it
 * rewrites template prices.
 */
@Repository
@Scope("prototype")
public class PDEmblemTemplate extends PersistenceDelegate<EmblemTemplate> implements IPDEmblemTemplate {

	/**
	 * Column order that read's fixed indexes 1 to 7 and bindFields both follow; changing it means
	 * changing both.
	 */
	private static final String TABLE_FIELDS = "EMBLEMTEMPLATE_ID, CODE, DESCRIPTION, CUSTOMER_ID, RENTEMBLEM, SYSTEMUSER_ID, TIMESTAMP";

	public PDEmblemTemplate() {
		ID_TABLE = "EMBLEMTEMPLATE";
		CREATE = "insert into EMBLEMTEMPLATE (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS + " from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ?";
		STORE = "update EMBLEMTEMPLATE set CODE = ?, DESCRIPTION = ?, CUSTOMER_ID = ?, RENTEMBLEM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where EMBLEMTEMPLATE_ID = ?";
		REMOVE = "delete from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ? for update";
	}

	/**
	 * Binds the six columns after the ID from col and returns the next index. A missing customer,
	 * or one whose ID is 0 or less, is stored as NULL, so a template without a customer has a NULL
	 * CUSTOMER_ID.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, EmblemTemplate et, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, et.getCode());
		stmt.setString(col++, et.getDescription());
		if (et.getCustomer() != null && et.getCustomer().getID() > 0) {
			stmt.setLong(col++, et.getCustomer().getID());
		} else {
			stmt.setNull(col++, Types.NUMERIC);
		}
		stmt.setString(col++, et.isRentEmblem() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Runs the LOAD statement that the caller prepared, binding only the ID, and raises
	 * SQLException with the NO_DATA_FOUND vendor code when no row matches. The result set is
	 * closed here, while the statement stays with the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, EmblemTemplate po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void read(ResultSet rs, EmblemTemplate et) throws SQLException {
		et.setID(rs.getLong(1));
		et.setCode(rs.getString(2));
		et.setDescription(rs.getString(3));
		long customerID = rs.getLong(4);
		et.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		// Any value other than Y, NULL included, reads as false, which matches the Y/N that
		// bindFields writes.
		et.setRentEmblem("Y".equals(rs.getString(5)));
		et.setSystemUserID(rs.getLong(6));
		et.setTimestamp(rs.getTimestamp(7));
	}

	/** The template's lines (EMBLEMTEMPLATELINE) as its emblems. */
	@Override
	public void loadDetails(EmblemTemplate po) throws ServerArchipelException {
		// The lines come back ordered by EMBLEMTEMPLATELINE_ID and are set on the template in that
		// order.
		po.setAllEmblems(Main.getBean(PDEmblemTemplateLine.class).list("select " + PDEmblemTemplateLine.TABLE_FIELDS
				+ " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATE_ID = ? order by EMBLEMTEMPLATELINE_ID", null, po.getID()));
	}

	@Override
	public ArrayList<EmblemTemplate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getInfoCollection(sc);
	}

	@Override
	public ArrayList<EmblemTemplate> getInfoCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Templates are sorted by code rather than by ID, and getCollection returns this same
		// list.
		return rows("select " + TABLE_FIELDS + " from EMBLEMTEMPLATE" + (where != null ? " where " + where : "")
				+ " order by CODE", sc, rs -> {
			EmblemTemplate et = new EmblemTemplate();
			read(rs, et);
			return et;
		});
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Criteria can name only code, description and customer; ID and rentEmblem are rejected
		// with IllegalArgumentException.
		switch (property) {
		case "code":
			return "CODE";
		case "description":
			return "DESCRIPTION";
		case "customer":
			return "CUSTOMER_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Deletes the emblem history of the template's lines that is not invoiced yet; true when rows
	 * were deleted.
	 */
	@Override
	public boolean clearEmblemHistory(long idEmblemTemplate) throws ServerArchipelException {
		// History rows already tied to an invoice header stay. Example: a template whose lines
		// have three history rows, one of them invoiced, loses two rows and gets true.
		return update("delete from EMBLEMHISTORY where INVOICEHEADER_ID is null and EMBLEMTEMPLATELINE_ID in "
				+ "(select EMBLEMTEMPLATELINE_ID from EMBLEMTEMPLATELINE where EMBLEMTEMPLATE_ID = ?)", idEmblemTemplate) > 0;
	}

	/** Marks the templates with a line of the product as changed, so clients load them again. */
	@Override
	public void updateEmblemTemplatesForProduct(long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Only the audit columns change, to the session user and the current time. A template
			// with several lines of the product is still updated once, because the in-list matches
			// its ID once.
			stmt = con.prepareStatement("update EMBLEMTEMPLATE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATE_ID in "
					+ "(select EMBLEMTEMPLATE_ID from EMBLEMTEMPLATELINE where PRODUCT_ID = ?)");
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, productID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The id of the other template with the same code for the same customer, or -1. */
	@Override
	public long getUnique(EmblemTemplate emblemTemplate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL turns a NULL customer into -1, which matches the -1 bound for a template without
			// a customer, so templates without a customer are compared among themselves. Excluding
			// the template's own ID keeps a stored template from finding itself. Example: code A1
			// with no customer binds (A1, -1, its ID) and finds another A1 that has no customer.
			stmt = con.prepareStatement("select EMBLEMTEMPLATE_ID from EMBLEMTEMPLATE where CODE = ? and NVL(CUSTOMER_ID, -1) = ? "
					+ "and EMBLEMTEMPLATE_ID <> ?");
			stmt.setString(1, emblemTemplate.getCode());
			stmt.setLong(2, emblemTemplate.getCustomer() != null ? emblemTemplate.getCustomer().getID() : -1);
			stmt.setLong(3, emblemTemplate.getID());
			rs = stmt.executeQuery();
			// When several templates match, only the first row's ID is returned.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns instead of throwing; the caller then sees -1, as
			// if no duplicate existed.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Not served yet: the route assistant's EmblemTemplateDTO (obvatia.dto.ra) has no fields to
	 * fill, and nothing calls this.
	 */
	@Override
	public List<EmblemTemplateDTO> getAllEmblemTemplatesForRA(List<Long> emblemTemplateIDList) throws ServerArchipelException {
		throw new UnsupportedOperationException("EmblemTemplateDTO has no fields yet");
	}

	/**
	 * Runs one statement with a single long parameter and returns the affected row count, or 0 if
	 * the handler returns after a failure.
	 */
	private int update(String sql, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, id);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
