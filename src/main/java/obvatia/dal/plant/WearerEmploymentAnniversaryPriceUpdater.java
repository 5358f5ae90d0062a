/*
 * Plugs WearerEmpPrice into WearerEmploymentAnniversaryPriceUpdaterBasic. It supplies the price
 * object, the wearer-employment update query, a lookup by employment and start date, and the
 * setting of the employment from the first result column. Unlike the customer price updaters, it
 * gives no getMessage override.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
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
public class WearerEmploymentAnniversaryPriceUpdater extends WearerEmploymentAnniversaryPriceUpdaterBasic<WearerEmpPrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		setPrice(new WearerEmpPrice());
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryWearerEmp(conn);
	}

	@Override
	public long getIdByCode(WearerEmpPrice price) throws ServerArchipelException {
	    // An employment price is matched only on its wearer employment id and start date.
	    final String[] fields = {
	            "weareremployment_id", "startdate"
	        };
	    final Object[] values = {
	            price.getWearerEmployment().getID(), 
	            price.getStartDate()
	        };
		return HelperService.getIDByCode("WearerEmpPrice", 
		        "WearerEmpPrice_id", fields.length, fields, values);
	}

    @Override
    public void setFieldsFromResultSet(
            ResultSet rs, 
            WearerEmpPrice price, 
            @SuppressWarnings("unused") final long customerID, 
            @SuppressWarnings("unused") final long firstID, 
            @SuppressWarnings("unused") final long secondID
            ) throws SQLException {
        // All three id parameters are ignored, and the employment id is read from column 1 of the
        // query row instead.
        price.setWearerEmployment(new WearerEmployment(rs.getLong(1)));
    }
}
