/*
 * Reads and writes route assistant transaction rows in ROUTEASSISTANTTRANSACTION and maps them to
 * RouteAssistantTransaction objects. It also runs targeted status updates and two lookups that
 * support permanent stop changes. Both general reads share the select built by getSQLSelectAll:
 * getCollection appends a where clause from SelectionCriteria and load appends the primary key,
 * and each first binds the session language into the four description subselects before reading 53
 * columns in a fixed order. Writes go through createOrStore, which create and store call with the
 * insert or update text handed to the PDPOChild constructor, binding 36 values in the column order
 * of those statements. The database methods take their connection from Transaction.getConnection,
 * and most pass SQL errors to ExceptionHandlerServer.handle instead of throwing them.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for RouteAssistantTransaction objects.
 *
 * @see obvatia.dal.PDPOChild
 */

@Repository
public final class PDRouteAssistantTransaction extends PDPOChild<RouteAssistantTransaction> implements IPDRouteAssistantTransaction {

    /**
     * The prepared SQL Select statement to get one record from the database.
     */
    private static final String LOAD = getSQLSelectOneRecord();

    /**
     * Resolves the product list per customer for each row read by getCollection through
     * getPLPCbelongingToRAT. load does not use it and builds a bare ProductListPerCustomer from
     * the id instead.
     */
    private IPDProductListPerCustomer pdProductListPerCustomer;

    /**
     * The constructor for the persistence delegate.
     */
    public PDRouteAssistantTransaction() {
        // Hands the insert, update and delete texts to PDPOChild, which prepares the statements
        // later passed to create, store and delete. createOrStore's bind order must match the
        // column lists built here.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /** 
     * Returns all transactions belonging to the given route control.
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        // "routeControl" is mapped by getDBColumnByProperty to RAT.ROUTECONTROL_ID, so this
        // returns every row whose route control id equals parentID, read through the same path as
        // getCollection.
        SelectionCriteria sc = new SelectionCriteria();
        // The id is boxed because SelectionCriteria conditions hold objects. AND is the connector
        // used if further conditions are added.
        sc.addCondition("routeControl", SelectionCriteria.EQUAL, new Long(parentID), SelectionCriteria.AND);
        return getCollection(sc);
    }

