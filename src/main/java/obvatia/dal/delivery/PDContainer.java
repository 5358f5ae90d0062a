/*
 * Maps containers to and from CONTAINER rows and runs lookups and single-column updates on them.
 * bindFields and the static read walk TABLE_COLUMNS in the same order, and list and first reuse
 * read to turn query rows into containers, so their queries must select TABLE_COLUMNS first.
 * Lookups by code match the primary or the secondary ID and take the row with the lowest
 * CONTAINER_ID, and several entry points delegate to getContainerByIDCode. Each update written
 * here goes through the inherited execute helper and stamps the current user and time.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerTruckLoadDetailsDTO;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.pa.PAContainerDTO;
import obvatia.dto.ra.ContainerDTO;
import obvatia.dto.tla.TLAContainerDTO;
import obvatia.dto.tla.TLAContainerDeliveryDTO;
import obvatia.dto.tla.TLARouteStopOrderLineDTO;
import obvatia.dto.tla.TLAScannedContainersDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists Container rows in CONTAINER.
 */
@Repository
@Scope("prototype")
public class PDContainer extends PersistenceDelegate<Container> implements IPDContainer {

	static final String TABLE = "CONTAINER";
	/**
	 * Column order shared by CREATE, LOAD, bindFields and read. SECONDARYID, PACKINGSTATUS and
	 * LASTSCANTIMESTAMP are not in it, so they are written only by changeIDCode,
	 * updatePackingStatus and updateContainerStay.
	 */
	static final String TABLE_COLUMNS = "CONTAINER_ID, CONTAINERTYPE_ID, OWNERCUSTOMER_ID, PREVSTAY_ID, PRIMARYID, STAY_ID, TAREWEIGHT, BUSINESSUNIT_ID, DATEACTIVE, DATEINACTIVE, OWNERBUSINESSUNIT_ID, USEDBYOTHERBU, SYSTEMUSER_ID, TIMESTAMP";

	public PDContainer() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into CONTAINER (" + TABLE_COLUMNS + ") values (" + getParams(14) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from CONTAINER where CONTAINER_ID = ?";
		STORE = "update CONTAINER set CONTAINERTYPE_ID = ?, OWNERCUSTOMER_ID = ?, PREVSTAY_ID = ?, PRIMARYID = ?, STAY_ID = ?, TAREWEIGHT = ?, BUSINESSUNIT_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, OWNERBUSINESSUNIT_ID = ?, USEDBYOTHERBU = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?";
		REMOVE = "delete from CONTAINER where CONTAINER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINER where CONTAINER_ID = ? for update";
	}

