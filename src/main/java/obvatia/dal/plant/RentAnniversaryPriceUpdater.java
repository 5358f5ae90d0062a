/*
 * Adapts the shared anniversary price updater to customer rent prices. It supplies a
 * CustomerRentPrice to fill, the rent update query from AnniversaryPriceUpdatePDHelper, a log
 * caption, a lookup of an existing row by its natural key, and the mapping of query columns onto
 * the price.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RentAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerRentPrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// One price object is kept per bean, and setFieldsFromResultSet rewrites its fields in
		// place rather than creating a new one.
		setPrice(new CustomerRentPrice()); 
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(
			Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateRent(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_4");
	}
	
	@Override
	public long getIdByCode(CustomerRentPrice price) throws ServerArchipelException {
	    // Fields and values are parallel arrays, so their order and length must stay in step.
	    final String[] fields = {
	            "Productlistpercustomer_Id", "Startdate", "Changesperweek", 
	            "Typeofrent", "Invoicefrequencynumber"
	        };
	    final Object[] values = {
	            price.getProductListPerCustomer().getID(), 
	            price.getStartDate(), 
	            price.getChangesPerWeek(), 
	            price.getTypeOfRent(), 
	            price.getInvoiceFrequencyNumber()
	        };
		return HelperService.getIDByCode("CustomerRentPrice", 
				"CustomerRentPrice_id", fields.length, fields, values);
	}
	
	@Override
	public void setFieldsFromResultSet(
			ResultSet rs, 
			CustomerRentPrice price, 
			@SuppressWarnings("unused") final long customerID, 
			long firstID, 
			@SuppressWarnings("unused") final long secondID
			) throws SQLException {
		price.setProductListPerCustomer(new ProductListPerCustomer(firstID));
		// Columns 8 to 11 are specific to rent, and their positions must match the select list of
		// the rent query.
		price.setChangesPerWeek(rs.getInt(8));
		price.setTypeOfRent(rs.getInt(9));
		price.setInvoiceFrequencyNumber(rs.getInt(10));
		long sizeBillingId = rs.getLong(11);
		// getLong returns 0 for SQL NULL, so a row without a size-billing group clears any group
		// set for an earlier row.
		if(sizeBillingId > 0) {
			price.setSizeBillingGroup(new SizeBillingGroup(sizeBillingId));
		}
		else {
			price.setSizeBillingGroup(null);
		}
	}
}
