/*
 * Specializes the wearer-function anniversary price update for default wearer inventory prices. It
 * pairs the inventory variant of the helper query with a lookup by standard inventory and start
 * date. Its row mapping keeps only the standard inventory id.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.StandardInventory;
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
public class DefaultWearerInvAnniversaryPriceUpdater
		extends WearerFunctionAnniversaryPriceUpdaterBasic<DefaultWearerInvPrice> {

	@Override
	@PostConstruct
	public void init() {
		// Superclass setup comes first; the new DefaultWearerInvPrice is then the single object
		// this instance fills for each updated row.
		super.init();
		this.setPrice(new DefaultWearerInvPrice());
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateWearerFunctionInv(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_17");
	}

	@Override
	public long getIdByCode(DefaultWearerInvPrice price) throws ServerArchipelException {
		// Fields and values match by position: the standard inventory id goes with
		// STANDARDINVENTORY_ID and the price start date with startdate. The id returned is read
		// from DEFAULTWEARERINV_ID.
		String[] fields = { "STANDARDINVENTORY_ID", "startdate" };
		Object[] values = { price.getStandardInventory().getID(), price.getStartDate() };
		return HelperService.getIDByCode("DEFAULTWEARERINVPRICE", "DEFAULTWEARERINV_ID", fields.length, fields, values);
	}

	@Override
	public void setFieldsFromResultSet(ResultSet rs, DefaultWearerInvPrice price, long customerID, long firstID, long secondID)
			throws SQLException {
		// Only column 1 is used; customerID, firstID and secondID are ignored here.
		price.setStandardInventory(new StandardInventory(rs.getLong(1)));
	}

}
