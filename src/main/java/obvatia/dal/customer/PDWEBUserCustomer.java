/*
 * Reads the customers linked to a web user in WEBUSERCUSTOMER, ordered by customer number, with
 * each customer's name and the plant of its default business unit, and turns the rows into DTOs of
 * two kinds. Both methods run the same query on the connection that Transaction hands out, and
 * both close the statement and result set when done.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.id.ItemDispenseCustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reads the customers that a web user may work for (WEBUSERCUSTOMER rows), with number, name and
 * the plant of their default business unit, for the linen-assistant and item-dispense devices.
 */
@Repository
@Scope("prototype")
public class PDWEBUserCustomer implements IPDWEBUserCustomer {

	/**
	 * The left joins keep customers whose default business unit or plant is absent; for those rows
	 * the plant columns come back null.
	 */
	private static final String SQL = "select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, P.PLANT_ID, P.CODE from WEBUSERCUSTOMER WUC"
			+ " join CUSTOMER C on C.CUSTOMER_ID = WUC.CUSTOMER_ID left join BUSINESSUNIT B on B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
			+ " left join PLANT P on P.PLANT_ID = B.PLANT_ID where WUC.WEBUSER_ID = ? order by C.CUSTOMERNUMBER";

	public ArrayList<LACustomerDTO> getWebUserCustomersForLA(long webUserID) throws ServerArchipelException {
		ArrayList<LACustomerDTO> list = new ArrayList<LACustomerDTO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SQL);
			stmt.setLong(1, webUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				LACustomerDTO dto = new LACustomerDTO();
				dto.setId(rs.getLong(1));
				dto.setNumber(rs.getLong(2));
				dto.setName(rs.getString(3));
				// getLong turns a null PLANT_ID into 0, and getString leaves a null code as null.
				dto.setPlantID(rs.getLong(4));
				dto.setPlantCode(rs.getString(5));
				list.add(dto);
			}
		} catch (Exception e) {
			// Failures go to ExceptionHandlerServer. If the handler returns instead of throwing,
			// the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Runs the same query as getWebUserCustomersForLA but does not read the plant code column.
	 */
	public List<ItemDispenseCustomerDTO> getWebUserCustomersForItemDispense(long id) throws ServerArchipelException {
		List<ItemDispenseCustomerDTO> list = new ArrayList<ItemDispenseCustomerDTO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SQL);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ItemDispenseCustomerDTO dto = new ItemDispenseCustomerDTO();
				dto.setId(rs.getLong(1));
				dto.setNumber(rs.getLong(2));
				dto.setName(rs.getString(3));
				dto.setPlantID(rs.getLong(4));
				list.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}
}
