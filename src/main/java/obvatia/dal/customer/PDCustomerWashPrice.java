/*
 * Reads and writes customer-specific wash prices in CUSTOMERWASHPRICE over the transaction's JDBC
 * connection, and lists them alongside general wash prices that reach a customer through
 * PRICELISTPERCUSTOMER. Single-row load, insert and update run the SQL strings set in the
 * constructor, with loadInfo and createOrStore binding values in exactly the column order those
 * strings use. getCollection returns customer prices with their product, size and finishing method
 * joined in, and hands over to getCollectionExtended when the criteria carry a showOnlyProducts
 * pseudo-condition. getCollectionExtended builds a UNION of customer and general prices whose
 * parameters are bound positionally in text order. The remaining methods probe both price sources
 * for one ProductListPerCustomer entry or copy its prices to another entry.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository delegate for CustomerWashPrice; loadInfo, create and store receive a prepared
 * statement and bind parameters in the order LOAD, CREATE and STORE list them.
 */
@Repository
public final class PDCustomerWashPrice extends PersistenceDelegate<CustomerWashPrice> implements IPDCustomerWashPrice {

    /**
     * Supplies getSizeStarID, read by getCollectionExtended only when the product selection type
     * is not 1.
     */
    private IPDSizeDefinition pdSizeDefinition;

    /**
     * Used only to fill general price lists when the master account management module is present.
     */
    private IPDGeneralPriceList pdGeneralPriceList;

    public PDCustomerWashPrice() {
        // Ten columns in one INSERT; createOrStore binds the ID first and then the nine data
        // columns in exactly this order. The creation user and timestamp are not among the written
        // columns.
        CREATE = "insert into CUSTOMERWASHPRICE (customerwashprice_id, productlistpercustomer_id, price, startdate, PRICETYPE, " +
                "systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp) values (" + getParams(10) + ")";
        // The nine SET columns follow the same order as CREATE after its ID, and the ID is the
        // tenth parameter in the WHERE, which lets createOrStore use one binding sequence for both
        // statements.
        STORE = "update CUSTOMERWASHPRICE set productlistpercustomer_id = ?, price = ?, startdate = ?, PRICETYPE = ?, " +
                "systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? " +
                "where customerwashprice_id = ? ";
        // Twelve columns with the ID first; loadInfo depends on this order when it reads columns 2
        // to 12.
        LOAD = "select customerwashprice_id, productlistpercustomer_id, price, startdate, PRICETYPE, systemuser_id, timestamp, " +
                "ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp from CUSTOMERWASHPRICE where customerwashprice_id = ? ";
        REMOVE = "delete from CUSTOMERWASHPRICE where customerwashprice_id = ? ";
    }

