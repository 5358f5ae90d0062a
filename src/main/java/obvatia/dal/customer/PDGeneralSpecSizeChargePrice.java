/*
 * Reads and writes GENERALSPECSIZECHARGEPRICE rows, each a price for one product and size
 * definition in a general price list, valid from a start date. The constructor hands the insert,
 * update and delete SQL to PDPOChild. create and store both go through createOrStore, which binds
 * those statements with the price list as parent ID. loadAll goes to getInfoCollection, which
 * builds full Product and SizeDefinition objects, or lighter DTOCodeDesc objects when the criteria
 * carry a "memoryCheck" condition. dynamicGetCollection builds a query with selectable columns
 * through the helper, and getDBColumnByProperty and getDBColumnNameByIndex map criteria fields and
 * column indexes to SQL.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOGenericPriceList;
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

/**
 * Persistence delegate for GeneralSpecSizeChargePrice.
 * @see          GeneralSpecSizeChargePrice
 * @see          PersistenceDelegate
 */
@Repository
public final class PDGeneralSpecSizeChargePrice extends PDPOChild<GeneralSpecSizeChargePrice>
        implements IPDGeneralSpecSizeChargePrice {
    public PDGeneralSpecSizeChargePrice() {
        // The statements come from static methods because they are needed in the super call,
        // before the instance exists. Their placeholder order must match the order createOrStore
        // binds.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * Select for the prices of a general price list, with the descriptions in the current language
     * and a flag marking the latest price already started per product and size.
     */
    private String getSQLInfoCollection() {
        // VIEW_MAXST groups the list's prices that have already started by product and size, and
        // labels each group '1'. The outer join matches on product and size only. So the final
        // column is 1 for every row of a product-size pair that has at least one started price in
        // this list, and NVL makes it 0 otherwise. The placeholders are, in order: price list
        // (CTE), price list (main query), product description language, size description language.
        return ("with VIEW_MAXST as\r\n"
                + " (select GSSCP.PRODUCT_ID,\r\n"
                + "         GSSCP.SIZEDEFINITION_ID,\r\n"
                + "         '1' COLSEL,\r\n"
                + "         max(GSSCP.STARTDATE)\r\n"
                + "    from GENERALSPECSIZECHARGEPRICE GSSCP\r\n"
                + "   where GSSCP.STARTDATE <= sysdate\r\n"
                + "     and GSSCP.GENERALPRICELIST_ID = ?\r\n"
                + "   group by GSSCP.PRODUCT_ID, GSSCP.SIZEDEFINITION_ID, '1')\r\n"
                + "select A.GENERALSPECSIZECHARGEPRICE_ID,\r\n"
                + "       A.GENERALPRICELIST_ID,\r\n"
                + "       A.PRODUCT_ID,\r\n"
                + "       PRODUCT.CODE,\r\n"
                + "       PRDESC.DESCRIPTION,\r\n"
                + "       A.SIZEDEFINITION_ID,\r\n"
                + "       SIZEDEFINITION.CODE,\r\n"
                + "       SDDESC.DESCRIPTION,\r\n"
                + "       A.STARTDATE,\r\n"
                + "       A.PRICE,\r\n"
                + "       A.SYSTEMUSER_ID,\r\n"
                + "       A.TIMESTAMP,\r\n"
                + "       NVL(VIEW1.COLSEL, 0)\r\n"
                + "  from GENERALSPECSIZECHARGEPRICE A\r\n"
                + "  left outer join VIEW_MAXST VIEW1\r\n"
                + "    on A.PRODUCT_ID = VIEW1.PRODUCT_ID\r\n"
                + "   and A.SIZEDEFINITION_ID = VIEW1.SIZEDEFINITION_ID, PRODUCT,\r\n"
                + " SIZEDEFINITION, PRODUCT_DESC PRDESC, SIZEDEFINITION_DESC SDDESC\r\n"
                + " where A.PRODUCT_ID = PRODUCT.PRODUCT_ID\r\n"
                + "   and A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\r\n"
                + "   and A.GENERALPRICELIST_ID = ?\r\n"
                + "   and PRDESC.PRODUCT_ID = PRODUCT.PRODUCT_ID\r\n"
                + "   and PRDESC.LANGUAGE_ID = ?\r\n"
                + "   and SDDESC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\r\n"
                + "   and SDDESC.LANGUAGE_ID = ?");
    }

    /**
     * Returns the prices of one general price list, joined with product and size codes and
     * descriptions in the session language. They are ordered by product code, size code and newest
     * start date first.
     */
    public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
        // A "memoryCheck" condition only acts as a switch. It is removed from the caller's
        // criteria before any SQL is built, so it never becomes a where clause, and the lighter
        // DTO-based variant runs instead.
        if (sc != null) {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
            if (co != null) {
                sc.removeCondition(co);
                return this.getInfoCollectionMemoryImprove(generalPriceListID, sc);
            }
        }
        java.sql.Connection con = obvatia.dal.Transaction.getConnection();
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        java.util.ArrayList al = null;
        long currentLanguageID = getSession().getCurrentLanguage().getID();
        try {
            String sqlStatement = this.getSQLInfoCollection();
            String sqlWhere = this.getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // Newest start date first, so within each product and size the most recent price comes
            // before the older ones.
            sqlStatement += "ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE, A.STARTDATE DESC";
            stmt = con.prepareStatement(sqlStatement);

            // bind generalpricelist Id
            stmt.setLong(1, generalPriceListID);
            // bind generalpricelist Id
            stmt.setLong(2, generalPriceListID);
            // Placeholders 3 and 4 are the languages of the product and size description tables.
            // Both get the same session language.
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
            stmt.setLong(4, getSession().getCurrentLanguage().getID());

            if (sqlWhere != null) {
                // The caller's criteria values start at placeholder 5, after the four fixed binds
                // above. If no where clause was produced, nothing more is bound.
                this.doBindVariables(5, stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size is only an initial capacity hint. The list grows as rows are added.
            al = new java.util.ArrayList(rs.getFetchSize());

            while (rs.next()) {
                int idx = 1;
                // Columns are read strictly in select order through the running idx: ID, list,
                // product ID, code, description, size ID, code, description, start date, price,
                // user, timestamp, flag. That is 13 columns, so adding a column to the select
                // means adjusting every read after it.
                GeneralSpecSizeChargePrice gwp = new GeneralSpecSizeChargePrice(rs.getLong(idx++));
                gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));

                Product product = new Product(rs.getLong(idx++));
                product.setCode(rs.getString(idx++));

                // The single description row from the join becomes a one-element description list
                // in the session language. It replaces whatever descriptions the new Product would
                // otherwise hold.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));

                ArrayList descr = new ArrayList();
                descr.add(dob);

                product.setAllDescriptions(descr);
                gwp.setProduct(product);

                SizeDefinition size = new SizeDefinition(rs.getLong(idx++));
                size.setCode(rs.getString(idx++));

                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));

                descr = new ArrayList();
                descr.add(dob);

                size.setAllDescriptions(descr);
                gwp.setSizeDefinition(size);

                gwp.setStartDate(rs.getDate(idx++));
                gwp.setPrice(rs.getDouble(idx++));
                gwp.setSystemUserID(rs.getLong(idx++));
                gwp.setTimestamp(rs.getTimestamp(idx++));
                // Only the value 1 marks the price as the last active one. The NVL default of 0
                // gives false.
                gwp.setLastActiveDefinedPrice(rs.getInt(idx++) == 1);
                al.add(gwp);
            }
        } catch (SQLException e) {
            // If the handler returns instead of throwing, the caller receives the rows read so
            // far. That is null if the failure happened before the list was created.
            ExceptionHandlerServer.handle(e);

            return al;
        } finally {
            // Only the result set and statement are closed here. The connection belongs to
            // Transaction and stays open for the rest of the transaction.
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Runs the same SQL with the same binds as getInfoCollection, but fills DTOCodeDesc and
     * DTOGenericPriceList holders instead of Product, SizeDefinition and GeneralPriceList objects.
     * Any Exception, not only SQLException, is handed to the handler. The method then returns the
     * list, or null if it failed before the list existed.
     */
    protected ArrayList getInfoCollectionMemoryImprove(final long generalPriceListID, final SelectionCriteria sc) throws ServerArchipelException {
        java.sql.Connection con = obvatia.dal.Transaction.getConnection();
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        java.util.ArrayList al = null;
        try {
            String sqlStatement = this.getSQLInfoCollection();
            String sqlWhere = this.getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            sqlStatement += "ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE, A.STARTDATE DESC";
            stmt = con.prepareStatement(sqlStatement);

            // bind generalpricelist Id
            stmt.setLong(1, generalPriceListID);
            // bind generalpricelist Id
            stmt.setLong(2, generalPriceListID);
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
            stmt.setLong(4, getSession().getCurrentLanguage().getID());

            if (sqlWhere != null) {
                this.doBindVariables(5, stmt, sc);
            }

            rs = stmt.executeQuery();
            // No capacity hint here, unlike getInfoCollection.
            al = new java.util.ArrayList();

            while (rs.next()) {
                int idx = 1;
                // Column order matches getInfoCollection: each DTOCodeDesc takes ID, code and
                // description from three consecutive columns.
                GeneralSpecSizeChargePrice gwp = new GeneralSpecSizeChargePrice(rs.getLong(idx++), false);
                gwp.setDTOGeneralPriceList(new DTOGenericPriceList(rs.getLong(idx++)));
                gwp.setProduct(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++),
                        new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));
                gwp.setSizeDefinition(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++),
                        new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++))));
                gwp.setStartDate(rs.getDate(idx++));
                gwp.setPrice(rs.getDouble(idx++));
                gwp.setSystemUserID(rs.getLong(idx++));
                gwp.setTimestamp(rs.getTimestamp(idx++));
                gwp.setLastActiveDefinedPrice(rs.getInt(idx++) == 1);

                if(!al.add(gwp)) {
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Loads a collection of PersistentObject objects from persistent storage
     * using a unique identifier.
     * @return                        A collection with PersistentObject persisted objects.
     * @param customerID  Unique identifier used to load all the information for the objects of interest.
     * @exception ServerArchipelException
     */
    @Override
    public ArrayList loadAll(final long customerID) throws ServerArchipelException {
        // Loads with no selection criteria.
        return loadAll(customerID, null);
    }

    @Override
    public ArrayList loadAll(final long customerID, final SelectionCriteria sc) throws ServerArchipelException {
        // The ID is used by getInfoCollection as the general price list ID in both price list
        // placeholders.
        return getInfoCollection(customerID, sc);
    }

    /**
     * Loads all the attributes of a PersistentObject from persistent storage
     * using a unique identifier or determinant.
     * @param generalSpecSizeChargePrice  GeneralSpecSizeChargePrice reference
     * @exception ServerArchipelException
     */
    @Override
    public void load(final GeneralSpecSizeChargePrice generalSpecSizeChargePrice) throws ServerArchipelException {
        // Refreshes the given object from its row by ID, adding the product code and a product
        // description in the session language. For the size definition, only the ID is read.
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = " select GSSCP.GENERALSPECSIZECHARGEPRICE_ID, "
                    + "\t\t\t\t GSSCP.GENERALPRICELIST_ID, " + "\t\t\t\t GSSCP.PRODUCT_ID, " + "\t\t\t\t P.CODE, "
                    + getCFsDescriptionSubSelect("GSSCP.PRODUCT_ID", "PRODUCT") + ", "
                    + "\t\t\t\t GSSCP.SIZEDEFINITION_ID, " + "\t\t\t\t GSSCP.STARTDATE, "
                    + "\t\t\t\t GSSCP.PRICE, " + "\t\t\t\t GSSCP.SYSTEMUSER_ID, " + "\t\t\t\t GSSCP.TIMESTAMP  "
                    + "\tfrom GENERALSPECSIZECHARGEPRICE GSSCP  "
                    + "\tjoin PRODUCT P on P.PRODUCT_ID = GSSCP.PRODUCT_ID  "
                    + " where GSSCP.GENERALSPECSIZECHARGEPRICE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            // The description sub-select contributes the first placeholder, which takes the
            // language. The ID in the where clause is therefore the second.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, generalSpecSizeChargePrice.getID());

            rs = stmt.executeQuery();

            // A missing row is turned into an SQLException carrying NO_DATA_FOUND. The catch below
            // passes it to the handler like any other failure.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Reading starts at column 2 because column 1 is the ID the object already has.
            index = 2;

            // generalPriceList
            generalSpecSizeChargePrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));

            // product
            generalSpecSizeChargePrice.setProduct(new Product(rs.getLong(index++)));
            generalSpecSizeChargePrice.getProduct().setCode(rs.getString(index++));
            generalSpecSizeChargePrice.getProduct()
                    .addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
                    rs.getString(index++)));
            // sizeDefinition
            generalSpecSizeChargePrice.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
            generalSpecSizeChargePrice.setStartDate(rs.getDate(index++));
            generalSpecSizeChargePrice.setPrice(rs.getDouble(index++));
            generalSpecSizeChargePrice.setSystemUserID(rs.getLong(index++));
            generalSpecSizeChargePrice.setTimestamp(rs.getTimestamp(index++));
        } catch (Exception e) {
            // If the handler returns, the object may be left partly filled, depending on where the
            // failure occurred.
            ExceptionHandlerServer.handle(e);

            return;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Stores objects in persistent storage either by inserting or modifying records in the database.
     * @return                        The generated ID in case of insert only.
     * @param stmt
     * @param parentID
     * @param generalSpecSizeChargePrice  GeneralSpecSizeChargePrice object
     * @param sysUserID
     * @param createOperation         True if an insert is done, false for an update
     * @exception SQLException
     */
    public long createOrStore(PreparedStatement stmt, long parentID, GeneralSpecSizeChargePrice generalSpecSizeChargePrice, long sysUserID,
            boolean createOperation) throws SQLException {
        // The statement must be one of the constructor's insert or update statements. For example,
        // on insert the binds are 1 new ID, 2 parent list, 3 product, 4 size, 5 start date, 6
        // price, 7 user, 8 timestamp. On update the same values shift down one, to 1 through 7,
        // and the ID goes to 8 for the where clause.
        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                // The new ID comes from getTableNextID and is stored on the object before binding.
                // The caller can then read it even though only the insert has run.
                id = getTableNextID("GENERALSPECSIZECHARGEPRICE");
            } catch (Exception ex) {
                // if we couldn't generate it we must fire an exception
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            generalSpecSizeChargePrice.setID(id);
            stmt.setLong(index++, generalSpecSizeChargePrice.getID());
        }

        // generalPriceList
        stmt.setLong(index++, parentID);
        // product
        stmt.setLong(index++, generalSpecSizeChargePrice.getProduct().getID());
        // sizeDefinition
        stmt.setLong(index++, generalSpecSizeChargePrice.getSizeDefinition().getID());
        // The product and size definition must be set on the object, since their IDs are read
        // without checks.
        stmt.setDate(index++, generalSpecSizeChargePrice.getStartDate());
        // price
        stmt.setDouble(index++, generalSpecSizeChargePrice.getPrice());
        // The user and timestamp written come from the parameter and the current clock, not from
        // the object's own user ID or timestamp.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, generalSpecSizeChargePrice.getID());
        }

        // For an insert the row count is not checked.
        int rows = stmt.executeUpdate();

        if (!createOperation) {
            // An update that matched no row is reported as NO_DATA_FOUND, so a deleted or wrong ID
            // does not pass silently.
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }

        // Returns the generated ID for an insert and 0 for an update.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, GeneralSpecSizeChargePrice generalspecsizechargeprice,
            long sysUserID) throws SQLException {
        // Insert path: the returned value is the new ID.
        return this.createOrStore(stmt, parentID, generalspecsizechargeprice, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, GeneralSpecSizeChargePrice generalspecsizechargeprice,
            long sysUserID) throws SQLException {
        // Update path: the returned 0 is discarded.
        this.createOrStore(stmt, parentID, generalspecsizechargeprice, sysUserID, false);
    }

    /**
     * Returns the parent ID of the object (GeneralPriceList)
     * @param po
     * @return the parent ID of the object (GeneralPriceList)
     */
    @Override
    public long getParentID(PersistentObject po) {
        // Requires a GeneralSpecSizeChargePrice whose price list is set. The list's ID is what
        // createOrStore binds as parentID.
        GeneralSpecSizeChargePrice generalSpecSizeChargePrice = (GeneralSpecSizeChargePrice) po;
        return generalSpecSizeChargePrice.getGeneralPriceList().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        GeneralSpecSizeChargePrice generalSpecSizeChargePrice = (GeneralSpecSizeChargePrice) po;
        // Uses the object's own text form as the error message.
        return generalSpecSizeChargePrice.toString();
    }

    // -------------------------------------------
    // Private methods
    // -------------------------------------------

    /**
     * Returns the select of all prices of a general price list.
     * @return                                The SQL select statement
     */
    private static String getSQLSelectAll() {
        return " select GENERALSPECSIZECHARGEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID,"
                + " SIZEDEFINITION_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP  from GENERALSPECSIZECHARGEPRICE "
                + " where GENERALPRICELIST_ID = ? ";
    }

    private static String getSQLInsert() {
        // getParams(8) supplies the eight placeholders, in the column order the insert branch of
        // createOrStore binds.
        return " insert into GENERALSPECSIZECHARGEPRICE "
                + " (GENERALSPECSIZECHARGEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(8) + " )";
    }

    private static String getSQLUpdate() {
        // The ID is the last placeholder, matching the update branch of createOrStore, which binds
        // it after the timestamp.
        return " update GENERALSPECSIZECHARGEPRICE "
                + " set  GENERALPRICELIST_ID = ?, PRODUCT_ID = ?,"
                + " SIZEDEFINITION_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where GENERALSPECSIZECHARGEPRICE_ID = ? ";
    }

    private static String getSQLDelete() {
        // Deletes one price by its ID.
        return " delete from GENERALSPECSIZECHARGEPRICE" + " where GENERALSPECSIZECHARGEPRICE_ID = ? ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Maps property names from selection criteria to expressions over the A, PRODUCT and
        // SIZEDEFINITION aliases of the list queries. The matching is exact and case-sensitive.
        if (property.equals("GENERALPRICELIST_ID")) {
            return "A.GENERALPRICELIST_ID";
        }

        if (property.equals("Code")) {
            return "PRODUCT.CODE";
        }

        if (property.equals("Price")) {
            return "A.PRICE";
        }

        if (property.equals("productgroup_id")) {
            return "PRODUCT.PRODUCTGROUP_ID";
        }

        if ("Description".equals(property)) {
            // Unlike the two-argument sub-select used in load and getDBColumnNameByIndex, this
            // form is given the current language ID directly as text.
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()));
        }

        // Both the underscore and the space spelling of a name are accepted.
        if ("Size_Code".equals(property) || "Size Code".equals(property)) {
            return "SIZEDEFINITION.CODE";
        }

        if ("Start_Date".equals(property) || "Start Date".equals(property)) {
            return "A.STARTDATE";
        }

        // Any unmapped property fails here, so criteria on other fields are rejected rather than
        // ignored.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Gets the dBColumnNameByIndex attribute of the PDGeneralSpecSizeChargePrice object
     * @param index
     * @return The dBColumnNameByIndex value
     */
    @Override
    public String getDBColumnNameByIndex(int index) {
        /*
         * index 1 - product description; index 3 - size definition
         * description; index 4 - PRICE; index 6 - SYSTEMUSER_ID;
         * index 7 - TIMESTAMP
         */
        switch (index) {
            // These are the same indexes dynamicGetCollection tests in its visible-columns array.
            // Their values are read after the fixed columns in the order 1, 3, 4, 6, 7.
            case 1:
                return getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT");

            case 3:
                return getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION");

            case 4:
                return "A.PRICE";

            case 6:
                return "A.SYSTEMUSER_ID";

            case 7:
                return "A.TIMESTAMP";

            default:
                // Any other index has no optional column and gives an empty string.
                return "";
        }
    }

    /**
     * Executes a dynamic query using the given <code>SelectionCriteria</code>.
     * @param sc              A <code>SelectionCriteria</code> reference
     * @return                A list with <code>List</code>
     * @exception ServerArchipelException on database error
     */
    @Override
    public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Builds a query whose first eight columns are always present and whose others depend on
        // the columns visible in the criteria. It can also be run as a count query, in which case
        // the list holds just the count.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            String sqlStatement = " from GENERALSPECSIZECHARGEPRICE A, PRODUCT, SIZEDEFINITION " 
            		+ " \t    where A.PRODUCT_ID = PRODUCT.PRODUCT_ID and"
                    + " \t    A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID";

            // removes memory check
            if (sc != null) {
                // Here the memoryCheck condition is only stripped, so it is not turned into SQL.
                // It does not change how rows are built.
                final SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
                if (co != null) {
                    sc.removeCondition(co);
                }
            }

            String sqlWhere = this.getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            sqlStatement += " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE ASC,A.STARTDATE DESC";
            // The visibility array has 15 entries, of which indexes 1, 3, 4, 6 and 7 are used
            // below.
            final int nrCols = 15;

            boolean[] columns = this.getVisibleColumns(sc, nrCols);
            // The CASE gives 1 only to the row whose start date equals the latest start date not
            // after now, for the same product, size and list. For example, with starts at day 1,
            // day 10 and a day after today, only the day-10 row gets 1.
            String fixedColumns = "A.GENERALSPECSIZECHARGEPRICE_ID, "
                    + "A.GENERALPRICELIST_ID, "
                    + "A.PRODUCT_ID, "
                    + "PRODUCT.CODE, "
                    + "A.SIZEDEFINITION_ID, SIZEDEFINITION.CODE as SIZECODE, "
                    + "A.STARTDATE,"
                    + "CASE  A.STARTDATE" +
                      "                           WHEN  (SELECT MAX(GSSCP.STARTDATE) " +
                      "                               FROM GENERALSPECSIZECHARGEPRICE GSSCP " +
                      "                               WHERE GSSCP.STARTDATE <= SYSDATE " +
                      "                               AND GSSCP.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                      "                               AND GSSCP.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
                      "                               AND GSSCP.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID " +
                      "                               ) " +
                      "                           THEN 1 " +
                      "                           ELSE 0 " +
                      " END";

            // From here the criteria are used without a null check, so callers must pass a
            // SelectionCriteria.
            sc.setOrderedColumns(null);

            // The helper combines the fixed columns, the visible optional columns, and the from
            // and where text into the final SQL. It uses this delegate's column mapping methods.
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns,
                    "A.GENERALSPECSIZECHARGEPRICE_ID", this);

            stmt = con.prepareStatement(sqlToExecute);

            int idx = 1;

            // bind the language of the description sub-selects of the visible columns
            if (columns[1] && !isCountSelect(sc)) {
                // Each visible description sub-select adds one language placeholder before the
                // criteria values. In a count select none are bound, so the criteria start at 1.
                stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            }

            if (columns[3] && !isCountSelect(sc)) {
                stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            }

            if (sqlWhere != null) {
                this.doBindVariables(idx, stmt, sc);
            }

            idx += sc.getNoConditions();
            // Values for the rows to load are bound by the helper from the criteria itself.
            this.doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            // A count select yields a one-element list holding the count. If it returns no row,
            // the loop below finds nothing and an empty list is returned.
            if (isCountSelect(sc)) {
                if (rs.next()) {
                    al.add(rs.getLong(1));

                    return al;
                }
            }

            while (rs.next()) {
                idx = 1;

                // The fixed columns are read first, in the order of fixedColumns. The optional
                // columns follow in the same order as their visibility checks.
                GeneralSpecSizeChargePrice gwp = new GeneralSpecSizeChargePrice(rs.getLong(idx++));

                // generalPriceList
                gwp.setDTOGeneralPriceList(new DTOGenericPriceList(rs.getLong(idx++)));

                // product
                gwp.setProduct(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++)));

                // sizeDefinition
                gwp.setSizeDefinition(new DTOCodeDesc(rs.getLong(idx++), rs.getString(idx++)));

                // startDate
                gwp.setStartDate(rs.getDate(idx++));

                // isLastStartDate
                gwp.setLastActiveDefinedPrice((rs.getInt(idx++) == 1));

                // product
                // description
                if (columns[1]) {
                    gwp.getDTOProduct().addDescription(
                            new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                }

                if (columns[3]) {
                    gwp.getDTOSizeDefinition().addDescription(
                            new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                }

                if (columns[4]) {
                    gwp.setPrice(rs.getDouble(idx++));
                }

                if (columns[6]) {
                    gwp.setSystemUserID(rs.getLong(idx++));
                }

                if (columns[7]) {
                    gwp.setTimestamp(rs.getTimestamp(idx++));
                }

                // Rows read this way carry DTO holders, not full Product or SizeDefinition
                // objects. Invisible optional fields are simply not set.
                al.add(gwp);
            }
        } catch (SQLException e) {
            // If the handler returns, the caller gets the rows collected before the failure.
            ExceptionHandlerServer.handle(e);

            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
}
