/*
 * Plugs WearerInvPrice into WearerInventoryAnniversaryPriceUpdaterBasic, whose create runs the
 * query returned here. create passes -1 for all three ids to createPrice, so
 * setFieldsFromResultSet ignores them and reads the inventory id from column 1.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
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
public class WearerInventoryAnniversaryPriceUpdater extends WearerInventoryAnniversaryPriceUpdaterBasic<WearerInvPrice> {

	@Override
	@PostConstruct
	public void init() {
		super.init();
		setPrice(new WearerInvPrice());
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(Connection conn) throws SQLException {
		// The query must accept, in order, a language id, the check date seven times, and then a
		// customer id, because that is how create binds it.
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryWearerInv(conn);
	}

	@Override
	public long getIdByCode(WearerInvPrice price) throws ServerArchipelException {
	    // An inventory price is matched on its wearer inventory id and start date.
	    final String[] fields = {
	            "wearerinventory_id", "startdate"
	        };
	    final Object[] values = {
	            price.getWearerInventory().getID(), 
	            price.getStartDate()
	        };
		return HelperService.getIDByCode("WearerInvPrice", 
		        "WearerInvPrice_id", fields.length, fields, values);
	}

    @Override
    public void setFieldsFromResultSet(
            ResultSet rs, 
            WearerInvPrice price, 
            @SuppressWarnings("unused") final long customerID, 
            @SuppressWarnings("unused") final long firstID, 
            @SuppressWarnings("unused") final long secondID
            ) throws SQLException {
        // Column 1 of the row read in create holds the wearer inventory id.
        price.setWearerInventory(new WearerInventory(rs.getLong(1)));
    }
}
