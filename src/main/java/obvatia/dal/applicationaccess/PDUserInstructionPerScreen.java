/*
 * Stores the links between general user instructions, screens (dialogs) and, optionally, a
 * customer, and answers which instruction texts are active for a screen and a customer. Link rows
 * go in through bindFields and come back through read in FIELDS order. The instruction queries
 * join the links to the instruction, its descriptions and the dialog, and keep only instructions
 * whose active period covers today. Links without a customer are the general ones, reported under
 * customer id 0.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.customer.Customer;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.HashMap;
import obvatia.bl.customer.Customer;
import obvatia.dto.wof.response.ActiveCustomerAndGeneralUserInstructionsDTO;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * UserInstructionPerScreen rows (USERINSTRUCTIONPERSCREEN).
 */
@Repository
@Scope("prototype")
public class PDUserInstructionPerScreen extends PDTableRows<UserInstructionPerScreen> implements IPDUserInstructionPerScreen {

	/**
	 * The ID comes first, then the fields in the order bindFields and read use; the 7 in getParams
	 * matches this column count.
	 */
	private static final String FIELDS = "USERINSTRUCTIONPERSCREEN_ID, GENERALUSERINSTRUCTION_ID, DIALOG_ID, CUSTOMER_ID, AUTOMATICDISPLAY, SYSTEMUSER_ID, TIMESTAMP";