    /**
     * In this method we have to retrieve all RouteAssistantTransactions from the
     * database including related objects.
     * We also set the key to the in memory object.
     *
     * @param sc the selection criteria
     * @return ArrayList
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Get a connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        RouteAssistantTransaction rat = null;

        try {

            // The base select already ends inside a WHERE clause that joins business unit,
            // customer link and stop. Any criteria are therefore attached with " AND " rather than
            // starting a new WHERE.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // getSQLWhere returns null when the criteria produce no condition, and then the plain
            // select is run.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // The first four placeholders in the text belong to the description subselects for
            // product, size definition, finishing method and delivery scheme. They must be bound
            // before any criteria value.
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // All four language placeholders get the same session language id, so each description
            // comes back in the current user's language.
            stmt.setLong(index++,getSession().getCurrentLanguage().getID());
            stmt.setLong(index++,getSession().getCurrentLanguage().getID());
            stmt.setLong(index++,getSession().getCurrentLanguage().getID());
            stmt.setLong(index++,getSession().getCurrentLanguage().getID());

            // doBindVariables starts at index 5, after the four language ids, and binds the
            // criteria values in the order getSQLWhere emitted their placeholders.
            if (sqlWhere != null)
                doBindVariables(index,stmt,sc);

            rs = stmt.executeQuery();
            // The driver's fetch size only sets the initial capacity. The list still grows to hold
            // every row.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                index = 1;
                // The column index is reset for every row and advances once per column, so each
                // branch below must consume exactly as many columns as the select lists for that
                // relation. Column 1 is the transaction id, and column 53 is the audit timestamp.
                long id = rs.getLong(index++);
                rat = new RouteAssistantTransaction(id);
                rat.setTransactionType(rs.getInt(index++));
                rat.setStatus(rs.getInt(index++));
                rat.setImportTimestamp(rs.getTimestamp(index++));
                // A null id and an id of 0 are both treated as no processing user. The else branch
                // still advances past the USERNAME column so the later columns stay aligned; for
                // example, with no user, index moves from 6 to 7 and reads PROCESSEDTIMESTAMP
                // next.
                id = rs.getLong(index++);
                if( !rs.wasNull() && id != 0 ){
                    rat.setProcessedByUser(new SysUserProfile(id));
                    rat.getProcessedByUser().setName(rs.getString(index++));
                }else{
                    rat.setProcessedByUser(null);
                    index++;
                }
                rat.setProcessTimestamp(rs.getTimestamp(index++));
                id = rs.getLong(index++);
                if( !rs.wasNull() && id != 0 ){
                    rat.setCancelledByUser(new SysUserProfile(id));
                    rat.getCancelledByUser().setName(rs.getString(index++));
                }else{
                    rat.setCancelledByUser(null);
                    index++;
                }
                // Business unit, customer link, stop and the four coded lookups each occupy an id
                // column followed by a fixed number of detail columns. A null id skips those
                // detail columns with index += n, where n is the number read in the else branch.
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setBusinessUnit(null);
                    index += 2;
                } else {
                    rat.setBusinessUnit(new BusinessUnit(id));
                    rat.getBusinessUnit().setCode(rs.getString(index++));
                    rat.getBusinessUnit().setDescription(rs.getString(index++));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setCustomerLink(null);
                    index += 2;
                } else {
                    rat.setCustomerLink(new CustomerLink(id));
                    rat.getCustomerLink().setCustomerNumber(rs.getLong(index++));
                    rat.getCustomerLink().setName(rs.getString(index++));
                }
                // The route control is a single id column with no detail columns, so no skip is
                // needed when it is null.
                id =  rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setRouteControl(null);
                } else {
                    rat.setRouteControl(new RouteControl(id));
                }                
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setStop(null);
                    index += 2;
                } else {
                    rat.setStop(new Stop(id));
                    rat.getStop().setStopNumber(rs.getInt(index++));
                    rat.getStop().setStatus(rs.getInt(index++));
                }
                // The product group spans four columns: id, code, description in the session
                // language and type of merchandise. A null product therefore skips three.
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setProduct(null);
                    index += 3;
                } else {
                    rat.setProduct(new Product(id));
                    rat.getProduct().setCode(rs.getString(index++));
                    // The description read from the subselect is attached as a DescriptionObject
                    // for the session language, because only that language was fetched.
                    rat.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                    rat.getProduct().setTypeOfMerchandise(rs.getInt(index++));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setSizeDefinition(null);
                    index += 2;
                } else {
                    rat.setSizeDefinition(new SizeDefinition(id));
                    rat.getSizeDefinition().setCode(rs.getString(index++));
                    rat.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setFinishingMethod(null);
                    index += 2;
                } else {
                    rat.setFinishingMethod(new FinishingMethod(id));
                    rat.getFinishingMethod().setCode(rs.getString(index++));
                    rat.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setDeliveryScheme(null);
                    index += 2;
                } else {
                    rat.setDeliveryScheme(new DeliveryScheme(id));
                    rat.getDeliveryScheme().setCode(rs.getString(index++));
                    rat.getDeliveryScheme().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                }
                
                // getInt and getDouble return 0 for SQL NULL, so the -999 marker that
                // createOrStore writes as NULL comes back here as 0, not -999.
                rat.setFixedQuantity(rs.getInt(index++));
                rat.setCircQuantity(rs.getInt(index++));
                rat.setMinPercentage(rs.getInt(index++));
                rat.setBillingMethod(rs.getInt(index++));
                rat.setPrice(rs.getDouble(index++));
                rat.setDateActive(rs.getDate(index++));
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setPlpc(null);
                } else {
                    // Unlike the other links, which are built from their id alone, the product
                    // list per customer is fetched as a full object through the injected delegate.
                    // This adds one lookup per row that has one.
                    rat.setPlpc(pdProductListPerCustomer.getPLPCbelongingToRAT(id));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setSdl(null);
                } else {
                    rat.setSdl(new StandardDeliveryLine(id));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setRentalQtyAdjustment(null);
                } else {
                    rat.setRentalQtyAdjustment(new RentalQuantityAdjustment(id));
                }
                rat.setQuitDate(rs.getDate(index++));
                rat.setTempDelStopStartDate(rs.getDate(index++));
                rat.setTempDelStopEndDate(rs.getDate(index++));
                // TEMPDELSTOPRENT holds "Y" or "N" as written by createOrStore. Any other value,
                // including NULL, reads as false.
                rat.setTempDelStopRent(("Y".equals(rs.getString(index++)) ? true : false));
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setTempDeliveryStop(null);
                } else {
                    rat.setTempDeliveryStop(new TemporaryDeliveryStop(id));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setWearerEmploymentLink(null);
                } else {
                    rat.setWearerEmploymentLink(new WearerEmploymentLink(id));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setWearerInventory(null);
                } else {
                    rat.setWearerInventory(new WearerInventory(id));
                }
                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    rat.setUniqueItem(null);
                } else {
                    rat.setUniqueItem(new UniqueItemLink(id));
                }
                // The last four columns are the error message, the new stop number and the audit
                // pair SYSTEMUSER_ID/TIMESTAMP that createOrStore refreshes on each write.
                rat.setErrorMessage(rs.getString(index++));
                rat.setNewStopNumber(rs.getInt(index++));
                rat.setSystemUserID(rs.getLong(index++));
                rat.setTimestamp(rs.getTimestamp(index++));
                al.add(rat);
                
            } // while
        } catch (SQLException e) {
            // If ExceptionHandlerServer.handle returns instead of throwing, the method returns
            // null when the failure came before the list was created, or a partly filled list
            // otherwise.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Reached after the finally block has closed the result set and statement.
        return al;
    }


    /**
     * This method loads a single record from the database and returns
     * the in memory object constructed from it.
     *
     * @param rat
     * the empty RouteAssistantTransaction object that should be
     * (re)loaded from database.
     */
    @Override
      public void load(RouteAssistantTransaction rat) throws ServerArchipelException {
        // index is only a column cursor; the bind positions below are written as literals.
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long id = -1;
        try {
            // set the statement with respect to the SQL.LOAD String
            stmt = con.prepareStatement(LOAD);
            // Positions 1 to 4 are the language ids of the four description subselects, in the
            // same way as in getCollection.
            stmt.setLong(1,getSession().getCurrentLanguage().getID());
            stmt.setLong(2,getSession().getCurrentLanguage().getID());
            stmt.setLong(3,getSession().getCurrentLanguage().getID());
            stmt.setLong(4,getSession().getCurrentLanguage().getID());
            // the primary key of the record to load
            stmt.setLong(5,rat.getID());
            ++index;
            // execute the query
            rs = stmt.executeQuery();

            // A missing row is raised as an SQLException carrying NO_DATA_FOUND as its vendor
            // code. The catch below hands it to ExceptionHandlerServer, so callers see the
            // handler's reaction rather than an empty object.
            if (!rs.next()) {
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // fill the In Memory Object
            index = 2;
            rat.setTransactionType(rs.getInt(index++));
            rat.setStatus(rs.getInt(index++));
            rat.setImportTimestamp(rs.getTimestamp(index++));
            // An id of 0 is treated like NULL, and the USERNAME column is skipped to keep later
            // positions aligned.
            id = rs.getLong(index++);
            if( !rs.wasNull() && id != 0 ){
                rat.setProcessedByUser(new SysUserProfile(id));
                rat.getProcessedByUser().setName(rs.getString(index++));
            }else{
                rat.setProcessedByUser(null);
                index++;
            }
            rat.setProcessTimestamp(rs.getTimestamp(index++));
            id = rs.getLong(index++);
            if( !rs.wasNull() && id != 0 ){
                rat.setCancelledByUser(new SysUserProfile(id));
                rat.getCancelledByUser().setName(rs.getString(index++));
            }else{
                rat.setCancelledByUser(null);
                index++;
            }
            // Null business unit and customer link each skip their two detail columns (code and
            // description, or number and name).
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setBusinessUnit(null);
                index += 2;
            } else {
                rat.setBusinessUnit(new BusinessUnit(id));
                rat.getBusinessUnit().setCode(rs.getString(index++));
                rat.getBusinessUnit().setDescription(rs.getString(index++));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setCustomerLink(null);
                index += 2;
            } else {
                rat.setCustomerLink(new CustomerLink(id));
                rat.getCustomerLink().setCustomerNumber(rs.getLong(index++));
                rat.getCustomerLink().setName(rs.getString(index++));
            }
            id =  rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setRouteControl(null);
            } else {
                rat.setRouteControl(new RouteControl(id));
            }                
            // The stop number and the status are read for the stop.
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setStop(null);
                // The null case skips two columns, matching the two stop fields read in the else
                // branch.
                index += 2;
            } else {
                rat.setStop(new Stop(id));
                rat.getStop().setStopNumber(rs.getInt(index++));
                rat.getStop().setStatus(rs.getInt(index++));
            }
            // A null product skips its code, description and merchandise type columns.
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setProduct(null);
                index += 3;
            } else {
                rat.setProduct(new Product(id));
                rat.getProduct().setCode(rs.getString(index++));
                rat.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                rat.getProduct().setTypeOfMerchandise(rs.getInt(index++));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setSizeDefinition(null);
                index += 2;
            } else {
                rat.setSizeDefinition(new SizeDefinition(id));
                rat.getSizeDefinition().setCode(rs.getString(index++));
                rat.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
             }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setFinishingMethod(null);
                index += 2;
            } else {
                rat.setFinishingMethod(new FinishingMethod(id));
                rat.getFinishingMethod().setCode(rs.getString(index++));
                rat.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setDeliveryScheme(null);
                index += 2;
            } else {
                rat.setDeliveryScheme(new DeliveryScheme(id));
                rat.getDeliveryScheme().setCode(rs.getString(index++));
                rat.getDeliveryScheme().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
            }
            
            rat.setFixedQuantity(rs.getInt(index++));
            rat.setCircQuantity(rs.getInt(index++));
            rat.setMinPercentage(rs.getInt(index++));
            rat.setBillingMethod(rs.getInt(index++));
            rat.setPrice(rs.getDouble(index++));
            rat.setDateActive(rs.getDate(index++));
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setPlpc(null);
            } else {
                // Here only the id of the product list per customer is kept. getCollection instead
                // loads the full object through pdProductListPerCustomer.
                rat.setPlpc(new ProductListPerCustomer(id));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setSdl(null);
            } else {
                rat.setSdl(new StandardDeliveryLine(id));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setRentalQtyAdjustment(null);
            } else {
                rat.setRentalQtyAdjustment(new RentalQuantityAdjustment(id));
            }
            rat.setQuitDate(rs.getDate(index++));
            rat.setTempDelStopStartDate(rs.getDate(index++));
            rat.setTempDelStopEndDate(rs.getDate(index++));
            // Only "Y" maps to true, which mirrors the "Y"/"N" written by createOrStore.
            rat.setTempDelStopRent(("Y".equals(rs.getString(index++)) ? true : false));
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setTempDeliveryStop(null);
            } else {
                rat.setTempDeliveryStop(new TemporaryDeliveryStop(id));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setWearerEmploymentLink(null);
            } else {
                rat.setWearerEmploymentLink(new WearerEmploymentLink(id));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setWearerInventory(null);
            } else {
                rat.setWearerInventory(new WearerInventory(id));
            }
            id = rs.getLong(index++);
            if (rs.wasNull()) {
                rat.setUniqueItem(null);
            } else {
                rat.setUniqueItem(new UniqueItemLink(id));
            }
            rat.setErrorMessage(rs.getString(index++));
            rat.setNewStopNumber(rs.getInt(index++));
            rat.setSystemUserID(rs.getLong(index++));
            rat.setTimestamp(rs.getTimestamp(index++));
        } catch (SQLException e) {
            // A no-data SQLException from the check above also ends up here, and rat then keeps
            // whatever fields it had before the call.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Clean up resources
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }


    /**
     * This method creates or stores the RouteAssistantTransaction object.
     * 
     * @param stmt
     * the prepared statement to be used to perform
     * the operations against the database.
     * @param po
     * the object that should be saved
     * @param sysUserID
     * the id of the user performing the operation
     * @param createOperation
     * true to insert a new record, false to update an existing one
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {

        // The caller must pass a RouteAssistantTransaction, otherwise the cast throws
        // ClassCastException. The statement must be the insert text when createOperation is true
        // and the update text otherwise.
        RouteAssistantTransaction rat = (RouteAssistantTransaction) po;
        // bind position
        int index = 1;
        long id = 0;
        // New ids come from getTableNextID for this table and are written back into rat. The
        // caller's object therefore carries its key after an insert, and the id is returned.
        if (createOperation) {
        	try {
        		id = getTableNextID(Transaction.getConnection(),"ROUTEASSISTANTTRANSACTION");
        	} catch (Exception ex) {
        		// Any failure to get the next id is turned into an SQLException with a localized
        		// message, so callers only need to handle SQLException.
        		throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        	}
            rat.setID(id);
            // The insert's first column is the key. Binding it here and starting the remaining
            // values at index 2 makes the insert and update share one bind sequence. For example,
            // TRANSACTIONTYPE binds at 2 on insert and at 1 on update.
            stmt.setLong(1,rat.getID());
            ++index;
        }
        stmt.setInt(index++,rat.getTransactionType());
        stmt.setInt(index++,rat.getStatus());
        // A null import timestamp is written as SQL NULL. The index is advanced once after the
        // if/else because neither branch increments it.
        if( rat.getImportTimestamp() == null ){
        	stmt.setNull(index, java.sql.Types.DATE);
        } else{
        	stmt.setTimestamp(index,rat.getImportTimestamp());
        }
        ++index;
        // Each linked object is stored by its id, or as NUMERIC NULL when absent, so load and
        // getCollection read a null id back as a null link.
        if (rat.getProcessedByUser() == null)
        	stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++, rat.getProcessedByUser().getID());
        // The processed timestamp is passed as is, with no null check, unlike the import timestamp
        // above.
        stmt.setTimestamp(index++, rat.getProcessTimestamp());
        if (rat.getCancelledByUser() != null)
        	stmt.setLong(index++,rat.getCancelledByUser().getID());
        else
        	stmt.setNull(index++,Types.NUMERIC);
        if (rat.getBusinessUnit() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getBusinessUnit().getID());
        if (rat.getCustomerLink() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getCustomerLink().getID());

        if (rat.getRouteControl() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getRouteControl().getID());        
        
        if (rat.getStop() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getStop().getID());

        if (rat.getProduct() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getProduct().getID());

        if (rat.getSizeDefinition() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getSizeDefinition().getID());

        if (rat.getFinishingMethod() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getFinishingMethod().getID());

        if (rat.getDeliveryScheme() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getDeliveryScheme().getID());

        // -999 marks an undefined value
        if( rat.getFixedQuantity() == -999 ){
        	stmt.setNull(index++,java.sql.Types.NUMERIC);
        } else{
        	stmt.setInt(index++, rat.getFixedQuantity());
        }
        if( rat.getCircQuantity() == -999 ){
        	stmt.setNull(index++,java.sql.Types.NUMERIC);
        } else{
        	stmt.setInt(index++, rat.getCircQuantity());
        }
        if( rat.getMinPercentage() == -999 ){
        	stmt.setNull(index++,java.sql.Types.NUMERIC);
        } else{
        	stmt.setInt(index++, rat.getMinPercentage());
        }
        if( rat.getBillingMethod() == -999 ){
        	stmt.setNull(index++,java.sql.Types.NUMERIC);
        } else{
        	stmt.setInt(index++, rat.getBillingMethod());
        }
        // The price sentinel is compared exactly against -999.0, so only that precise value is
        // stored as NULL.
        if( rat.getPrice() == -999.0 ){
        	stmt.setNull(index++,java.sql.Types.NUMERIC);
        } else{
        	stmt.setDouble(index++, rat.getPrice());
        }
        // Dates are bound directly from the object. Each read path takes them back with getDate
        // from the same columns.
        stmt.setDate(index++, rat.getDateActive());

        if (rat.getPlpc() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getPlpc().getID());        
      
        if (rat.getSdl() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getSdl().getID());
        
        if (rat.getRentalQtyAdjustment() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getRentalQtyAdjustment().getID());
        
        
		stmt.setDate(index++, rat.getQuitDate());
		stmt.setDate(index++, rat.getTempDelStopStartDate());
		stmt.setDate(index++, rat.getTempDelStopEndDate());
		// The boolean is stored as "Y" or "N", matching the check on the read side.
		stmt.setString(index++, (rat.isTempDelStopRent() ? "Y" : "N"));
        
        if (rat.getTempDeliveryStop() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getTempDeliveryStop().getID());
        
        if (rat.getWearerEmploymentLink() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getWearerEmploymentLink().getID());
        
        if (rat.getWearerInventory() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getWearerInventory().getID());
        
        if (rat.getUniqueItem() == null)
                stmt.setNull(index++,Types.NUMERIC);
        else
        	stmt.setLong(index++,rat.getUniqueItem().getID());
        
        // The error message and new stop number are written as held by the object; a new stop
        // number is never turned into NULL.
        stmt.setString(index++, rat.getErrorMessage());
        stmt.setInt(index++, rat.getNewStopNumber());     
		// The audit columns are always overwritten with the caller-supplied user id and the
		// current time, whatever the object holds.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));        

        // With 35 values bound on update, the key goes into the 36th placeholder, the WHERE
        // condition of getSQLUpdate.
        if (!createOperation)
        	stmt.setLong(index++,po.getID());
        // On update, zero affected rows means the key no longer exists. It is raised as
        // NO_DATA_FOUND so the controller can react.
        int rows = stmt.executeUpdate();
        if( !createOperation && rows == 0 ){
        	// tell controller no record is updated
        	throw new java.sql.SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        }
        
        // Returns the new id on insert and 0 on update.
        return id;
    } // createOrStore 	

	@Override
	public long create(PreparedStatement stmt, long parentID, RouteAssistantTransaction po, long sysUserID) throws SQLException {
        // parentID is not used; the route control link comes from the object's own field.
        return createOrStore(stmt, po, sysUserID, true);
    }
	
	@Override
	public void store(PreparedStatement stmt, long parentID, RouteAssistantTransaction po, long sysUserID) throws SQLException {
        // Same as create, with the update statement; parentID again plays no part.
        createOrStore(stmt, po, sysUserID, false);
    }
	
	/**
     * This method should return the id of the parent object the child object belongs to.
     * @param po the child object for which the parent id should be returned
     * @return the id of the parent object
     */
    @Override
    public long getParentID(PersistentObject po) {
        // Returns -1 for every object, whatever its fields hold.
        RouteAssistantTransaction rat = (RouteAssistantTransaction)po;
        return -1;
    }

    /**
     * Delegate error message to object
     */
    @Override
    public String getErrorMessage(PersistentObject obj) {
        // The object's toString is used as the text shown when an operation on it fails.
        RouteAssistantTransaction rat = (RouteAssistantTransaction)obj;
        return rat.toString();
    }
    /**
     * Returns the SQL statement used to retrieve a list of records for the
     * supplied selection criteria
     */
    private static String getSQLSelectAll() {
            // One row per transaction, with its own columns and the codes, names and descriptions
            // of linked records. The products, sizes, finishing methods and delivery schemes are
            // left outer joined, so their absence gives NULL columns. Business unit, customer link
            // and stop are joined through the WHERE equalities, so only rows with all three
            // matching are returned. Each of the four getCFsDescriptionSubSelect calls gets "?" as
            // its language argument, which callers bind at positions 1 to 4.
            return " select RAT.ROUTEASSISTANTTRANSACTION_ID,\n" +
                   "       RAT.TRANSACTIONTYPE, RAT.STATUS,RAT.IMPORTTIMESTAMP,\n" +
                   "       RAT.PROCESSEDBYUSER_ID, processedBy.USERNAME, \n" +
                   "       RAT.PROCESSEDTIMESTAMP,\n" +
                   "       RAT.CANCELLEDBYUSER_ID, cancelledBy.USERNAME, \n" +
                   " \n"+
                   "       RAT.BUSINESSUNIT_ID, bu.code, bu.description,\n" +
                   "       RAT.CUSTOMER_LINK_ID, c.customernumber, c.name,\n"+
                   "       RAT.ROUTECONTROL_ID,\n"+
                   "       RAT.STOP_ID, s.stopnumber, s.status, \n"+
                   "       RAT.PRODUCT_ID, p.code, " + getCFsDescriptionSubSelect("p.PRODUCT_ID","product","?")+ ", p.typeofmerchandise,"+
                   "        RAT.SIZEDEFINITION_ID, sz.code, " + getCFsDescriptionSubSelect("sz.SIZEDEFINITION_ID","sizedefinition","?") +", \n" +
                   "        RAT.FINISHINGMETHOD_ID, fm.code,\n" +
                   getCFsDescriptionSubSelect("fm.finishingmethod_id","finishingmethod","?") + ", \n" +
                   "        RAT.DELIVERYSCHEME_ID, ds.code, \n" +
                   getCFsDescriptionSubSelect("ds.deliveryscheme_id","deliveryscheme","?") + ", \n" +
                   "        RAT.FIXEDQUANTITY, RAT.CIRCQUANTITY, RAT.MINIMUMPERCENTAGE, RAT.BILLINGMETHOD, RAT.PRICE, RAT.DATEACTIVE,\n" +
                   "       RAT.PRODUCTLISTPERCUSTOMER_ID, \n" +
                   "       RAT.STANDARDDELIVERYLINE_ID,  RAT.RENTALQTYADJUSTMENT_ID, \n" +
                   "       RAT.QUITDATE, RAT.TEMPDELSTOPSTARTDATE, RAT.TEMPDELSTOPENDDATE, RAT.TEMPDELSTOPRENT,\n" +
                   "       RAT.TEMPORARYDELIVERYSTOP_ID, RAT.WEAREREMPLOYMENT_LINK_ID,\n" +
                   "       RAT.WEARERINVENTORY_ID,\n" +
                   "       RAT.UNIQUEITEM_LINK_ID,\n" +
                   "       RAT.ERRORMESSAGE, RAT.NEWSTOPNUMBER, \n" +
                   "       RAT.SYSTEMUSER_ID,\n" +
                   "       RAT.TIMESTAMP\n" +
                   "  from ROUTEASSISTANTTRANSACTION RAT\n"+
                   "       left outer join deliveryscheme ds on RAT.Deliveryscheme_Id = ds.deliveryscheme_id\n"+
                   "       left outer join productlistpercustomer plpc on RAT.Productlistpercustomer_Id = plpc.productlistpercustomer_id\n"+
                   "       left outer join standarddeliveryline sdl on RAT.Standarddeliveryline_Id = sdl.standarddeliveryline_id\n"+
                   "       left outer join rentalqtyadjustment rqa on RAT.Rentalqtyadjustment_Id = rqa.rentalqtyadjustment_id\n"+
                   "       left outer join temporarydeliverystop tds on RAT.Temporarydeliverystop_Id = tds.temporarydeliverystop_id\n"+
                   "       left outer join weareremployment_link we on RAT.Weareremployment_Link_Id = we.weareremployment_link_id\n"+
                   "       left outer join wearerinventory wi on RAT.Wearerinventory_Id = wi.wearerinventory_id\n"+
                   "       left outer join uniqueitem_link ui on RAT.Uniqueitem_Link_Id = ui.uniqueitem_link_id"+
                   "        left outer join SYSTEMUSER processedBy on RAT.PROCESSEDBYUSER_ID = processedBy.SYSTEMUSER_ID"+
                   "        left outer join SYSTEMUSER cancelledBy on RAT.CANCELLEDBYUSER_ID = cancelledBy.SYSTEMUSER_ID \n"+
                   "       left outer join PRODUCT p on RAT.Product_Id = p.product_id \n"+
                   "       left outer join SIZEDEFINITION sz on RAT.Sizedefinition_Id = sz.sizedefinition_id \n"+
                   "       left outer join FINISHINGMETHOD fm on RAT.Finishingmethod_Id = fm.finishingmethod_id \n"+
                   "      , businessunit bu, customer_link c, stop s\n"+
                   "        \n"+
                   " where /* RAT.ROUTECONTROL_ID = ? and */ \n"+
                   "       RAT.Businessunit_Id = bu.businessunit_id\n"+
                   "   and RAT.Customer_Link_Id = c.customer_link_id\n"+
                   "   and RAT.Stop_Id = s.stop_id\n";
    } // getSQLSelectAll


    /**
     * Returns the SQL statement used to retrieve one record from the
     * database using the <code>PrimaryKey</code>.
     */
    private static String getSQLSelectOneRecord() {
        // Adds the primary key as the fifth placeholder, after the four language ids; load binds
        // it at position 5.
        return getSQLSelectAll() + " and ROUTEASSISTANTTRANSACTION_ID = ? ";
    }


    /**
     * Returns an SQL string representing the statement used to
     * insert one RouteAssistantTransaction into the database;
     */
    private static String getSQLInsert() {
        // The column order here defines the bind order in createOrStore. getParams(36) supplies
        // the value list for the 36 listed columns.
        return " insert into ROUTEASSISTANTTRANSACTION  (ROUTEASSISTANTTRANSACTION_ID, TRANSACTIONTYPE, STATUS, IMPORTTIMESTAMP, " +
               "PROCESSEDBYUSER_ID, PROCESSEDTIMESTAMP, CANCELLEDBYUSER_ID, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, " +
               "ROUTECONTROL_ID, STOP_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYSCHEME_ID, " +
               " FIXEDQUANTITY, CIRCQUANTITY, MINIMUMPERCENTAGE, BILLINGMETHOD, " +
               "PRICE, DATEACTIVE, PRODUCTLISTPERCUSTOMER_ID, STANDARDDELIVERYLINE_ID,  RENTALQTYADJUSTMENT_ID, " +
               "QUITDATE, TEMPDELSTOPSTARTDATE, TEMPDELSTOPENDDATE, TEMPDELSTOPRENT, " +
               "TEMPORARYDELIVERYSTOP_ID, WEAREREMPLOYMENT_LINK_ID, " +
               "WEARERINVENTORY_ID, UNIQUEITEM_LINK_ID, ERRORMESSAGE, NEWSTOPNUMBER, " +
               "SYSTEMUSER_ID, TIMESTAMP ) " +
               " values ( " + getParams(36) + " )";
    } // getSQLInsert


    /**
     * Returns an SQL string representing the statement used to
     * update one RouteAssistantTransaction in the database.
     */
    private static String getSQLUpdate() {
        // 35 assignments followed by the key in the WHERE clause give 36 placeholders. The
        // assignment order must match createOrStore from TRANSACTIONTYPE onward.
        return " update ROUTEASSISTANTTRANSACTION  set " + " TRANSACTIONTYPE = ?, STATUS = ?, IMPORTTIMESTAMP = ?, PROCESSEDBYUSER_ID = ?, " +
               "PROCESSEDTIMESTAMP = ?, " +
               "CANCELLEDBYUSER_ID = ?, BUSINESSUNIT_ID = ?, " +
               "CUSTOMER_LINK_ID = ?, ROUTECONTROL_ID = ?, STOP_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, " +
               "FINISHINGMETHOD_ID = ?, DELIVERYSCHEME_ID = ?, FIXEDQUANTITY = ?, CIRCQUANTITY = ?, " +
               "MINIMUMPERCENTAGE = ?, BILLINGMETHOD = ?, PRICE = ?, DATEACTIVE = ?, " +  
               " PRODUCTLISTPERCUSTOMER_ID = ?, STANDARDDELIVERYLINE_ID = ?, RENTALQTYADJUSTMENT_ID = ?, " +
               "QUITDATE = ?, TEMPDELSTOPSTARTDATE = ?, TEMPDELSTOPENDDATE = ?, TEMPDELSTOPRENT = ?, " +
               "TEMPORARYDELIVERYSTOP_ID = ?, WEAREREMPLOYMENT_LINK_ID = ?, " +
               "WEARERINVENTORY_ID = ?, UNIQUEITEM_LINK_ID = ?, ERRORMESSAGE = ?, NEWSTOPNUMBER = ?, " +
               "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
               " where ROUTEASSISTANTTRANSACTION_ID = ? ";
    } //


    /**
     * Returns an SQL string representing the statement used to
     *  delete One record from the database;
     */
    private static String getSQLDelete() {
        // Deletes a single row by its primary key.
        return " delete from ROUTEASSISTANTTRANSACTION where ROUTEASSISTANTTRANSACTION_ID = ? ";
    }

    /**
     * FOR UPDATE locks the selected row until the surrounding transaction ends while returning its
     * audit user and timestamp.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from ROUTEASSISTANTTRANSACTION where ROUTEASSISTANTTRANSACTION_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Maps a property name used in SelectionCriteria to the SQL expression getSQLWhere puts in
        // the clause. Names that refer to joined data return the alias columns from
        // getSQLSelectAll, such as bu.code or processedBy.USERNAME, so they only work against that
        // select.
        if( property.equals("transactionType") ){
            return "RAT.TRANSACTIONTYPE";
        }else if( property.equals("status") ){
            return "RAT.STATUS";
        } else if( property.equals("importTimestamp") ){
            return "RAT.IMPORTTIMESTAMP";
        } else if( property.equals("processedByUser") ){
            return "processedBy.USERNAME";
        } else if( property.equals("processTimestamp") ){
            return "RAT.PROCESSEDTIMESTAMP";
        } else if( property.equals("cancelledByUser") ){
            return "cancelledBy.USERNAME";
        } else if( property.equals("fixedQuantity") ){
            return "RAT.FIXEDQUANTITY";
        } else if( property.equals("circQuantity") ){
            return "RAT.CIRCQUANTITY";
        } else if( property.equals("minPercentage") ){
            return "RAT.MINIMUMPERCENTAGE";
        } else if( property.equals("billingMethod") ){
            return "RAT.BILLINGMETHOD";
        } else if( property.equals("price") ){
            return "RAT.PRICE";
        } else if( property.equals("dateActive") ){
            return "RAT.DATEACTIVE";
        } else if( property.equals("quitDate") ){
            return "RAT.QUITDATE";
        } else if( property.equals("tempDelStopEndDate") ){
            return "RAT.TEMPDELSTOPENDDATE";    
        } else if( property.equals("tempDelStopStartDate") ){
            return "RAT.TEMPDELSTOPSTARTDATE";    
        } else if( property.equals("tempDelStopRent") ){
            return "RAT.TEMPDELSTOPRENT";            
        } else if( property.equals("errorMessage") ){
            return "RAT.ERRORMESSAGE";   
        } else if( property.equals("businessUnitCode") ){
            return "bu.code";   
        } else if( property.equals("businessUnitDesc") ){
            return "bu.description";   
        } else if( property.equals("customerLinkNumber") ){
            return "c.customernumber";   
        } else if( property.equals("customerLinkName") ){
            return "c.name";   
        } else if( property.equals("productLinkCode") ){
            return "p.code";   
        } else if( property.equals("stopNumber") ){
            return "s.stopnumber";   
        } else if( property.equals("productLinkDesc") ){
            // Description properties return the whole description subselect with the session
            // language id concatenated as a literal. The WHERE clause thus adds no extra
            // placeholder after the four language ids that are already bound.
            return String.valueOf(getCFsDescriptionSubSelect("p.PRODUCT_ID","product","" + getSession().getCurrentLanguage().getID()));    
        } else if( property.equals("sizeDefCode") ){
            return "sz.code";   
        } else if( property.equals("sizeDefDesc") ){
            return String.valueOf(getCFsDescriptionSubSelect("sz.SIZEDEFINITION_ID","sizedefinition","" + getSession().getCurrentLanguage().getID()));    
        } else if( property.equals("finishingMethodCode") ){
            return "fm.code";   
        } else if( property.equals("finishingMethod_Desc") ){
            return String.valueOf(getCFsDescriptionSubSelect("fm.finishingmethod_id","finishingmethod","" + getSession().getCurrentLanguage().getID()));    
        } else if( property.equals("deliverySchemeCode") ){
            return "ds.code";   
        } else if( property.equals("deliverySchemeDesc") ){
            return String.valueOf(getCFsDescriptionSubSelect("ds.deliveryscheme_id","deliveryscheme","" + getSession().getCurrentLanguage().getID()));                                            
        } else if( property.equals("routeControl") ){
            return "RAT.ROUTECONTROL_ID";                           
        } else if( property.equals("newStopNumber") ){
            return "RAT.NEWSTOPNUMBER";
        } else {
            // Any property not listed, including names that differ only in case, is rejected with
            // IllegalArgumentException.
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
    
    /* (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteAssistantTransaction#cancelRouteAssistantTransactions(java.util.ArrayList)
     */
    @Override
    public void cancelRouteAssistantTransactions(ArrayList ratIDs) throws ServerArchipelException {
    	
    	// Every listed transaction gets status 4, cancellation and processing time now, and the
    	// session user as canceller and audit user. The ids are sent in IN lists of up to 900 per
    	// statement.
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
 
    	long sysUserID = getSession().getSysUserProfile().getID();
    	Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
    	
    	try {
   		// A null or empty list changes nothing.
   		if( ratIDs != null && !ratIDs.isEmpty() ){
    				// The base text already holds the first IN placeholder. Five SET values
    				// precede it, so the ids bind from position 6.
    				String sqlStatement1 =
    					"update routeassistanttransaction rat\n" +
    					"   set rat.status             = ? ,\n" +
    					"       rat.processedtimestamp = ? ,\n" +
    					"       rat.cancelledbyuser_id = ? ,\n" +
    					"       rat.timestamp          = ? ,\n" +
    					"       rat.systemuser_id      = ?   " +
    					"WHERE rat.routeassistanttransaction_id in (? ";
    					
    				StringBuffer sqlStatement = null;
    				
    				// Two iterators walk the same list: itVar counts the placeholders to build,
    				// and itValue supplies the values to bind. Both advance by up to 900 per
    				// chunk, so they stay in step.
    				Iterator itVar = ratIDs.iterator();
    				Iterator itValue = ratIDs.iterator();
    				int i, j;
    				long ratID;

    				// The loop runs size/900 + 1 times. For 1000 ids that gives two passes of 900
    				// and 100. For exactly 900 ids, the second pass finds no ids left and returns.
    				for( int k = 0; k <= ratIDs.size() / 900; k++){
    					// the ids are bound in chunks of at most 900 per statement
    					sqlStatement = new StringBuffer(sqlStatement1);
    					if(itVar.hasNext()){
    						itVar.next();
    						j = 1;
    						// The first id is already covered by the "?" in the base text, so up
    						// to 899 more are appended, for a total of at most 900.
    						for( ; itVar.hasNext() && j < 900; j++){
    							itVar.next();
    							sqlStatement.append(",? ");
    						}
    						sqlStatement.append(" )");
    					}
    					else
    						return;
    				
    	            	if (logger.isDebugEnabled()) {
    	            		logger.debug("sqlStatement = " + sqlStatement);
    	            	}
    	            	
    					stmt = con.prepareStatement(sqlStatement.toString());
    					// Status 4 is the value this method writes for cancelled transactions.
    					// Processed and audit timestamps share one instant taken before the loop.
    					stmt.setInt(1, 4);
    					stmt.setTimestamp(2, timeStamp);
    					stmt.setLong(3, sysUserID);
    					stmt.setTimestamp(4, timeStamp);
    					stmt.setLong(5,sysUserID);
    	
    					i = 6;
    					// Binds up to 900 ids from position 6. For a full chunk, the last id lands
    					// at position 905, which matches the 900 placeholders built above.
    					for(j = 0; itValue.hasNext() && j < 900; j++){
    						ratID = ((Long) itValue.next()).longValue();
    		            	if (logger.isDebugEnabled()) {
    		            		logger.debug("routeAssistantTransactionID = " + i + " " + ratID);
    		            	}
    		            	stmt.setLong(i, ratID);
    		            	i++;
    					}
    					// Each chunk's statement is closed before the next one is prepared. The
    					// finally block closes the statement still open if an exception interrupts
    					// a chunk.
    					stmt.executeUpdate();
    					DbUtils.close(stmt);
    				}
    		} 
    	} catch (SQLException e) {
    		ExceptionHandlerServer.handle(e);
    	} finally {
    		DbUtils.close(stmt);
    	}
    }
    
    /*
     * (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteAssistantTransaction#updateRouteAssistantTransaction(long, obvatia.bl.PersistentObject)
     */    
    @Override
    public void updateRouteAssistantTransaction(long routeAssistantTrans_id, PersistentObject obj) throws ServerArchipelException {
    	
    	
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	// The session user is recorded both as processing user and as audit user, with one
    	// timestamp for both time columns.
    	long sysUserID = getSession().getSysUserProfile().getID();
    	Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
    	try {
    		conn = Transaction.getConnection();
    		String sql = "update routeassistanttransaction rat\n" +
    	      "   set rat.processedtimestamp = ? ,\n" +
    	      "       rat.processedbyuser_id = ? ,\n" +
    	      "       rat.timestamp          = ? ,\n" +
    	      "       rat.systemuser_id      = ? \n ";
    		// The extra SET columns depend on the runtime type of obj. A ProductListPerCustomer
    		// also sets the status, while other types add no column and only the processing and
    		// audit fields change.
    		if(obj instanceof ProductListPerCustomer)
    			sql = sql + " , rat.status = ? ,  rat.productlistpercustomer_id = ? ";    	  
    		else if(obj instanceof StandardDeliveryLine)
    			sql = sql + " ,rat.standarddeliveryline_id = ? ";
    		else if (obj instanceof RentalQuantityAdjustment) 
    			sql = sql + " ,rat.rentalqtyadjustment_id = ? ";   
    		// The key condition goes last, so its placeholder follows any type-specific one.
    		sql = sql + " WHERE rat.routeassistanttransaction_id = ? ";    		
    		
    		stmt = conn.prepareStatement(sql);
    		int idx = 1;
    		stmt.setTimestamp(idx++, timeStamp);
    		stmt.setLong(idx++,sysUserID);    		
    		stmt.setTimestamp(idx++, timeStamp);
    		stmt.setLong(idx++,sysUserID);
    		
    		// The bind order must mirror the SQL built above: status 1 then the list id, or only
    		// the delivery line or adjustment id.
    		if(obj instanceof ProductListPerCustomer){
    			stmt.setInt(idx++, 1);
    			stmt.setLong(idx++, ((ProductListPerCustomer)obj).getID());    			
    		}
    		else if(obj instanceof StandardDeliveryLine){    			
    			stmt.setLong(idx++, ((StandardDeliveryLine)obj).getID());    			    			
    		}
    		else if (obj instanceof RentalQuantityAdjustment){
    			stmt.setLong(idx++, ((RentalQuantityAdjustment)obj).getID());    			
    		}
    		// The key takes the final position, which is 5, 6 or 7 depending on how many
    		// type-specific values came before.
    		stmt.setLong(idx++, routeAssistantTrans_id);  		
    		stmt.executeUpdate();     		
    		
    	} catch (Exception ex) {  
    		// Any exception, including one from an unexpected object, goes to
    		// ExceptionHandlerServer.
    		ExceptionHandlerServer.handle(ex);  
    	} finally {
    		DbUtils.close(stmt);
    	}	
    }
    
    /* (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteAssistantTransaction#changeStatusOfRouteAssistantTransaction(long, int)
     */
    @Override
    public void changeStatusOfRouteAssistantTransaction(long routeAssistantTrans_id, int newRatStatus) throws ServerArchipelException {
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	long sysUserID = getSession().getSysUserProfile().getID();
    	Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
    	
    	try {
    		conn = Transaction.getConnection();
    		// Updates the status together with the processing and audit fields, using the session
    		// user and one timestamp for both time columns.
    		String sql = "update routeassistanttransaction rat\n" +
    		"   set rat.status = ?, \n" +
    		"         rat.processedtimestamp = ? ,\n" +
    		"       rat.processedbyuser_id = ? ,\n" +
    		"       rat.timestamp          = ? ,\n" +
    		"       rat.systemuser_id      = ? \n" +
    		"  WHERE rat.routeassistanttransaction_id = ? ";
    		
    		stmt = conn.prepareStatement(sql);
    		int idx = 1;
    		// Only 2 is passed through; every other requested status is stored as 1, so a request
    		// for 3 writes 1.
    		if (newRatStatus == 2)
    			stmt.setInt(idx++, 2);
    		else
    			stmt.setInt(idx++, 1);
    		stmt.setTimestamp(idx++, timeStamp);
    		stmt.setLong(idx++,sysUserID);    		
    		stmt.setTimestamp(idx++, timeStamp);
    		stmt.setLong(idx++,sysUserID);
    		stmt.setLong(idx++, routeAssistantTrans_id);
    		
    		stmt.executeUpdate(); 
    	} catch (Exception ex) {   
    		ExceptionHandlerServer.handle(ex);
    	} finally {
    		DbUtils.close(stmt);
    	}	
    }
        
    /* (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteAssistantTransaction#loadRATforPermanentStopChange(long)
     */
    @Override
    public RouteAssistantTransaction loadRATforPermanentStopChange(long rat_ID) throws ServerArchipelException {
    	
    	Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RouteAssistantTransaction rat = null;

		try{
			// Only transactions of type 5 match. The row joins route, route stop, stop, customer,
			// plant and both addresses, with the delivery address left joined through the stop's
			// delivery point. Columns 15 to 18 hold the delivery address and 19 to 22 the
			// customer's visit address.
			String sqlStatement = 
				" select rat.routeassistanttransaction_id, rat.newstopnumber, \n" +
				"       rc.route_id, rat.dateactive, c.customernumber, c.name,\n" +
				"       p.code, p.name, r.routenumber, r.description,\n" +
				"       s.stop_id,s.deliverypoint_id, s.stopnumber, rs.routestop_id,\n" +
				"       deladr.address_id, deladr.street, deladr.city, deladr.zipcode,\n" +
				"        visitAdr.address_id, visitAdr.street, visitAdr.city, visitAdr.zipcode  \n" + 
				"  from routeassistanttransaction rat, routestop rs, routecontrol rc, \n" +
				"       stop s left outer join(deliverypoint dp join address deladr \n" +
				"       on deladr.address_id = dp.deliveryaddress_id) on dp.deliverypoint_id = s.deliverypoint_id, \n" +	
				"    customer c, address visitAdr, plant p, businessunit bu, route r\n" +
				" where rat.stop_id = rat.stop_id\n" +
				"   and rat.transactiontype = 5 \n" +
				"   and rc.routecontrol_id = rat.routecontrol_id\n" +
				"   and rc.route_id = rs.route_id\n" +
				"   and rc.route_id = r.route_id\n" +
				"   and rat.stop_id = s.stop_id\n" +
				"   and s.routecontrol_id = rc.routecontrol_id\n" +
				"   and s.routestop_id = rs.routestop_id\n" +
				"   and rs.customer_id = rat.customer_link_id\n" +
				"   and rat.customer_link_id = s.customer_link_id\n" +
				"   and rat.customer_link_id = c.customer_id\n" +
				"   and rat.businessunit_id = bu.businessunit_id\n" +
				"   and bu.plant_id = p.plant_id    and c.visitaddress_id = visitAdr.Address_Id \n" +
				"   and rat.routeassistanttransaction_id = ? \n";
			stmt = con.prepareStatement(sqlStatement);
			// The transaction id is the only placeholder.
			stmt.setLong(1,rat_ID);
			int idx = 1;
			rs = stmt.executeQuery();
			// With no matching row, rat stays null and null is returned.
			if (rs.next()) {
		        long id = rs.getLong(idx++);
		        rat = new RouteAssistantTransaction(id);
		        rat.setNewStopNumber(rs.getInt(idx++));
		        long id2 = rs.getLong(idx++);
		        // The route control, customer link and business unit are built with no-arg
		        // constructors. They only carry the route, the customer number and name, and the
		        // plant code and name needed for display.
		        rat.setRouteControl(new RouteControl());
		        rat.getRouteControl().setRoute(new Route(id2));
		        rat.setDateActive(rs.getDate(idx++));
		        rat.setCustomerLink(new CustomerLink());
		        rat.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
		        rat.getCustomerLink().setName(rs.getString(idx++));
		        rat.setBusinessUnit(new BusinessUnit());
		        rat.getBusinessUnit().setPlant(new Plant());
		        rat.getBusinessUnit().getPlant().setCode(rs.getString(idx++));
		        rat.getBusinessUnit().getPlant().setName(rs.getString(idx++));
		        rat.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
		        rat.getRouteControl().getRoute().setDescription(rs.getString(idx++));
		        // The stop id fills the stop, and a delivery point is attached only when the
		        // stop's deliverypoint_id is not NULL.
		        rat.setStop(new Stop(rs.getLong(idx++)));
			       id2 = rs.getLong(idx++);				        
				 if (!rs.wasNull()){		                        
					 rat.getStop().setDeliveryPoint(new DeliveryPoint(id2));			            
		        }
				 rat.getStop().setStopNumber(rs.getInt(idx++));
		        // The route stop gets its own empty delivery point. The addresses below are
		        // attached to the stop's delivery point instead.
		        rat.getStop().setRouteStop(new RouteStop(rs.getLong(idx++)));
		        rat.getStop().getRouteStop().setDeliveryPoint(new DeliveryPoint());

			    // delivery address, falling back to the visit address
		    	id2 = rs.getLong(idx++);				        
        		// A non-null delivery address id means the left join found a delivery address,
        		// which is read from columns 15 to 18.
        		if (!rs.wasNull()){		        		
        			// If the stop had no delivery point, a DeliveryPoint with id -999 is created
        			// only to hold the address.
        			if(rat.getStop().getDeliveryPoint()==null)        			
						rat.getStop().setDeliveryPoint(new DeliveryPoint(-999L));
					rat.getStop().getDeliveryPoint().setDeliveryAddress(new Address(id2));
					rat.getStop().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
					rat.getStop().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
					// A NULL zip code is stored as an empty string.
					String zipCode = rs.getString(idx++);
					if (rs.wasNull())
						rat.getStop().getDeliveryPoint().getDeliveryAddress().setZipCode("");
					else
						rat.getStop().getDeliveryPoint().getDeliveryAddress().setZipCode(zipCode);
        		}
        		else{
        			// Without a delivery address, the next three columns are skipped (16 to 18),
        			// and the visit address is read from columns 19 to 22 into the same delivery
        			// point slot.
        			idx = idx + 3;
			    	id2 = rs.getLong(idx++);				        
	        		if(rat.getStop().getDeliveryPoint()==null)        			
						rat.getStop().setDeliveryPoint(new DeliveryPoint(-999L));
					rat.getStop().getDeliveryPoint().setDeliveryAddress(new Address(id2));
					rat.getStop().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
					rat.getStop().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
					String zipCode = rs.getString(idx++);
					if (rs.wasNull())
						rat.getStop().getDeliveryPoint().getDeliveryAddress().setZipCode("");
					else
						rat.getStop().getDeliveryPoint().getDeliveryAddress().setZipCode(zipCode);					
        		}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns null when no row matched or when the handler returned after an exception.
		return rat;
    	
    }
    
    /*
     * (non-Javadoc)
     * @see obvatia.dal.billing.IPDRouteAssistantTransaction#getRouteStops(long, java.sql.Date)
     */
    @Override
    public ArrayList getRouteStops(long route_ID, Date dateActive) throws ServerArchipelException {
    	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RouteStop routeStop = null;
		ArrayList ar = new ArrayList();
		int idx = 1;
		try{
			
		  // Route stops of the route that are active on dateActive (dateactive on or before it and
		  // dateinactive after it), plus those that become active after it. Columns 5 to 8 are the
		  // delivery address from the left join, and columns 9 to 12 are the customer's visit
		  // address.
		  String sqlStatement = 
		  	"select rs.stopnumber, rs.customer_id, c.customernumber, c.name,\n"+
		  	"       deladr.address_id, deladr.street, deladr.city, deladr.zipcode,\n"+
		  	"       adr.address_id, adr.street, adr.city, adr.zipcode\n"+
		  	" from routestop rs\n"+
		  	" left outer join (deliverypoint dp join address deladr on deladr.address_id = dp.deliveryaddress_id ) \n" +
		    "             on dp.deliverypoint_id = rs.deliverypoint_id\n"+		    	
		  	" , customer c, address adr\n"+
		  	" where rs.route_id = ? \n"+		  	
		  	"  and rs.customer_id = c.customer_id\n"+
		  	"  and c.visitaddress_id = adr.address_id\n"+
		  	"  and ((rs.dateactive <= ? and rs.dateinactive > ?) OR (rs.dateactive > ? ) )\n ";

		  	
			// The same date fills all three date placeholders.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,route_ID);
			stmt.setDate(2, dateActive);
			stmt.setDate(3, dateActive);
			stmt.setDate(4, dateActive);
			rs = stmt.executeQuery();
			
			// Each row becomes a new RouteStop that holds only its stop number, customer and one
			// address.
			while (rs.next()) {
				idx = 1;
				routeStop = new RouteStop();
				routeStop.setStopNumber(rs.getInt(idx++));
				routeStop.setCustomer(new Customer(rs.getLong(idx++)));
				routeStop.getCustomer().setNumber(rs.getLong(idx++));
				routeStop.getCustomer().setName(rs.getString(idx++));
				// delivery address, falling back to the visit address
				routeStop.setDeliveryPoint(new DeliveryPoint());
				
				// A non-null delivery address id selects the delivery address. Otherwise the visit
				// address is used, so every route stop ends up with some address.
				long id2 = rs.getLong(idx++);
        		if (!rs.wasNull()){
					routeStop.getDeliveryPoint().setDeliveryAddress(new Address(id2));
					routeStop.getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
					routeStop.getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
					// A NULL zip code is stored as an empty string.
					String zipCode = rs.getString(idx++);
					if (rs.wasNull())
						routeStop.getDeliveryPoint().getDeliveryAddress().setZipCode("");
					else
						routeStop.getDeliveryPoint().getDeliveryAddress().setZipCode(zipCode);
        		}
				else{
    				// Skips street, city and zip of the missing delivery address (columns 6 to 8)
    				// so the visit address is read from column 9 on.
    				idx = idx + 3;
    				id2 = rs.getLong(idx++);				        
            		routeStop.getDeliveryPoint().setDeliveryAddress(new Address(id2));
            		routeStop.getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
            		routeStop.getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
            		String zipCode = rs.getString(idx++);
            		if (rs.wasNull())
            			routeStop.getDeliveryPoint().getDeliveryAddress().setZipCode("");
            		else
            			routeStop.getDeliveryPoint().getDeliveryAddress().setZipCode(zipCode);
            		
				}
				
				// Rows are added in the order the database returns them, because the query has no
				// ORDER BY.
				ar.add(routeStop);				
			}// while
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// Returns an empty list when no stop matches, and possibly a partial list if the handler
		// returns after an exception.
		return ar;    	
    }
    
} // PDRouteAssistantTransaction
