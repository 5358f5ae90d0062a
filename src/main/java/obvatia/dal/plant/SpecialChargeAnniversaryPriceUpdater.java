/*
 * Adapts the shared anniversary price updater to customer special-charge prices. It supplies the
 * price object to fill, the special-charge update query, a log caption, a lookup of an existing
 * row and the column mapping. It also overrides shouldDisplayMsg so that only a positive rate
 * enables the message.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargePrice;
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
public class SpecialChargeAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerSpecialChargePrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		setPrice(new CustomerSpecialChargePrice()); 
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(
			Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateSpecCharge(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_SpecCharge");
	}

	@Override
	public long getIdByCode(CustomerSpecialChargePrice price) throws ServerArchipelException {
	    // A special-charge price is matched on customer, charge, percentage, minimum, maximum and
	    // start date, so rows that differ only in their bounds stay distinct.
	    final String[] fields = {
	            "customer_id", "specialcharge_id", "percentage", "minimumAmount", "maximumAmount", "startdate"
	        };
	    final Object[] values = {
	            price.getCustomer().getID(), 
	            price.getSpecialCharge().getID(),
	            price.getPercentage(),
	            price.getMinimumAmount(),
	            price.getMaximumAmount(),
	            price.getStartDate()
	        };
		return HelperService.getIDByCode("CustomerSpecialChargePrice", 
				"CustomerSpecialChargePrice_id", fields.length, fields, values);
	}
	
	@Override
	public boolean shouldDisplayMsg(double perc) {
		// A percentage of 0 or a negative one returns false, and 0.5 returns true.
		return perc > 0;
	}

    @Override
    public void setFieldsFromResultSet(
            ResultSet rs, 
            CustomerSpecialChargePrice price, 
            long customerID, 
            @SuppressWarnings("unused") long firstID, 
            @SuppressWarnings("unused") long secondID
            ) throws SQLException {
		// Unlike the product-based updaters, this ignores firstID and secondID. The charge id and
		// its percentage, minimum and maximum come from columns 8 to 11 of the special-charge
		// query.
		price.setCustomer(new Customer(customerID));
		price.setSpecialCharge(new SpecialCharge(rs.getLong(8)));
		price.setPercentage(rs.getDouble(9));
		price.setMinimumAmount(rs.getDouble(10));
		price.setMaximumAmount(rs.getDouble(11));
	}
}
