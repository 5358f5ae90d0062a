/*
 * Stores and reads the rows that place unique residential items into sorting cabinet boxes, using
 * JDBC statements on the connection from Transaction. The insert, update and box-keyed delete
 * strings go to the PDPOChild superclass, which calls create and store back with prepared
 * statements. Both of those bind columns through one helper, so the four-column order matches the
 * insert. Loads map rows into business objects by column position, while the grid query groups the
 * rows by product and size and counts them. Each query method passes SQL failures to
 * ExceptionHandlerServer and closes its result set and statement in finally.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.bl.pwb.SortingCabinetBoxContents;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.pwb.DTOSortingCabinetBoxContents;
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
public class PDSortingCabinetBoxContents extends PDPOChild<SortingCabinetBoxContents> implements IPDSortingCabinetBoxContents {
	
	/**
	 * Keyed only by box id, so one execution deletes every item row of that box.
	 */
	private final static String REMOVE_STRING =  
		  "delete from SORTINGCABINETBOXCONTENTS "
		+ "where SORTINGCABINETBOX_ID = ? ";
	
	public PDSortingCabinetBoxContents() {
		super(getSQLInsert(), getSQLUpdate(), REMOVE_STRING);
		// This inherited field is assigned after super() and holds the same box-keyed delete, so
		// both removal statements clear the whole box.
		REMOVE_ALL = "delete from SORTINGCABINETBOXCONTENTS "
			       + "where SORTINGCABINETBOX_ID = ? ";
	}

	/**
	 * Six placeholders: the four new column values, then the current box and item ids that locate
	 * the row.
	 */
	private static String getSQLUpdate() {
		return "update SORTINGCABINETBOXCONTENTS "
				+ "\n   set SORTINGCABINETBOX_ID     = ?, "
				+ "\n       UNIQUERESIDENTIALITEM_ID = ?, "
				+ "\n       SYSTEMUSER_ID            = ?, "
				+ "\n       TIMESTAMP                = ? "
				+ "\nwhere SORTINGCABINETBOX_ID = ? "
				+ "\n  and UNIQUERESIDENTIALITEM_ID = ? ";
	}

	/**
	 * getParams(4) supplies placeholders for the four listed columns, in the order
	 * bindPreparedStatement fills them.
	 */
	private static String getSQLInsert() {
		return "insert into SORTINGCABINETBOXCONTENTS "
				+ "\n  (SORTINGCABINETBOX_ID, "
				+ "\n   UNIQUERESIDENTIALITEM_ID, "
				+ "\n   SYSTEMUSER_ID, "
				+ "\n   TIMESTAMP) "
				+ "\n values "
				+ "\n  (" + getParams(4)
				+ ") ";
	}

	/**
	 * The column order must stay in step with mapResultSetToPo, which reads by position starting
	 * at 1.
	 */
	private String getSQLSelectAll() {
		return "select SORTINGCABINETBOX_ID, "
		    + "\n       UNIQUERESIDENTIALITEM_ID, "
		    + "\n       SYSTEMUSER_ID, "
		    + "\n       TIMESTAMP "
		    + "\n  from SORTINGCABINETBOXCONTENTS "
		    + "\n where SORTINGCABINETBOX_ID = ?";	
	}
	
	/**
	 * Filters by box id only, so a box holding several items matches several rows.
	 */
	private static String getSQLSelectOneRecord(){
		return "select SORTINGCABINETBOX_ID, "
		        + "\n       UNIQUERESIDENTIALITEM_ID, "
		        + "\n       SYSTEMUSER_ID, "
		        + "\n       TIMESTAMP "
		        + "\n  from SORTINGCABINETBOXCONTENTS "
		        + "\n where SORTINGCABINETBOX_ID = ?";
	}
	
	@Override
	public void loadInfo(SortingCabinetBoxContents sbc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			int index = 1;
			stmt = con.prepareStatement(getSQLSelectOneRecord());
			// The object's own ID is bound as the box id. store binds it the same way in its where
			// clause.
			stmt.setLong(index++, sbc.getID());			
			rs = stmt.executeQuery();
			
			// An empty result is raised as an SQLException carrying NO_DATA_FOUND, so it goes
			// through the same handler as driver errors. Only the first row is mapped, even when
			// the box holds more.
			if(!rs.next()){
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
			// Mapping starts at the first column of the result set.
			mapResultSetToPo(sbc, rs, 1);
		} catch (SQLException e){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void loadDetails(SortingCabinetBoxContents po) throws ServerArchipelException {
		// With no item set, nothing is loaded.
		if (po.getUri() != null) {
			genericLoadInfo(po.getUri());
		}
	}

	/**
	 * Starting at index 1, the box id is read from column 1, the item id from 2, the user from 3
	 * and the timestamp from 4. The item is wrapped as a UniqueResidentialItemProduct.
	 */
	private void mapResultSetToPo(SortingCabinetBoxContents sbc, ResultSet rs, int index) throws SQLException {
		sbc.setSortingCabinetBox(new SortingCabinetBox(rs.getLong(index++)));
		sbc.setUri(new UniqueResidentialItemProduct(rs.getLong(index++)));
		sbc.setSystemUserID(rs.getLong(index++));
		sbc.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Both box and item must be set, since their ids are read directly. The timestamp is the time
	 * of the write, not the object's stored value. Returns the next free index, so a start of 1
	 * gives 5.
	 */
	private int bindPreparedStatement(PreparedStatement stmt, long sysUserID, SortingCabinetBoxContents sbc, int index)
			throws SQLException {
		stmt.setLong(index++, sbc.getSortingCabinetBox().getID());
		stmt.setLong(index++, sbc.getUri().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}
	
	@Override
	public ArrayList<SortingCabinetBoxContents> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		// When no rows match, the empty list is returned.
		ArrayList<SortingCabinetBoxContents> al = new ArrayList<SortingCabinetBoxContents>();
		
		try {
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			while (rs.next()) {
				SortingCabinetBoxContents sbc = new SortingCabinetBoxContents();
				mapResultSetToPo(sbc, rs, 1);

				al.add(sbc);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}

		return al;
	}
	
	@Override
	public ArrayList<SortingCabinetBoxContents> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SortingCabinetBoxContents> al = new ArrayList<SortingCabinetBoxContents>();

		try {			
			// The SCB alias lets the criteria columns from getDBColumnByProperty, such as
			// SCB.SORTINGCABINETBOX_ID, resolve.
			String sqlStatement = "select SCB.SORTINGCABINETBOX_ID, "
					            + "\n       SCB.UNIQUERESIDENTIALITEM_ID, "
					            + "\n       SCB.SYSTEMUSER_ID, "
					            + "\n       SCB.TIMESTAMP "
					            + "\n  from SORTINGCABINETBOXCONTENTS SCB "
					            + "\n";
			
			String sqlWhere = getSQLWhere(sc);
			// Binding is skipped without a where clause, so the placeholder count always matches.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat("where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			
			rs = stmt.executeQuery();
	
			while (rs.next()) {
				int index = 1;
				
				SortingCabinetBoxContents scbc = new SortingCabinetBoxContents();
				
				SortingCabinetBox sbc = new SortingCabinetBox(rs.getLong(index++));
				// Unlike mapResultSetToPo, the item here is a plain UniqueResidentialItem.
				UniqueResidentialItem uri = new UniqueResidentialItem(rs.getLong(index++));
				scbc.setSortingCabinetBox(sbc);
				scbc.setUri(uri);
				scbc.setSystemUserID(rs.getLong(index++));
				scbc.setTimestamp(rs.getTimestamp(index));
	
				al.add(scbc);
			}
		} catch (SQLException e) {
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
		List<DTOSortingCabinetBoxContents> al = new ArrayList<DTOSortingCabinetBoxContents>();
		try {
			// Counts items per product code, description and size code. The outer join keeps
			// products with no description in the session language, which then read as null. The
			// inner joins leave out items without a product or size row.
			String sqlStatement = "select P.CODE, PRODUCT_DESC.DESCRIPTION, SD.CODE, count(*) "
                                + "\n  from SORTINGCABINETBOXCONTENTS SCB "
                                + "\n  join UNIQUERESIDENTIALITEMPRODUCT URI "
                                + "\n    on URI.UNIQUERESIDENTIALITEM_ID = SCB.UNIQUERESIDENTIALITEM_ID "
                                + "\n  join PRODUCT P "
                                + "\n    on P.PRODUCT_ID = URI.PRODUCT_ID "
                                + "\n  left outer join PRODUCT_DESC "
                                + "\n    on PRODUCT_DESC.PRODUCT_ID = P.PRODUCT_ID "
                                + "\n   and PRODUCT_DESC.LANGUAGE_ID = ? "
                                + "\n  join SIZEDEFINITION SD "
                                + "\n    on SD.SIZEDEFINITION_ID = URI.SIZEDEFINITION_ID "
                                + "\n";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat("where " + sqlWhere);
			
			// The group by must come after the optional where clause.
			sqlStatement = sqlStatement.concat(" group by P.CODE, PRODUCT_DESC.DESCRIPTION, SD.CODE "
                                             + "\n");
			
			stmt = con.prepareStatement(sqlStatement);
			// parameter 1 is the language, the criteria are bound from 2 on
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			// For example, filtering on sortingBoxID binds the language at 1 and the box id at 2.
			if (sqlWhere != null) doBindVariables(2, stmt, sc);
			rs = stmt.executeQuery();

			while (rs.next()) {
				int index = 1;
				
				DTOSortingCabinetBoxContents sbc = new DTOSortingCabinetBoxContents();
				sbc.setProductCode(rs.getString(index++));
				sbc.setProductDescription(rs.getString(index++));
				sbc.setSizeCode(rs.getString(index++));
				sbc.setNoOfItems(rs.getInt(index++));

				al.add(sbc);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}
	
	@Override
	protected long create(PreparedStatement stmt, long parentID, SortingCabinetBoxContents obj, long sysUserID)
			throws Exception {
		// No generated key is read back, and the returned id is the object's existing ID.
		bindPreparedStatement(stmt, sysUserID, obj, 1);
		stmt.execute();

		return obj.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SortingCabinetBoxContents obj, long sysUserID)
			throws Exception {
		// The update binds the same four values as the insert and then fills the fifth and sixth
		// placeholders, the where keys. With an initial index of 1, the helper returns 5.
		int index = bindPreparedStatement(stmt, sysUserID, obj, 1);
		stmt.setLong(index++, obj.getID());
		stmt.setLong(index, obj.getUri().getID());
		
		// Zero updated rows means neither key pair matched, which is raised as NO_DATA_FOUND.
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		SortingCabinetBoxContents sbc = (SortingCabinetBoxContents) po;
		
		// The box is the parent, so the superclass scopes child handling by box id.
		return sbc.getSortingCabinetBox().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		SortingCabinetBoxContents sbc = (SortingCabinetBoxContents) po;

		// The object's string form serves as the error text for this row.
		return sbc.toString();
	}
	
	@Override
	public String getDBColumnByProperty(String propertyName) {
		// Only sortingBoxID maps to a column. Any other property throws IllegalArgumentException,
		// so criteria can filter only by box.
		if (propertyName.equals("sortingBoxID")) {
			return "SCB.SORTINGCABINETBOX_ID";
		} else {
			throw new IllegalArgumentException("Wrong property : " + propertyName);
		}
	}
	
	@Override
	public void removeForURI(long id, long sbcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {			
			String sqlStatement = "delete "
					            + "\n  from SORTINGCABINETBOXCONTENTS SCB "
					            + "\n   where SCB.UNIQUERESIDENTIALITEM_ID = ? and SCB.SORTINGCABINETBOX_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.setLong(2, sbcID);
			
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
