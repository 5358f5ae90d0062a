/*
 * Writes new rent price rows and loads them by id; the constructor sets only the insert and load
 * statements. readDataIntoObject and bindFields handle the same columns in the same order, and the
 * size billing group is the only one of them that may be NULL.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for CUSTOMERRENTPRICE rows: the rent prices of a customer's product line, per changes a week, type
 * of rent and invoice frequency, each in force from its STARTDATE on. Created and loaded by id (the anniversary price update).
 */
@Repository
@Scope("prototype")
public class PDCustomerRentPrice extends PersistenceDelegate<CustomerRentPrice> {

	public PDCustomerRentPrice() {
		ID_TABLE = "CUSTOMERRENTPRICE";
		NEXT_ID_ON_CREATE = true; // the update creates each raised price through one object
		CREATE = "insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, CHANGESPERWEEK, TYPEOFRENT,"
				+ " INVOICEFREQUENCYNUMBER, SIZEBILLINGGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		LOAD = "select CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, CHANGESPERWEEK, TYPEOFRENT, INVOICEFREQUENCYNUMBER,"
				+ " SIZEBILLINGGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRENTPRICE where CUSTOMERRENTPRICE_ID = ?";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerRentPrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(i++)));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setChangesPerWeek(rs.getInt(i++));
		po.setTypeOfRent(rs.getInt(i++));
		po.setInvoiceFrequencyNumber(rs.getInt(i++));
		// getLong gives 0 for a NULL column, so wasNull tells a missing size billing group from an
		// id of 0 and leaves the reference null.
		long sizeBillingGroupID = rs.getLong(i++);
		po.setSizeBillingGroup(rs.wasNull() ? null : new SizeBillingGroup(sizeBillingGroupID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerRentPrice po, long sysUserID, int i) throws SQLException {
		// Binds the nine columns after the id in CREATE's order, so the ten placeholders are the
		// id plus these; po must have a product line set or this line throws.
		stmt.setLong(i++, po.getProductListPerCustomer().getID());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setInt(i++, po.getChangesPerWeek());
		stmt.setInt(i++, po.getTypeOfRent());
		stmt.setInt(i++, po.getInvoiceFrequencyNumber());
		if (po.getSizeBillingGroup() == null) {
			// Writes SQL NULL for a missing group, the counterpart of the wasNull check when
			// reading.
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getSizeBillingGroup().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
