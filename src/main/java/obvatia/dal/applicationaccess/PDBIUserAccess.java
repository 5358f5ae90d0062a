/*
 * Reads and writes BIUSERACCESS rows, each linking a user name to a BI system user profile and to
 * optional plant, business unit, depot, route, region, division, district, customer, sales area
 * and account manager references. Reads use one 35-column select with left outer joins, so a row
 * appears even when its references are null. Two reader helpers pass a shared column index between
 * them, so both must follow the select's column order. Writes go through createOrStore, whose bind
 * order must match the insert and update texts built by the static helpers. Other methods find a
 * row by user name, check whether a profile has rows, and delete all rows for a profile.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.BIUserAccess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.Region;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for BIUserAccess; the statement texts are placed in inherited fields by the
 * constructor, and create, store and loadInfo bind values into statements built from those texts.
 */
@SuppressWarnings({
    "squid:S3776"
})
@Repository
public final class PDBIUserAccess extends PersistenceDelegate<BIUserAccess> implements IPDBIUserAccess  {
    // Column layout: 1 is the access ID, 2 to 15 are read by loadObjectDataPlantRelated and 16 to
    // 35 by loadObjectDataGeneral. Each optional reference is an ID column followed by its display
    // columns, so readers can skip those columns when the ID is null.
    private static final String SQL_SELECT_ALL =     
    "select BIUA.BIUSERACCESS_ID,"
    + "  BIUA.USERNAME, BIUA.BISYSTEMUSER_ID, SU.USERNAME, BIUA.PLANT_ID, P.CODE, P.NAME,"
    + " BIUA.BUSINESSUNIT_ID, BU.CODE, "
    + "       BU.DESCRIPTION, BIUA.DEPOT_ID, D.CODE, D.DESCRIPTION, BIUA.ROUTE_ID, R.ROUTENUMBER,"
    + " BIUA.REGION_ID, RG.CODE, RGD.DESCRIPTION, "
    + "       BIUA.DIVISION_ID, DIV.CODE, DIVD.DESCRIPTION, BIUA.DISTRICT_ID, DIS.CODE, DIS.DESCRIPTION,"
    + " BIUA.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, "
    + "      BIUA.SALESAREA_ID, SA.CODE, SAD.DESCRIPTION, BIUA.SYSTEMUSER_ID, BIUA.TIMESTAMP,"
    + " BIUA.ACCOUNTMANAGER_ID, E.EMPLOYEENUMBER, E.NAME "
    + "  from BIUSERACCESS BIUA "
    + "  left outer join SYSTEMUSER SU "
    + "    on BIUA.BISYSTEMUSER_ID = SU.SYSTEMUSER_ID "
    + "  left outer join PLANT P "
    + "    on BIUA.PLANT_ID = P.PLANT_ID "
    + "  left outer join BUSINESSUNIT BU "
    + "    on BIUA.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
    + "  left outer join DEPOT D "
    + "    on BIUA.DEPOT_ID = D.DEPOT_ID "
    + "  left outer join ROUTE R "
    + "    on BIUA.ROUTE_ID = R.ROUTE_ID "
    + "  left outer join REGION RG "
    + "    on BIUA.REGION_ID = RG.REGION_ID "
    + "  left outer join REGION_DESC RGD "
    + "    on BIUA.REGION_ID = RGD.REGION_ID "
    + "  left outer join DIVISION DIV "
    + "    on BIUA.DIVISION_ID = DIV.DIVISION_ID "
    + "  left outer join DIVISION_DESC DIVD "
    + "    on BIUA.DIVISION_ID = DIVD.DIVISION_ID "
    + "  left outer join DISTRICT DIS "
    + "    on BIUA.DISTRICT_ID = DIS.DISTRICT_ID "
    + "  left outer join CUSTOMER C "
    + "    on BIUA.CUSTOMER_ID = C.CUSTOMER_ID "
    + "  left outer join SALESAREA SA "
    + "    on BIUA.SALESAREA_ID = SA.SALESAREA_ID "
    + "  left outer join SALESAREA_DESC SAD "
    + "    on BIUA.SALESAREA_ID = SAD.SALESAREA_ID "
    + "  left outer join EMPLOYEE E "
    + "    on BIUA.ACCOUNTMANAGER_ID = E.EMPLOYEE_ID ";

