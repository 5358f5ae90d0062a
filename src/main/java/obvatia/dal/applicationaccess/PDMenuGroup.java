/*
 * Persists menu groups to the MENUGROUP table and their per-user-group visibility to
 * MENUGROUPSPERUSERGROUP, as a Spring repository built on the generic PersistenceDelegate. The
 * constructor supplies the SQL for the inherited load, create, store and remove statements, and
 * create, store and loadInfo bind or read columns in the same order. Localized descriptions go
 * through a description helper that is set up after construction. Once a group row is created or
 * stored, its menu items are written with the group's ID, while getAllForMenu builds groups with
 * their items, and the user-group methods overlay visibility, track row state in dbUserFlag ('X',
 * 'I', 'U', 'D') and pass item rights to the menu item delegate.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The class has a strict DB access functionality.
 * It provides a number of methods like create, store, remove, load etc.
 * The class is not a part of the core business logic.
 * It is closely related to a corresponding BO class.
 *
 * <BR><BR> The business object class is obvatia.bl.applicationaccess.MenuGroup
 */
@Repository
public class PDMenuGroup extends PersistenceDelegate<MenuGroup> implements IPDMenuGroup{

    //DB statements
    private static final String LOAD_USERMENUGROUP =
        "select USERGROUP_ID, MENUGROUP_ID, VISIBLE, SYSTEMUSER_ID, TIMESTAMP "+
        "from MENUGROUPSPERUSERGROUP "+
        "where USERGROUP_ID=? ";
    /**
     * Five columns are bound by position in createMenuGroupsPerUserGroup, and VISIBLE holds "Y" or
     * "N" taken from the group's visible flag.
     */
    private static final String CREATE_USERMENUGROUP =
        "insert into MENUGROUPSPERUSERGROUP( "+
        "USERGROUP_ID,MENUGROUP_ID,VISIBLE,SYSTEMUSER_ID, TIMESTAMP) "+
        "values ("+getParams(5)+") ";
    /**
     * The key is both user group and menu group, so only VISIBLE, the user and the timestamp can
     * change; when no row matches, storeMenuGroupsPerUserGroup raises a no-data-found
     * SQLException.
     */
    private static final String STORE_USERMENUGROUP = 
        "update MENUGROUPSPERUSERGROUP set VISIBLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
        "where USERGROUP_ID=? and MENUGROUP_ID=? ";
    /**
     * Deletes the one visibility row for a user group and menu group pair; the menu group itself
     * stays in MENUGROUP.
     */
    private static final String REMOVE_USERMENUGROUP = 
        "delete from MENUGROUPSPERUSERGROUP where USERGROUP_ID=? and MENUGROUP_ID=? ";

    /**
     * Loads a group's items, reads their access rights for a user group and updates those rights;
     * every item call in this class goes through it.
     */
    private IPDMenuItem pdMenuItem;
    /**
     * Reads and writes each group's localized descriptions, keyed by the menu group ID.
     */
    private final DescriptionObjectPDHelper pdDescr;
    
    /**
     * The inherited statement strings are filled here, and their placeholder order must match the
     * setters: STORE puts menugroup_id last, as store binds it, while CREATE and LOAD put it
     * first.
     */
    @Autowired
    public PDMenuGroup(DescriptionObjectPDHelper pdDescriptionObject){
        pdDescr = pdDescriptionObject;
        // DB statements 
        REMOVE="delete from MENUGROUP where menugroup_id = ?";
        CREATE="insert into MENUGROUP (menugroup_id, menu_id, sequence, systemuser_id, timestamp) "
               + "values (?, ?, ?, ?, ?)";
        LOAD ="select menugroup_id, menu_id, sequence, systemuser_id, timestamp from MENUGROUP "+
            "where menugroup_id = ? ";
        STORE="update MENUGROUP set "+
            "menu_id = ?, sequence = ?, systemuser_id = ?, timestamp = ? "+
            "where menugroup_id = ?";
    }

    /**
     * Runs after construction and injection, giving the helper its description table so that
     * description loads and stores in later calls have a target.
     */
    @PostConstruct
    public void initialize(){
        pdDescr.initialize( "MENUGROUP_DESC" );
    }

