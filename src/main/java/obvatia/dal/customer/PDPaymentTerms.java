/*
 * Maps PAYMENTTERMS rows to PaymentTerms objects: a code, two discount periods with their discount
 * rates, and the net payment days. The constructor sets the SQL for the base class.
 * readDataIntoObject and bindFields convert between the nine columns and the fields in COLUMNS
 * order. getCollection and select return matching rows ordered by id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PaymentTerms;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for PAYMENTTERMS rows (payment terms): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDPaymentTerms extends PersistenceDelegate<PaymentTerms> implements IPDPaymentTerms {

	/**
	 * readDataIntoObject reads these nine columns by position, from the id at 1 to the timestamp
	 * at 9.
	 */
	private static final String COLUMNS = "T.PAYMENTTERMS_ID, T.CODE, T.DISCOUNTDAYS, T.DISCOUNTDAYS2, T.NETPAYMENTDAYS, T.PAYMENTDISCOUNT, T.PAYMENTDISCOUNT2, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDPaymentTerms() {
		ID_TABLE = "PAYMENTTERMS";
		// The eight values after the id follow the order in which bindFields binds them.
		CREATE = "insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, DISCOUNTDAYS, DISCOUNTDAYS2, NETPAYMENTDAYS, PAYMENTDISCOUNT, PAYMENTDISCOUNT2, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		// bindFields fills the eight set columns, and the id is the ninth placeholder.
		STORE = "update PAYMENTTERMS set CODE = ?, DISCOUNTDAYS = ?, DISCOUNTDAYS2 = ?, NETPAYMENTDAYS = ?, PAYMENTDISCOUNT = ?, PAYMENTDISCOUNT2 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PAYMENTTERMS_ID = ?";
		REMOVE = "delete from PAYMENTTERMS where PAYMENTTERMS_ID = ?";
		LOAD = "select " + COLUMNS + " from PAYMENTTERMS T where T.PAYMENTTERMS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PAYMENTTERMS where PAYMENTTERMS_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, PaymentTerms po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		// Day counts read as 0 when the column is NULL.
		po.setDiscountDays(rs.getInt(i++));
		po.setDiscountDays2(rs.getInt(i++));
		po.setNetPaymentDays(rs.getInt(i++));
		// Discount rates are doubles and read as 0.0 when the column is NULL.
		po.setPaymentDiscount(rs.getDouble(i++));
		po.setPaymentDiscount2(rs.getDouble(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Returns 10 when reading started at 1.
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PaymentTerms po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.getDiscountDays());
		stmt.setInt(i++, po.getDiscountDays2());
		stmt.setInt(i++, po.getNetPaymentDays());
		// Rates are written as doubles, so a value such as 2.5 is stored as given.
		stmt.setDouble(i++, po.getPaymentDiscount());
		stmt.setDouble(i++, po.getPaymentDiscount2());
		stmt.setLong(i++, sysUserID);
		// The timestamp is the server's current time at binding.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<PaymentTerms> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Null criteria leave only "0=0", so every row is returned.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from PAYMENTTERMS T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.PAYMENTTERMS_ID", sc, rs -> {
			PaymentTerms po = new PaymentTerms();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<PaymentTerms> select(String where, Object... params) throws ServerArchipelException {
		// The condition is concatenated into the SQL, and params bind to its placeholders in
		// order.
		return rows("select " + COLUMNS + " from PAYMENTTERMS T where " + where + " order by T.PAYMENTTERMS_ID", rs -> {
			PaymentTerms po = new PaymentTerms();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
}
