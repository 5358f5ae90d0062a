/*
 * Adapts the shared anniversary price updater to customer replacement prices. It supplies a
 * CustomerReplacementPrice to fill, the replacement update query, a log caption, a lookup of an
 * existing row by customer, product, size definition and start date, and the setting of those keys
 * from the ids passed in.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerReplacementPrice;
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
public class ReplacementAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerReplacementPrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		setPrice(new CustomerReplacementPrice()); 
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(
			Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateRepl(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_6");
	}

	@Override
	public long getIdByCode(CustomerReplacementPrice price) throws ServerArchipelException {
	    // A replacement price is identified by customer, product, size definition and start date,
	    // and values must follow the order of fields.
	    final String[] fields = {
	            "customer_id", "product_id", "sizedefinition_id", "startdate"
	        };
	    // getProduct and getSizeDefinition are dereferenced here, so both must be set before the
	    // lookup.
	    final Object[] values = {
	            price.getCustomerID(), 
	            price.getProduct().getID(), 
	            price.getSizeDefinition().getID(),
	            price.getStartDate()
	        };
		return HelperService.getIDByCode("CustomerReplacementPrice", 
				"CustomerReplacementPrice_id", fields.length, fields, values);
	}
	
	@Override
	public void setFieldsFromResultSet(
			ResultSet rs, 
			CustomerReplacementPrice price, 
			long customerID, 
			long firstID, 
			long secondID
			) throws SQLException {
		// No columns are read from rs here, because product and size definition come from firstID
		// and secondID.
		price.setProduct(new Product(firstID));
		price.setSizeDefinition(new SizeDefinition(secondID));
		price.setCustomerID(customerID);
	}
}
