/*
 * Plugs easy-care prices into AnniversaryPriceUpdaterBasic, which binds the language id, five
 * copies of the check date and the customer id to this query. It then raises each price by the
 * percentage: 10.00 at 5% with 2 decimals becomes 10.50, written through the shared
 * CustomerEasyCarePrice.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.CustomerEasyCarePrice;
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
@Scope(value = "prototype")
public class EasyCareAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerEasyCarePrice> {

	@Override
	@PostConstruct
	public void init() {
		// The base init resets session and log fields before the price object is installed.
		super.init();
		setPrice(new CustomerEasyCarePrice());
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateEasyCare(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_16");
	}

	@Override
	public long getIdByCode(CustomerEasyCarePrice price) throws ServerArchipelException {
		// Matches an existing row on product list per customer id and start date, paired by
		// position.
		String[] fields = new String[] { "Productlistpercustomer_Id", "startdate" };
		return HelperService.getIDByCode("CustomerEasyCarePrice", "CustomerEasyCarePrice_id", fields.length,
				fields,
				new Object[] { price.getProductListPerCustomer().getID(), price.getStartDate() });
	}

	@Override
	public void setFieldsFromResultSet(ResultSet rs, CustomerEasyCarePrice price, long customerID, long firstID,
			long secondID) throws SQLException {
		// firstID is column 1 of the row as read by create.
		price.setProductListPerCustomer(new ProductListPerCustomer(firstID));
	}
}
