/*
 * Maps UNIQUEBUNDLEITEMLINK rows, each tying one unique item to one unique bundle with a bundle
 * scan date, to UniqueBundleItemLink objects and back. The constructor fixes the single-row
 * insert, update, delete, select and lock statements, whose placeholders loadInfo and
 * createOrStore bind by position. getCollection instead runs a wider join that also fills the
 * linked item's primary id, customer, status, stay and last scan date. Before a link is removed,
 * its row is read so the item's current bundle can be cleared and the bundle's quantity lowered,
 * both through the connection that Transaction supplies.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PD class for UNIQUEBUNDLEITEMLINK table.
 */
@Repository
public final class PDUniqueBundleItemLink extends PersistenceDelegate<UniqueBundleItemLink> 
				    implements IPDUniqueBundleItemLink {

    public PDUniqueBundleItemLink() {
        // The statement texts are built once per instance and kept in the inherited fields, so the
        // column order in each string must stay in step with the positional binding in loadInfo
        // and createOrStore.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Reads the link first, because its bundle and item ids are only known from its row; then
     * clears the item's current bundle (passing -1) and takes one off the bundle's quantity.
     */
    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException{
        UniqueBundleItemLink uibl = new UniqueBundleItemLink(id);
        loadInfo(uibl);

        // update Unique item, unlink it from bundle.
        updateUniqueItem(uibl.getUniqueItem().getID(), -1);

        // update Unique Bundle, decrease its counter.
        updateUniqueBundle(uibl.getUniqueBundle().getID());
    }

    /**
     * Updates unique item :
     * changes current bundles.
     *
     * @param uniqueItemID - updatable unique item
     * @param uniqueBundleID - bundle that was set in this item (can be -1 if item is being unlinked).
     */
    @Override
    public void updateUniqueItem(long uniqueItemID, long uniqueBundleID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            // A bundle id of -1 writes null into the column with no placeholder, so the later
            // parameters shift: with bundle 42 the user, time and item go to positions 2, 3 and 4;
            // with -1 they go to 1, 2 and 3.
            String sqlStatement =
			    "update UNIQUEITEM " +
			    "set currentuniquebundle_id  = " + (uniqueBundleID == -1 ? "null, " : "?, ")  +
			    "systemuser_id = ?, timestamp = ? " +
			    "where uniqueitem_id = ? ";

		    stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if(uniqueBundleID > 0) {
				stmt.setLong(idx++, uniqueBundleID);
			}
		    stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, uniqueItemID);
			stmt.executeUpdate();

		} catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Only the statement is closed; the connection comes from Transaction and is left
            // open.
            DbUtils.close(stmt);
        }
    }

   /**
    * Update unique bundle, decreases its quantity.
    * @param uniqueBundleID - updatable UB
    */
    public void updateUniqueBundle(long uniqueBundleID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            // The decrement happens in SQL against the row's current value, so no read is needed
            // first; a quantity of 3 becomes 2.
            String sqlStatement =
			    "update UNIQUEBUNDLE " +
			    "set quantity  = quantity - 1, " +
			    "systemuser_id = ?, timestamp = ? " +
			    "where uniquebundle_id = ? ";

		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, uniqueBundleID);

			stmt.executeUpdate();

		} catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Loads collection
     * @param sc selection criteria
     * @return loaded links
     * @throws ServerArchipelException 
     */
	@Override
    public ArrayList<UniqueBundleItemLink> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UniqueBundleItemLink> al = null;
        try {
            // Creates the sql query statement
            String sqlStatement = getSQLSelectAll();
            // A non-null filter is appended with AND because getSQLSelectAll already ends in its
            // own join conditions, and its placeholders are bound only in that case.
            String sqlWhere = getSQLWhere(sc);
            if  (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }

            // Prepares the sql statement
            stmt = con.prepareStatement(sqlStatement);

            // Executes the query
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();

            // Fulfills the collection
            al = new ArrayList<UniqueBundleItemLink>(rs.getFetchSize());

            while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 is already read into id, so reading starts at column 2 with the bundle
				// id, then the item id in column 3.
				int index = 1;
				index++;
				UniqueBundleItemLink uniquebundleitemlink = new UniqueBundleItemLink(id);
				long id1 = rs.getLong(index++);
				if (rs.wasNull())
					uniquebundleitemlink.setUniqueBundle(null);
				else
					uniquebundleitemlink.setUniqueBundle(new UniqueBundle(id1));
				long id3 = rs.getLong(index++);
				if (rs.wasNull())
					uniquebundleitemlink.setUniqueItem(null);
				else
					uniquebundleitemlink.setUniqueItem(new UniqueItemPool(id3));
				uniquebundleitemlink.setBundleScanDate(rs.getTimestamp(index++));
				uniquebundleitemlink.setSystemUserID(rs.getLong(index++));
				uniquebundleitemlink.setTimestamp(rs.getTimestamp(index++));

                // From column 7 on, values come from the joined UNIQUEITEM, CUSTOMER, STATUS and
                // STAY tables in the order getSQLSelectAll lists them.
                uniquebundleitemlink.getUniqueItem().setPrimaryID(rs.getString(index++));

				long id4 = rs.getLong(index++);
                // Without a related customer, the number and name columns are still present as
                // nulls from the outer join, so index skips both to keep the status code at column
                // 11.
                if (rs.wasNull()) {
                    uniquebundleitemlink.getUniqueItem().setRelatedCustomer(null);
					// skip customer number and name columns
					index++;
					index++;
				} else {
                    uniquebundleitemlink.getUniqueItem().setRelatedCustomer(new Customer(id4));

  					uniquebundleitemlink.getUniqueItem().getRelatedCustomer().setNumber(rs.getLong(index++));
					uniquebundleitemlink.getUniqueItem().getRelatedCustomer().setName(rs.getString(index++));
				}
                uniquebundleitemlink.getUniqueItem().setStatus(new Status());
  				uniquebundleitemlink.getUniqueItem().getStatus().setCode(rs.getString(index++));
    			// The description is tagged with the session's current language, the same language
    			// id the description subselect was built with.
    			uniquebundleitemlink.getUniqueItem().getStatus().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                uniquebundleitemlink.getUniqueItem().setStay(new Stay());

                uniquebundleitemlink.getUniqueItem().getStay().setStayNr(rs.getInt(index++));
  				uniquebundleitemlink.getUniqueItem().getStay().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

				uniquebundleitemlink.getUniqueItem().setLastInScanDate(rs.getTimestamp(index++));

				// Adds the element to the collection
				al.add(uniquebundleitemlink);
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the list as built so far is returned, or
            // null if the failure came before it was created.
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Loads information from RS
     * @param stmt PreparedStatement for SELECT ONE record execution
     * @param po Domain Object to load information in
     * @throws java.lang.Exception unhandled exception
     */
    @Override
	public void loadInfo(PreparedStatement stmt, UniqueBundleItemLink po) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
			UniqueBundleItemLink uniquebundleitemlink;
	        uniquebundleitemlink = po;
            stmt.setLong(index++, uniquebundleitemlink.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
				// The select returns the link id first, which po already holds, so reading begins
				// at column 2.
				index = 2;
				long id3 = rs.getLong(index++);
				if (rs.wasNull())
						uniquebundleitemlink.setUniqueBundle(null);
				else
						uniquebundleitemlink.setUniqueBundle(new UniqueBundle(id3));
				long id5 = rs.getLong(index++);
				if (rs.wasNull())
						uniquebundleitemlink.setUniqueItem(null);
				else
						uniquebundleitemlink.setUniqueItem(new UniqueItemPool(id5));
				// Only the link's own columns are filled here; the bundle and item are set as
				// objects carrying just their ids.
				uniquebundleitemlink.setBundleScanDate(rs.getTimestamp(index++));
				uniquebundleitemlink.setSystemUserID(rs.getLong(index++));
				uniquebundleitemlink.setTimestamp(rs.getTimestamp(index++));
            } else
				throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
        } finally {
            DbUtils.close(rs);
        }
    }


    /**
     * Creates or stores information into corresponding table
     * @param stmt PreparedStatement for CREATE record execution
     * @param po Domain Object which information to be storage on DB
     * @param sysUserID SystemUser id
     * @param createOperation Is CREATE operation
     * @return New primary key or 0
     * @throws java.lang.Exception unhandled exception
     */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        UniqueBundleItemLink uniquebundleitemlink;
        uniquebundleitemlink = (UniqueBundleItemLink)po;

        // On create the key comes from getTableNextID and is written into po before binding; any
        // failure there becomes a SQLException with the localized fail-to-get-nextID message.
        if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(),"UNIQUEBUNDLEITEMLINK");
            } catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            uniquebundleitemlink.setID(id);
            stmt.setLong(index++, uniquebundleitemlink.getID());
        }
	    // A missing bundle or item is bound as a NUMERIC null so the column is cleared rather than
	    // the call failing.
	    if (uniquebundleitemlink.getUniqueBundle() == null)
		    stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
	        stmt.setLong(index++, uniquebundleitemlink.getUniqueBundle().getID());

		if (uniquebundleitemlink.getUniqueItem() == null)
		    stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
	        stmt.setLong(index++, uniquebundleitemlink.getUniqueItem().getID());

        stmt.setTimestamp(index++, uniquebundleitemlink.getBundleScanDate());
		stmt.setLong(index++,sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // Binding positions differ by mode: on create the id takes 1 and bundle, item, scan date,
        // user and time take 2 to 6; on update those five take 1 to 5 and the id goes last, at 6,
        // for the where clause.
        if (!createOperation)
            stmt.setLong(index++, po.getID());
        int rows = stmt.executeUpdate();
        // An update touching no rows means the link no longer exists and is reported as
        // NO_DATA_FOUND; on create the row count is not checked.
        if ((!createOperation) && (rows == 0))
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        return (createOperation) ? id : 0;
    }

	/**
	 * Returns the newly allocated key.
	 */
	@Override
    public long create(PreparedStatement stmt, UniqueBundleItemLink po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * The returned 0 from the shared method is discarded.
     */
    @Override
    public void store(PreparedStatement stmt, UniqueBundleItemLink po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Gets generic SQL SELECT* statement
     *
     * @return generic SQL SELECT statement
     */
    private String getSQLSelectAll() {
        // Columns come back as: 1 link id, 2 bundle id, 3 item id, 4 scan date, 5 user, 6
        // timestamp, 7 primary id, 8 customer id, 9 customer number, 10 customer name, 11 status
        // code, 12 status description, 13 stay number, 14 stay description, 15 last scan date. The
        // customer join is outer, so items without a customer still appear, while status and stay
        // are inner joins and an item lacking either is left out.
        return
            "select A.UNIQUEBUNDLEITEMLINK_ID, A.UNIQUEBUNDLE_ID, A.UNIQUEITEM_LINK_ID, A.BUNDLESCANDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, "+
	        " B.PRIMARYID, B.RELATEDCUSTOMER_ID, "+
            " CUSTOMER.CUSTOMERNUMBER,CUSTOMER.NAME, "+
	        "STATUS.CODE," + getCFsDescriptionSubSelect("B.STATUS_ID", "STATUS",""+getSession().getCurrentLanguage().getID()) + ","+
	        "STAY.STAYNR, " + getCFsDescriptionSubSelect("B.STAY_ID", "STAY",""+getSession().getCurrentLanguage().getID()) + "," +
	        "B.LASTSCANDATE "+
            " from UNIQUEBUNDLEITEMLINK A, UNIQUEITEM B LEFT OUTER JOIN CUSTOMER ON B.RELATEDCUSTOMER_ID = CUSTOMER.CUSTOMER_ID, "+
		    " STATUS ,STAY where A.UNIQUEITEM_LINK_ID = B.UNIQUEITEM_ID "+
            " AND B.STATUS_ID = STATUS.STATUS_ID AND B.STAY_ID = STAY.STAY_ID ";

    }

    /**
     * Gets generic SQL SELECT ONE statement
     *
     * @return generic SQL select statement
     */
    private static String getSQLSelectOneRecord() {
        // Same six columns as the insert, in the same order, filtered by the link id.
        return
            "select UNIQUEBUNDLEITEMLINK_ID, UNIQUEBUNDLE_ID, UNIQUEITEM_LINK_ID, BUNDLESCANDATE, SYSTEMUSER_ID, TIMESTAMP from UNIQUEBUNDLEITEMLINK where UNIQUEBUNDLEITEMLINK_ID = ?";
    }

    /**
     * Gets generic SQL INSERT one record statement
     *
     * @return Reurns generic SQL INSERT record statement
     */
    private static String getSQLInsert() {
        // getParams(6) supplies the value list for the six columns, in the order createOrStore
        // binds them on create.
        return
            "insert into UNIQUEBUNDLEITEMLINK (UNIQUEBUNDLEITEMLINK_ID, UNIQUEBUNDLE_ID, UNIQUEITEM_LINK_ID, BUNDLESCANDATE, SYSTEMUSER_ID, TIMESTAMP ) values ( "+
             getParams(6) +
             " )";
    }

    /**
     * Gets generic SQL UPDATE statement
     *
     * @return Generic SQL UPDATE statement
     */
    private static String getSQLUpdate() {
        // The five set columns come first and the key last, which is why createOrStore binds the
        // id after the other values on store.
        return
            "update UNIQUEBUNDLEITEMLINK set UNIQUEBUNDLE_ID = ?, UNIQUEITEM_LINK_ID = ?, BUNDLESCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where UNIQUEBUNDLEITEMLINK_ID = ? ";
    }

    /**
     * Gets DELETE One record statement
     *
     * @return DELETE One record statement
     */
    private static String getSQLDelete() {
		// Only the link row is deleted; the item and bundle updates are done separately, before
		// removal.
		return
			"delete from UNIQUEBUNDLEITEMLINK where UNIQUEBUNDLEITEMLINK_ID = ? ";
    }

    /**
     * Gets generic SQL SELECT FOR UPDATE statement
     *
     * @return SQL SELECT FOR UPDATE statement
     */
    private static String getLockAndGetUpdateInfo() {
        // Locks the row for the rest of the transaction and returns the user and timestamp last
        // written to it.
        return
            "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEBUNDLEITEMLINK where UNIQUEBUNDLEITEMLINK_ID = ? for update ";
    }

    /**
     * Get DB column properties
     *
     * @param property property to be inserted in a query
     * @return Database column
     */
    @Override
    public String getDBColumnByProperty(String property) {
        // Only the uniqueBundle property is mapped, to the column under alias A as used in
        // getSQLSelectAll; any other name throws IllegalArgumentException.
        if (property.equals("uniqueBundle")) {
            return "A.UNIQUEBUNDLE_ID";
        } else
			throw new IllegalArgumentException("Wrong property : " + property);
    }
}