    /**
     * Returns the customer-specific wash prices matching the criteria, each with a
     * ProductListPerCustomer holding product, size and finishing method codes and current-language
     * descriptions. With a showOnlyProducts condition it delegates entirely to
     * getCollectionExtended, which also returns general prices and consumes that condition itself.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // CustomerWashPrice list extended...
        if (sc != null && sc.getConditionForField("showOnlyProducts") != null) {
            return getCollectionExtended(sc);
        }

        // Uses the transaction's shared connection; only the result set and statement are closed
        // in finally, never the connection.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // The three getCFsDescriptionSubSelect fragments hold the only placeholders before the
            // criteria and take the language ID as parameters 1 to 3, so criteria binding starts
            // at 4. Columns: 1 to 6 price fields, 7 to 9 product, 10 to 12 size, 13 to 15
            // finishing method, 16 to 21 price type, ratification and creation data.
            String sqlStatement = "SELECT  A.CUSTOMERWASHPRICE_ID, A.PRODUCTLISTPERCUSTOMER_ID, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, " +
                    "A.TIMESTAMP, PRODUCT.PRODUCT_ID, PRODUCT.CODE, " + getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", SIZEDEFINITION.SIZEDEFINITION_ID, " +
                    "SIZEDEFINITION.CODE, " + getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", FINISHINGMETHOD.FINISHINGMETHOD_ID, " +
                    "FINISHINGMETHOD.CODE, " + getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", " +
                    "A.PRICETYPE, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP " +
                    "FROM CUSTOMERWASHPRICE A,PRODUCTLISTPERCUSTOMER, PRODUCT, SIZEDEFINITION, FINISHINGMETHOD " +
                    "WHERE A.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID AND " +
                    "PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID AND " +
                    "PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND " +
                    "PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID ";

            // A null result means no extra condition, and doBindVariables is then skipped as well.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // Sorts by product, size and finishing method code, then price type, then newest start
            // date first within each price type.
            sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE, FINISHINGMETHOD.CODE ASC, A.PRICETYPE, A.STARTDATE DESC";

            stmt = con.prepareStatement(sqlStatement);

            long langID = getSession().getCurrentLanguage().getID();
            stmt.setLong(1, langID);
            stmt.setLong(2, langID);
            stmt.setLong(3, langID);

            if (sqlWhere != null)
                doBindVariables(4, stmt, sc);

            rs = stmt.executeQuery();

            // getFetchSize only sets the initial capacity; the list still grows with every row.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                // Each row builds fresh Product, SizeDefinition and FinishingMethod objects, so
                // two prices for the same product do not share instances.
                CustomerWashPrice customerwashprice = new CustomerWashPrice(id);

                long plpcID = rs.getLong(2);
                ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);

                Product product = new Product(rs.getLong(7));
                product.setCode(rs.getString(8));
                // Each description becomes a one-element list tagged 'U' in the session's current
                // language, set through setAllDescriptions on the new object.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(9));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                product.setAllDescriptions(descr);
                plpc.setProduct(product);

                SizeDefinition sd = new SizeDefinition(rs.getLong(10));
                sd.setCode(rs.getString(11));
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(12));
                descr = new ArrayList();
                descr.add(dob);
                sd.setAllDescriptions(descr);
                plpc.setSizeDefinition(sd);

                FinishingMethod fm = new FinishingMethod(rs.getLong(13));
                fm.setCode(rs.getString(14));
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(15));
                descr = new ArrayList();
                descr.add(dob);
                fm.setAllDescriptions(descr);
                plpc.setFinishingMethod(fm);

                customerwashprice.setProductListPerCustomer(plpc);
                // Positions 3 to 6 and 16 to 21 follow the SELECT list, not the order of these
                // setters.
                customerwashprice.setPrice(rs.getDouble(3));
                customerwashprice.setStartDate(rs.getDate(4));
                customerwashprice.setSystemUserID(rs.getLong(5));
                customerwashprice.setTimestamp(rs.getTimestamp(6));
                customerwashprice.setPriceType(rs.getInt(16));
                customerwashprice.setRatificationStartDate(rs.getDate(17));
                customerwashprice.setRatificationUserID(rs.getLong(18));
                customerwashprice.setRatificationTimestamp(rs.getTimestamp(19));
                customerwashprice.setCreationUserID(rs.getLong(20));
                customerwashprice.setCreationTimestamp(rs.getTimestamp(21));
                al.add(customerwashprice);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * True when the application server has the master account management module; checked for every
     * general row in getCollectionExtended.
     */
    private boolean isUseMasterAccManagement() {
        return AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
    }

