/*
 * Adapts the shared anniversary price updater to customer sales prices. It supplies a
 * CustomerSalesPrice to fill, the sales update query, a log caption, a lookup of an existing row
 * by its key columns, and the setting of those keys from the ids passed in.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
public class SalesAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerSalesPrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		setPrice(new CustomerSalesPrice()); 
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(
			Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateSales(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_7");
	}

	@Override
	public long getIdByCode(CustomerSalesPrice price) throws ServerArchipelException {
	    // The key is the same as for replacement prices, but the lookup runs against the
	    // CustomerSalesPrice table.
	    final String[] fields = {
	            "customer_id", "product_id", "sizedefinition_id", "startdate"
	        };
	    // Product and size definition must already be set, since their ids are read here.
	    final Object[] values = {
	            price.getCustomerID(), 
	            price.getProduct().getID(),
	            price.getSizeDefinition().getID(),
	            price.getStartDate()
	        };
		return HelperService.getIDByCode("CustomerSalesPrice", 
				"CustomerSalesPrice_id", fields.length, fields, values);
	}
	
	@Override
	public void setFieldsFromResultSet(
			ResultSet rs, 
			CustomerSalesPrice price, 
			long customerID, 
			long firstID, 
			long secondID
			) throws SQLException {
		// Here rs is not read, and the product and size come from firstID and secondID.
		price.setProduct(new Product(firstID));
		price.setSizeDefinition(new SizeDefinition(secondID));
		price.setCustomerID(customerID);
	}
}
