/*
 * Adapts the shared anniversary price updater to customer weight prices. It supplies a
 * CustomerWeightPrice to fill, the weight update query, a log caption, a lookup of an existing row
 * by weighing category, soil flag and start date, and the mapping of query data onto the price.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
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
public class WeightAnniversaryPriceUpdater extends AnniversaryPriceUpdaterBasic<CustomerWeightPrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		setPrice(new CustomerWeightPrice()); 
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(
			Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateWeight(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_8");
	}

	@Override
	public long getIdByCode(CustomerWeightPrice price) throws ServerArchipelException {
        // A weight price is matched on weighing category, soil flag and start date, and the soil
        // value is passed as a boolean.
        final String[] fields = {
                "weighingcategpercustomer_id", "soil", "startdate"
            };
        final Object[] values = {
                price.getWeighingCategPercustomer().getID(), 
                price.isSoil(), 
                price.getStartDate()
            };
		return HelperService.getIDByCode("CustomerWeightPrice", 
				"CustomerWeightPrice_id", fields.length, fields, values);
	}

	@Override
	public void setFieldsFromResultSet(
			ResultSet rs, 
			CustomerWeightPrice price, 
			@SuppressWarnings("unused") final long customerID, 
			long firstID, 
			@SuppressWarnings("unused") final long secondID
			) throws SQLException {
		// The weighing category comes from firstID, not from a result column.
		price.setWeighingCategPercustomer(new WeighingCategoryPerCustomer(firstID));
		// Only the exact string Y in column 8 gives true, so NULL, a lowercase y or any other
		// value gives false.
		price.setSoil("Y".equals(rs.getString(8)));
	}
}
