package obvatia.dal.garment.mua;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Queries of My Uniform Assistant (MUA) that span several tables.
 */
@Repository
@Scope("prototype")
public class PDMyUniformAssistant implements IPersistenceDelegateBasic {

	/**
	 * The lost-item flags that are no longer needed: a garment flag whose lost item report
	 * (LOSTITEMSHISTORY, same wearer, flag and start date) has been closed, as found (status 1)
	 * or as not found (status 2). The key is the garment's primary id.
	 */
	public Map<String, UniqueItemFlag> getUniqueItemFlagsToRemoveForLostItems() throws ServerArchipelException {
		// A LinkedHashMap keeps the primary ID order of the query. When a garment has several
		// matching flags, the last row read replaces the earlier ones, so one flag per garment is
		// returned.
		Map<String, UniqueItemFlag> result = new LinkedHashMap<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select UI.PRIMARYID, UIF.FLAG_ID, UIF.UNIQUEITEM_ID, UIF.STARTDATE "
					+ "  from UNIQUEITEMFLAG UIF, UNIQUEITEM UI, WEARERINVENTORY WI, WEAREREMPLOYMENT WE, LOSTITEMSHISTORY LIH "
					+ " where UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID "
					+ "   and WI.WEARERINVENTORY_ID = UI.WEARERINVENTORY_ID "
					+ "   and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
					+ "   and LIH.WEARER_ID = WE.WEARER_ID "
					+ "   and LIH.LOSTITEMFLAG_ID = UIF.FLAG_ID "
					+ "   and LIH.STARTDATE = UIF.STARTDATE "
					+ "   and LIH.STATUS in (?, ?) "
					+ " order by UI.PRIMARYID ";
			stmt = con.prepareStatement(sql);
			// Statuses 1 and 2 are the closed reports. A report with any other status keeps its
			// flag.
			stmt.setInt(1, 1);
			stmt.setInt(2, 2);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemFlag uif = new UniqueItemFlag(rs.getLong(2));
				uif.setUniqueItemID(rs.getLong(3));
				// The date is read without time, matching how the join compares LIH.STARTDATE with
				// UIF.STARTDATE.
				uif.setStartDate(rs.getDate(4));
				result.put(rs.getString(1), uif);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only rs and stmt are closed here. The connection comes from Transaction and is left
			// open.
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
