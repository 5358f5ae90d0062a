/*
 * Maps customer image-care prices between CUSTOMERIMAGECAREPRICE rows and CustomerImageCarePrice
 * objects through the inherited PersistenceDelegate: the constructor sets the insert and
 * load-by-id SQL, bindFields supplies the insert's values and readDataIntoObject rebuilds the
 * object from a loaded row.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence delegate for CUSTOMERIMAGECAREPRICE rows: the image-care prices of a customer per product and size, each in force
 * from its STARTDATE on. Created and loaded by id (the anniversary price update).
 */
@Repository
@Scope("prototype")
public class PDCustomerImageCarePrice extends PersistenceDelegate<CustomerImageCarePrice> {

	public PDCustomerImageCarePrice() {
		ID_TABLE = "CUSTOMERIMAGECAREPRICE";
		NEXT_ID_ON_CREATE = true; // the update creates each raised price through one object
		// Eight placeholders in column order; INVOICE-free key CUSTOMERIMAGECAREPRICE_ID takes the
		// first and bindFields supplies the seven after it.
		CREATE = "insert into CUSTOMERIMAGECAREPRICE (CUSTOMERIMAGECAREPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		// This select list order is exactly the order readDataIntoObject reads, starting at its
		// index argument.
		LOAD = "select CUSTOMERIMAGECAREPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP"
				+ " from CUSTOMERIMAGECAREPRICE where CUSTOMERIMAGECAREPRICE_ID = ?";
	}

	/**
	 * Reads the eight LOAD columns from index i on and returns the index after the last one;
	 * customer, product and size come back as objects holding only their id.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerImageCarePrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCustomer(new Customer(rs.getLong(i++)));
		po.setProduct(new Product(rs.getLong(i++)));
		po.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
		po.setPrice(rs.getDouble(i++));
		po.setStartDate(rs.getDate(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerImageCarePrice po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getCustomer().getID());
		stmt.setLong(i++, po.getProduct().getID());
		stmt.setLong(i++, po.getSizeDefinition().getID());
		stmt.setDouble(i++, po.getPrice());
		stmt.setDate(i++, po.getStartDate());
		stmt.setLong(i++, sysUserID);
		// SYSTEMUSER_ID is the acting user passed in and TIMESTAMP the moment of binding, neither
		// taken from the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
