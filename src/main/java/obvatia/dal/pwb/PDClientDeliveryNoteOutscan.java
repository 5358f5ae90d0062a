/*
 * Lists the distinct, non-null scan station codes, in order, of the outscans on any line of one
 * client delivery note. The statement runs on the connection of the current Transaction, and the
 * result set and statement are closed in finally whether or not the query fails. An exception goes
 * to ExceptionHandlerServer.handle, and if that returns, the codes read so far are returned.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reads the outscan workstations of a client delivery note from the residential item scans of its lines
 * (RESIDENTIALITEMSCAN.SCANSTATION, outscans only: transaction types 0 and 2).
 */
@Repository
@Scope("prototype")
public class PDClientDeliveryNoteOutscan implements IPDClientDeliveryNoteOutscan {

	private static final String SELECT_WORKSTATIONS = "select distinct S.SCANSTATION from RESIDENTIALITEMSCAN S, CLIENTDELIVERYNOTELINE L"
			+ " where L.CLIENTDELIVERYNOTELINE_ID = S.CLIENTDELIVERYNOTELINE_ID and L.CLIENTDELIVERINOTE_ID = ?"
			+ " and S.TRANSACTIONTYPE_ID in (0, 2) and S.SCANSTATION is not null order by S.SCANSTATION";

	@Override
	public ArrayList<String> getOutscanWorkstationsCodes(long clientDelNoteID) throws ServerArchipelException {
		ArrayList<String> codes = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_WORKSTATIONS);
			stmt.setLong(1, clientDelNoteID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return codes;
	}
}