	public PDUserInstructionPerScreen() {
		super("USERINSTRUCTIONPERSCREEN");
		CREATE = "insert into USERINSTRUCTIONPERSCREEN (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update USERINSTRUCTIONPERSCREEN set GENERALUSERINSTRUCTION_ID = ?, DIALOG_ID = ?, CUSTOMER_ID = ?, AUTOMATICDISPLAY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERINSTRUCTIONPERSCREEN_ID = ?";
		REMOVE = "delete from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ?";
		LOAD = "select " + FIELDS + " from USERINSTRUCTIONPERSCREEN where USERINSTRUCTIONPERSCREEN_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, UserInstructionPerScreen po, long sysUserID, int index) throws SQLException {
		// Each missing reference passes 0 to setId; read turns a NULL column back into a null
		// reference.
		PDAbsLogProcessJob.setId(stmt, index++, po.getGeneralUserInstruction() != null ? po.getGeneralUserInstruction().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getDialog() != null ? po.getDialog().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getCustomer() != null ? po.getCustomer().getID() : 0);
		// AUTOMATICDISPLAY is kept as 'Y' or 'N'. The system user and the timestamp come from the
		// caller and the clock.
		stmt.setString(index++, po.isAutomaticDisplay() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	static void read(ResultSet rs, UserInstructionPerScreen po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		// Each getLong is followed at once by wasNull, so a NULL key gives a null reference and a
		// stored key a stub object holding only its ID.
		id = rs.getLong(index++);
		po.setGeneralUserInstruction(rs.wasNull() ? null : new GeneralUserInstruction(id));
		id = rs.getLong(index++);
		po.setDialog(rs.wasNull() ? null : new Dialogs(id));
		id = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		po.setAutomaticDisplay("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected UserInstructionPerScreen newRow() {
		return new UserInstructionPerScreen();
	}

	@Override
	protected void readRow(ResultSet rs, UserInstructionPerScreen po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<UserInstructionPerScreen> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Criteria values are bound only when there is a where clause; rows come in ID order.
		return list("select " + FIELDS + " from USERINSTRUCTIONPERSCREEN" + (where != null ? " where " + where : "") + " order by USERINSTRUCTIONPERSCREEN_ID", sc, where != null);
	}

	/**
	 * Bound in order: dialog code, today, today. nvl turns a missing DATEINACTIVE into today, so
	 * an instruction with no end date counts as active from DATEACTIVE on. The caller appends a
	 * customer condition and binds its value.
	 */
	private static final String ACTIVE_INSTRUCTIONS = "select nvl(UIPS.CUSTOMER_ID, 0), GUID.INSTRUCTION from USERINSTRUCTIONPERSCREEN UIPS"
			+ " join GENERALUSERINSTRUCTION GUI on GUI.GENERALUSERINSTRUCTION_ID = UIPS.GENERALUSERINSTRUCTION_ID"
			+ " join GENERALUSERINSTRUCTION_DESC GUID on GUID.GENERALUSERINSTRUCTION_ID = GUI.GENERALUSERINSTRUCTION_ID"
			+ " join DIALOGS D on D.DIALOG_ID = UIPS.DIALOG_ID"
			+ " where D.CODE = ? and ? between GUI.DATEACTIVE and nvl(GUI.DATEINACTIVE, ?)";

	/** The active instructions of the screen for the customer, by customer id (0: general ones). */
	@Override
	public HashMap getInstructionsPerScreen(Customer customer, String dialogCode) throws ServerArchipelException {
		// A null customer is looked up as customer 0, and general instructions are always
		// included.
		return getInstructionsPerScreen(customer != null ? customer.getID() : 0, dialogCode, true);
	}

	@Override
	public HashMap getInstructionsPerScreen(long customerID, String dialogCode, boolean forGeneral) throws ServerArchipelException {
		HashMap<Long, ArrayList<String>> result = new HashMap<>();
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// With forGeneral, the links without a customer are added, keyed 0 through nvl. For
		// example, customer 42 with a link "Check labels" and a general link "Wear gloves" gives
		// {42: [Check labels], 0: [Wear gloves]}. The customer id is bound after the two dates.
		forEachRow(ACTIVE_INSTRUCTIONS + " and (UIPS.CUSTOMER_ID = ?" + (forGeneral ? " or UIPS.CUSTOMER_ID is null" : "") + ")",
				rs -> result.computeIfAbsent(rs.getLong(1), k -> new ArrayList<>()).add(rs.getString(2)), dialogCode, today, today, customerID);
		return result;
	}

	@Override
	public boolean hasUserInstructionsDefinedForDialog(long customerID, String dialogCode) throws ServerArchipelException {
		// General instructions are left out, so only the customer's own links active today count.
		return !getInstructionsPerScreen(customerID, dialogCode, false).isEmpty();
	}

	/** Whether the customer's instructions of the screen open by themselves. */
	@Override
	public boolean isAutomaticUserDisplay(Customer customer, String dialogCode) throws ServerArchipelException {
		// customer must not be null. No date filter applies here. value gives null when no row
		// comes back, which the instanceof check reads as false.
		Object n = value("select count(*) from USERINSTRUCTIONPERSCREEN UIPS join DIALOGS D on D.DIALOG_ID = UIPS.DIALOG_ID"
				+ " where D.CODE = ? and UIPS.CUSTOMER_ID = ? and UIPS.AUTOMATICDISPLAY = 'Y'", dialogCode, customer.getID());
		return n instanceof Number && ((Number) n).longValue() > 0;
	}

	@Override
	public boolean isAutomaticGeneralDisplay(Customer customer, String dialogCode) throws ServerArchipelException {
		// Counts only links without a customer, with no date filter.
		Object n = value("select count(*) from USERINSTRUCTIONPERSCREEN UIPS join DIALOGS D on D.DIALOG_ID = UIPS.DIALOG_ID"
				+ " where D.CODE = ? and UIPS.CUSTOMER_ID is null and UIPS.AUTOMATICDISPLAY = 'Y'", dialogCode);
		return n instanceof Number && ((Number) n).longValue() > 0;
	}

	/** The customer's and the general instructions active today, over all screens. */
	@Override
	public ActiveCustomerAndGeneralUserInstructionsDTO getActiveCustomerAndGeneralUserInstructions(long customerId) throws ServerArchipelException {
		ActiveCustomerAndGeneralUserInstructionsDTO dto = new ActiveCustomerAndGeneralUserInstructionsDTO();
		ArrayList<String> customerInstructions = new ArrayList<>();
		ArrayList<String> generalInstructions = new ArrayList<>();
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// There is no dialog filter, so every screen link of the customer or of no customer adds
		// one entry per joined description row; an instruction set on two screens appears twice.
		forEachRow("select nvl(UIPS.CUSTOMER_ID, 0), GUID.INSTRUCTION from USERINSTRUCTIONPERSCREEN UIPS"
				+ " join GENERALUSERINSTRUCTION GUI on GUI.GENERALUSERINSTRUCTION_ID = UIPS.GENERALUSERINSTRUCTION_ID"
				+ " join GENERALUSERINSTRUCTION_DESC GUID on GUID.GENERALUSERINSTRUCTION_ID = GUI.GENERALUSERINSTRUCTION_ID"
				+ " where ? between GUI.DATEACTIVE and nvl(GUI.DATEINACTIVE, ?) and (UIPS.CUSTOMER_ID = ? or UIPS.CUSTOMER_ID is null)",
				rs -> (rs.getLong(1) == 0 ? generalInstructions : customerInstructions).add(rs.getString(2)), today, today, customerId);
		dto.setCustomerInstructions(customerInstructions);
		dto.setGeneralInstructions(generalInstructions);
		return dto;
	}
}
