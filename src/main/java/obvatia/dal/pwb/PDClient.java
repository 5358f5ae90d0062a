/*
 * Maps the clients of a customer between table CLIENT and its optional kind tables. One joined
 * SELECT reads a CLIENT row together with its CLIENTRESIDENT, CLIENTPRIVATEPERSON and
 * CLIENTBILLINGINFO columns. readRow picks ClientResident, ClientPrivatePerson or plain Client
 * from which kind row is present, and readDataIntoObject then fills the object by column offset.
 * The constructor fills the SQL string fields inherited from PersistenceDelegate, bindFields
 * supplies the CLIENT columns, and createOrStore follows each write with storeKind, which rewrites
 * the kind row. The remaining methods are single queries or column updates keyed by client or
 * customer ID.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.DTOSelectClient;
import obvatia.dto.DTOSortBatchQuantities;
import java.sql.Date;
import java.util.List;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of Client (table CLIENT): a residential client of a customer. A resident
 * (ClientResident) has a row in CLIENTRESIDENT (room, client category, label name), a private
 * person (ClientPrivatePerson) one in CLIENTPRIVATEPERSON (delivery and distribution point, cost
 * center); the client's billing info is in CLIENTBILLINGINFO.
 */
@Repository
@Scope("prototype")
public class PDClient extends PersistenceDelegate<Client> implements IPDClient {

	/**
	 * The column order here binds CREATE, STORE, bindFields and readDataIntoObject together:
	 * CLIENT_ID first, then the 17 columns that bindFields binds in the same order. Adding a
	 * column means changing all four, plus the count 18 in CREATE.
	 */
	private static final String FIELDS = "C.CLIENT_ID, C.CLIENTNUMBER, C.CUSTOMER_ID, C.NAME, C.ADMINNUMBER, C.EMAIL, C.FIRSTNAME, C.GENDER, "
			+ "C.PHONENUMBER, C.PRESORTNUMBER, C.REMARK, C.SEARCHNAME, C.FLAG_ID, C.MOBILEPHONENUMBER, C.DATEACTIVE, C.DATEINACTIVE, "
			+ "C.SYSTEMUSER_ID, C.TIMESTAMP";
	/**
	 * Appends eight columns after the 18 of FIELDS: 19 CR.CLIENT_ID, 20 room, 21 category, 22
	 * label name, 23 CP.CLIENT_ID, 24 delivery point, 25 distribution point and 26 billing info
	 * ID. The left joins keep clients that have no kind or billing row, and for those the joined
	 * columns are null.
	 */
	private static final String SELECT = "select " + FIELDS + ", CR.CLIENT_ID, CR.DEPARTMENTROOM_ID, CR.CLIENTCATEGORY_ID, CR.LABELNAME,"
			+ " CP.CLIENT_ID, CP.DELIVERYPOINT_ID, CP.DISTRIBUTIONPOINT_ID, CB.CLIENTBILLINGINFO_ID from CLIENT C"
			+ " left join CLIENTRESIDENT CR on CR.CLIENT_ID = C.CLIENT_ID left join CLIENTPRIVATEPERSON CP on CP.CLIENT_ID = C.CLIENT_ID"
			+ " left join CLIENTBILLINGINFO CB on CB.CLIENT_ID = C.CLIENT_ID";

	public PDClient() {
		// Removing the C. alias gives insert and update bare column names; no column name itself
		// contains C., so only the prefixes are removed.
		TABLE_FIELDS = FIELDS.replace("C.", "");
		ID_TABLE = "CLIENT";
		// There are 18 placeholders, one for each FIELDS column including CLIENT_ID.
		CREATE = "insert into CLIENT (" + TABLE_FIELDS + ") values (" + getParams(18) + ")";
		// Drops the text up to the first comma and turns each comma into an assignment. For
		// example, CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID becomes CLIENTNUMBER = ?, CUSTOMER_ID = ?
		// …, TIMESTAMP = ?, which gives 17 set parameters followed by the key.
		STORE = "update CLIENT set " + TABLE_FIELDS.substring(TABLE_FIELDS.indexOf(',') + 2).replace(",", " = ?,") + " = ? where CLIENT_ID = ?";
		REMOVE = "delete from CLIENT where CLIENT_ID = ?";
		// LOAD reuses the joined SELECT, so a load reads all 26 columns and fills the kind fields
		// whenever the target object is of that kind.
		LOAD = SELECT + " where C.CLIENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLIENT where CLIENT_ID = ? for update";
	}