    // Each text set here must keep its placeholder order in step with the bind code: CREATE and
    // STORE with createOrStore, LOAD with loadInfo.
    public PDBIUserAccess() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        // One placeholder, the access ID, so a call deletes at most the rows with that ID.
        REMOVE = " delete from BIUSERACCESS where BIUSERACCESS_ID = ? ";
        LOAD = getSQLSelectOneRecord();
    }

    // Builds the full joined select, appends the criteria's filter if there is one, and maps every
    // returned row into a new BIUserAccess. Any exception is passed to ExceptionHandlerServer, and
    // the statement and result set are closed in every case.
    @Override
    public ArrayList<BIUserAccess> getCollection(final SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<BIUserAccess> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
          
            if (sqlWhere != null) {
                // The base text ends in "where 0=0", so the filter can always be joined with AND
                // without checking whether a where clause already exists.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);  
            }
            
            stmt = con.prepareStatement(sqlStatement);
            
            // Placeholders can only come from the criteria's where text, so there is nothing to
            // bind when it is null.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            
            rs = stmt.executeQuery();

            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {
                int index = 1;
                // Column 1 is the ID, taken by the constructor; the post-increment leaves index at
                // 2 for the readers.
                BIUserAccess biuseraccess = new BIUserAccess(rs.getLong(index++));
                loadObjectData(rs, index, biuseraccess);
                al.add(biuseraccess);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    // The plant-related reader returns the next unread column (16 for the full select), which the
    // general reader then starts from.
    private void loadObjectData(ResultSet rs, int index, BIUserAccess biuseraccess) throws SQLException {
        index = loadObjectDataPlantRelated(rs, index, biuseraccess);
        loadObjectDataGeneral(rs, index, biuseraccess);
    }


    // Reads columns from the given index onward: region, division, district, customer and sales
    // area as ID plus two display columns each, then system user ID, timestamp and account
    // manager.
    private void loadObjectDataGeneral(ResultSet rs, int index, BIUserAccess biuseraccess) throws SQLException {
        long idRegion = rs.getLong(index++);
        if (!rs.wasNull()) {
            Region region = new Region(idRegion);
            region.setCode(rs.getString(index++));
            // The description is tagged with the session's current language, because the select
            // joins description tables without choosing a language.
            region.addDescription( new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
            biuseraccess.setRegion(region);
        } else {
            // Skipping the two display columns keeps index aligned when the ID is null. For
            // example, a null region ID at column 16 leaves index at 17, and adding 2 makes it 19,
            // the division ID.
            index += 2;
        }
        long idDivision = rs.getLong(index++);
        if (!rs.wasNull()) {
            Division division = new Division(idDivision);
            division.setCode(rs.getString(index++));
            division.addDescription( new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
            biuseraccess.setDivision(division);
        } else {
            index += 2;
        }
        long idDistrict = rs.getLong(index++);
        if (!rs.wasNull()) {
            District district = new District(idDistrict);
            district.setCode(rs.getString(index++));
            district.setDescription(rs.getString(index++));
            biuseraccess.setDistrict(district);
        } else {
            index += 2;
        }
        long idCustomer = rs.getLong(index++);
        if (!rs.wasNull()) {
            Customer customer = new Customer(idCustomer);
            customer.setNumber(rs.getLong(index++));
            customer.setName(rs.getString(index++));
            biuseraccess.setCustomer(customer);
        } else {
            index += 2;
        }
        long idSalesArea = rs.getLong(index++);
        if (!rs.wasNull()) {
            SalesArea salesArea = new SalesArea(idSalesArea);
            salesArea.setCode(rs.getString(index++));
            salesArea.addDescription( new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
            biuseraccess.setSalesArea(salesArea);
        } else {
            index += 2;
        }
        // getLong returns 0 for a null SYSTEMUSER_ID, so the field cannot tell null from 0.
        biuseraccess.setSystemUserID(rs.getLong(index++));
        biuseraccess.setTimestamp(rs.getTimestamp(index++));
        long idAccountManager = rs.getLong(index++);
        if (!rs.wasNull()) {
            Employee employee = new Employee(idAccountManager);
            employee.setEmployeeNumber(rs.getLong(index++));
            // Column 35 is the last one, so index is not advanced. When the account manager ID is
            // null its two columns are left unread, and no skip is needed because nothing follows.
            employee.setName(rs.getString(index));
            biuseraccess.setAccountManager(employee);
        }
    }

    // Reads the user name and five references starting at the given index, then returns the index
    // after them. With a start of 2 it reads columns 2 to 15 and returns 16, whichever references
    // are null.
    private int loadObjectDataPlantRelated(ResultSet rs, int index, BIUserAccess biuseraccess) throws SQLException {
        biuseraccess.setUserName(rs.getString(index++));
        long idBiSystemUser = rs.getLong(index++);
        if (!rs.wasNull()) {
            SysUserProfile biSystemUser = new SysUserProfile(idBiSystemUser);
            biSystemUser.setName(rs.getString(index++));
            biuseraccess.setBiSystemUser(biSystemUser);
        } else {
            // The BI system user has only one display column (the joined user name), so the null
            // case skips one column.
            index++;
        }
        long idPlant = rs.getLong(index++);
        if (!rs.wasNull()) {
            Plant plant = new Plant(idPlant);
            plant.setCode(rs.getString(index++));
            plant.setName(rs.getString(index++));
            biuseraccess.setPlant(plant);
        } else {
            index += 2;
        }
        long idBusinessUnit = rs.getLong(index++);
        if (!rs.wasNull()) {
            BusinessUnit businessUnit = new BusinessUnit(idBusinessUnit);
            businessUnit.setCode(rs.getString(index++));
            businessUnit.setDescription(rs.getString(index++));
            biuseraccess.setBusinessUnit(businessUnit);
        } else {
            index += 2;
        }
        long idDepot = rs.getLong(index++);
        if (!rs.wasNull()) {
            Depot depot = new Depot(idDepot);
            depot.setCode(rs.getString(index++));
            depot.setDescription(rs.getString(index++));
            biuseraccess.setDepot(depot);
        } else {
            index += 2;
        }
        long idRoute = rs.getLong(index++);
        if (!rs.wasNull()) {
            Route route = new Route(idRoute);
            // The route number is read as an int while the other numeric display values are longs.
            route.setRouteNumber(rs.getInt(index++));
            biuseraccess.setRoute(route);
        } else {
            index++;
        }
        return index;
    }

    // Fills an object that already has its ID from the single-row select. It throws an
    // SQLException carrying NO_DATA_FOUND as vendor code when no row matches.
    @Override
    public void loadInfo(PreparedStatement stmt, BIUserAccess biuseraccess) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            // Parameter 1 is the only placeholder in the single-row select's where clause.
            stmt.setLong(1, biuseraccess.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 repeats the ID the object already has, so mapping starts at column 2.
            index = 2;
            loadObjectData(rs, index, biuseraccess);
        } finally {
            // Only the result set is closed here; the statement was passed in and belongs to the
            // caller.
            DbUtils.close(rs);
        }
    }

    // Loads extra data only for the BI system user profile, and only when it has a positive ID;
    // other references keep what the joined select gave them.
    @Override
    public void loadDetails(final BIUserAccess biuseraccess) throws ServerArchipelException {
        SysUserProfile biSystemUser = biuseraccess.getBiSystemUser();
        if (biSystemUser != null && biSystemUser.getID() > 0) {
            genericLoadInfo(biSystemUser);
        }
    }

    // Binds one insert or update and runs it. For create, parameter 1 is a freshly fetched ID, the
    // shared fields fill 2 to 15 and the new ID is returned. For store, the shared fields fill 1
    // to 14, the ID goes last as 15, and 0 is returned.
    public long createOrStore(PreparedStatement stmt, BIUserAccess biuseraccess, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        
        if (createOperation) {
            try {
                // Any failure to get the next table ID becomes an SQLException with a localized
                // message, so callers see only SQLException.
                id = getTableNextID("BIUSERACCESS");
            } catch (Exception ex) { 
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new ID is set on the object before the insert runs, and createOrStore returns it
            // as well.
            biuseraccess.setID(id);
            stmt.setLong(index++, biuseraccess.getID());
        }
        
        // Shared binds for create and store; with index 2 they fill parameters 2 to 7, with index
        // 1 they fill 1 to 6.
        index = createOrStorePlantRelatedFields(stmt, biuseraccess, index);
        
        if (biuseraccess.getRegion() != null) {
            stmt.setLong(index++,  biuseraccess.getRegion().getID());
        } else {
            // A missing reference is written as a NUMERIC null, not as ID 0.
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getDivision() != null) {
            stmt.setLong(index++,  biuseraccess.getDivision().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getDistrict() != null) {
            stmt.setLong(index++,  biuseraccess.getDistrict().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getCustomer() != null) {
            stmt.setLong(index++,  biuseraccess.getCustomer().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getSalesArea() != null) {
            stmt.setLong(index++,  biuseraccess.getSalesArea().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        // The acting user ID comes from the caller, not from the object's stored system user ID.
        stmt.setLong(index++, sysUserID);
        // The row's timestamp is always the current server time; any timestamp on the object is
        // ignored.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (biuseraccess.getAccountManager() != null) {
            stmt.setLong(index++,  biuseraccess.getAccountManager().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }        
        if (!createOperation) {
            // The update's where placeholder follows the 14 set columns, so the ID is bound last
            // as parameter 15.
            stmt.setLong(index, biuseraccess.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND. An insert gets no such check
        // because it either adds a row or throws.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    // Binds the user name and five optional reference IDs in the column order shared by the insert
    // and the update, and returns the index after them, which is the start index plus six.
    private int createOrStorePlantRelatedFields(PreparedStatement stmt, BIUserAccess biuseraccess, int index) throws SQLException {
        stmt.setString(index++, biuseraccess.getUserName());
        if (biuseraccess.getBiSystemUser() != null) {
            stmt.setLong(index++,  biuseraccess.getBiSystemUser().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getPlant() != null) {
            stmt.setLong(index++,  biuseraccess.getPlant().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getBusinessUnit() != null) {
            stmt.setLong(index++,  biuseraccess.getBusinessUnit().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getDepot() != null) {
            stmt.setLong(index++,  biuseraccess.getDepot().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        if (biuseraccess.getRoute() != null) {
            stmt.setLong(index++,  biuseraccess.getRoute().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        return index;
    }

    // Delegates to createOrStore in create mode and returns the ID it assigned.
    @Override
    public long create(PreparedStatement stmt, BIUserAccess biuseraccess, long sysUserID) throws SQLException {
        return createOrStore(stmt, biuseraccess, sysUserID, true);
    }

    // Delegates to createOrStore in update mode; its result, always 0, is dropped.
    @Override
    public void store(PreparedStatement stmt, BIUserAccess biuseraccess, long sysUserID) throws SQLException {
        createOrStore(stmt, biuseraccess, sysUserID, false);
    }

    // Looks up an access row by user name and, if found, loads it and fills the customer, route
    // and account manager through the inherited loaders. Returns null when no row matches.
    @Override
    public BIUserAccess findBIUser(String userName) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        BIUserAccess biUser = null;
        // upper on both sides makes the match case-insensitive.
        String findByName = "select BIUA.BIUSERACCESS_ID from BIUSERACCESS BIUA where upper(BIUA.USERNAME) = upper( ? ) ";
        
        try {
            stmt = con.prepareStatement(findByName);
            stmt.setString(1, userName);
            rs = stmt.executeQuery();
            long id = -1;
            // Only the first row is used; if several user names differ only in case, which one is
            // returned depends on the database.
            if ( rs.next() ) {
                id = rs.getLong(1);
            }
            // An ID of 0 or less, including the -1 default when no row was found, leaves biUser
            // null.
            if ( id > 0) {
                biUser = new BIUserAccess();
                biUser.setID(id);
                // Inherited single-argument overload; it fills the object from its ID before the
                // references below are checked.
                this.loadInfo(biUser);
                if (biUser.getCustomer() != null && biUser.getCustomer().getID() > 0  ) {
                    genericLoadInfo(biUser.getCustomer());
                }
                if (biUser.getRoute() != null && biUser.getRoute().getID() > 0  ) {
                    genericLoadInfo(biUser.getRoute());
                }
                if (biUser.getAccountManager() != null && biUser.getAccountManager().getID() > 0  ) {
                    // The account manager is loaded with genericLoad while customer and route use
                    // genericLoadInfo.
                    genericLoad(biUser.getAccountManager());
                }
            }
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return biUser;
    }

    // Deletes every access row whose BI system user ID matches; deleting no rows is not an error.
    @Override
    public void removeAllBIUserAccessRecords(final long sysUserProfileID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement("delete BIUSERACCESS where BISYSTEMUSER_ID = ?");
            stmt.setLong(1, sysUserProfileID);
            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    // Returns true when at least one access row has the given ID in BISYSTEMUSER_ID. The
    // SYSTEMUSER_ID column is not checked.
    @Override
    public boolean existsRecordForSystemUser(final long sysUserID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement("select 1 "
                    + "  from BIUSERACCESS BIUA "
                    + " where BIUA.BISYSTEMUSER_ID = ?");
            stmt.setLong(1,  sysUserID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // When the handler returns after an exception, the result is false, the same as when
            // no rows are found.
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return true;
    }

    // Same columns and joins as the single-row select; the trailing "where 0=0" lets getCollection
    // append " AND filter".
    private static String getSQLSelectAll() {
        return  "select BIUA.BIUSERACCESS_ID,  BIUA.USERNAME, BIUA.BISYSTEMUSER_ID, SU.USERNAME, BIUA.PLANT_ID, P.CODE, P.NAME, BIUA.BUSINESSUNIT_ID, BU.CODE, "
              + "       BU.DESCRIPTION, BIUA.DEPOT_ID, D.CODE, D.DESCRIPTION, BIUA.ROUTE_ID, R.ROUTENUMBER, BIUA.REGION_ID, RG.CODE, RGD.DESCRIPTION, "
              + "       BIUA.DIVISION_ID, DIV.CODE, DIVD.DESCRIPTION, BIUA.DISTRICT_ID, DIS.CODE, DIS.DESCRIPTION, BIUA.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, "
              + "      BIUA.SALESAREA_ID, SA.CODE, SAD.DESCRIPTION, BIUA.SYSTEMUSER_ID, BIUA.TIMESTAMP, BIUA.ACCOUNTMANAGER_ID, E.EMPLOYEENUMBER, E.NAME "
              + "  from BIUSERACCESS BIUA "
              + "  left outer join SYSTEMUSER SU "
              + "    on BIUA.BISYSTEMUSER_ID = SU.SYSTEMUSER_ID "
              + "  left outer join PLANT P "
              + "    on BIUA.PLANT_ID = P.PLANT_ID "
              + "  left outer join BUSINESSUNIT BU "
              + "    on BIUA.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
              + "  left outer join DEPOT D "
              + "    on BIUA.DEPOT_ID = D.DEPOT_ID "
              + "  left outer join ROUTE R "
              + "    on BIUA.ROUTE_ID = R.ROUTE_ID "
              + "  left outer join REGION RG "
              + "    on BIUA.REGION_ID = RG.REGION_ID "
              + "  left outer join REGION_DESC RGD "
              + "    on BIUA.REGION_ID = RGD.REGION_ID "
              + "  left outer join DIVISION DIV "
              + "    on BIUA.DIVISION_ID = DIV.DIVISION_ID "
              + "  left outer join DIVISION_DESC DIVD "
              + "    on BIUA.DIVISION_ID = DIVD.DIVISION_ID "
              + "  left outer join DISTRICT DIS "
              + "    on BIUA.DISTRICT_ID = DIS.DISTRICT_ID "
              + "  left outer join CUSTOMER C "
              + "    on BIUA.CUSTOMER_ID = C.CUSTOMER_ID "
              + "  left outer join SALESAREA SA "
              + "    on BIUA.SALESAREA_ID = SA.SALESAREA_ID "
              + "  left outer join SALESAREA_DESC SAD "
              + "    on BIUA.SALESAREA_ID = SAD.SALESAREA_ID "
              + "  left outer join EMPLOYEE E "
              + "    on BIUA.ACCOUNTMANAGER_ID = E.EMPLOYEE_ID "
              + " where 0=0 ";
    }

    // Used as LOAD; its one placeholder is the access ID bound by loadInfo.
    private static String getSQLSelectOneRecord() {
        return  "select BIUA.BIUSERACCESS_ID,  BIUA.USERNAME, BIUA.BISYSTEMUSER_ID, SU.USERNAME, BIUA.PLANT_ID, P.CODE, P.NAME, BIUA.BUSINESSUNIT_ID, BU.CODE, "
              + "       BU.DESCRIPTION, BIUA.DEPOT_ID, D.CODE, D.DESCRIPTION, BIUA.ROUTE_ID, R.ROUTENUMBER, BIUA.REGION_ID, RG.CODE, RGD.DESCRIPTION, "
              + "       BIUA.DIVISION_ID, DIV.CODE, DIVD.DESCRIPTION, BIUA.DISTRICT_ID, DIS.CODE, DIS.DESCRIPTION, BIUA.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, "
              + "      BIUA.SALESAREA_ID, SA.CODE, SAD.DESCRIPTION, BIUA.SYSTEMUSER_ID, BIUA.TIMESTAMP, BIUA.ACCOUNTMANAGER_ID, E.EMPLOYEENUMBER, E.NAME "
              + "  from BIUSERACCESS BIUA "
              + "  left outer join SYSTEMUSER SU "
              + "    on BIUA.BISYSTEMUSER_ID = SU.SYSTEMUSER_ID "
              + "  left outer join PLANT P "
              + "    on BIUA.PLANT_ID = P.PLANT_ID "
              + "  left outer join BUSINESSUNIT BU "
              + "    on BIUA.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
              + "  left outer join DEPOT D "
              + "    on BIUA.DEPOT_ID = D.DEPOT_ID "
              + "  left outer join ROUTE R "
              + "    on BIUA.ROUTE_ID = R.ROUTE_ID "
              + "  left outer join REGION RG "
              + "    on BIUA.REGION_ID = RG.REGION_ID "
              + "  left outer join REGION_DESC RGD "
              + "    on BIUA.REGION_ID = RGD.REGION_ID "
              + "  left outer join DIVISION DIV "
              + "    on BIUA.DIVISION_ID = DIV.DIVISION_ID "
              + "  left outer join DIVISION_DESC DIVD "
              + "    on BIUA.DIVISION_ID = DIVD.DIVISION_ID "
              + "  left outer join DISTRICT DIS "
              + "    on BIUA.DISTRICT_ID = DIS.DISTRICT_ID "
              + "  left outer join CUSTOMER C "
              + "    on BIUA.CUSTOMER_ID = C.CUSTOMER_ID "
              + "  left outer join SALESAREA SA "
              + "    on BIUA.SALESAREA_ID = SA.SALESAREA_ID "
              + "  left outer join SALESAREA_DESC SAD "
              + "    on BIUA.SALESAREA_ID = SAD.SALESAREA_ID "
              + "  left outer join EMPLOYEE E "
              + "    on BIUA.ACCOUNTMANAGER_ID = E.EMPLOYEE_ID "
              + " where BIUSERACCESS_ID = ? ";
    }

    // The fifteen columns are listed in the same order as createOrStore binds them in create mode:
    // ID, the six shared fields, five references, system user, timestamp and account manager.
    private static String getSQLInsert() {
        return " insert into BIUSERACCESS "
                + " (BIUSERACCESS_ID, USERNAME, BISYSTEMUSER_ID, PLANT_ID, BUSINESSUNIT_ID, DEPOT_ID, ROUTE_ID, REGION_ID, DIVISION_ID, DISTRICT_ID, CUSTOMER_ID, SALESAREA_ID, SYSTEMUSER_ID, TIMESTAMP, ACCOUNTMANAGER_ID ) "
                + " values ( " + getParams(15) + " )";
    }

    // The fourteen set columns are in the same order as the create binds except the ID, which
    // moves to the where clause as parameter 15.
    private static String getSQLUpdate() {
        return " update BIUSERACCESS "
                + " set  USERNAME = ?, BISYSTEMUSER_ID = ?, PLANT_ID = ?, BUSINESSUNIT_ID = ?, DEPOT_ID = ?, ROUTE_ID = ?, REGION_ID = ?,"
                + " DIVISION_ID = ?, DISTRICT_ID = ?, CUSTOMER_ID = ?, SALESAREA_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, ACCOUNTMANAGER_ID = ? "
                + " where BIUSERACCESS_ID = ? ";
    }

}
