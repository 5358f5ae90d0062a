/*
 * Reads and writes menu items, their descriptions and the per-user-group access rights that
 * control whether each item is visible or read-only. Saving a menu item writes its MENUITEM row,
 * then copies its descriptions into the DIALOGS_DESC rows of its dialog, then stores them through
 * the description helper bound to MENUITEM_DESC. Menu items for a group are loaded with default
 * rights, overlaid by getAccessRightsPerUserGroup and written back by
 * updateAccessRightsPerUserGroup. The dbFlag and dbUserFlag character codes ('I', 'U', 'D', 'X')
 * on each object choose which SQL each save runs.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDLicenseLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/** Implements Persistence Delegate pattern to handle data for MenuItem
 * @see obvatia.bl.applicationaccess.MenuItem
 */
@Repository
public class PDMenuItem extends PersistenceDelegate<MenuItem> implements IPDMenuItem {
    
	/**
	 * Selects every access-right row of one user group. Column 2 is the menu item ID, column 3
	 * READONLY and column 4 VISIBLE, the positions read in getAccessRightsPerUserGroup.
	 */
	private static final String LOAD_ACCESSRIGHTS = "select USERGROUP_ID, MENUITEM_ID, READONLY, VISIBLE, SYSTEMUSER_ID, TIMESTAMP from ACCESSRIGHTSPERUSERGROUP where USERGROUP_ID=? ";
    /**
     * Six placeholders in column order: group, menu item, read-only flag, visible flag, system
     * user, timestamp.
     */
    private static final String CREATE_ACCESSRIGHTS = "insert into ACCESSRIGHTSPERUSERGROUP(USERGROUP_ID,MENUITEM_ID,READONLY,VISIBLE,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")";
    /**
     * The flag and audit columns come first and the key pair (group, menu item) last, the order
     * storeAccessRightsPerUserGroup binds them in.
     */
    private static final String STORE_ACCESSRIGHTS = "update ACCESSRIGHTSPERUSERGROUP set READONLY = ?,VISIBLE = ?,SYSTEMUSER_ID=?, TIMESTAMP=? where USERGROUP_ID=? and MENUITEM_ID = ? ";
    /**
     * Deletes one group's right on one menu item, keyed by both IDs.
     */
    private static final String REMOVE_ACCESSRIGHTS = "delete from ACCESSRIGHTSPERUSERGROUP where USERGROUP_ID = ? and MENUITEM_ID = ? ";
    
    /**
     * Loads and stores the menu item's own descriptions, keyed by menu item ID.
     */
    private final DescriptionObjectPDHelper pdDescr;

    /**
     * Maps a language code to the license language ID used as part of the DIALOGS_DESC key.
     */
    private IPDLicenseLanguage pdLicenseLanguage;
    
    /** Constructor
     * @param pdDescriptionObject DescriptionObjectPDHelper instance
     */
    @Autowired
    public PDMenuItem(DescriptionObjectPDHelper pdDescriptionObject) {
    	// The inherited statement texts are set here; their placeholder order must match the
    	// binding in create, loadInfo and store, which use fixed positions.
    	pdDescr = pdDescriptionObject;
        REMOVE = "delete from MENUITEM where menuitem_id = ?";
        CREATE = "insert into MENUITEM (menuitem_id, menugroup_id, dialog_id, sequence, systemuser_id, timestamp ) values (?, ?, ?, ?, ?, ?)";
        LOAD = "select menuitem_id, menugroup_id, dialog_id, sequence, systemuser_id, timestamp  from MENUITEM where menuitem_id = ? ";
        STORE = "update MENUITEM set menugroup_id = ?, dialog_id = ?, sequence = ?, systemuser_id = ?,  timestamp = ?   where menuitem_id = ?";
    }
    
    /**
     * Runs once after construction and binds the description helper to MENUITEM_DESC, so
     * descriptions can only be loaded or stored after this call.
     */
    @PostConstruct
    public void initialize() {
    	pdDescr.initialize("MENUITEM_DESC");
    }
    
    /**
     * Binds parameters in STORE order: the five changed columns, then menuitem_id for the where
     * clause. If no row matches, an SQLException with the NO_DATA_FOUND code is raised before any
     * description is written. After the row update, the item's descriptions are copied into its
     * dialog's DIALOGS_DESC rows and then stored as menu item descriptions.
     */
    public void store(PreparedStatement stmt, MenuItem menuItem, long sysUserID) throws Exception {

        int index = 1;
        stmt.setLong(index++, menuItem.getMenuGroup().getID());
        stmt.setLong(index++, menuItem.getDialogs().getID());
        stmt.setLong(index++, menuItem.getSequenceNumber());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index, menuItem.getID());
        
        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        
        synchroniseDialogsDescriptions(sysUserID, menuItem);

        pdDescr.storeDescriptions(menuItem.getID(), sysUserID, menuItem.getAllDescriptions());
	}

	/**
	 * Mirrors each menu item description into DIALOGS_DESC for the item's dialog, choosing the
	 * statement by the description's dbFlag: 'D' deletes, 'I' inserts, 'U' updates. Any other flag
	 * writes nothing.
	 */
	private void synchroniseDialogsDescriptions(long sysUserID, MenuItem menuItem) throws ServerArchipelException {
		for(DescriptionObject descriptionObject : menuItem.getAllDescriptions()) {
        	switch(descriptionObject.getDbFlag()) {
	            case 'D':  
	            	removeDialogsDesc(menuItem, descriptionObject);
	            	break;
	            case 'I':
	            	createDialogsDesc(menuItem, descriptionObject, sysUserID);
	            	break;
	            case 'U':
	            	// If the update ends in NoDataFoundException, the description is inserted
	            	// instead, so a 'U' flag also covers a language that has no DIALOGS_DESC row
	            	// yet.
	            	try {
	            		storeDialogsDesc(menuItem, descriptionObject, sysUserID);
	            	} catch(NoDataFoundException ex) {
	            		createDialogsDesc(menuItem, descriptionObject, sysUserID);
	            	}
	            default:
	                break;

	        }
        }
	}

	/**
	 * Five placeholders: dialog ID, description text, system user, timestamp, license language ID.
	 */
	private static final String CREATE_DIALOGS_DESC = 
			  "insert into DIALOGS_DESC\n" 
			+ "  (DIALOG_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, LICENSE_LANGUAGE_ID)\n"
			+ "values (\n" 
			+ getParams(5) + ")";

	/**
	 * Inserts one DIALOGS_DESC row for the menu item's dialog in the description's language, using
	 * the connection of the current Transaction.
	 */
	private void createDialogsDesc(MenuItem menuItem, DescriptionObject descriptionObject, long systemUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
			stmt = con.prepareStatement(CREATE_DIALOGS_DESC);
			int index = 1;
	        stmt.setLong(index++, menuItem.getDialogs().getID());
	        stmt.setString(index++, descriptionObject.getDescription());
	        stmt.setLong(index++, systemUserID);
	        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
	        // The language code is turned into a license language ID through the lookup map; the
	        // code must be present there, because the looked-up value is unboxed to a long.
	        stmt.setLong(index, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));
	        
	        int rows = stmt.executeUpdate();
	        if (rows == 0) {
	            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	        }
		} catch (SQLException sqle) {
			// A duplicate-key error is ignored, so inserting a language the dialog already has
			// leaves the existing row unchanged and raises nothing. Every other SQL error,
			// including the no-row case above, goes to the exception handler.
			if (sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
                ExceptionHandlerServer.handle(sqle);
            }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	/**
	 * Seven placeholders: the five new column values, then the dialog ID and license language ID
	 * that pick the row. The key columns are rewritten with the same values they are matched on.
	 */
	private static final String STORE_DIALOGS_DESC = 
			  "update DIALOGS_DESC\n" 
			+ "   set DIALOG_ID           = ?,\n"
			+ "       DESCRIPTION         = ?,\n"
			+ "       SYSTEMUSER_ID       = ?,\n"
			+ "       TIMESTAMP           = ?,\n"
			+ "       LICENSE_LANGUAGE_ID = ?\n"
			+ " where DIALOG_ID = ?\n"
			+ "   and LICENSE_LANGUAGE_ID = ?";

	/**
	 * Updates the DIALOGS_DESC row keyed by the item's dialog and the description's license
	 * language. Zero updated rows raise an SQLException with the NO_DATA_FOUND code, which is
	 * passed to the exception handler.
	 */
	private void storeDialogsDesc(MenuItem menuItem, DescriptionObject descriptionObject, long systemUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
			stmt = con.prepareStatement(STORE_DIALOGS_DESC);
			int index = 1;
	        stmt.setLong(index++, menuItem.getDialogs().getID());
	        stmt.setString(index++, descriptionObject.getDescription());
	        stmt.setLong(index++, systemUserID);
	        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
	        stmt.setLong(index++, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));
	        // The where-clause pair repeats the dialog ID and license language ID bound in the set
	        // clause.
	        stmt.setLong(index++, menuItem.getDialogs().getID());
	        stmt.setLong(index, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));
	        int rows = stmt.executeUpdate();
	        if (rows == 0) {
	            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	        }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	/**
	 * Deletes a dialog's description in one license language.
	 */
	private static final String REMOVE_DIALOGS_DESC = 
			  " delete from DIALOGS_DESC\n" 
			+ " where DIALOG_ID = ?\n" 
			+ "   and LICENSE_LANGUAGE_ID = ?";
	
	/**
	 * Deletes the dialog description in the description's language. A missing row is reported as
	 * NO_DATA_FOUND through the exception handler, not ignored as the insert does for duplicates.
	 */
	private void removeDialogsDesc(MenuItem menuItem, DescriptionObject descriptionObject) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
			stmt = con.prepareStatement(REMOVE_DIALOGS_DESC);
			int index = 1;
			stmt.setLong(index++, menuItem.getDialogs().getID());
			stmt.setLong(index, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));
			int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns a new empty list for any criteria.
	 */
	public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        ArrayList dataArray = new ArrayList();
        return dataArray;
    }
	
	/**
	 * Binds the menu item ID as the only LOAD parameter and reads columns 2 to 6 in LOAD order.
	 * The menu group and dialog are filled with their IDs only. A missing row raises an
	 * SQLException with the NO_DATA_FOUND code. Only the result set is closed here; the statement
	 * comes from the caller.
	 */
	public void loadInfo(PreparedStatement stmt, MenuItem mi) throws Exception {
        stmt.setLong(1, mi.getID());
        ResultSet rs = null;
        try {
        	rs = stmt.executeQuery();
            if (rs.next()) {
                MenuGroup mg = new MenuGroup();
                mg.setID(rs.getLong(2));
                mi.setMenuGroup(mg);
                Dialogs d = new Dialogs();
                d.setID(rs.getLong(3));
                mi.setDialogs(d);
                mi.setSequenceNumber(rs.getInt(4));
                mi.setSystemUserID(rs.getLong(5));
                mi.setTimestamp(rs.getTimestamp(6));

                // 'U' marks the item as already stored, so a later save updates it instead of
                // inserting it.
                mi.setDbFlag('U');
                
                mi.setAllDescriptions(pdDescr.loadDescriptions(mi.getID()));
                
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally  {
            DbUtils.close(rs);
        } 
	}
	

	/**
	 * Replaces the dialog reference, which may hold only an ID after loadInfo, with a fully loaded
	 * dialog through genericLoadInfo.
	 */
	public void loadDetails(MenuItem mi) throws ServerArchipelException {
        Dialogs d = mi.getDialogs();
        genericLoadInfo(d);
        mi.setDialogs(d);
    }

    /**
     * Takes the next MENUITEM ID, sets it on the object before the insert so the descriptions
     * stored afterwards use it, and returns it. Unlike store, this method writes no DIALOGS_DESC
     * rows.
     */
    public long create(PreparedStatement stmt, MenuItem mi, long sysUserID) throws Exception {
        
    	long id = 0;
    	id = getTableNextID(Transaction.getConnection(),"MENUITEM");
        stmt.setLong(1, id);
        mi.setID(id);

        stmt.setLong(2, mi.getMenuGroup().getID());
        stmt.setLong(3, mi.getDialogs().getID());
        stmt.setLong(4, mi.getSequenceNumber());
        stmt.setLong(5, sysUserID);
        stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));

        stmt.execute();
        
        pdDescr.storeDescriptions(mi.getID(), sysUserID, mi.getAllDescriptions());
        return id;
    }

    /**
     * Loads the menu items of one group, ordered by SEQUENCE. The join with dialogs keeps only
     * items whose dialog row exists. Each dialog and description set is loaded with one further
     * call per item.
     */
    public List<MenuItem> getAllForMenuGroup(long ID) throws ServerArchipelException {
        List<MenuItem> dataArray = new ArrayList<MenuItem>();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "select mi.MENUITEM_ID, mi.DIALOG_ID, mi.SEQUENCE"
        	+ " from MENUITEM mi, dialogs d"
        	+ " where d.dialog_id = mi.dialog_id and "
            + " mi.MENUGROUP_ID = ? order by mi.SEQUENCE";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, ID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                MenuItem mi = new MenuItem();
                mi.setID(rs.getLong(1));
                
                Dialogs d = new Dialogs();
                d.setID(rs.getLong(2));
                genericLoadInfo(d);
                mi.setDialogs(d);
                
                mi.setSequenceNumber(rs.getInt(3));
                
                // Each item starts with the same default rights that getAccessRightsPerUserGroup
                // applies when a group has no rows: visible, editable and dbUserFlag 'X' for no
                // stored right.
                mi.setDbFlag('U');
                mi.setDbUserFlag('X');
                mi.setVisible(true);
                mi.setReadOnly(false);
                mi.setAllDescriptions(pdDescr.loadDescriptions(mi.getID()));
                dataArray.add(mi);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        } 
        return dataArray;
    }
    
    /**
     * Overlays one user group's stored rights on the given items in place and returns the same
     * list. Each rights row is matched by scanning the whole list, so the cost grows with rows
     * times items. Example: rows for IDs 5 and 9 with list [5, 7, 9] set the flags of 5 and 9 and
     * mark them 'U', while 7 keeps the values it already had.
     */
    public List<MenuItem> getAccessRightsPerUserGroup(long _userGroupID, List<MenuItem> _menuItems) throws ServerArchipelException {
        MenuItem menuItem = new MenuItem();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean hasRights = false;

        try {
            stmt = con.prepareStatement(LOAD_ACCESSRIGHTS);
            stmt.setLong(1, _userGroupID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                hasRights = true;
                Iterator<MenuItem> itmi = _menuItems.iterator();
                long ID = rs.getLong(2);
                while (itmi.hasNext()) {
                    menuItem = itmi.next();
                    if (menuItem.getID() == ID) {
                        // Only the exact string "Y" counts as true, so "N", any other text or NULL
                        // gives not visible or not read-only.
                        menuItem.setVisible("Y".equals(rs.getString(4)));
                        menuItem.setReadOnly("Y".equals(rs.getString(3)));
                        menuItem.setDbUserFlag('U');
                    }
                 }
            }
            // if nothing has been found, visualize everything
            if (hasRights == false) {
                Iterator<MenuItem> itmi = _menuItems.iterator();
                while (itmi.hasNext()) {
                    menuItem = itmi.next();
                    menuItem.setDbUserFlag('X');
                    menuItem.setVisible(true);
                    menuItem.setReadOnly(false);
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } 
        return _menuItems;
    }


    /**
     * Updates accessrights per UserGroup
     * @param userGroupID
     * @param menuItems
     * @return the given menu items
     * @throws ServerArchipelException 
     */
    public List<MenuItem> updateAccessRightsPerUserGroup(long userGroupID, List<MenuItem> menuItems) throws ServerArchipelException {
        if (menuItems == null) {
            return menuItems;
    }

        MenuItem menuItem = new MenuItem();
        Iterator itm = menuItems.iterator();
        while (itm.hasNext()) {
            menuItem = (MenuItem) itm.next();
            
            switch(menuItem.getDbUserFlag()) {
	            case 'D':  
	            	removeAccessRightsPerUserGroup(userGroupID, menuItem.getID());
	            	menuItem.setDbUserFlag('X');
	            	break;
	            case 'I':
	            	createAccessRightsPerUserGroup(userGroupID, menuItem);
	            	menuItem.setDbUserFlag('U');
	            	break;
	            case 'U':
	            	storeAccessRightsPerUserGroup(userGroupID, menuItem);
	            	menuItem.setDbUserFlag('U');
	            default:
	                break;

	        }
        }
        return menuItems;
    }

    /**
     * Inserts one access-right row, storing the two booleans as "Y" or "N", and commits at once,
     * so each row change is its own commit and is not undone if a later item in the same update
     * fails.
     */
    private void createAccessRightsPerUserGroup(long _userGroupID, PersistentObject obj) throws ServerArchipelException {
        MenuItem menuItem = (MenuItem) obj;
        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(CREATE_ACCESSRIGHTS);
            stmt.setLong(1, _userGroupID);
            stmt.setLong(2, menuItem.getID());
            stmt.setString(3, menuItem.isReadOnly() ? "Y" : "N");
            stmt.setString(4, menuItem.isVisible() ? "Y" : "N");
            stmt.setLong(5, sysUserID);
            stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            stmt.execute();
            Transaction.commit();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        } 
    }

    /**
     * Deletes one access-right row and commits at once. If no row existed, an SQLException with
     * the NO_DATA_FOUND code is raised before the commit and passed to the exception handler.
     */
    private void removeAccessRightsPerUserGroup(long _userGroupID, long _menuItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE_ACCESSRIGHTS);
            stmt.setLong(1, _userGroupID);
            stmt.setLong(2, _menuItemID);
            int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            Transaction.commit();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        } 
    }

    /**
     * Updates the read-only and visible flags of one existing access-right row and commits at
     * once. Zero updated rows skip the commit and are reported as NO_DATA_FOUND.
     */
    private void storeAccessRightsPerUserGroup(long _userGroupID, PersistentObject obj) throws ServerArchipelException {
        MenuItem menuItem = (MenuItem) obj;
        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(STORE_ACCESSRIGHTS);
            stmt.setString(1, menuItem.isReadOnly() ? "Y" : "N");
            stmt.setString(2, menuItem.isVisible() ? "Y" : "N");
            stmt.setLong(3, sysUserID);
            stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(5, _userGroupID);
            stmt.setLong(6, menuItem.getID());
            int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            Transaction.commit();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        } 
    }


    /**
     * Reads the read-only flag of one group and menu item pair. Without a row, or when the handler
     * returns after an error, the result is false, so a missing right means editable.
     */
    public boolean isMenuItemReadOnly(long _userGroupID, long _menuItemID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "select accessrightsperusergroup.readonly" 
            + " from accessrightsperusergroup"
            + " where accessrightsperusergroup.usergroup_id = ? and "
            + "  accessrightsperusergroup.menuitem_id = ? ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, _userGroupID);
            stmt.setLong(2, _menuItemID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return "Y".equals(rs.getString(1));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } 
        return false;
    }
    
    
    /**
     * Groups the given menu item IDs by the code of their dialog. Example: rows (A, 1), (B, 2),
     * (A, 3) give {A: [1, 3], B: [2]}. The LinkedHashMap keeps dialog codes in the order they are
     * first read, and IDs with no matching dialog simply do not appear.
     */
    public Map<String, List<Long>> getMenuItemIDsPerDialogCode(List<Long> menuItemIDs) throws ServerArchipelException {
        Map<String, List<Long>> menuItemIDsPerDialogCode = new LinkedHashMap<>();
        
        // An empty input returns an empty map without touching the database.
        if (menuItemIDs.isEmpty()) {
        	return menuItemIDsPerDialogCode;
        }
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The condition helper is given the list size, and the loop below binds exactly one
        // parameter per ID in list order starting at 1.
        String sqlStatement = 
              "select D.CODE, MI.MENUITEM_ID\r\n"
            + "  from MENUITEM MI, DIALOGS D\r\n"
            + " where MI.DIALOG_ID = D.DIALOG_ID\r\n"
            + " AND " + prepareConditionsForSqlInSplitted("MI.MENUITEM_ID", menuItemIDs.size()); 

        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            for(Long menuItemID : menuItemIDs) {
                stmt.setLong(index++, menuItemID);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
            	String dlgCode = rs.getString(1);
            	long itemID = rs.getLong(2);
            	// the rows are not ordered by dialog code, so look up any list already collected
            	if (!menuItemIDsPerDialogCode.containsKey(dlgCode)) {
            		List<Long> itemIDs = new ArrayList<>();
            		itemIDs.add(itemID);
            		menuItemIDsPerDialogCode.put(dlgCode,itemIDs);
            	} else {
            		List<Long> itemIDs = menuItemIDsPerDialogCode.get(dlgCode);
            		itemIDs.add(itemID);
            	}
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } 
        return menuItemIDsPerDialogCode;
    }

}
