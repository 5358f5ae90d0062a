/*
 * Maps sorting cabinet boxes to and from the SORTINGCABINETBOX table. The constructor fills the
 * CREATE, LOAD, STORE and REMOVE statements, and create, loadInfo and store bind their parameters
 * in the column order those statements use. After a create or store, the box's content rows are
 * saved under the box ID, and before a remove they are deleted. Further queries list boxes as
 * domain objects or grid DTOs, find the box holding one item, list box numbers per workstation,
 * and check whether a workstation's cabinet is full.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.bl.pwb.SortingCabinetBoxContents;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.dto.pwb.DTOSortingCabinetBox;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortingCabinetBox extends PersistenceDelegate<SortingCabinetBox> implements IPDSortingCabinetBox  {
	
	public PDSortingCabinetBox() {
		// Ten placeholders: create binds the new ID first, then bindPreparedStatement fills the
		// nine remaining ones starting at index 2.
		CREATE =	"insert into SORTINGCABINETBOX \n" +
					"  (SORTINGCABINETBOX_ID, \n" +
					"   WORKSTATION_ID, \n" +
					"   BOXNUMBER, \n" +
					"   ROWNUMBER, \n" +
					"   POSITION, \n" +
					"   CUSTOMER_ID, \n" +
					"   QUANTITY, \n" +
					"   LASTINTIMESTAMP, \n" +
					"   SYSTEMUSER_ID, \n" +
					"   timestamp) \n" +
					"values \n" +
					"  (" + getParams(10) + ") ";
		
		// The ID is left out of the select list, so column 1 is WORKSTATION_ID, which is where
		// loadInfo's call to mapResultSetToPo starts reading.
		LOAD =		"select SCB.WORKSTATION_ID, \n" +
					"       SCB.BOXNUMBER, \n" +
					"       SCB.ROWNUMBER, \n" +
					"       SCB.POSITION, \n" +
					"       SCB.CUSTOMER_ID, \n" +
					"       SCB.QUANTITY, \n" +
					"       SCB.LASTINTIMESTAMP, \n" +
					"       SCB.SYSTEMUSER_ID, \n" +
					"       SCB.TIMESTAMP \n" +
					"  from SORTINGCABINETBOX SCB \n" +
					" where SCB.SORTINGCABINETBOX_ID = ? ";
		
		// The nine set values are bound from index 1 by bindPreparedStatement, and the ID in the
		// where clause is bound tenth by store.
		STORE =		"update SORTINGCABINETBOX \n" +
					"   set WORKSTATION_ID  = ?, \n" +
					"       BOXNUMBER       = ?, \n" +
					"       ROWNUMBER       = ?, \n" +
					"       POSITION        = ?, \n" +
					"       CUSTOMER_ID     = ?, \n" +
					"       QUANTITY        = ?, \n" +
					"       LASTINTIMESTAMP = ?, \n" +
					"       SYSTEMUSER_ID   = ?, \n" +
					"       timestamp       = ? \n" +
					" where SORTINGCABINETBOX_ID = ? ";
		
		REMOVE =	"delete from SORTINGCABINETBOX where SORTINGCABINETBOX_ID = ? ";
	}

	@Override
	public void store(PreparedStatement stmt, SortingCabinetBox sb, long sysUserID)
			throws Exception {
		// bindPreparedStatement returns the last index it bound (9), so ++index places the ID at
		// parameter 10.
		int index = bindPreparedStatement(stmt, sysUserID, sb, 1);
		stmt.setLong(++index, sb.getID());
		int rows = stmt.executeUpdate();
		// Zero updated rows means no box has this ID, and that case is reported as a NO_DATA_FOUND
		// SQLException.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void actionsAfterCreatePO(SortingCabinetBox obj) throws ServerArchipelException {
		// The raw cast needs getAllContent to return an ArrayList at runtime, otherwise a
		// ClassCastException is thrown.
		genericStoreAll(obj.getID(), (ArrayList) obj.getAllContent());
		
	}

	@Override
	protected void actionsAfterStorePO(SortingCabinetBox obj) throws ServerArchipelException {
		// An update saves the content rows the same way a create does.
		actionsAfterCreatePO(obj);
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Content rows are deleted before the box row they refer to.
		genericRemoveAll(id, false, SortingCabinetBoxContents.class);
	}

	@Override
	public ArrayList<SortingCabinetBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SortingCabinetBox> al = new ArrayList<SortingCabinetBox>();
		try {
			String sqlStatement = getSqlSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// Variables are bound only when a where clause was added, because otherwise the
				// statement has no placeholders.
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			} 
			stmt = con.prepareStatement(sqlStatement);
			// add the variable part if filled
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			int index;
			while (rs.next()) {
				index = 1;
				// The columns follow getSqlSelectAll: ID at 1, then the same nine fields that
				// mapResultSetToPo reads.
				SortingCabinetBox sb = new SortingCabinetBox(rs.getLong(index++));
				sb.setWorkstation(new Workstation(rs.getLong(index++)));
				sb.setBoxNumber(rs.getInt(index++));
				sb.setRowNumber(rs.getInt(index++));
				sb.setPosition(rs.getInt(index++));
				sb.setCustomer(new Customer(rs.getLong(index++)));
				sb.setQuantity(rs.getInt(index++));
				sb.setLastInTimestamp(rs.getTimestamp(index++));
				sb.setSystemUserID(rs.getLong(index++));
				// The last column is read with index, not index++, because nothing follows it.
				sb.setTimestamp(rs.getTimestamp(index));
				sb.setAllContent(genericLoadAll(sb.getID(), SortingCabinetBoxContents.class));
				al.add(sb);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public List getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOSortingCabinetBox> al = new ArrayList<DTOSortingCabinetBox>();
		try {
			String sqlStatement = getSqlSelectAllForGrid();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			} 
			stmt = con.prepareStatement(sqlStatement);
			// add the variable part if filled
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOSortingCabinetBox sb = new DTOSortingCabinetBox(rs.getLong(1));
				// Mapping starts at column 2 because column 1 holds the box ID.
				mapResultSetToDTO(sb, rs, 2);
				al.add(sb);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private String getSqlSelectAllForGrid() {
		// The fourteen columns must stay in the order mapResultSetToDTO reads them, with the
		// customer and city columns placed between POSITION and QUANTITY.
		return "select SCB.SORTINGCABINETBOX_ID, \n \t\t\tSCB.WORKSTATION_ID, \n" +
				"       SCB.BOXNUMBER, \n" +
				"       SCB.ROWNUMBER, \n" +
				"       SCB.POSITION, \n" +
				"       SCB.CUSTOMER_ID, \n" +
				"       C.SEARCHNAME, \n" +
				"\t\t\t\tC.CUSTOMERNUMBER, \n" +
				"       C.NAME, \n" +
				"       A.CITY, \n" +
				"       SCB.QUANTITY, \n" +
				"       SCB.LASTINTIMESTAMP, \n" +
				"       SCB.SYSTEMUSER_ID, \n" +
				"       SCB.TIMESTAMP \n" +
				"  from SORTINGCABINETBOX SCB \n" +
				"  join CUSTOMER C \n" +
				"    on C.CUSTOMER_ID = SCB.CUSTOMER_ID \n" +
				"  join ADDRESS A \n" +
				"    on A.ADDRESS_ID = C.VISITADDRESS_ID";
	}

	private String getSqlSelectAll() {
		// This statement ends without a where clause, so getCollection can append one.
		return "select SCB.SORTINGCABINETBOX_ID, \n \t\t\tSCB.WORKSTATION_ID, \n" +
				"       SCB.BOXNUMBER, \n" +
				"       SCB.ROWNUMBER, \n" +
				"       SCB.POSITION, \n" +
				"       SCB.CUSTOMER_ID, \n" +
				"       SCB.QUANTITY, \n" +
				"       SCB.LASTINTIMESTAMP, \n" +
				"       SCB.SYSTEMUSER_ID, \n" +
				"       SCB.TIMESTAMP \n" +
				"  from SORTINGCABINETBOX SCB \n";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SortingCabinetBox sb) throws Exception {
		// The ID fills LOAD's only placeholder. A missing row becomes NO_DATA_FOUND, and the
		// result set is closed here while the statement is not.
		stmt.setLong(1, sb.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				mapResultSetToPo(sb, rs, 1);
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(SortingCabinetBox obj)
			throws ServerArchipelException {
		// The customer and workstation are loaded only when set, while the contents are reloaded
		// every time.
		if (obj.getCustomer() != null) {
			genericLoadInfo(obj.getCustomer());
		}
		if (obj.getWorkstation() != null) {
			genericLoadInfo(obj.getWorkstation());
		}
		obj.setAllContent(genericLoadAll(obj.getID(), SortingCabinetBoxContents.class));
	}

	/**
	 * Nine consecutive columns are read from index. Starting at 1 reads columns 1 to 9 for LOAD,
	 * and starting at 2 reads columns 2 to 10 after a leading ID column.
	 */
	private void mapResultSetToPo(SortingCabinetBox sb, ResultSet rs, int index) throws SQLException {
		sb.setWorkstation(new Workstation(rs.getLong(index++)));
		sb.setBoxNumber(rs.getInt(index++));
		sb.setRowNumber(rs.getInt(index++));
		sb.setPosition(rs.getInt(index++));
		sb.setCustomer(new Customer(rs.getLong(index++)));
		sb.setQuantity(rs.getInt(index++));
		sb.setLastInTimestamp(rs.getTimestamp(index++));
		sb.setSystemUserID(rs.getLong(index++));
		sb.setTimestamp(rs.getTimestamp(index));
	}

	private void mapResultSetToDTO(DTOSortingCabinetBox sb, ResultSet rs, int index) throws SQLException {
		sb.setWorkstation(new DTOCodeDesc(rs.getLong(index++)));
		sb.setBoxNumber(rs.getInt(index++));
		sb.setRowNumber(rs.getInt(index++));
		sb.setPosition(rs.getInt(index++));
		// With a start index of 2, columns 6 to 10 are customer ID, search name, number, name and
		// city.
		DTOCustomerInfo c = new DTOCustomerInfo(rs.getLong(index++));
		c.setSearchName(rs.getString(index++));
		c.setNumber(rs.getLong(index++));
		c.setName(rs.getString(index++));
		c.setCity(rs.getString(index++));
		sb.setCustomer(c);
		sb.setQuantity(rs.getInt(index++));
		sb.setLastInTimestamp(rs.getTimestamp(index++));
		sb.setSystemUserID(rs.getLong(index++));
		sb.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, SortingCabinetBox sb, long sysUserID) throws Exception {
		// The ID is set on the object before binding, so the after-create hook stores the contents
		// under the new ID.
		long id = getTableNextID(Transaction.getConnection(), "SORTINGCABINETBOX");
		int index = 1;
		stmt.setLong(index++, id);
		sb.setID(id);
		bindPreparedStatement(stmt, sysUserID, sb, index);
		stmt.execute();
		return id;
	}

	private int bindPreparedStatement(PreparedStatement stmt, long sysUserID,
			SortingCabinetBox sb, int index) throws SQLException {
		stmt.setLong(index++, sb.getWorkstation().getID());
		stmt.setInt(index++, sb.getBoxNumber());
		stmt.setInt(index++, sb.getRowNumber());
		stmt.setInt(index++, sb.getPosition());
		// The workstation and customer must be non-null, or a NullPointerException is thrown here.
		stmt.setLong(index++, sb.getCustomer().getID());
		stmt.setInt(index++, sb.getQuantity());
		stmt.setTimestamp(index++, sb.getLastInTimestamp());
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always set to the current time on both insert and update, so the
		// object's own timestamp is ignored.
		stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public String getDBColumnByProperty(String propertyName) {
		// Only workstationID maps to a column, and any other property throws.
		if (propertyName.equals("workstationID")) return "WORKSTATION_ID";
		throw new IllegalArgumentException("Wrong property : " + propertyName);
	}
	
	private IPDSortingCabinetBoxContents pdSortingCabinetBoxContents;

	@Override
	public void updateSortingCabinetBoxForUniqueResidentialItemID(long uriID) throws ServerArchipelException {
		SortingCabinetBox sbc = getSortingBoxForUriAndWs(uriID);
		if (sbc == null) {
			return;
		}
		if (sbc.getQuantity() == 1) {
			genericRemove(sbc.getID(), SortingCabinetBox.class);
		} else {
			sbc.setQuantity(sbc.getQuantity() -1);
			genericStore(sbc);
			pdSortingCabinetBoxContents.removeForURI(uriID, sbc.getID());
		}
	}

	@Override
	public SortingCabinetBox getSortingCabinetBox(long workstationID, long custID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The extra customer filter is added only for a custID above zero. Only the first
			// matching row is used, so with several boxes on the workstation which one is returned
			// is not fixed.
			String sqlStatement = "select SCB.SORTINGCABINETBOX_ID \n" +
								"  from SORTINGCABINETBOX SCB, CLIENT CLI, UNIQUERESIDENTIALITEM URI \n" +
								" where URI.CLIENT_ID = CLI.CLIENT_ID \n" +
								"   and SCB.CUSTOMER_ID = CLI.CUSTOMER_ID \n" +
								"   and SCB.WORKSTATION_ID = ? \n" 
								+ ((custID > 0) ? " \tand SCB.CUSTOMER_ID = ? " : "");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workstationID);
			if (custID > 0) {
				// Parameter 2 exists only when the optional clause above was added.
				stmt.setLong(2, custID);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				int idx = 1;
				SortingCabinetBox sortingCabinetBox =  new SortingCabinetBox(rs.getLong(idx++));
				// The query returns only the ID, so the remaining fields are loaded through a
				// separate call.
				loadInfo(sortingCabinetBox);
				return sortingCabinetBox;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList<Integer> loadAllBoxNumbers(long workstationID) throws ServerArchipelException {
		
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list stays null until the query runs, so if the handler returns after an early
		// failure, null is returned.
		ArrayList<Integer> al = null;
		
		try {
			con = Transaction.getConnection();
			
			String sqlStatement = 	"select SCB.BOXNUMBER\r\n" + 
									"  from SORTINGCABINETBOX SCB\r\n" + 
									" where SCB.WORKSTATION_ID = ?\r\n" + 
									" order by SCB.BOXNUMBER asc";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			
			// The fetch size is only an initial capacity, and the list grows as rows are added.
			al = new ArrayList<Integer>(rs.getFetchSize());
			
			while (rs.next()) {
				Integer boxNumber = rs.getInt(1);
				al.add(boxNumber);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}

	@Override
	public SortingCabinetBox getSortingBoxForUriAndWs(long uriID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Here the alias SCB names the contents table. The box is found through the content
			// row that refers to the item, and only the first match is used.
			String sqlStatement = 	"select SB.SORTINGCABINETBOX_ID, \n " +
									"\t\t\tSB.WORKSTATION_ID, \n" +
									"       SB.BOXNUMBER, \n" +
									"       SB.ROWNUMBER, \n" +
									"       SB.POSITION, \n" +
									"       SB.CUSTOMER_ID, \n" +
									"       SB.QUANTITY, \n" +
									"       SB.LASTINTIMESTAMP, \n" +
									"       SB.SYSTEMUSER_ID, \n" +
									"       SB.TIMESTAMP \n" +
									"  from SORTINGCABINETBOX SB \n" +
									"  join SORTINGCABINETBOXCONTENTS SCB \n" +
									"    on SB.SORTINGCABINETBOX_ID = SCB.SORTINGCABINETBOX_ID \n" +
									"  join UNIQUERESIDENTIALITEM URI \n" +
									"    on URI.UNIQUERESIDENTIALITEM_ID = SCB.UNIQUERESIDENTIALITEM_ID \n" +
									"   and URI.UNIQUERESIDENTIALITEM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uriID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				SortingCabinetBox sb = new SortingCabinetBox(rs.getLong(index++));
				// The box fields start at column 2 because the ID is in column 1.
				mapResultSetToPo(sb, rs, index);
				return sb;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public boolean areAllSCBInUse(long workstationID, long customerID, String brandType) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 	"select case\r\n" + 
									"\t\twhen count(SCB.SORTINGCABINETBOX_ID) >=\r\n" + 
									"              max(CC.SORTROWS) * max(CC.SORTBOXESPERROW) then\r\n" + 
									"          1\r\n" + 
									"         else\r\n" + 
									"          0       end\r\n" + 
									"  from SORTINGCABINETBOX SCB\r\n" + 
									"  join COMPORTCONFIGURATION CC\r\n" + 
									"    on CC.WORKSTATION_ID = SCB.WORKSTATION_ID\r\n" + 
									"  join SERIALDEVICE SD\r\n" + 
									"    on SD.SERIALDEVICE_ID = CC.SERIALDEVICE_ID\r\n" + 
									"   and SD.BRANDTYPE = ?\r\n" + 
									" where SCB.WORKSTATION_ID = ?\r\n" + 
									"   and not exists (select SB.SORTINGCABINETBOX_ID\r\n" + 
									"          from SORTINGCABINETBOX SB\r\n" + 
									"         where SB.WORKSTATION_ID = ?\r\n" + 
									"           and SB.CUSTOMER_ID = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The binding order follows the placeholders: brand, workstation for the outer query,
			// workstation for the subquery, then customer.
			stmt.setString(idx++, brandType);
			stmt.setLong(idx++, workstationID);
			stmt.setLong(idx++, workstationID);
			stmt.setLong(idx, customerID);			
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The aggregate without group by returns exactly one row, and the false below is
				// reached only if the handler returns after an exception.
				return (rs.getInt(1) == 1 ? true : false);	
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
}