	/** A row of SELECT as the client of its kind (resident, private person or plain). */
	private Client readRow(ResultSet rs) throws SQLException {
		Client c;
		// The kind is chosen by the key column of each joined table, read at absolute positions 19
		// and 23, which line up with readDataIntoObject only at offset 1. A client with both kind
		// rows becomes a resident, the same precedence that isClientResidentOrPrivatePerson uses.
		if (optLong(rs, 19) > 0) {
			c = new ClientResident(rs.getLong(1));
		} else if (optLong(rs, 23) > 0) {
			c = new ClientPrivatePerson(rs.getLong(1));
		} else {
			c = new Client(rs.getLong(1));
		}
		readDataIntoObject(rs, c, 1);
		return c;
	}

	/**
	 * Offsets are relative to o, so the block can start anywhere in a wider row. With o = 1 the
	 * flag is column 13 and the billing info ID is column 26.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Client c, int o) throws SQLException {
		c.setID(rs.getLong(o));
		c.setClientNumber(rs.getLong(o + 1));
		long id = optLong(rs, o + 2);
		c.setCustomer(id < 0 ? null : new Customer(id));
		c.setName(rs.getString(o + 3));
		c.setAdminNumber(rs.getInt(o + 4));
		c.setEmail(rs.getString(o + 5));
		c.setFirstName(rs.getString(o + 6));
		c.setGender(rs.getByte(o + 7));
		c.setPhoneNumber(rs.getString(o + 8));
		c.setPresortNumber(rs.getInt(o + 9));
		c.setRemark(rs.getString(o + 10));
		c.setSearchName(rs.getString(o + 11));
		id = optLong(rs, o + 12);
		c.setFlag(id < 0 ? null : new Flag(id));
		c.setSystemUserID(rs.getLong(o + 16));
		c.setTimestamp(rs.getTimestamp(o + 17));
		// Mobile phone and the two activity dates are taken only for residents; for other kinds
		// those columns are fetched but ignored. The kind keys at o + 18 and o + 22 are never read
		// here.
		if (c instanceof ClientResident) {
			ClientResident r = (ClientResident) c;
			r.setMobilePhoneNumber(rs.getString(o + 13));
			r.setDateActive(rs.getDate(o + 14));
			r.setDateInactive(rs.getDate(o + 15));
			id = optLong(rs, o + 19);
			r.setDepartmentRoom(id < 0 ? null : new DepartmentRoom(id));
			id = optLong(rs, o + 20);
			r.setClientCategory(id < 0 ? null : new ClientCategory(id));
			r.setLabelName(rs.getString(o + 21));
		} else if (c instanceof ClientPrivatePerson) {
			ClientPrivatePerson p = (ClientPrivatePerson) c;
			id = optLong(rs, o + 23);
			p.setDeliveryPoint(id < 0 ? null : new DeliveryPoint(id));
			id = optLong(rs, o + 24);
			p.setDistributionPoint(id < 0 ? null : new DistributionPoint(id));
		}
		// Billing info is read for every kind; a null ID gives no billing object.
		id = optLong(rs, o + 25);
		c.setBillingInfo(id < 0 ? null : new ClientBillingInfo(id));
		// Returns the first column past this block, 26 columns after o.
		return o + 26;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Client c, long sysUserID, int i) throws SQLException {
		// Binds the 17 columns after CLIENT_ID, in FIELDS order, starting at whatever index the
		// caller passes; CLIENT_ID itself is not bound here.
		stmt.setLong(i++, c.getClientNumber());
		setRef(stmt, i++, c.getCustomer());
		stmt.setString(i++, c.getName());
		stmt.setInt(i++, c.getAdminNumber());
		stmt.setString(i++, c.getEmail());
		stmt.setString(i++, c.getFirstName());
		stmt.setByte(i++, c.getGender());
		stmt.setString(i++, c.getPhoneNumber());
		stmt.setInt(i++, c.getPresortNumber());
		stmt.setString(i++, c.getRemark());
		stmt.setString(i++, c.getSearchName());
		setRef(stmt, i++, c.getFlag());
		// Non-residents write null into MOBILEPHONENUMBER, DATEACTIVE and DATEINACTIVE, so storing
		// a plain or private-person client clears those columns.
		ClientResident r = c instanceof ClientResident ? (ClientResident) c : null;
		stmt.setString(i++, r == null ? null : r.getMobilePhoneNumber());
		stmt.setDate(i++, r == null ? null : r.getDateActive());
		stmt.setDate(i++, r == null ? null : r.getDateInactive());
		stmt.setLong(i++, sysUserID);
		// TIMESTAMP is set to the current time, not to the object's timestamp.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean create) throws Exception {
		// storeKind reads c.getID(), so it runs after the superclass has written the CLIENT row.
		// The ID returned is the superclass's result.
		long id = super.createOrStore(stmt, po, sysUserID, create);
		storeKind((Client) po, create);
		return id;
	}

	/** Writes the resident or private-person row of the client. */
	private void storeKind(Client c, boolean create) throws ServerArchipelException {
		// Only the table of the object's own kind is written. A plain Client writes neither table,
		// and a row already in the other kind's table is left in place.
		if (c instanceof ClientResident) {
			ClientResident r = (ClientResident) c;
			// On store the resident row is replaced by a delete and an insert rather than updated,
			// so a stored client that has no resident row yet gets one.
			if (!create) {
				execute("delete from CLIENTRESIDENT where CLIENT_ID = ?", c.getID());
			}
			// A room or category that is null, or whose ID is 0 or less, is stored as null.
			execute("insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID, CLIENTCATEGORY_ID, LABELNAME) values (?, ?, ?, ?)",
					c.getID(), (r.getDepartmentRoom() == null || r.getDepartmentRoom().getID() <= 0 ? null : Long.valueOf(r.getDepartmentRoom().getID())), (r.getClientCategory() == null || r.getClientCategory().getID() <= 0 ? null : Long.valueOf(r.getClientCategory().getID())), r.getLabelName());
		} else if (c instanceof ClientPrivatePerson) {
			ClientPrivatePerson p = (ClientPrivatePerson) c;
			long costCenterLinkID = -1;
			if (!create) {
				// ClientPrivatePerson carries no cost-center link here, so COSTCENTER_LINK_ID is
				// read before the delete and written back afterwards. For example, link 12
				// survives a store, while any result not above 0, and every create, stores null.
				costCenterLinkID = id("select COSTCENTER_LINK_ID from CLIENTPRIVATEPERSON where CLIENT_ID = ?", c.getID());
				execute("delete from CLIENTPRIVATEPERSON where CLIENT_ID = ?", c.getID());
			}
			execute("insert into CLIENTPRIVATEPERSON (CLIENT_ID, DELIVERYPOINT_ID, DISTRIBUTIONPOINT_ID, COSTCENTER_LINK_ID) values (?, ?, ?, ?)", c.getID(),
					(p.getDeliveryPoint() == null || p.getDeliveryPoint().getID() <= 0 ? null : Long.valueOf(p.getDeliveryPoint().getID())), (p.getDistributionPoint() == null || p.getDistributionPoint().getID() <= 0 ? null : Long.valueOf(p.getDistributionPoint().getID())),
					(costCenterLinkID > 0 ? Long.valueOf(costCenterLinkID) : null));
		}
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Deletes both kind rows whatever the client's kind, so only the ID is needed; deleting
		// rows that do not exist leaves the database unchanged.
		execute("delete from CLIENTRESIDENT where CLIENT_ID = ?", id);
		execute("delete from CLIENTPRIVATEPERSON where CLIENT_ID = ?", id);
	}

