/*
 * Adapts the shared anniversary price updater to customer wash prices. It supplies a
 * CustomerWashPrice to fill, the wash update query, a log caption, a lookup of an existing row by
 * product list entry, start date and price type, and the mapping of query data onto the price.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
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
public class WashAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerWashPrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		setPrice(new CustomerWashPrice()); 
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(
			Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateWash(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_5");
	}

	@Override
	public long getIdByCode(CustomerWashPrice price) throws ServerArchipelException {
	    // A wash price is matched on product list entry, start date and price type, and values
	    // follow the same order.
	    final String[] fields = {
	            "Productlistpercustomer_Id", "Startdate", "Pricetype"
	        };
	    final Object[] values = {
	            price.getProductListPerCustomer().getID(), 
	            price.getStartDate(), 
	            price.getPriceType()
	        };
		return HelperService.getIDByCode("CustomerWashPrice", 
				"CustomerWashPrice_id", fields.length, fields, values);
	}

	@Override
	public void setFieldsFromResultSet(
			ResultSet rs, 
			CustomerWashPrice price, 
			@SuppressWarnings("unused") final long customerID, 
			long firstID, 
			@SuppressWarnings("unused") final long secondID
			) throws SQLException {
		// The product list entry comes from firstID, and only column 8, the price type, is read
		// from rs.
		price.setProductListPerCustomer(new ProductListPerCustomer(firstID));
        price.setPriceType(rs.getInt(8));
	}
}