	/**
	 * Binds a reference ID and stores SQL NULL for 0 or less; callers pass -1 for a missing object
	 * so that it ends up as NULL.
	 */
	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Container po, long sysUserID, int col) throws SQLException {
		setId(stmt, col++, po.getContainerType() != null ? po.getContainerType().getID() : -1);
		setId(stmt, col++, po.getOwnerCustomer() != null ? po.getOwnerCustomer().getID() : -1);
		setId(stmt, col++, po.getPrevStay() != null ? po.getPrevStay().getID() : -1);
		stmt.setObject(col++, po.getPrimaryID());
		setId(stmt, col++, po.getStay() != null ? po.getStay().getID() : -1);
		stmt.setDouble(col++, po.getTareWeight());
		setId(stmt, col++, po.getBusinessUnit() != null ? po.getBusinessUnit().getID() : -1);
		stmt.setDate(col++, po.getDateActive());
		stmt.setDate(col++, po.getDateInactive());
		setId(stmt, col++, po.getOwnerBusinessUnit() != null ? po.getOwnerBusinessUnit().getID() : -1);
		stmt.setString(col++, po.isUsedByOtherBU() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Container po, int startIndex) throws SQLException {
		// Shares the static read with list so both map a row the same way.
		return read(rs, po, startIndex);
	}

	/**
	 * Static so that it can be used without going through the inherited instance method; it reads
	 * the 14 columns from col and returns the index after them. IDs of 0 or less, including NULL
	 * read as 0, become null references, and only the exact string Y sets the flag, so NULL reads
	 * as false.
	 */
	static int read(ResultSet rs, Container po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		{ long id = rs.getLong(col++); po.setContainerType(id > 0 ? new ContainerType(id) : null); }
		{ long id = rs.getLong(col++); po.setOwnerCustomer(id > 0 ? new Customer(id) : null); }
		{ long id = rs.getLong(col++); po.setPrevStay(id > 0 ? new Stay(id) : null); }
		po.setPrimaryID(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setStay(id > 0 ? new Stay(id) : null); }
		po.setTareWeight(rs.getDouble(col++));
		{ long id = rs.getLong(col++); po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null); }
		po.setDateActive(rs.getDate(col++));
		po.setDateInactive(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setOwnerBusinessUnit(id > 0 ? new BusinessUnit(id) : null); }
		po.setUsedByOtherBU("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<Container> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without a clause from sc, all containers are listed with the lowest ID first; sc is
		// handed to list in both cases.
		return list("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by CONTAINER_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Properties not listed fall through to their name in upper case, so "remark" becomes
		// REMARK and a column named like its property needs no case of its own.
		switch (property) {
		case "containerType":
			return "CONTAINERTYPE_ID";
		case "ownerCustomer":
			return "OWNERCUSTOMER_ID";
		case "prevStay":
			return "PREVSTAY_ID";
		case "primaryID":
			return "PRIMARYID";
		case "stay":
			return "STAY_ID";
		case "tareWeight":
			return "TAREWEIGHT";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "dateActive":
			return "DATEACTIVE";
		case "dateInactive":
			return "DATEINACTIVE";
		case "ownerBusinessUnit":
			return "OWNERBUSINESSUNIT_ID";
		case "usedByOtherBU":
			return "USEDBYOTHERBU";
		default:
			return property.toUpperCase();
		}
	}

	/** The rows that sql (selecting TABLE_COLUMNS) finds, with the criteria of sc bound first, then params. */
	ArrayList<Container> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			Container po = new Container();
			read(rs, po, 1);
			return po;
		}, params);
	}

	/** The first row that sql finds with params, or null. */
	Container first(String sql, Object... params) throws ServerArchipelException {
		// Collects every matching row before taking one, so which row is first depends on the
		// order by in sql.
		ArrayList<Container> l = list(sql, null, params);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * When a code is primary on one container and secondary on another, the lower CONTAINER_ID
	 * wins; idCode is bound twice, once for each column.
	 */
	@Override
	public PersistentObject getContainer(String idCode) throws ServerArchipelException {
		// The container whose primary or secondary ID code is idCode, or null.
		return first("select " + TABLE_COLUMNS + " from CONTAINER where PRIMARYID = ? or SECONDARYID = ? order by CONTAINER_ID", idCode, idCode);
	}

	@Override
	public void changeIDCode(long containerID, String newIDCode, boolean isPrimaryCode) throws ServerArchipelException {
		// The column name comes from the boolean, never from caller text, and the new code is
		// bound as a value.
		execute("update CONTAINER set " + (isPrimaryCode ? "PRIMARYID" : "SECONDARYID") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?",
				newIDCode, getSysUserID(), new Timestamp(System.currentTimeMillis()), containerID);
	}

	@Override
	public void addSecondaryID(long containerID, String secondaryID) throws ServerArchipelException {
		// Setting the secondary ID replaces any one stored before, since a container holds a
		// single SECONDARYID.
		changeIDCode(containerID, secondaryID, false);
	}

	@Override
	public String getPrimaryID(long containerID) throws ServerArchipelException {
		// An empty list means no container has that ID, and the result is then null.
		List<Object> l = column("select PRIMARYID from CONTAINER where CONTAINER_ID = ?", containerID);
		return l.isEmpty() ? null : (String) l.get(0);
	}

	@Override
	public String getSecondaryID(long containerID) throws ServerArchipelException {
		List<Object> l = column("select SECONDARYID from CONTAINER where CONTAINER_ID = ?", containerID);
		return l.isEmpty() ? null : (String) l.get(0);
	}

	@Override
	public long getContainerID(SelectionCriteria selectCriteria) throws ServerArchipelException {
		// The id of the first container that the criteria select, or -1.
		ArrayList<Container> l = getCollection(selectCriteria);
		// getCollection orders by CONTAINER_ID, so the lowest ID among the matches is returned.
		return l.isEmpty() ? -1 : l.get(0).getID();
	}

	@Override
	public ArrayList getContainersDifferenceForDeliveryNote(long deliveryNoteID, ArrayList containersFromDB) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainersDifferenceForDeliveryNote is not written yet");
	}

	@Override
	public boolean hasMoreBU() throws ServerArchipelException {
		throw new UnsupportedOperationException("hasMoreBU is not written yet");
	}

	@Override
	public boolean checkOwnedCustomerForPackingAssistant(long customerID, long containerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkOwnedCustomerForPackingAssistant is not written yet");
	}

	@Override
	public ArrayList <ContainerDTO> getContainersForRAExport(long defaultPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainersForRAExport is not written yet");
	}

	@Override
	public void updatePackingStatus(long containerID, int packingStatus) throws ServerArchipelException {
		// packingStatus is stored as given; only PACKINGSTATUS and the user and time stamp change.
		execute("update CONTAINER set PACKINGSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?",
				packingStatus, getSysUserID(), new Timestamp(System.currentTimeMillis()), containerID);
	}

	@Override
	public PAContainerDTO getContainerForPA(String containerNumber) throws ServerArchipelException {
		// the container (by its id code) with the last delivery note it was packed for: the note's number, status code,
		// plant department, time stamp and employee; null when no container has the code
		return firstRow("select C.DATEACTIVE, C.DATEINACTIVE, PN.NOTENUMBER, S.CODE, PN.PLANTDEPARTMENT_ID, PN.TIMESTAMP, E.NAME from CONTAINER C"
				+ " left join PACKINGNOTE PN on PN.PACKINGNOTE_ID = (select max(PNC.PACKINGNOTE_ID) from PACKINGNOTECONTAINER PNC where PNC.CONTAINER_ID = C.CONTAINER_ID)"
				+ " left join STATUS S on S.STATUS_ID = PN.STATUS_ID left join EMPLOYEE E on E.EMPLOYEE_ID = PN.EMPLOYEE_ID where C.PRIMARYID = ?"
				+ " order by C.CONTAINER_ID", rs -> {
					// Left joins keep a container that was never packed: its note fields are NULL,
					// so the number and department read as 0 and the status, time and name as
					// null. The last note is the one with the highest PACKINGNOTE_ID in
					// PACKINGNOTECONTAINER, and this lookup matches only PRIMARYID.
					PAContainerDTO dto = new PAContainerDTO();
					dto.setDateActive(rs.getDate(1));
					dto.setDateInactive(rs.getDate(2));
					dto.setLastNoteNumber(rs.getInt(3));
					dto.setPnStatus(rs.getString(4));
					dto.setPNPlantDepartmentID(rs.getLong(5));
					dto.setDnTimestamp(rs.getTimestamp(6));
					dto.setEmployeeName(rs.getString(7));
					return dto;
				}, containerNumber);
	}

	@Override
	public TLAContainerDTO getContainerForTLA(String containerNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainerForTLA is not written yet");
	}

	@Override
	public ContainerTruckLoadDetailsDTO getContainerTruckLoadDetailsByContainerID(long containerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainerTruckLoadDetailsByContainerID is not written yet");
	}

	@Override
	public Container getContainerByIDCode(String containerNumber) throws ServerArchipelException {
		// Returns null when neither code column matches; when several containers match, the lowest
		// CONTAINER_ID is returned.
		return first("select " + TABLE_COLUMNS + " from CONTAINER where PRIMARYID = ? or SECONDARYID = ? order by CONTAINER_ID", containerNumber, containerNumber);
	}

	@Override
	public List<TLAContainerDeliveryDTO> getContainersForRouteControlTLA(long routeControlID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainersForRouteControlTLA is not written yet");
	}

	@Override
	public List<Container> getContainersAttachedToPackingNote(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainersAttachedToPackingNote is not written yet");
	}

	@Override
	public TLAScannedContainersDTO getContainersByStatusesForRouteControlID(long routeControlID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainersByStatusesForRouteControlID is not written yet");
	}

	@Override
	public List<TLARouteStopOrderLineDTO> getContainerListForStopOrder(long stopOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getContainerListForStopOrder is not written yet");
	}

	@Override
	public long getLastRouteControlIDByContainerID(long containerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLastRouteControlIDByContainerID is not written yet");
	}

	@Override
	public Container getContainerInfoForInwatec(String containerNumber) throws ServerArchipelException {
		// Delegates to getContainerByIDCode, so either the primary or the secondary code finds the
		// container.
		return getContainerByIDCode(containerNumber);
	}

	@Override
	public int getNumberOfContainersForRouteControl(long routeControllD) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNumberOfContainersForRouteControl is not written yet");
	}

	@Override
	public int getMatCarryAllowedForContainer(long containerID) throws ServerArchipelException {
		// 1 when the container's type may carry mats (CONTAINERTYPE.MATCARRYALLOWED), else 0
		Long allowed = firstRow("select coalesce(CT.MATCARRYALLOWED, 0) from CONTAINER C join CONTAINERTYPE CT on CT.CONTAINERTYPE_ID = C.CONTAINERTYPE_ID"
				+ " where C.CONTAINER_ID = ?", rs -> rs.getLong(1), containerID);
		// The inner join yields no row for an unknown container or one without a type, and the
		// result is then 0, as it is for a type whose flag is NULL.
		return allowed == null ? 0 : allowed.intValue();
	}

	@Override
	public Container getContainerForPAL(String containerNumber) throws ServerArchipelException {
		// Same lookup by primary or secondary code as getContainerByIDCode.
		return getContainerByIDCode(containerNumber);
	}

	@Override
	public Container getContainerByIDCodeForBPA(String containerNumber) throws ServerArchipelException {
		return getContainerByIDCode(containerNumber);
	}

	/**
	 * On the right-hand side STAY_ID still holds its value from before the update, so the old stay
	 * moves to PREVSTAY_ID in the same statement. If no stay of type 2 has that number, max yields
	 * NULL and the container is left without a current stay.
	 */
	@Override
	public void updateContainerStay(long containerID, int stay, Timestamp lastScannedTimestamp) throws ServerArchipelException {
		// stay is the stay number (as AppServer.getStayID(2, stay) takes it) of the container stays;
		// the current stay becomes the previous one. A null scan time keeps the stored one.
		execute("update CONTAINER set PREVSTAY_ID = STAY_ID, STAY_ID = (select max(STAY_ID) from STAY where STAYTYPE = 2 and STAYNUMBER = ?),"
				+ " LASTSCANTIMESTAMP = coalesce(?, LASTSCANTIMESTAMP), SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?",
				stay, lastScannedTimestamp, getSysUserID(), new Timestamp(System.currentTimeMillis()), containerID);
	}

	@Override
	public Container getContainerInfoForMatCarryUnitByIDCode(String containerNumber) throws ServerArchipelException {
		return getContainerByIDCode(containerNumber);
	}

	@Override
	public void updateContainerBusinessUnit(long containerID, long businessUnitID) throws ServerArchipelException {
		// Only BUSINESSUNIT_ID changes; OWNERBUSINESSUNIT_ID, which bindFields writes separately,
		// keeps its value.
		execute("update CONTAINER set BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINER_ID = ?",
				businessUnitID, getSysUserID(), new Timestamp(System.currentTimeMillis()), containerID);
	}

	@Override
	public Container getcontainerForMSL(String containerNumber) throws ServerArchipelException {
		// Same lookup by primary or secondary code, returning null when no container has it.
		return getContainerByIDCode(containerNumber);
	}

	@Override
	public void updateContainerstayAndBusinessUnit(long clientID, int status, long containerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateContainerstayAndBusinessUnit is not written yet");
	}

}
