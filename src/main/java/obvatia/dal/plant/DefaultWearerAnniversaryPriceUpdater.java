/*
 * Specializes the wearer-function anniversary price update for default wearer prices. It supplies
 * the query from AnniversaryPriceUpdatePDHelper and the log message. It also looks up an existing
 * price row by wearer function and start date, and maps a result row onto the shared
 * DefaultWearerPrice.
 */
package obvatia.dal.plant;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerFunction;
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
public class DefaultWearerAnniversaryPriceUpdater extends WearerFunctionAnniversaryPriceUpdaterBasic<DefaultWearerPrice> {

	@Override
	@PostConstruct
	public void init() {
		// Superclass setup runs first, then a fresh DefaultWearerPrice becomes the object this
		// prototype-scoped instance fills for every row it writes.
		super.init();
		this.setPrice(new DefaultWearerPrice());
	}

	@Override
	public PreparedStatement getSqlStmtForPriceUpdate(Connection conn) throws SQLException {
		return Main.getBean(AnniversaryPriceUpdatePDHelper.class).preparePriceUpdateAtAnniversaryDateWearerFunction(conn);
	}

	@Override
	public String getMessage() {
		return resPrice.getString("msgUpdPriceAnniversaryDate_18");
	}

	@Override
	public long getIdByCode(DefaultWearerPrice price) throws ServerArchipelException {
		// Names and values pair by position, so the lookup must match both the wearer function id
		// and the start date already set on the price.
		String[] fieldNames = { "wearerfunction_id", "startdate" };
		Object[] obj = { price.getWearerFunction().getID(), price.getStartDate() };

		return HelperService.getIDByCode("defaultwearerprice", "defaultwearerprice_id", fieldNames.length, fieldNames,
				obj);
	}

	@Override
	public void setFieldsFromResultSet(ResultSet rs, DefaultWearerPrice price, long customerID, long firstID, long secondID)
			throws SQLException {
		// Reads columns 1, 3 and 4 straight from the row instead of using firstID or secondID, so
		// it depends on that column order in the wearer-function query.
		WearerFunction wearerFunction = new WearerFunction();
		wearerFunction.setID(rs.getLong(1));
		wearerFunction.setCode(rs.getString(3));
		wearerFunction.setDescription(rs.getString(4));
		price.setWearerFunction(wearerFunction);
	}

}