    /**
     * Binds STORE's placeholders in order, with the ID last for the where clause, and stamps the
     * row with the acting user and the current time.
     */
    @Override
    public void store(PreparedStatement stmt, MenuGroup mg, long sysUserID) throws Exception {
        
        // SQL -> MENU_ID, SEQUENCE, SYSTEMUSER_ID, TIMESTAMP, MENUGROUP_ID
        stmt.setLong(1, mg.getMenu().getID());        
        stmt.setLong(2, mg.getSequenceNumber());        
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));        
        stmt.setLong(5, mg.getID());
        
        int rows = stmt.executeUpdate();
        
        // Zero updated rows means no MENUGROUP row has this ID, and the SQLException carries
        // NO_DATA_FOUND as its vendor code; descriptions are only written once the update has
        // matched a row.
        if(rows == 0) 
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        
        // localized descriptions
        pdDescr.storeDescriptions(mg.getID(), sysUserID, mg.getAllDescriptions());
    }

    /**
     * Runs after the group row is stored, so each item's parent reference can be given the group's
     * ID before the items are written.
     */
    @Override
    protected void actionsAfterStorePO(MenuGroup mg) throws ServerArchipelException {
        
        // handle menu items
        storeMenuItems(mg.getID(), mg.getMenuItems());
    }

    /**
     * Returns a new empty list whatever the criteria hold; no query is run.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException{
		return new ArrayList();
    }

    /**
     * Binds the group ID to LOAD and fills the group from the single row; column 1 is the ID
     * already bound, so reading starts at column 2.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, MenuGroup mg) throws Exception {
        stmt.setLong(1, mg.getID());
        ResultSet rs = null;
        try{
            rs = stmt.executeQuery();
            // A missing row raises an SQLException with the NO_DATA_FOUND vendor code, so the
            // caller's object is never left half filled.
            if(!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // The group gets a Menu that carries only the ID; no other menu data is loaded here.
            Menu menu = new Menu();
            menu.setID( rs.getLong( 2 ) );
            
            mg.setMenu( menu );
            mg.setSequenceNumber( rs.getInt( 3 ) );
            
            mg.setSystemUserID( rs.getLong( 4 ) );
            mg.setTimestamp( rs.getTimestamp( 5 ) );
            
            // The 'U' flag marks the group as existing in the database, so a later save takes the
            // store path rather than the create path.
            mg.setDbFlag( 'U' );
            
            // get localized Descriptions with the resource bundle description
            mg.setAllDescriptions(this.pdDescr.loadDescriptions(mg.getID()));
        }
        finally{
            // Only the result set is closed here; the statement was passed in by the caller.
            DbUtils.close(rs);
        }
    }
    
    /**
     * Takes the next ID for MENUGROUP before the insert and sets it on the group, which returns
     * it.
     */
    @Override
    public long create(PreparedStatement stmt, MenuGroup mg, long sysUserID) throws Exception {
        long id = 0;
        
        id = getTableNextID(Transaction.getConnection(), "MENUGROUP");
        
        // SQL -> MENUGROUP_ID, MENU_ID, SEQUENCE, SYSTEMUSER_ID, TIMESTAMP
        stmt.setLong(1, id);
        // The ID is set on the group before the descriptions are written, because the descriptions
        // and, later, the items in actionsAfterCreatePO are keyed by it.
        mg.setID( id );
        stmt.setLong(2, mg.getMenu().getID()); 
        stmt.setLong(3, mg.getSequenceNumber());
        stmt.setLong(4, sysUserID);
        stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
        
        stmt.execute();
        
        //localized descriptions
        pdDescr.storeDescriptions(mg.getID(), sysUserID, mg.getAllDescriptions());
        
        return id;
    }

    /**
     * Runs after the insert, so storeMenuItems gives every item the newly generated group ID.
     */
    @Override
    protected void actionsAfterCreatePO(MenuGroup mg) throws ServerArchipelException {
        
        // handle menu items
        storeMenuItems(mg.getID(), mg.getMenuItems());
    }

    /**
     * get and build all menu groups of a menu
     *
     * @param id
     *            - the menu ID
     * @return the menu groups with their menu items
     */
    @Override
    public List<MenuGroup> getAllForMenu(long id) throws ServerArchipelException {
        List<MenuGroup> dataArray = new ArrayList<MenuGroup>();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Sorting by SEQUENCE puts the groups in display order; only the ID and sequence are read,
        // and the groups get no Menu.
        String sqlStatement ="select MENUGROUP_ID, SEQUENCE from MENUGROUP where MENU_ID = ? order by SEQUENCE";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, id);
            rs = stmt.executeQuery();

            while (rs.next()) {
                MenuGroup menuGroup = new MenuGroup(); //creating MenuGroup

                menuGroup.setID(rs.getLong(1));
                menuGroup.setSequenceNumber(rs.getInt(2));
                // New groups count as stored ('U'), with no per-user-group row yet ('X') and
                // visible by default; getMenuGroupsPerUserGroup can later override these defaults.
                menuGroup.setDbFlag('U');
                menuGroup.setDbUserFlag('X');
                menuGroup.setVisible(true);
                
                // get localized Descriptions with the resource bundle description
                menuGroup.setAllDescriptions(this.pdDescr.loadDescriptions(menuGroup.getID()));
                
                // add empty group to the array list
                dataArray.add(menuGroup);
                
                // read MenuItems
                List<MenuItem> menuItemList = pdMenuItem.getAllForMenuGroup(menuGroup.getID());
                
                // Each item is linked both ways, with the item pointing to its group and the group
                // holding the item.
                Iterator<MenuItem> menuItemIterator = menuItemList.iterator();
                
                // add `menu item parent`
                while(menuItemIterator.hasNext()){
                    MenuItem menuItem = menuItemIterator.next();
                    menuItem.setMenuGroup(menuGroup);
                    menuGroup.setMenuItem(menuItem);
                }                
            }
        }
        catch (Exception e) {
            // Any failure, including one from the item delegate, goes to
            // ExceptionHandlerServer.handle, and the statement and result set are closed in
            // finally.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return dataArray;
    }

    /***************************************************************************
     * User level methods for setting user specific access rights
     **************************************************************************/
    
    
    @Override
    public ArrayList<MenuGroup> getMenuGroupsPerUserGroup(long userGroupID, ArrayList<MenuGroup> menuGroups) throws ServerArchipelException{
        // Overlays a user group's stored visibility onto groups already built, such as those from
        // getAllForMenu, and returns the same list after changing it in place.
        MenuGroup menuGroup = new MenuGroup();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs= null;
        long ID;
        
        boolean hasRights=false;
        try{
            stmt = con.prepareStatement(LOAD_USERMENUGROUP);
            stmt.setLong(1, userGroupID);
            rs = stmt.executeQuery();
            
            Iterator itmg;
            
            // Item rights are loaded only during the first row's pass over the list, so each
            // group's items are read once rather than once per row.
            boolean firstLoopOnly = true;
            while(rs.next()){
                hasRights = true;
                itmg = menuGroups.iterator();
                ID=rs.getLong(2);
                
                while(itmg.hasNext()){
                    menuGroup = (MenuGroup) itmg.next();
                    
                    // Example: rows for groups 7 and 9 against a list of 7, 8 and 9 mark groups 7
                    // and 9 'U' with visibility from VISIBLE; group 8 keeps its flags, and the
                    // items of all three get rights during the first pass.
                    if(menuGroup.getID() == ID) {
                        menuGroup.setVisible("Y".equals(rs.getString(3)));
                        menuGroup.setDbUserFlag('U');
                    }
                    
                    if(firstLoopOnly)
                        menuGroup.setMenuItems(pdMenuItem.getAccessRightsPerUserGroup(userGroupID, menuGroup.getMenuItems()));                    
                }
                
                firstLoopOnly = false;
            }
            
            // With no rows, no pass has loaded item rights, so every group is reset to no row
            // ('X') and visible, and its item rights are loaded here.
            if (!hasRights){
                itmg = menuGroups.iterator();                
                while(itmg.hasNext()){
                    menuGroup = (MenuGroup) itmg.next();
                    menuGroup.setDbUserFlag('X');
                    menuGroup.setVisible(true);
                    menuGroup.setMenuItems(pdMenuItem.getAccessRightsPerUserGroup(userGroupID, menuGroup.getMenuItems()));
                }
            }
                    
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }
        return menuGroups;
    }
    
    @Override
    public ArrayList<MenuGroup> updateMenuGroupsPerUserGroup(long userGroupID, ArrayList<MenuGroup> menuGroups) throws ServerArchipelException{
        // A null list is returned as is; otherwise each group's flag chooses the database action.
        if(menuGroups == null)
            return menuGroups;
        for(MenuGroup menuGroup : menuGroups) {
            // 'D' deletes the row and resets the flag to 'X', 'I' inserts it and 'U' updates it,
            // with both leaving 'U'; any other flag, such as 'X', writes nothing for the group.
            switch(menuGroup.getDbUserFlag()){
                
                case 'D': {
                    removeMenuGroupsPerUserGroup(userGroupID, menuGroup.getID());                   
                    menuGroup.setDbUserFlag('X');
                    break;
                }
                case 'I': {
                    createMenuGroupsPerUserGroup(userGroupID, menuGroup);
                    menuGroup.setDbUserFlag('U');
                    break;
                }
                case 'U':{
                    storeMenuGroupsPerUserGroup(userGroupID, menuGroup);
                    menuGroup.setDbUserFlag('U');
                    break;
                }
            }
            
            // Item rights are updated for every group, whatever its flag, including groups whose
            // row was just deleted.
            menuGroup.setMenuItems(pdMenuItem.updateAccessRightsPerUserGroup(userGroupID, menuGroup.getMenuItems()));            
        }
        return menuGroups;
    }
    
    /**
     * Inserts one visibility row and commits at once, so each group's change commits separately
     * from the others in the same update call.
     */
    private void createMenuGroupsPerUserGroup(long userGroupID, PersistentObject obj) throws ServerArchipelException{
            MenuGroup menuGroup = (MenuGroup) obj;
            Connection con = Transaction.getConnection();
            long sysUserID = getSysUserID();
            PreparedStatement stmt = null;
            try{
                    stmt = con.prepareStatement(CREATE_USERMENUGROUP);
                    stmt.setLong(1, userGroupID);
                    stmt.setLong(2, menuGroup.getID());
                    stmt.setString(3, (menuGroup.isVisible() ? "Y" : "N"));
                    stmt.setLong(4, sysUserID);
                    stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));

                    stmt.execute();
                    Transaction.commit();
            }
            catch(Exception e){			
                    ExceptionHandlerServer.handle(e);
            }
            finally{
                    DbUtils.close(stmt);
            }
    }
    /**
     * Deletes the pair's row and commits straight away; when no row matches, nothing happens and
     * no error is raised.
     */
    private void removeMenuGroupsPerUserGroup(long userGroupID, long menuGroupID) throws ServerArchipelException{
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;

            try{
                    stmt = con.prepareStatement(REMOVE_USERMENUGROUP);
                    stmt.setLong(1, userGroupID);
                    stmt.setLong(2, menuGroupID);         

                    stmt.execute();
                    Transaction.commit();
            }
            catch(Exception e){			
                    ExceptionHandlerServer.handle(e);
            }
            finally{
                    DbUtils.close(stmt);
            }
    }
    /**
     * Updates the pair's visibility row and commits; it requires the row to exist, since a group
     * flagged 'U' with no row raises no-data-found.
     */
    private void storeMenuGroupsPerUserGroup(long userGroupID, PersistentObject obj) throws ServerArchipelException{
            MenuGroup menuGroup = (MenuGroup) obj;
            Connection con = Transaction.getConnection();
            long sysUserID = getSysUserID();
            PreparedStatement stmt = null;
            try{
                    stmt = con.prepareStatement(STORE_USERMENUGROUP);
                    stmt.setString(1, (menuGroup.isVisible() ? "Y" : "N"));
                    stmt.setLong(2, sysUserID);
                    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    stmt.setLong(4, userGroupID);
                    stmt.setLong(5, menuGroup.getID());
                    int rows = stmt.executeUpdate();
                    if(rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
                    Transaction.commit();
            }
            catch(Exception e){
                    ExceptionHandlerServer.handle(e);
            }
            finally{
                    DbUtils.close(stmt);
            }
    }
    
    // the upper level object MENU GROUP has a bidirectional reference to menu items
    private void storeMenuItems(long parentID, List<MenuItem> menuItems) throws ServerArchipelException {
        
        // A null item list leaves the items unchanged, because there is nothing to write.
        if(menuItems == null)
            return;
        
        for(MenuItem menuItem :menuItems){
            // Every item must already refer to a group object, whose ID is overwritten with the
            // parent's.
            menuItem.getMenuGroup().setID( parentID );
            
            // Items flagged 'I', 'U' or 'D' are created, stored or removed through the generic
            // calls, and items with any other flag are skipped.
            switch (menuItem.getDbFlag()){
                case 'I':
                    genericCreate(menuItem);
                    break;
                case 'U':
                    genericStore(menuItem);
                    break;
                case 'D':
                    genericRemove(menuItem.getID(), MenuItem.class);
                    break;
            }                    
        }               
    }   
}