	@Override
	public ArrayList<Client> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The 0=0 lets the optional criteria be appended with AND whether or not getSQLWhere
		// returns any. Each element passes through readRow, so it is built as its own kind.
		return rows(SELECT + " where 0=0" + (where != null ? " AND " + where : "") + " order by C.CUSTOMER_ID, C.CLIENTNUMBER", sc, this::readRow);
	}

	// ------------------------------------------------------------------ look-ups

	/** The client of its kind; null when there is none. */
	@Override
	public Client getClientByID(long clientID) throws ServerArchipelException {
		return firstRow(SELECT + " where C.CLIENT_ID = ?", this::readRow, clientID);
	}

	@Override
	public ArrayList getClientsByID(ArrayList clientIDs) throws ServerArchipelException {
		ArrayList<Client> result = new ArrayList<>();
		// A null list gives an empty list. Elements may be Client objects or numbers, mixed, and
		// any other element fails the cast.
		if (clientIDs == null) {
			return result;
		}
		for (Object o : clientIDs) {
			long id = o instanceof Client ? ((Client) o).getID() : ((Number) o).longValue();
			// One query is run per ID. Unknown IDs are skipped, so the result can be shorter than
			// the input and its positions need not match the input's.
			Client c = getClientByID(id);
			if (c != null) {
				result.add(c);
			}
		}
		return result;
	}

	@Override
	public Client getClientByNumber(long customerID, long number) throws ServerArchipelException {
		// There is no order by, so if the customer has two clients with the same number, whichever
		// row the database returns first wins.
		return firstRow(SELECT + " where C.CUSTOMER_ID = ? and C.CLIENTNUMBER = ?", this::readRow, customerID, number);
	}

	@Override
	public ArrayList<Client> getAllClientsForCustomer(long customerID) throws ServerArchipelException {
		return rows(SELECT + " where C.CUSTOMER_ID = ? order by C.CLIENTNUMBER", this::readRow, customerID);
	}

	@Override
	public long getMaxClientNumber(long customerID) throws ServerArchipelException {
		// Any negative result of id becomes 0.
		return Math.max(0, id("select max(CLIENTNUMBER) from CLIENT where CUSTOMER_ID = ?", customerID));
	}

	@Override
	public boolean existsClientByNumber(long clientNumber, long customerID) throws ServerArchipelException {
		// The argument order is client number first and customer second, the reverse of
		// getClientByNumber.
		return !column("select 1 from CLIENT where CLIENTNUMBER = ? and CUSTOMER_ID = ?", clientNumber, customerID).isEmpty();
	}

	/** True when another client than clientID of the customer has the client's number. */
	@Override
	public boolean existsClientNoForCustomer(long clientID, long customerLinkID) throws ServerArchipelException {
		// In this self-join, C is the given client and O is any other client of the same customer
		// with the same number. If clientID does not belong to customerLinkID, nothing matches and
		// the result is false. For example, clients 10 and 11 of customer 2, both with number 5,
		// give true for (10, 2).
		return !column("select 1 from CLIENT C join CLIENT O on O.CLIENTNUMBER = C.CLIENTNUMBER and O.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " and O.CLIENT_ID <> C.CLIENT_ID where C.CLIENT_ID = ? and C.CUSTOMER_ID = ?", clientID, customerLinkID).isEmpty();
	}

	@Override
	public int getPresortNumber(long clientID) throws ServerArchipelException {
		// A missing client, or any negative result of id, gives 0; the long is narrowed to int.
		return (int) Math.max(0, id("select PRESORTNUMBER from CLIENT where CLIENT_ID = ?", clientID));
	}

	/** 1 for a resident, 2 for a private person, 0 otherwise. */
	@Override
	public int isClientResidentOrPrivatePerson(long clientID) throws ServerArchipelException {
		// The resident table is checked first, so a client with rows in both tables counts as 1.
		if (!column("select 1 from CLIENTRESIDENT where CLIENT_ID = ?", clientID).isEmpty()) {
			return 1;
		}
		return !column("select 1 from CLIENTPRIVATEPERSON where CLIENT_ID = ?", clientID).isEmpty() ? 2 : 0;
	}

	/** The department of the resident's room; -1 when none. */
	@Override
	public long getClientDepartmentID(long clientID) throws ServerArchipelException {
		// The result depends on the resident row and its room, so a private person or a resident
		// without a room has no department.
		return id("select DR.DEPARTMENT_ID from CLIENTRESIDENT CR join DEPARTMENTROOM DR on DR.DEPARTMENTROOM_ID = CR.DEPARTMENTROOM_ID"
				+ " where CR.CLIENT_ID = ?", clientID);
	}

	@Override
	public boolean clientsHaveSameDepartment(ArrayList<Long> clientIDs) throws ServerArchipelException {
		// Collects the distinct department IDs, with one query per client. Departments 4 and 4
		// give true, 4 and 7 give false, and an empty list gives true. A client without a
		// department adds the value that id returns for none, which then counts as a department of
		// its own. A null list or a null element throws NullPointerException.
		java.util.HashSet<Long> departments = new java.util.HashSet<>();
		for (Long id : clientIDs) {
			departments.add(getClientDepartmentID(id));
		}
		return departments.size() <= 1;
	}

	/** The distribution point of the private person with its cost center; an empty one when none. */
	@Override
	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException {
		// When only COSTCENTER_LINK_ID is set, the distribution point comes back without an ID but
		// still carries a cost center.
		DistributionPoint dp = firstRow("select CP.DISTRIBUTIONPOINT_ID, CP.COSTCENTER_LINK_ID from CLIENTPRIVATEPERSON CP where CP.CLIENT_ID = ?",
				rs -> {
					long id = optLong(rs, 1);
					DistributionPoint d = id < 0 ? new DistributionPoint() : new DistributionPoint(id);
					long cc = optLong(rs, 2);
					d.setCostCenter(cc < 0 ? null : new CostCenter(cc));
					return d;
				}, clientID);
		return dp != null ? dp : new DistributionPoint();
	}

	@Override
	public DeliveryPoint getClientDeliveryPoint(long clientID) throws ServerArchipelException {
		// Returns null both when the client has no private-person row and when that row has no
		// delivery point.
		long id = id("select DELIVERYPOINT_ID from CLIENTPRIVATEPERSON where CLIENT_ID = ?", clientID);
		return id < 0 ? null : new DeliveryPoint(id);
	}

	/** The last day that the client's rent was invoiced up to (RESIDENTIALRENT); null when never. */
	@Override
	public java.sql.Date getLastClientRentdate(long clientID) throws ServerArchipelException {
		// Using getObject and then getTime accepts whichever date or timestamp type the driver
		// returns for max(ENDDATE), keeping its milliseconds. When there are no rent rows, max
		// yields null.
		Object v = firstRow("select max(ENDDATE) from RESIDENTIALRENT where CLIENT_ID = ?", rs -> rs.getObject(1), clientID);
		return v == null ? null : new java.sql.Date(((java.util.Date) v).getTime());
	}

	/** Loads the client's billing info and, for a resident, the room and category codes, for a label. */
	@Override
	public void loadClientExtraInfoForPrintQueue(Client client) throws ServerArchipelException {
		// Only residents are touched; for any other client the method runs no query. Each
		// reference that is present costs one query, and a missing row sets the room number or the
		// code to null.
		if (client instanceof ClientResident) {
			ClientResident r = (ClientResident) client;
			if (r.getDepartmentRoom() != null) {
				String room = firstRow("select ROOMNUMBER from DEPARTMENTROOM where DEPARTMENTROOM_ID = ?", rs -> rs.getString(1), r.getDepartmentRoom().getID());
				r.getDepartmentRoom().setRoomNumber(room);
			}
			if (r.getClientCategory() != null) {
				r.getClientCategory().setCode(firstRow("select CODE from CLIENTCATEGORY where CLIENTCATEGORY_ID = ?", rs -> rs.getString(1),
						r.getClientCategory().getID()));
			}
		}
	}

	@Override
	public void updateForHL7DepartmentRoom(long clientId, long departmentRoomId) throws ServerArchipelException {
		// Changes only an existing resident row; for a client without one, nothing changes. An ID
		// of 0 or less clears the room.
		execute("update CLIENTRESIDENT set DEPARTMENTROOM_ID = ? where CLIENT_ID = ?", (departmentRoomId > 0 ? Long.valueOf(departmentRoomId) : null), clientId);
	}

	@Override
	public void updateForHL7DistributionPoint(long clientId, long distributionPointId, long costCenterLinkId) throws ServerArchipelException {
		// Both columns are overwritten, so passing 0 for costCenterLinkId clears the cost-center
		// link.
		execute("update CLIENTPRIVATEPERSON set DISTRIBUTIONPOINT_ID = ?, COSTCENTER_LINK_ID = ? where CLIENT_ID = ?",
				(distributionPointId > 0 ? Long.valueOf(distributionPointId) : null), (costCenterLinkId > 0 ? Long.valueOf(costCenterLinkId) : null), clientId);
	}

	@Override
	public void updateForHL7ClientEndDate(long clientId, java.sql.Date startDate, java.sql.Date endDate) throws ServerArchipelException {
		// Writes CLIENT directly for any client kind, and null dates clear the columns.
		// SYSTEMUSER_ID and TIMESTAMP are left unchanged.
		execute("update CLIENT set DATEACTIVE = ?, DATEINACTIVE = ? where CLIENT_ID = ?", startDate, endDate, clientId);
	}

	@Override
	public void updateForHL7EndDateAndRemark(long clientId, java.sql.Date endDate, String remark) throws ServerArchipelException {
		// The remark is replaced, not appended to; null clears it.
		execute("update CLIENT set DATEINACTIVE = ?, REMARK = ? where CLIENT_ID = ?", endDate, remark, clientId);
	}

	// ------------------------------------------------------------------ not written yet

	@Override
	public long getActiveClientNumberIfOnlyOne(long customerID, java.sql.Date theDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getActiveClientNumberIfOnlyOne not written yet");
	}

	@Override
	public long getActiveClientNumberIfOnlyOne(long customerID, java.sql.Date theDate, boolean mvt) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getActiveClientNumberIfOnlyOne not written yet");
	}

	@Override
	public ArrayList getCollectionPrivatePersons( SelectionCriteria selectionCriteria, boolean historyClients) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getCollectionPrivatePersons not written yet");
	}

	@Override
	public ArrayList getCollectionResidents( SelectionCriteria selectionCriteria, boolean historyClients) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getCollectionResidents not written yet");
	}

	@Override
	public ArrayList getCollectionForCombo( SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getCollectionForCombo not written yet");
	}

	@Override
	public void loadClientExtraInfoForMaintainScreen(Client client) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.loadClientExtraInfoForMaintainScreen not written yet");
	}

	@Override
	public int getPresortSize(int presortNr, long idCustomer, long idDepartment) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getPresortSize not written yet");
	}

	@Override
	public int getDefaultPresortNumber(long customerID, int presortSize) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getDefaultPresortNumber not written yet");
	}

	@Override
	public PersistentObject getMinClient(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getMinClient not written yet");
	}

	@Override
	public PersistentObject getMaxClient(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getMaxClient not written yet");
	}

	@Override
	public ArrayList getClientsToInvoice(long customerID, long billingPeriodID, long systemUserID, boolean includeInActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getClientsToInvoice not written yet");
	}

	@Override
	public void loadClientExtraInfoForInvoicing(Client client) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.loadClientExtraInfoForInvoicing not written yet");
	}

	@Override
	public String getClientSortingInfo(int sortType, long customerID, boolean rewriteClientPresort) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getClientSortingInfo not written yet");
	}

	@Override
	public CostCenter getDefaultCostCenter(long clientID, long costCenterCostID) throws ServerArchipelException {
		// the private person's own cost center, else the given one; null when neither is set
		long id = id("select COSTCENTER_LINK_ID from CLIENTPRIVATEPERSON where CLIENT_ID = ?", clientID);
		// For example, with no own link (a result of 0 or less) and costCenterCostID 7, the result
		// is cost center 7. An own link of 12 wins over 7, and when neither is above 0 the result
		// is null.
		if (id <= 0) {
			id = costCenterCostID;
		}
		if (id <= 0) {
			return null;
		}
		CostCenter costCenter = new CostCenter(id);
		genericLoadInfo(costCenter);
		return costCenter;
	}

	@Override
	public long getClientSameShortCountCode(long currentClientID, long customerID, String shortCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getClientSameShortCountCode not written yet");
	}

	@Override
	public ArrayList getAllResidentsForWeb(SelectionCriteria selectionCriteria, ArrayList privilegedClientIDs, boolean removeDuplicates) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getAllResidentsForWeb not written yet");
	}

	@Override
	public DTOSelectClient getClientForExactMatchingShortCode(long customerID, String shortCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getClientForExactMatchingShortCode not written yet");
	}

	@Override
	public ArrayList getAllClientsForShortCode(long customerID, String shortCodeSearchString, boolean shortCodeMatchStartOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getAllClientsForShortCode not written yet");
	}

	@Override
	public ArrayList<Client> getAllClientsForWebReporting(long customerID, String searchText) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getAllClientsForWebReporting not written yet");
	}

	@Override
	public ArrayList<Client> getAllClientsForWebReporting(long customerID, List<Long> clientIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getAllClientsForWebReporting not written yet");
	}

	@Override
	public ArrayList getClientsInBatchForSortDeviceScan(long customerID, long batchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getClientsInBatchForSortDeviceScan not written yet");
	}

	@Override
	public ArrayList getClientsInBatchForSortDeviceScan(long customerID, long batchID, long WpId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getClientsInBatchForSortDeviceScan not written yet");
	}

	@Override
	public DTOSortBatchQuantities getQuantitiesForSortDeviceScan(long batchID, long customerID, long classificationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getQuantitiesForSortDeviceScan not written yet");
	}

	@Override
	public ArrayList getCollectionForSwitchBoard(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getCollectionForSwitchBoard not written yet");
	}

	@Override
	public ArrayList getCollectionResidents(SelectionCriteria selectionCriteria, boolean includeClientsWithoutDepartment, java.sql.Date todayDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getCollectionResidents not written yet");
	}

	@Override
	public ArrayList getCollectionPrivatePersons(SelectionCriteria selectionCriteria, boolean includeClientsWithoutDepartment, java.sql.Date todayDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getCollectionPrivatePersons not written yet");
	}

	@Override
	public ClientResident getClientByName(long customerID, String name) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getClientByName not written yet");
	}

	/**
	 * po must be a Client, or the cast fails. Which kind fields get filled depends on po's class
	 * rather than on the row, so a plain Client loaded this way gets no resident data. When there
	 * is no row, po is left unchanged.
	 */
	@Override
	public void loadInfoLink(PersistentObject po) throws ServerArchipelException {
		// po is the client that another object links to: it gets the client's row
		forEachRow(SELECT + " where C.CLIENT_ID = ?", rs -> readDataIntoObject(rs, (Client) po, 1), po.getID());
	}

	@Override
	public Client getPoolClient(CustomerResidentialSettings settings, Client client) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClient.getPoolClient not written yet");
	}
}