    /**
     * Returns customer-specific prices as CustomerWashPrice and, unless onlyCustomerSpecific is
     * set, general prices from the customer's price lists as GeneralWashPrice, in one UNION query.
     * Five pseudo-conditions steer the SQL and are removed from the criteria before getSQLWhere
     * runs, so only real column conditions reach the generated clause, which is appended to both
     * halves. Both halves return the same 27 columns: a discriminator 1 or 2, price fields,
     * product, size and finishing method data, audit data, general list ID, code and description,
     * priority and end date.
     */
    @SuppressWarnings("unchecked")
    public ArrayList getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // onlyActive restricts both halves to the price in force today; onlyCustomerSpecific drops
        // the general half and the UNION.
        boolean onlyActive = false;
        boolean onlyCustomerSpecific = false;
        long languageID = getSession().getCurrentLanguage().getID();
        try {
            SelectionCriteria.ConditionObject co = null;
            // 1 keeps customer prices plus all general prices; 2 limits both halves to products
            // with a ProductListPerCustomer entry active today; 3 drops the customer half and
            // keeps only general prices with no matching ProductListPerCustomer entry at all.
            int productSelectionType = 1;
            boolean checkContractOnly = false;
            // -999 means no customer condition; any other value is written into both halves as a
            // literal rather than bound, so it adds no parameter. It is also passed unchanged to
            // the master account fill.
            long customerID = -999;
            
            // Each pseudo-condition is read and then removed from sc, which keeps getSQLWhere from
            // turning it into a column test. The values must be Integer, Boolean, Long, Boolean
            // and Boolean in this order of fields, or the cast fails.
            co = sc.getConditionForField("showOnlyProducts");
            if (sc != null && co != null) {
                productSelectionType = ((Integer) co.value).intValue();
                sc.removeCondition(co);
            }
            // Only affects type 3, where true adds GENERALPRICELIST.USAGE = 1.
            co = sc.getConditionForField("showOnlyProductsOwnedByContract");
            if (sc != null && co != null) {
                checkContractOnly = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("customer");
            if (co != null) {
                customerID = ((Long) co.value).longValue();
                sc.removeCondition(co);
            }

            co = sc.getConditionForField("onlyActive");
            if (co != null) {
                onlyActive = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("onlyCustomerSpecific");
            if (co != null) {
                onlyCustomerSpecific = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            }

            // In the EXISTS tests a ProductListPerCustomer entry whose size is sizeStarID matches
            // a general price of any size; the ID is fetched only for types 2 and 3, where those
            // tests exist.
            long sizeStarID = -1;
            if (productSelectionType != 1)
                sizeStarID = pdSizeDefinition.getSizeStarID();

            // Built once and appended to each half, so every column it names must resolve in both;
            // both halves alias their price table as A.
            String sqlWhere = getSQLWhere(sc);
            String sqlStatement = "";
            if (productSelectionType != 3) {
                // Customer half: literal 1 marks the row type and -1, null, null fill the general
                // list columns. Priority is the lowest PRIORITY of the customer's own price list
                // with PRICETYPE 1 and no general list, and the end date is that list's
                // DATEINACTIVE; that second scalar subquery must find at most one such list per
                // customer.
                sqlStatement = "SELECT  1, A.CUSTOMERWASHPRICE_ID, A.PRODUCTLISTPERCUSTOMER_ID, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, " +
                        "A.TIMESTAMP,         PRODUCT.PRODUCT_ID, PRODUCT.CODE,         SIZEDEFINITION.SIZEDEFINITION_ID, " +
                        "SIZEDEFINITION.CODE,         FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, " +
                        getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", " + getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
                        getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ",         A.PRICETYPE, A.RATIFICATIONSTARTDATE, " +
                        "A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP" +
                        "         , -1, null, null" +
                        "         , (SELECT MIN(PLC.PRIORITY) FROM PRICELISTPERCUSTOMER PLC" +
                        "            WHERE PLC.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID" +
                        "              AND PLC.PRICETYPE = 1 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0)" +
                        "         , (SELECT PLC.DATEINACTIVE FROM PRICELISTPERCUSTOMER PLC" +
                        "            WHERE PLC.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID" +
                        "              AND PLC.PRICETYPE = 1 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0)" +
                        " FROM CUSTOMERWASHPRICE A,PRODUCTLISTPERCUSTOMER, PRODUCT, SIZEDEFINITION, FINISHINGMETHOD " +
                        "WHERE A.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID AND" +
                        "       PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID AND" +
                        "       PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND" +
                        "       PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID ";

                // Inlined literal; the customer condition was removed above, so it never goes
                // through getDBColumnByProperty here.
                if (customerID != -999) {
                    sqlStatement = sqlStatement +
                        "      AND PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";
                }

                // Two date parameters, both bound to today: the entry must have started on or
                // before today and end after today.
                if (productSelectionType == 2) {
                    sqlStatement = sqlStatement +
                        "      AND PRODUCTLISTPERCUSTOMER.DATEACTIVE <= ? AND PRODUCTLISTPERCUSTOMER.DATEINACTIVE > ? ";
                }

                // Three date parameters: the start date is not in the future, equals the latest
                // start date of the same ProductListPerCustomer up to today, and the customer's
                // own PRICETYPE 1 list has a DATEINACTIVE after today. Example: rows starting on
                // day 10 and day 40 with today day 20 leave only the day 10 row.
                if (onlyActive)
                    sqlStatement += " AND A.STARTDATE <= ?\n" +
                            "           AND A.STARTDATE =\n" +
                            "\t\t\t\t\t\t\t\t(SELECT MAX(CWP.STARTDATE)\r\n" +
                            "          \t\t\t\t FROM CUSTOMERWASHPRICE CWP\r\n" +
                            "        \t\t\t\t  WHERE CWP.PRODUCTLISTPERCUSTOMER_ID = A.PRODUCTLISTPERCUSTOMER_ID\r\n" +
                            "          \t\t\t\t  AND CWP.STARTDATE <= ?)" +
                            "           AND (SELECT PLC.DATEINACTIVE FROM PRICELISTPERCUSTOMER PLC \n" +
                            "                 WHERE PLC.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID" +
                            "                 AND PLC.PRICETYPE = 1 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0) > ? \n";

                if (sqlWhere != null)
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

                // UNION rather than UNION ALL, so fully identical rows collapse; the discriminator
                // column keeps customer and general rows distinct.
                if (!onlyCustomerSpecific)
                    sqlStatement = sqlStatement + " UNION \n";
            }
            if (!onlyCustomerSpecific) {
                // General half: literal 2 marks the row type and -1 fills the
                // ProductListPerCustomer column, keeping the column order of the customer half.
                sqlStatement = sqlStatement +
                "SELECT 2, A.GENERALWASHPRICE_ID, -1, A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP, \n" +
                "       PRODUCT.PRODUCT_ID, PRODUCT.CODE, \n" +
                "       SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, \n" +
                "       FINISHINGMETHOD.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE, \n" +
                getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", " + getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
                getCFsDescriptionSubSelect("FINISHINGMETHOD.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ",";

                // Joins each general price to every PRICELISTPERCUSTOMER row linking its list to a
                // customer, so without a customer condition one general price appears once per
                // linked customer.
                sqlStatement +=
                        "        A.PRICETYPE, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP \n" +
                        "       , GENERALPRICELIST.GENERALPRICELIST_ID, GENERALPRICELIST.CODE, GENERALPRICELIST.DESCRIPTION, PRICELISTPERCUSTOMER.PRIORITY," +
                        "PRICELISTPERCUSTOMER.DATEINACTIVE  \n" +
                        "FROM GENERALWASHPRICE A, GENERALPRICELIST, PRICELISTPERCUSTOMER \n" +
                        "     , PRODUCT, SIZEDEFINITION, FINISHINGMETHOD\n" +
                        "WHERE PRICELISTPERCUSTOMER.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
                        "      AND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
                        "      AND A.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" +
                        "      AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID \n" +
                        "      AND A.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID \n ";

                // Same inlined customer literal as in the customer half, here on
                // PRICELISTPERCUSTOMER.
                if (customerID != -999) {
                    sqlStatement = sqlStatement +
                        "      AND PRICELISTPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";
                }

                // Keeps a general price only if the customer has a ProductListPerCustomer entry
                // for its product and finishing method, with its size or sizeStarID, that is
                // active today; adds two date parameters.
                if (productSelectionType == 2) {
                    sqlStatement = sqlStatement +
                            "      AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
                            "             WHERE PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" +
                            "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" +
                            "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n" +
                            "               AND PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID \n" +
                            "               AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ?) \n";
                }

                // Keeps a general price only if the customer has no entry for it, active or not;
                // adds no parameters.
                if (productSelectionType == 3) {
                    sqlStatement = sqlStatement +
                            "      AND NOT EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC " +
                            "             WHERE PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" +
                            "               AND PLPC.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" +
                            "               AND (PLPC.SIZEDEFINITION_ID = " + sizeStarID + " OR PLPC.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID) \n" +
                            "               AND PLPC.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID) ";

                    if (checkContractOnly)
                        sqlStatement = sqlStatement +
                                "       AND GENERALPRICELIST.USAGE = 1 \n";
                }

                // For general prices, the latest start date is taken across all of the customer's
                // general lists for the same product, size and finishing method.
                if (onlyActive)
                    sqlStatement = sqlStatement +
                            "AND A.STARTDATE <= ? \n" +
                            "           AND A.STARTDATE = \n" +
                            "               (SELECT MAX(GSP.STARTDATE) \n" +
                            "                  FROM GENERALWASHPRICE    GSP, \n" +
                            "                       GENERALPRICELIST     GPL, \n" +
                            "                       PRICELISTPERCUSTOMER PLPC \n" +
                            "                 WHERE PLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \n" +
                            "                   AND GSP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \n" +
                            "                   AND PLPC.CUSTOMER_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" +
                            "                   AND GSP.STARTDATE <= ? \n" +
                            "                   AND GSP.PRODUCT_ID = A.PRODUCT_ID \n" +
                            "                   AND GSP.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID \n" +
                            "                   AND GSP.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID) \n" +
                            "           AND PRICELISTPERCUSTOMER.DATEINACTIVE > ?";

                // Same criteria clause as in the customer half, so doBindVariables runs a second
                // time with the same values.
                if (sqlWhere != null)
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

                // After a UNION the sort uses positions: 9, 11 and 13 are product, size and
                // finishing method codes, 5 is start date descending, 17 price type and 26
                // priority.
                sqlStatement += " ORDER BY 9, 11, 13 ASC, 5 DESC, 17, 26 ASC ";
            }
            
            // One current date value serves every date parameter, so all activity checks compare
            // against the same moment.
            Date cDate = new Date(System.currentTimeMillis());

            stmt = con.prepareStatement(sqlStatement);
            // Parameters are bound in the order their placeholders appear in the SQL text:
            // language IDs in the select list, type 2 dates, onlyActive dates, then criteria,
            // first for the customer half and again for the general half. Moving any fragment in
            // the SQL means moving its binding here.
            int idx = 1;
            if (productSelectionType != 3) {
                stmt.setLong(idx++, languageID);
                stmt.setLong(idx++, languageID);
                stmt.setLong(idx++, languageID);
                if (productSelectionType == 2) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
                if (onlyActive) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                    // Advances past the criteria placeholders on the basis of one per remaining
                    // condition, so the general half starts at the right index.
                    idx += sc.getNoConditions();
                }
            }

            if (!onlyCustomerSpecific) {
                stmt.setLong(idx++, languageID);
                stmt.setLong(idx++, languageID);
                stmt.setLong(idx++, languageID);
                if (productSelectionType == 2) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
                if (onlyActive) {
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                    stmt.setDate(idx++, cDate);
                }
                if (sqlWhere != null) {
                    doBindVariables(idx, stmt, sc);
                    idx += sc.getNoConditions();
                }
            }
            
            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());

            GenericWashPrice gwp = null;
            FinishingMethod fm = null;
            SizeDefinition sd = null;
            Product product = null;
            DescriptionObject dob = null;
            ArrayList descr = null;
            while (rs.next()) {
                // From here idx walks result columns, not parameters.
                idx = 1;
                int type = rs.getInt(idx++);
                if (type == 1) {
                    gwp = new CustomerWashPrice();
                    gwp.setID(rs.getLong(idx++));
                }
                else {
                    gwp = new GeneralWashPrice();
                    // General IDs are stored negated, so general price 42 becomes -42 and the two
                    // kinds can be told apart by sign when IDs are positive.
                    gwp.setID(-1 * rs.getLong(idx++));
                }

                // General rows carry -1 in column 3, which is not NULL, so plpc is null only for a
                // NULL customer value; it is attached only to CustomerWashPrice.
                ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(idx++));
                if (rs.wasNull())
                    plpc = null;

                if (gwp instanceof CustomerWashPrice)
                    ((CustomerWashPrice) gwp).setProductListPerCustomer(plpc);

                gwp.setPrice(rs.getDouble(idx++));
                gwp.setStartDate(rs.getDate(idx++));
                gwp.setSystemUserID(rs.getLong(idx++));
                gwp.setTimestamp(rs.getTimestamp(idx++));

                // Columns 8 to 13 hold the IDs and codes of product, size and finishing method.
                product = new Product(rs.getLong(idx++));
                product.setCode(rs.getString(idx++));

                sd = new SizeDefinition(rs.getLong(idx++));
                sd.setCode(rs.getString(idx++));

                fm = new FinishingMethod(rs.getLong(idx++));
                fm.setCode(rs.getString(idx++));

                // Columns 14 to 16 hold the three descriptions; customer prices receive the
                // objects through their ProductListPerCustomer, general prices directly.
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                descr = new ArrayList();
                descr.add(dob);
                product.setAllDescriptions(descr);
                if (gwp instanceof CustomerWashPrice)
                    plpc.setProduct(product);
                else
                    ((GeneralWashPrice) gwp).setProduct(product);
                
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                descr = new ArrayList();
                descr.add(dob);
                sd.setAllDescriptions(descr);
                if (gwp instanceof CustomerWashPrice)
                    plpc.setSizeDefinition(sd);
                else
                    ((GeneralWashPrice) gwp).setSizeDefinition(sd);

                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                descr = new ArrayList();
                descr.add(dob);
                fm.setAllDescriptions(descr);
                if (gwp instanceof CustomerWashPrice)
                    plpc.setFinishingMethod(fm);
                else
                    ((GeneralWashPrice) gwp).setFinishingMethod(fm);

                gwp.setPriceType(rs.getInt(idx++));
                gwp.setRatificationStartDate(rs.getDate(idx++));
                gwp.setRatificationUserID(rs.getLong(idx++));
                gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
                gwp.setCreationUserID(rs.getLong(idx++));
                gwp.setCreationTimestamp(rs.getTimestamp(idx++));
                // Columns 23 to 25 are read only for general rows; customer rows skip them below
                // to keep idx aligned.
                if (gwp instanceof GeneralWashPrice) {
                    ((GeneralWashPrice) gwp).setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
                    ((GeneralWashPrice) gwp).getGeneralPriceList().setCode(rs.getString(idx++));
                    ((GeneralWashPrice) gwp).getGeneralPriceList().setDescription(rs.getString(idx++));
                    // With the master account module the list is filled for customerID, which is
                    // -999 when the criteria named no customer.
                    if (isUseMasterAccManagement())
                        pdGeneralPriceList.fillGenericPriceForMasterAccManagement(((GeneralWashPrice) gwp).getGeneralPriceList(), customerID);
                }
                else {
                    idx++;
                    idx++;
                    idx++;
                }
                
                // Column 26 holds the priority for both kinds; column 27 is kept as end date only
                // for customer prices, and general rows skip it although their half selects the
                // linked list's DATEINACTIVE.
                gwp.setPriority(rs.getInt(idx++));
                if (gwp instanceof CustomerWashPrice) {
                    gwp.setEndDate(rs.getDate(idx++));
                }
                else {
                    idx++;
                }

                al.add(gwp);
            }

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an existing object from LOAD. idx serves first as the parameter index and then,
     * already at 2, as the column index, so column 1 (the ID) is skipped and reading starts at
     * productlistpercustomer_id. A missing row raises a SQLException carrying
     * ExceptionHandlerServer.NO_DATA_FOUND, and the ProductListPerCustomer is set with its ID
     * only.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CustomerWashPrice customerwashprice) throws Exception {
        ResultSet rs = null;
        try {

            int idx = 1;
            stmt.setLong(idx++, customerwashprice.getID());

            rs = stmt.executeQuery();
            if (rs.next()) {
                long plpcID = rs.getLong(idx++);
                customerwashprice.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
                customerwashprice.setPrice(rs.getDouble(idx++));
                customerwashprice.setStartDate(rs.getDate(idx++));
                // PRICETYPE sits before systemuser_id in LOAD, so the setter order here differs
                // from getCollection.
                customerwashprice.setPriceType(rs.getInt(idx++));
                customerwashprice.setSystemUserID(rs.getLong(idx++));
                customerwashprice.setTimestamp(rs.getTimestamp(idx++));
                customerwashprice.setRatificationStartDate(rs.getDate(idx++));
                customerwashprice.setRatificationUserID(rs.getLong(idx++));
                customerwashprice.setRatificationTimestamp(rs.getTimestamp(idx++));
                customerwashprice.setCreationUserID(rs.getLong(idx++));
                customerwashprice.setCreationTimestamp(rs.getTimestamp(idx++));
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Closes only the result set; the statement belongs to the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Resolves the ID-only ProductListPerCustomer that loadInfo attached by passing it to
     * genericLoad.
     */
    @Override
    public void loadDetails(CustomerWashPrice customerwashprice) throws ServerArchipelException {

        genericLoad(customerwashprice.getProductListPerCustomer());
    }

    /**
     * Shared body of create and store. On create it takes the next CUSTOMERWASHPRICE ID from
     * getTableNextID, binds it as parameter 1 and sets it on the object; on store the ID is bound
     * last for the WHERE. The timestamp is always now and systemuser_id is the caller's sysUserID,
     * whatever the object holds. Returns the new ID, or 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        CustomerWashPrice customerwashprice = (CustomerWashPrice)po;

        int idx = 1;
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "CUSTOMERWASHPRICE");
            stmt.setLong(idx++, id);
            po.setID(id);
        }
        // A null ProductListPerCustomer fails here with a NullPointerException; only its ID is
        // stored.
        stmt.setLong(idx++, customerwashprice.getProductListPerCustomer().getID());
        stmt.setDouble(idx++, customerwashprice.getPrice());
        stmt.setDate(idx++, customerwashprice.getStartDate());
        stmt.setInt(idx++, customerwashprice.getPriceType());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, customerwashprice.getRatificationStartDate());
        // A ratification user ID of 0 is stored as NULL rather than 0.
        if (customerwashprice.getRatificationUserID() != 0)
            stmt.setLong(idx++, customerwashprice.getRatificationUserID());
        else
            stmt.setNull(idx++, Types.NUMERIC);
        stmt.setTimestamp(idx++, customerwashprice.getRatificationTimestamp());

        if (!createOperation)
            stmt.setLong(idx++, po.getID());

        int rows = stmt.executeUpdate();

        // An update that matches no row is reported as NO_DATA_FOUND; inserts are not checked this
        // way.
        if ((!createOperation) && (rows == 0))
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    /**
     * Insert path: createOrStore with createOperation true, returning the generated ID.
     */
    @Override
    public long create(PreparedStatement stmt, CustomerWashPrice po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Update path: createOrStore with createOperation false, so the object's own ID is the WHERE
     * key.
     */
    @Override
    public void store(PreparedStatement stmt, CustomerWashPrice po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Maps criteria properties to SQL columns; only these seven are accepted and anything else
     * throws IllegalArgumentException. The A columns resolve in getCollection and in both halves
     * of getCollectionExtended, while PRODUCTLISTPERCUSTOMER.CUSTOMER_ID exists only in the
     * customer-side FROM lists.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        // The first two tests put the constant first, but the later ones call property.equals, so
        // a null property ends in a NullPointerException.
        if("customer".equals(property))
            return "PRODUCTLISTPERCUSTOMER.CUSTOMER_ID";
        if("pricetype".equals(property))
            return "A.PRICETYPE";
        else if (property.equals("ratificationstartdate"))
            return "A.RATIFICATIONSTARTDATE";
        else if (property.equals("ratificationuser_id"))
            return "A.RATIFICATIONUSER_ID";
        else if (property.equals("ratificationtimestamp"))
            return "A.RATIFICATIONTIMESTAMP";
        else if (property.equals("creationuser_id"))
            return "A.CREATIONUSER_ID";
        else if (property.equals("creationtimestamp"))
            return "A.CREATIONTIMESTAMP";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * True when price type 2 is the only type on record, checked separately for customer prices of
     * plpcID and for general prices of the given product, size and finishing method on lists
     * linked to that entry's customer; either source suffices. Example: a customer price of type 1
     * plus only type 2 general prices still gives true. Both queries execute before either result
     * is read.
     */
    @Override
    public boolean isOnlyCOGWashPrice(long plpcID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {

        //Method to check whether the washprice is only of Cost of goods type (for the priceType).
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        PreparedStatement stmtForGeneralPrice = null;
        String sqlStatementForGeneralPrices = null;
        ResultSet rsForGeneralPrice = null;
        try {
            // rownum <= 1 limits the probe to one row; the NOT EXISTS has its own alias scope, so
            // it checks every price of the same entry, not the outer row.
            sqlStatement = "select cwp.customerwashprice_id " +
                    "     from customerwashprice cwp " +
                    "      where   cwp.productlistpercustomer_id = ? and " +
                    "     cwp.pricetype = 2 and rownum <=1 " +
                    "     and not exists (select cwp.customerwashprice_id " +
                    "        from customerwashprice cwp " +
                    "          where   cwp.productlistpercustomer_id = ? and " +
                    "          cwp.pricetype <> 2 )";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            stmt.setLong(2, plpcID);
            rs = stmt.executeQuery();

            // The owning customer comes from the entry's PRODUCTLISTPERCUSTOMER row, and general
            // prices count on any list linked to that customer.
            sqlStatementForGeneralPrices = " select gwp.generalwashprice_id \n" +
                    "  from   generalpricelist gpl, pricelistpercustomer plc, generalwashprice gwp \n" +
                    "  where  gpl.generalpricelist_id = plc.generalpricelist_id \n" +
                    "  and gwp.generalpricelist_id = gpl.generalpricelist_id  \n" +
                    "  and gwp.product_id = ? \n" +
                    "  and gwp.sizedefinition_id = ? \n" +
                    "  and gwp.finishingmethod_id = ? \n" +
                    "  and gwp.pricetype = 2 \n" +
                    "  and plc.customer_id = \n" +
                    "       (select plpc.customer_id \n" +
                    "        from   productlistpercustomer plpc \n" +
                    "        where  plpc.productlistpercustomer_id = ? ) \n" +
                    "  and rownum <= 1 ";
            // The NOT EXISTS repeats the outer filter with pricetype <> 2, so its placeholders 5
            // to 8 take the same four values as 1 to 4.
            sqlStatementForGeneralPrices = sqlStatementForGeneralPrices + "and not exists ( select gwp.generalwashprice_id \n" +
                    "  from   generalpricelist gpl, pricelistpercustomer plc, generalwashprice gwp \n" +
                    "  where  gpl.generalpricelist_id = plc.generalpricelist_id \n" +
                    "  and gwp.generalpricelist_id = gpl.generalpricelist_id  \n" +
                    "  and gwp.product_id = ? \n" +
                    "  and gwp.sizedefinition_id = ? \n" +
                    "  and gwp.finishingmethod_id = ? \n" +
                    "  and gwp.pricetype <> 2 \n" +
                    "  and plc.customer_id = \n" +
                    "       (select plpc.customer_id \n" +
                    "        from   productlistpercustomer plpc \n" +
                    "        where  plpc.productlistpercustomer_id = ? ) )";
            stmtForGeneralPrice = con.prepareStatement(sqlStatementForGeneralPrices);
            stmtForGeneralPrice.setLong(1, productID);
            stmtForGeneralPrice.setLong(2, sizeDefinitionID);
            stmtForGeneralPrice.setLong(3, finishingMethodID);
            stmtForGeneralPrice.setLong(4, plpcID);
            stmtForGeneralPrice.setLong(5, productID);
            stmtForGeneralPrice.setLong(6, sizeDefinitionID);
            stmtForGeneralPrice.setLong(7, finishingMethodID);
            stmtForGeneralPrice.setLong(8, plpcID);
            rsForGeneralPrice = stmtForGeneralPrice.executeQuery();
            // Short-circuits: when a customer price qualifies, the general result set is never
            // advanced.
            if (rs.next() || rsForGeneralPrice.next())
            {
                return true;
            }
            else
            {
                return false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (rsForGeneralPrice != null) rsForGeneralPrice.close();
                DbUtils.close(stmt);
                if (stmtForGeneralPrice != null) stmtForGeneralPrice.close();
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return true;
    }

    /**
     * Duplicates every customer price of plpcOldID onto plpcNewID. Each row is loaded in full,
     * given ID -1 and the new entry, then created; a copy that raises UniqueConstrainedException
     * is skipped and collected. The returned list holds only the copies that were not created, and
     * is empty when all succeeded.
     */
    @Override
    public List<CustomerWashPrice> copyCustomerWashPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        CustomerWashPrice cwp;
        List <CustomerWashPrice> cwpList = new ArrayList<CustomerWashPrice>();
        try {
            // Only IDs are selected; loadInfo(cwp) fetches the rest of each row while this result
            // set is still open.
            stmt=conn.prepareStatement("select cwp.customerwashprice_id " +
                    " from customerwashprice cwp " +
                    " where cwp.productlistpercustomer_id = ?");
            stmt.setLong(1, plpcOldID);
            rs=stmt.executeQuery();
            while (rs.next()) {
                long crpID = rs.getLong(1);
                cwp=new CustomerWashPrice(crpID);
                loadInfo(cwp);
                // The ID is reset to -1 before create; price, dates, type and ratification data
                // stay those of the original.
                cwp.setID(-1);
                cwp.setProductListPerCustomer(new ProductListPerCustomer(plpcNewID));
                //if customerWashPrice already exists do not create
                try {
                    create(cwp);
                } catch (UniqueConstrainedException uce) {
                    cwpList.add(cwp);
                     //do not create the washprice because it already exists
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cwpList;
    }

    /**
     * True when plpcID has a customer price of priceType, or when a general list linked to that
     * entry's customer holds a price of that type for productID, sizeID and finishingMethodID.
     * Unlike isOnlyCOGWashPrice, other price types on record do not matter.
     */
    @Override
    public boolean isWashPriceType(long plpcID, int priceType, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForGeneralPrice = null;
        ResultSet rs = null;
        ResultSet rsForGeneralPrice = null;
        String sqlStatement = null;
        String sqlStatementForGeneralPrices = null;
        
        try {
            sqlStatement = "select cwp.customerwashprice_id " +
                    "     from customerwashprice cwp " +
                    "      where   cwp.productlistpercustomer_id = ? and " +
                    "   (  cwp.pricetype = ? ) and rownum <=1";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            stmt.setInt(2, priceType);
            rs = stmt.executeQuery();
            // Same customer lookup as in isOnlyCOGWashPrice, with the price type bound as
            // parameter 4 instead of a fixed 2.
            sqlStatementForGeneralPrices = " select gwp.generalwashprice_id \n" + 
                    "  from   generalpricelist gpl, pricelistpercustomer plc, generalwashprice gwp \n" + 
                    "  where  gpl.generalpricelist_id = plc.generalpricelist_id \n" + 
                    "  and gwp.generalpricelist_id = gpl.generalpricelist_id  \n" + 
                    "  and gwp.product_id = ? \n" + 
                    "  and gwp.sizedefinition_id = ? \n" + 
                    "  and gwp.finishingmethod_id = ? \n" + 
                    "  and gwp.pricetype = ? \n" + 
                    "  and plc.customer_id = \n" + 
                    "\t(select plpc.customer_id \n" + 
                    "        from   productlistpercustomer plpc \n" + 
                    "\t where  plpc.productlistpercustomer_id = ? ) \n" + 
                    "  and rownum <= 1 ";
            stmtForGeneralPrice = con.prepareStatement(sqlStatementForGeneralPrices);
            stmtForGeneralPrice.setLong(1, productID);
            stmtForGeneralPrice.setLong(2, sizeID);
            stmtForGeneralPrice.setLong(3, finishingMethodID);
            stmtForGeneralPrice.setInt(4, priceType);
            stmtForGeneralPrice.setLong(5, plpcID);
            rsForGeneralPrice = stmtForGeneralPrice.executeQuery();
            boolean result = false;
            // rs.next() runs first; the general result set is read only when no customer price
            // matched.
            if (rs.next() || rsForGeneralPrice.next())
            {
                result = true;
            }
            
            return result;
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (rsForGeneralPrice != null) rsForGeneralPrice.close();
                DbUtils.close(stmt);
                if (stmtForGeneralPrice != null) stmtForGeneralPrice.close();
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return true;
    }
 
}
