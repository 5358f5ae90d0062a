/*
 * Persists standard stockroom locations per product and answers queries about them through JDBC on
 * the connection held by Transaction. Writes go through createOrStore, which binds values into the
 * insert and update statements handed to the parent class; after each create or store, the
 * per-size child rows are saved under the row's id. The collection queries build their SQL by
 * hand. They pull special pseudo-conditions out of the SelectionCriteria and inline them as
 * literals, then let getSQLWhere and doBindVariables handle the conditions that remain. The
 * boolean checks each run one lookup and report whether a matching standard-location row exists.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StandardLocationPerSize;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOStandardLocationPerProduct;
import obvatia.dto.garment.DTOStockroomLocation;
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
 * Rows are children of a stockroom location: getParentID returns the location id, and
 * createOrStore writes the parent id into STOCKROOMLOCATION_ID.
 */
@Repository
public final class PDStandardLocationPerProduct extends PDPOChild<StandardLocationPerProduct> implements IPDStandardLocationPerProduct {
    /**
     * Customer lookup that load uses to turn a bare customer id into minimal customer data.
     */
    private IPDCustomer pdCustomer;

    public PDStandardLocationPerProduct() {
        // The insert binds twelve values with the id first. The update binds eleven SET values and
        // then the id in its WHERE clause. createOrStore follows exactly this order.
        super("insert into " + "STANDARDLOCATIONPERPRODUCT (standardlocationperproduct_id, stockroomlocation_id, product_id, priority, customerowned, customer_id, allowedgrade, definepersize, active, systemuser_id, timestamp, standardtruckload) values (" + getParams(12) + ")", "update " + "STANDARDLOCATIONPERPRODUCT" + " set " + "stockroomlocation_id" + " = ?, " + "product_id" + " = ?, " + "priority" + " = ?, " + "customerowned" + " = ?, " + "customer_id" + " = ?, " + "allowedgrade" + " = ?, " + "definepersize" + " = ?, " + "active" + " = ?, " + "systemuser_id" + " = ?, " + "timestamp" + " = ?, " + "standardtruckload" + " = ? " + " where standardlocationperproduct_id" + " = ? ", "delete from " + "STANDARDLOCATIONPERPRODUCT" + " where " + "standardlocationperproduct_id" + " = ? ");
        // Selects the same twelve columns with the id first, so load starts reading at column 2
        // and reads STANDARDTRUCKLOAD last.
        LOAD = "select " + "standardlocationperproduct_id" + ", " + "stockroomlocation_id" + ", " + "product_id" + ", " + "priority" + ", " + "customerowned" + ", " + "customer_id" + " \t, " + "allowedgrade" + ", " + "definepersize" + ", " + "active" + ", " + "systemuser_id" + ", " + "timestamp" + ", " + "standardtruckload" + " from " + "STANDARDLOCATIONPERPRODUCT" + " where " + "standardlocationperproduct_id" + " = ? ";
    }

    /**
     * Reads three flag conditions off the criteria and removes them before the query runs, then
     * routes to the DTO query or the domain-object query. notAssignedProducts is recognised only
     * when it is the first condition, and its value must be a Long holding the stock room id. For
     * example, criteria [notAssignedProducts=7, useDtoObjects] lead to getDTOCollection(sc, true,
     * 7, false), with both conditions removed from sc.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        boolean notAssignedProducts = false;
        long stockRoomID = -1;
        if (sc != null && "notAssignedProducts".equals(sc.getField(0))) {
            stockRoomID = ((Long) sc.getValue(0)).longValue();
            sc.removeCondition(sc.getConditionForField("notAssignedProducts"));
            notAssignedProducts = true;
        }

        // when set, emblem products (type of merchandise 4) are left out of the not assigned products
        boolean noEmblems = false;
        // Presence alone sets the flag; the value of the noEmblems condition is never read.
        if (sc != null && sc.getConditionForField("noEmblems") != null) {
            noEmblems = true;
            sc.removeCondition(sc.getConditionForField("noEmblems"));
        }

        boolean useDtoObjects = false;
        if (sc != null && sc.getConditionForField("useDtoObjects") != null) {
            useDtoObjects = true;
            sc.removeCondition(sc.getConditionForField("useDtoObjects"));
        }
        // Both paths receive the already stripped criteria. The DTO path fills
        // DTOStandardLocationPerProduct objects; the other path fills StandardLocationPerProduct
        // domain objects.
        if (useDtoObjects) {
            return getDTOCollection(sc, notAssignedProducts, stockRoomID, noEmblems);
        } else {
            return getCollection(sc, notAssignedProducts, stockRoomID, noEmblems);
        }
    }

    /**
     * Returns one DTO per standard-location row that matches the criteria, each carrying the
     * summed stock at its location. When notAssignedProducts is set, placeholder rows for
     * unassigned products follow. The criteria object is changed in place: the customer,
     * productGroup and zeroQuantitiesOnly conditions are removed once they have become SQL text or
     * a flag.
     */
    @SuppressWarnings("rawtypes")
	public ArrayList getDTOCollection(SelectionCriteria sc, boolean notAssignedProducts, long stockRoomID, boolean noEmblems) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long productGroupID = -1;
        // zeroQuantitiesOnly is applied in Java while reading rows, not in the SQL.
        boolean zeroQuantityOnly = false;
        try {
            // The last column sums unique, unique-with-modifications and non-unique quantities at
            // the row's location for its product, matching the customer (null read as 0) and the
            // customer-owned flag. Allowed grade filters quality grades: 'N' new non-defect, 'U'
            // non-new non-defect, 'B' any non-defect, 'D' defect only. If the row has size
            // entries, only stock of those sizes counts; with none, every size counts. No matching
            // stock yields SQL NULL.
            String sqlStatement = "SELECT " + "A.STANDARDLOCATIONPERPRODUCT_ID,A.STOCKROOMLOCATION_ID,A.PRODUCT_ID," + "A.PRIORITY,A.CUSTOMEROWNED,A.CUSTOMER_ID," + "A.ALLOWEDGRADE,A.DEFINEPERSIZE,A.ACTIVE," + "A.SYSTEMUSER_ID,A.TIMESTAMP, " + " P.CODE," + getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT") + ", C.CUSTOMERNUMBER ,LOC.ROWCODE,LOC.LOCATIONCODE,LOC.AREACODE,P.TYPEOFMERCHANDISE, A.STANDARDTRUCKLOAD, " + "(SELECT sum(SQ.QtyUnique + SQ.QtyUniqueWithModifications +\n" + "            SQ.QtyNonUnique)\n" + "   FROM StockQuantity            SQ,\n" + "        StockReservationPerGrade SRG,\n" + "        QualityGrade             QG,\n" + "        StockDefinitionPerItem   SDI\n" + "  WHERE SQ.StockroomLocation_ID = A.STOCKROOMLOCATION_ID\n" + "    And SRG.StockReservationPerGrade_ID =\n" + "        SQ.StockReservationPerGrade_ID\n" + "    And QG.QualityGrade_ID = SRG.QualityGrade_ID\n" + "    And SDI.StockDefinitionPerItem_ID = SRG.StockDefinitionPerItem_ID\n" + "    And SDI.Product_ID = A.PRODUCT_ID\n" + "    And NVL(SDI.Customer_ID, 0) = NVL(A.CUSTOMER_ID, 0)\n" + "    And SDI.CustomerOwned = A.CUSTOMEROWNED\n" + "    And (((A.Allowedgrade = 'N') AND (QG.NEWGARMENT = 'Y') AND\n" + "        (QG.Defectitem = 'N')) OR\n" + "        ((A.Allowedgrade = 'U') AND (QG.NEWGARMENT = 'N') AND\n" + "        (QG.Defectitem = 'N')) OR\n" + "        ((A.Allowedgrade = 'B') AND (QG.Defectitem = 'N')) OR\n" + "        ((A.Allowedgrade = 'D') AND (QG.Defectitem = 'Y')))\n" + "    AND ((NOT EXISTS\n" + "         (SELECT 1\n" + "             from StandardLocationPerSize SLPZ\n" + "            where SLPZ.Standardlocationperproduct_Id =\n" + "                  A.Standardlocationperproduct_Id)) OR\n" + "        (EXISTS\n" + "         (SELECT 1\n" + "             from StandardLocationPerSize SLPZ\n" + "            where SLPZ.Standardlocationperproduct_Id =\n" + "                  A.Standardlocationperproduct_Id\n" + "              AND SLPZ.Sizedefinition_Id = SDI.sizedefinition_id)))" + ") " + "FROM " + "STANDARDLOCATIONPERPRODUCT A " + "        left outer join CUSTOMER C on A.CUSTOMER_ID = C.CUSTOMER_ID " + ", PRODUCT P, STOCKROOMLOCATION LOC " + "WHERE A.PRODUCT_ID = P.PRODUCT_ID " + "AND A.STOCKROOMLOCATION_ID = LOC.STOCKROOMLOCATION_ID ";
            if (sc != null) {
                if (sc.getConditionForField("customer") != null) {
                    long value = ((Long) sc.getConditionForField("customer").value).longValue();
                    // A positive id restricts the rows to that customer. Zero or a negative id
                    // matches rows whose customer id is null or 0, because nvl maps null to 0. The
                    // id is concatenated into the SQL as a number, not bound.
                    if (value > 0) { // area customer related
                        sqlStatement = sqlStatement + " AND A.CUSTOMER_ID = " + String.valueOf(value) + " ";
                    } else { // not customer related	
                        sqlStatement = sqlStatement + " AND nvl(A.CUSTOMER_ID, 0) = 0 ";
                    }
                    sc.removeCondition(sc.getConditionForField("customer"));
                }
                // The product group id is kept so the placeholder branch below is narrowed to the
                // same group.
                if (sc.getConditionForField("productGroup") != null) {
                    productGroupID = ((Long) sc.getConditionForField("productGroup").value).longValue();
                    sqlStatement = sqlStatement + " AND P.PRODUCTGROUP_ID   = " + String.valueOf(productGroupID) + " ";
                    sc.removeCondition(sc.getConditionForField("productGroup"));
                }
                if (sc.getConditionForField("productGroup") != null) {
                    productGroupID = ((Long) sc.getConditionForField("productGroup").value).longValue();
                    sqlStatement = sqlStatement + " AND P.PRODUCTGROUP_ID   = " + String.valueOf(productGroupID) + " ";
                    sc.removeCondition(sc.getConditionForField("productGroup"));
                }
                // Presence alone sets the flag; the condition's value is ignored.
                if (sc.getConditionForField("zeroQuantitiesOnly") != null) {
                    zeroQuantityOnly = true;
                    sc.removeCondition(sc.getConditionForField("zeroQuantitiesOnly"));
                }
            }
            // Remaining conditions, such as product or stockRoom, are rendered through
            // getSQLWhere. They are appended before any UNION ALL, so they narrow only the real
            // standard-location rows.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // Adds one placeholder row for each product that records passive stock and has no
            // standard location in any location of stockRoomID. Its twenty columns mirror the
            // first branch: ids 0, grade 'B', define-per-size and active 'Y', a null customer,
            // null location codes, and 0 for truck load and stock. This branch receives the
            // language id as text rather than as a bound value.
            if (notAssignedProducts) {
                sqlStatement = sqlStatement + " UNION ALL SELECT 0,0,P.PRODUCT_ID,0,'N',null,'B','Y','Y',0,null,P.CODE," + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + ", 0,null,null,null,P.TYPEOFMERCHANDISE,0,0 " + " FROM PRODUCT P WHERE P.RECORDPASSIVESTOCK = 'Y' " + (productGroupID > 0 ? " AND P.PRODUCTGROUP_ID  = " + String.valueOf(productGroupID) + " " : "") + (noEmblems ? " AND P.TYPEOFMERCHANDISE <> 4 " : "") + "AND NOT EXISTS (SELECT 1 FROM STANDARDLOCATIONPERPRODUCT A ,STOCKROOMLOCATION LOC " + "WHERE A.PRODUCT_ID = P.PRODUCT_ID AND A.STOCKROOMLOCATION_ID = LOC.STOCKROOMLOCATION_ID AND LOC.STOCKROOM_ID = " + String.valueOf(stockRoomID) + ")";
            }
            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            // The first placeholder is the language id. doBindVariables therefore binds the
            // criteria values starting at position 2.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            if (sqlWhere != null) {
                doBindVariables(i++, stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            int index;
            DTOStandardLocationPerProduct dtoObject = null;

            // Columns are read strictly in select order through index. A column added to the
            // SELECT needs a matching read here and a matching literal in the placeholder branch.
            while (rs.next()) {
                index = 1;

                dtoObject = new DTOStandardLocationPerProduct(rs.getLong(index++));
                dtoObject.setStockRoomLocation(new DTOStockroomLocation(rs.getLong(index++)));
                dtoObject.setDtoProduct(new DTOCodeDesc(rs.getLong(index++)));
                dtoObject.setPriority(rs.getInt(index++));
                dtoObject.setCustomerOwned("Y".equals(rs.getString(index++)));
                long customerID = rs.getLong(index++);
                // wasNull separates a null CUSTOMER_ID from 0. Placeholder rows select null here,
                // so they get no customer.
                if (rs.wasNull()) {
                    dtoObject.setDtoCustomer(null);
                } else {
                    dtoObject.setDtoCustomer(new DTONumber(customerID));
                }
                dtoObject.setAllowedGrade(rs.getString(index++));
                dtoObject.setDefinePerSize("Y".equals(rs.getString(index++)));
                dtoObject.setActive("Y".equals(rs.getString(index++)));
                dtoObject.setSystemUserID(rs.getLong(index++));
                dtoObject.setTimestamp(rs.getTimestamp(index++));

                //	product information					
                dtoObject.getDtoProduct().setCode(rs.getString(index++));
                // The single fetched description is stored under kind 'X' in the session's current
                // language.
                dtoObject.getDtoProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

                //customer information			
                if (dtoObject.getDtoCustomer() != null) {
                    dtoObject.getDtoCustomer().setNumber(rs.getLong(index++));
                } else {
                    index++;
                }
                // location
                dtoObject.getStockRoomLocation().setRowCode(rs.getString(index++));
                dtoObject.getStockRoomLocation().setLocationCode(rs.getString(index++));
                dtoObject.getStockRoomLocation().setAreaCode(rs.getString(index++));

                dtoObject.setProductTypeOfMerchandise(rs.getInt(index++));
                dtoObject.setStandardTruckLoad(rs.getInt(index++));
                // getInt reads a NULL stock sum as 0.
                dtoObject.setCurrentStock(rs.getInt(index++));

                // With zeroQuantitiesOnly set, rows holding one or more units are dropped. For
                // example, a row with stock 0 or NULL is kept and a row with stock 3 is dropped.
                // Placeholder rows carry 0, so they are kept.
                if (!(zeroQuantityOnly && dtoObject.getCurrentStock() >= 1)) {
                    al.add(dtoObject);
                }
            }
        } catch (Exception e) {
            // Every exception, including a criteria value of the wrong type, is passed to
            // ExceptionHandlerServer. The finally block closes the result set and statement on
            // both success and failure.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;

    }

    /**
     * Runs the same query as getDTOCollection but builds StandardLocationPerProduct objects with
     * nested StockRoomLocation, Product and Customer objects, and knows no zeroQuantitiesOnly
     * flag. It also pulls a product condition out of the criteria and inlines it.
     */
    @Override
	public ArrayList getCollection(SelectionCriteria sc, boolean notAssignedProducts, long stockRoomID, boolean noEmblems) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();
        long productGroupID = -1;
        long productID = -1;
        try {
            String sqlStatement = "SELECT " + "A.STANDARDLOCATIONPERPRODUCT_ID,A.STOCKROOMLOCATION_ID,A.PRODUCT_ID," + "A.PRIORITY,A.CUSTOMEROWNED,A.CUSTOMER_ID," + "A.ALLOWEDGRADE,A.DEFINEPERSIZE,A.ACTIVE," + "A.SYSTEMUSER_ID,A.TIMESTAMP, " + " P.CODE," + getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT") + ", C.CUSTOMERNUMBER ,LOC.ROWCODE,LOC.LOCATIONCODE, LOC.AREACODE,P.TYPEOFMERCHANDISE, A.STANDARDTRUCKLOAD, " + "(SELECT sum(SQ.QtyUnique + SQ.QtyUniqueWithModifications +\n" + "            SQ.QtyNonUnique)\n" + "   FROM StockQuantity            SQ,\n" + "        StockReservationPerGrade SRG,\n" + "        QualityGrade             QG,\n" + "        StockDefinitionPerItem   SDI\n" + "  WHERE SQ.StockroomLocation_ID = A.STOCKROOMLOCATION_ID\n" + "    And SRG.StockReservationPerGrade_ID =\n" + "        SQ.StockReservationPerGrade_ID\n" + "    And QG.QualityGrade_ID = SRG.QualityGrade_ID\n" + "    And SDI.StockDefinitionPerItem_ID = SRG.StockDefinitionPerItem_ID\n" + "    And SDI.Product_ID = A.PRODUCT_ID\n" + "    And NVL(SDI.Customer_ID, 0) = NVL(A.CUSTOMER_ID, 0)\n" + "    And SDI.CustomerOwned = A.CUSTOMEROWNED\n" + "    And (((A.Allowedgrade = 'N') AND (QG.NEWGARMENT = 'Y') AND\n" + "        (QG.Defectitem = 'N')) OR\n" + "        ((A.Allowedgrade = 'U') AND (QG.NEWGARMENT = 'N') AND\n" + "        (QG.Defectitem = 'N')) OR\n" + "        ((A.Allowedgrade = 'B') AND (QG.Defectitem = 'N')) OR\n" + "        ((A.Allowedgrade = 'D') AND (QG.Defectitem = 'Y')))\n" + "    AND ((NOT EXISTS\n" + "         (SELECT 1\n" + "             from StandardLocationPerSize SLPZ\n" + "            where SLPZ.Standardlocationperproduct_Id =\n" + "                  A.Standardlocationperproduct_Id)) OR\n" + "        (EXISTS\n" + "         (SELECT 1\n" + "             from StandardLocationPerSize SLPZ\n" + "            where SLPZ.Standardlocationperproduct_Id =\n" + "                  A.Standardlocationperproduct_Id\n" + "              AND SLPZ.Sizedefinition_Id = SDI.sizedefinition_id))))" + "FROM " + "STANDARDLOCATIONPERPRODUCT A " + "        left outer join CUSTOMER C on A.CUSTOMER_ID = C.CUSTOMER_ID " + ", PRODUCT P, STOCKROOMLOCATION LOC " + "WHERE A.PRODUCT_ID = P.PRODUCT_ID " + "AND A.STOCKROOMLOCATION_ID = LOC.STOCKROOMLOCATION_ID ";
            if (sc != null) {
                if (sc.getConditionForField("customer") != null) {

                    long value = ((Long) sc.getConditionForField("customer").value).longValue();

                    if (value > 0) { // area customer related
                        sqlStatement = sqlStatement + " AND A.CUSTOMER_ID = " + String.valueOf(value) + " ";
                    } else { // not customer related	
                        sqlStatement = sqlStatement + " AND nvl(A.CUSTOMER_ID, 0) = 0 ";
                    }
                    sc.removeCondition(sc.getConditionForField("customer"));
                }
                if (sc.getConditionForField("productGroup") != null) {
                    productGroupID = ((Long) sc.getConditionForField("productGroup").value).longValue();
                    sqlStatement = sqlStatement + " AND P.PRODUCTGROUP_ID   = " + String.valueOf(productGroupID) + " ";
                    sc.removeCondition(sc.getConditionForField("productGroup"));
                }
                if (sc.getConditionForField("productGroup") != null) {
                    productGroupID = ((Long) sc.getConditionForField("productGroup").value).longValue();
                    sqlStatement = sqlStatement + " AND P.PRODUCTGROUP_ID   = " + String.valueOf(productGroupID) + " ";
                    sc.removeCondition(sc.getConditionForField("productGroup"));
                }
                // The product filter also narrows the placeholder branch below.
                if (sc.getConditionForField("product") != null) {
                    productID = ((Long) sc.getConditionForField("product").value).longValue();
                    sqlStatement = sqlStatement + " AND P.PRODUCT_ID   = " + String.valueOf(productID) + " ";
                    sc.removeCondition(sc.getConditionForField("product"));
                }
            }
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            if (notAssignedProducts) {
                // This matches the DTO placeholder branch plus the product filter. For example,
                // product=42 with notAssignedProducts returns product 42's standard rows, plus one
                // placeholder if the product records passive stock and has no standard location in
                // the stock room.
                sqlStatement = sqlStatement + " UNION ALL SELECT 0,0,P.PRODUCT_ID,0,'N',null,'B','Y','Y',0,null,P.CODE," + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + ", 0,null,null,null,P.TYPEOFMERCHANDISE,0,0" + " FROM PRODUCT P WHERE P.RECORDPASSIVESTOCK = 'Y' " + (productGroupID > 0 ? " AND P.PRODUCTGROUP_ID  = " + String.valueOf(productGroupID) + " " : "") + (noEmblems ? " AND P.TYPEOFMERCHANDISE <> 4 " : "") + (productID > 0 ? " AND P.PRODUCT_ID  = " + String.valueOf(productID) + " " : "") + "AND NOT EXISTS (SELECT * FROM STANDARDLOCATIONPERPRODUCT A ,STOCKROOMLOCATION LOC " + "WHERE A.PRODUCT_ID = P.PRODUCT_ID " + "AND A.STOCKROOMLOCATION_ID = LOC.STOCKROOMLOCATION_ID AND LOC.STOCKROOM_ID = " + String.valueOf(stockRoomID) + ")";
            }
            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            // The language id takes position 1 here too, so criteria values bind from position 2.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            if (sqlWhere != null) {
                doBindVariables(i++, stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // The id is read up front, so index skips column 1 before the remaining reads.
                long standardLocationPerProductID = rs.getLong(1);
                int index = 1;
                index++;
                StandardLocationPerProduct standardlocationperproduct = new StandardLocationPerProduct(standardLocationPerProductID);
                standardlocationperproduct.setStockRoomLocation(new StockRoomLocation(rs.getLong(index++)));
                standardlocationperproduct.setProduct(new Product(rs.getLong(index++)));
                standardlocationperproduct.setPriority(rs.getInt(index++));
                standardlocationperproduct.setCustomerOwned("Y".equals(rs.getString(index++)));
                long customerID = rs.getLong(index++);
                if (rs.wasNull()) {
                    standardlocationperproduct.setCustomer(null);
                } else {
                    standardlocationperproduct.setCustomer(new Customer(customerID));
                }
                standardlocationperproduct.setAllowedGrade(rs.getString(index++));
                standardlocationperproduct.setDefinePerSize("Y".equals(rs.getString(index++)));
                standardlocationperproduct.setActive("Y".equals(rs.getString(index++)));
                standardlocationperproduct.setSystemUserID(rs.getLong(index++));
                standardlocationperproduct.setTimestamp(rs.getTimestamp(index++));

                //	product information					
                standardlocationperproduct.getProduct().setCode(rs.getString(index++));
                // setAllDescriptions receives the one description fetched for the current
                // language.
                standardlocationperproduct.getProduct().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));

                //customer information			
                if (standardlocationperproduct.getCustomer() != null) {
                    standardlocationperproduct.getCustomer().setNumber(rs.getLong(index++));
                } else {
                    index++;
                }

                // location
                standardlocationperproduct.getStockRoomLocation().setRowCode(rs.getString(index++));
                standardlocationperproduct.getStockRoomLocation().setLocationCode(rs.getString(index++));
                standardlocationperproduct.getStockRoomLocation().setAreaCode(rs.getString(index++));

                standardlocationperproduct.getProduct().setTypeOfMerchandise(rs.getInt(index++));
                standardlocationperproduct.setStandardTruckLoad(rs.getInt(index++));
                // A NULL stock sum, as for a location without matching stock, reads as 0.
                standardlocationperproduct.setCurrentStock(rs.getInt(index++));

                al.add(standardlocationperproduct);

            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Fills an existing object from its row by id. Separate queries then load its per-size
     * children, the product details and the location codes. A missing row raises an SQLException
     * carrying NO_DATA_FOUND, which goes to ExceptionHandlerServer.
     */
    @Override
    public void load(StandardLocationPerProduct standardlocationperproduct) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();
            stmt = con.prepareStatement(LOAD);
            int index = 1;
            stmt.setLong(1, standardlocationperproduct.getID());
            index++;
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 is the id the object already holds.
            index = 2;
            standardlocationperproduct.setStockRoomLocation(new StockRoomLocation(rs.getLong(index++)));
            standardlocationperproduct.setProduct(new Product(rs.getLong(index++)));
            standardlocationperproduct.setPriority(rs.getInt(index++));
            standardlocationperproduct.setCustomerOwned("Y".equals(rs.getString(index++)));
            long customerID = rs.getLong(index++);
            if (rs.wasNull()) {
                standardlocationperproduct.setCustomer(null);
            } else {
                // A non-null customer id is replaced by the minimal customer data that pdCustomer
                // returns.
                standardlocationperproduct.setCustomer(pdCustomer.getCustomerMinimalInfo(customerID));
            }
            standardlocationperproduct.setAllowedGrade(rs.getString(index++));
            standardlocationperproduct.setDefinePerSize("Y".equals(rs.getString(index++)));
            standardlocationperproduct.setActive("Y".equals(rs.getString(index++)));
            standardlocationperproduct.setSystemUserID(rs.getLong(index++));
            standardlocationperproduct.setTimestamp(rs.getTimestamp(index++));
            standardlocationperproduct.setStandardTruckLoad(rs.getInt(index++));
            // Per-size rows are loaded with this row's id as parent, the same parent id that
            // actionsAfterCreate and actionsAfterStore use when saving them.
            standardlocationperproduct.setAllSizes(genericLoadAll(standardlocationperproduct.getID(), StandardLocationPerSize.class));
            genericLoadInfo(standardlocationperproduct.getProduct());
            // Customized Loading
            getStockRoomLocationMinimalInfo(standardlocationperproduct.getStockRoomLocation());

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

	/**
	 * Binds values for either the insert or the update statement. On create, a new id comes from
	 * getTableNextID; it is bound first, written back into the object, and returned. On store, the
	 * object's id is bound last for the WHERE clause, and 0 is returned. parentID is written to
	 * STOCKROOMLOCATION_ID.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {

        long id = 0;
        int index = 1;
        StandardLocationPerProduct standardlocationperproduct = (StandardLocationPerProduct) po;
        if (createOperation) {
            try {
                // Any failure while fetching the next id is replaced by an SQLException carrying a
                // localized message.
                id = getTableNextID(Transaction.getConnection(), "STANDARDLOCATIONPERPRODUCT");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            stmt.setLong(index++, id);
            po.setID(id);
        }
        // indexes are refering to the the position in the statement (stmt)
        stmt.setLong(index++, parentID);
        stmt.setLong(index++, standardlocationperproduct.getProduct().getID());
        stmt.setInt(index++, standardlocationperproduct.getPriority());
        stmt.setString(index++, standardlocationperproduct.isCustomerOwned() ? "Y" : "N");
        // A missing customer is stored as SQL NULL, which the readers turn back into a null
        // customer through wasNull.
        if (standardlocationperproduct.getCustomer() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, standardlocationperproduct.getCustomer().getID());
        }
        stmt.setString(index++, standardlocationperproduct.getAllowedGrade());
        stmt.setString(index++, standardlocationperproduct.isDefinePerSize() ? "Y" : "N");
        stmt.setString(index++, standardlocationperproduct.isActive() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // Each write stamps the current server time; the object's own timestamp is not written.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, standardlocationperproduct.getStandardTruckLoad());

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND. Insert counts are not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, StandardLocationPerProduct po, long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, StandardLocationPerProduct po, long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        StandardLocationPerProduct obj = (StandardLocationPerProduct) po;
        return "StandardLocationPerProduct " + obj.toString();
    }

    /**
     * The location id serves as parent, matching the column createOrStore fills from parentID.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        StandardLocationPerProduct obj = (StandardLocationPerProduct) po;
        return obj.getStockRoomLocation().getID();
    }

    /**
     * Returns domain objects without placeholder rows. The stock room id -1 is unused because
     * notAssignedProducts is false.
     */
    public ArrayList loadAllStandardLocationPerProducts(SelectionCriteria sc) throws ServerArchipelException {
        return getCollection(sc, false, -1, false);
    }

    @SuppressWarnings("rawtypes")
	@Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        // Selects every standard row of one location. The stockRoomLocation property resolves to
        // A.STOCKROOMLOCATION_ID through getDBColumnByProperty.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("stockRoomLocation", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
        return getCollection(sc, false, -1, false);
    }

    /**
     * Maps criteria property names to columns under the aliases A and LOC used by the collection
     * queries. Any other name throws IllegalArgumentException. This is why the collection methods
     * remove their pseudo-conditions before getSQLWhere runs.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("stockRoomLocation")) {
            return "A.STOCKROOMLOCATION_ID";
        } else if (property.equals("stockRoom")) {
            return "LOC.STOCKROOM_ID";
        } else if (property.equals("product")) {
            return "A.PRODUCT_ID";
        } else if (property.equals("customerOwned")) {
            return "A.CUSTOMEROWNED";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Per-size rows are stored after the insert, so they can reference the id createOrStore just
     * assigned.
     */
    @Override
    protected void actionsAfterCreate(StandardLocationPerProduct obj) throws ServerArchipelException {
        genericStoreAll(obj.getID(), obj.getAllSizes());
    }

    @Override
    protected void actionsAfterStore(StandardLocationPerProduct obj) throws ServerArchipelException {
        genericStoreAll(obj.getID(), obj.getAllSizes());
    }

    /**
     * Copies row, location and area codes and the location type onto the given location object. If
     * no row matches the id, the object is left unchanged.
     */
    public void getStockRoomLocationMinimalInfo(StockRoomLocation location) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select ROWCODE, LOCATIONCODE,AREACODE,LOCATIONTYPE_ID from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, location.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                location.setRowCode(rs.getString(1));
                location.setLocationCode(rs.getString(2));
                location.setAreaCode(rs.getString(3));
                location.setLocationType(new LocationType(rs.getLong(4)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Checks for a standard row matching the stock quantity's location, product, customer, size
     * and quality grade. The active flag is not checked.
     */
    @Override
    public boolean isLocationDefinedAsStandard(StockQuantity stockQuantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Grade comparisons, traced: a new non-defect grade needs ALLOWEDGRADE = 'N' and !=
            // 'D', so 'N'. A non-new non-defect grade needs != 'N' and != 'D', so 'U' or 'B'. A
            // non-new defect grade needs != 'N' and = 'D', so 'D'. A new defect grade needs both
            // 'N' and 'D', which no row can satisfy.
            String sqlStatement = "select a.STANDARDLOCATIONPERPRODUCT_ID from STANDARDLOCATIONPERPRODUCT A " + " WHERE A.STOCKROOMLOCATION_ID = ? AND A.PRODUCT_ID = ? AND " + " NVL(A.CUSTOMER_ID, 0) = NVL(?, 0) AND A.CUSTOMEROWNED = ? AND " + " A.ALLOWEDGRADE " + ((stockQuantity.getStockReservationPerGrade().getQualityGrade().isNewGarment()) ? " = ? " : " != ? ") + " AND A.ALLOWEDGRADE " + ((stockQuantity.getStockReservationPerGrade().getQualityGrade().isDefectItem()) ? " = ? " : " != ? ") + " AND (A.DEFINEPERSIZE = 'N' OR  " + " (A.DEFINEPERSIZE = 'Y' AND " + " EXISTS (SELECT B.STANDARDLOCATIONPERPRODUCT_ID FROM STANDARDLOCATIONPERSIZE B  " + " WHERE B.STANDARDLOCATIONPERPRODUCT_ID = A.STANDARDLOCATIONPERPRODUCT_ID AND " + " B.SIZEDEFINITION_ID = ?))) ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockQuantity.getStockRoomLocation().getID());
            stmt.setLong(2, stockQuantity.getStockReservationPerGrade().getStockDefinitionPerItem().getProduct().getID());
            // Customer ownership is tied to the stock definition's customer: with a customer, only
            // customer-owned rows for that customer match. Without one, only non-customer-owned
            // rows with a null or 0 customer match.
            if (stockQuantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer() != null) {
                stmt.setLong(3, stockQuantity.getStockReservationPerGrade().getStockDefinitionPerItem().getCustomer().getID());
                stmt.setString(4, "Y");
            } else {
                stmt.setNull(3, Types.NUMERIC);
                stmt.setString(4, "N");
            }
            stmt.setString(5, "N"); //allowed grade
            stmt.setString(6, "D");
            stmt.setLong(7, stockQuantity.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition().getID());
            rs = stmt.executeQuery();
            // A found row with a positive id returns true; no row falls through to false.
            if (rs.next()) {
                if (rs.getLong(1) > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Takes product, size, customer and ownership from the unique item. A non-null newQualityGrade
     * replaces the item's fixed grade, and an item with no related customer passes -1.
     */
    @Override
    public boolean isLocationDefinedAsStandardAndActive(long stockRoomLocationID, boolean stockCustomerRelated, long stockCustomerRelatedID, boolean stockCustomerOwned, boolean bGeneralStock, UniqueItem ui, QualityGrade newQualityGrade) throws ServerArchipelException {
        return isLocationDefinedAsStandardAndActive(stockRoomLocationID, stockCustomerRelated, stockCustomerRelatedID, stockCustomerOwned, bGeneralStock, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ((newQualityGrade != null) ? newQualityGrade : ui.getUniqueItemFixedInfo().getQualityGrade()), (ui.getRelatedCustomer() == null) ? -1 : ui.getRelatedCustomer().getID(), ui.isCustomerOwned());
    }

    /**
     * Checks for an active standard row at the location for the product and size whose customer,
     * ownership and allowed grade fit the stock and the item. Returns true as soon as the first
     * matching row has a positive id.
     */
    @Override
    public boolean isLocationDefinedAsStandardAndActive(long stockRoomLocationID, boolean stockCustomerRelated, long stockCustomerRelatedID, boolean stockCustomerOwned, boolean bGeneralStock, long productID, long sizeID, QualityGrade qg, long itemCustomerID, boolean itemCustomerOwned) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Allowed grades per quality grade: a new garment matches 'N' or 'B', regardless of
            // the defect flag. Non-new non-defect matches 'U' or 'B', and non-new defect matches
            // only 'D'.
            String strIn = "";
            if (qg.isNewGarment()) {
                strIn = "'N', 'B'";
            }
            if (!qg.isNewGarment() && !qg.isDefectItem()) {
                strIn = "'U', 'B'";
            }
            if (!qg.isNewGarment() && qg.isDefectItem()) {
                strIn = "'D'";
            }
            String sqlStatement = " select slp.standardlocationperproduct_id \n" + " from standardlocationperproduct slp\n" + " where slp.active = 'Y' \n" + "      and slp.stockroomlocation_id = ? \n" + "      and slp.product_id = ? \n";
            // The first matching case sets the customer filter. Customer-related stock uses its
            // own id, or no customer when the id is not positive. General stock requires a null
            // customer. Otherwise a positive item customer id is required, or failing that a null
            // or 0 customer.
            if (stockCustomerRelated) {
                if (stockCustomerRelatedID > 0) {
                    sqlStatement = sqlStatement + "      and slp.customer_id = " + stockCustomerRelatedID + " \n";
                } else {
                    sqlStatement = sqlStatement + "      and nvl(slp.customer_id, 0) = 0 \n";
                }
            } else if (bGeneralStock) {
                sqlStatement = sqlStatement + "      and slp.customer_id is null  \n";
            } else if (itemCustomerID > 0) {
                sqlStatement = sqlStatement + "      and slp.customer_id = " + itemCustomerID + " \n";
            } else {
                sqlStatement = sqlStatement + "      and nvl(slp.customer_id, 0) = 0 \n";
            }

            // Rows count as customer-owned only for customer-owned items outside general stock.
            // For example, a customer-owned item in general stock matches only rows with
            // customerowned 'N'.
            sqlStatement = sqlStatement + "      and slp.customerowned = '" + ((itemCustomerOwned && !bGeneralStock) ? "Y" : "N") + "' \n" + "      and slp.allowedgrade in (" + strIn + ") \n" + "      and ( (slp.definepersize = 'N') \n" + "            OR \n" + "            (slp.definepersize = 'Y' and \n" + "             exists (select sds.sizedefinition_id from standardlocationpersize sds \n" + "                     where sds.standardlocationperproduct_id = slp.standardlocationperproduct_id \n" + "                     and sds.sizedefinition_id = ?) \n" + "            ) \n" + "          ) ";

            // Only location, product and size are bound. Customer ids and the grade list are
            // inlined into the SQL text.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, stockRoomLocationID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                if (rs.getLong(1) > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns the ids, as Long values, of all standard rows for the given products in stockrooms
     * managed by business units of the plant.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public ArrayList getAllForPlantAndProduct(long plantId, long productIds[]) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // addMarksInSQLStatement supplies the IN list sized to productIds.length. The product
            // ids are bound first and the plant id last.
            String sqlStatement = "select slpp.standardlocationperproduct_id\n" + "  from businessunit               b,\n" + "       stockroom                  s,\n" + "       stockroomlocation          sl,\n" + "       standardlocationperproduct slpp\n" + " where s.managedbybu_id = b.businessunit_id\n" + "   and sl.stockroom_id = s.stockroom_id\n" + "   and slpp.stockroomlocation_id = sl.stockroomlocation_id\n" + "   and slpp.product_id in " + addMarksInSQLStatement(productIds.length) + "   and b.plant_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            for (int i = 0; i < productIds.length; i++) {
                stmt.setLong(idx++, productIds[i]);
            }
            stmt.setLong(idx++, plantId);
            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                al.add(Long.valueOf(rs.getLong(1)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Resolves a stockroom location from the plant code and the location's unique id, then looks
     * at one of its standard rows, chosen with ROWNUM <= 1. The result is true when that row's
     * customer id is positive.
     */
    @Override
    public boolean isCustomerRelatedOrCustomerOwned(String idCode, String plantCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select SLPP.CUSTOMER_ID\n" + "  from STANDARDLOCATIONPERPRODUCT SLPP\n" + " where SLPP.STOCKROOMLOCATION_ID =\n" + "(select SRL.STOCKROOMLOCATION_ID\n" + "          from STOCKROOMLOCATION SRL, STOCKROOM S, BUSINESSUNIT BU, PLANT P\n" + "         where SRL.STOCKROOM_ID = S.STOCKROOM_ID\n" + "           and S.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID\n" + "           and BU.PLANT_ID = P.PLANT_ID\n" + "           and P.CODE = ?\n" + "           and SRL.UNIQUEID = ?)" + "   and ROWNUM <= 1\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, plantCode);
            stmt.setString(2, idCode);

            rs = stmt.executeQuery();
            // A null customer id reads as 0 and gives false. A location without standard rows also
            // gives false.
            if (rs.next()) {
                if (rs.getLong(1) > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns true when at least one customer-owned standard row exists for this location, product
     * and customer.
     */
    @Override
    public boolean isProductFromCustomerOwnedLocation(long stockroomLocationID, long productID, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select 1\r\n" + "  from STANDARDLOCATIONPERPRODUCT SLPP\r\n" + " where SLPP.STOCKROOMLOCATION_ID = ?\r\n" + "   and SLPP.PRODUCT_ID = ?\r\n" + "   and SLPP.CUSTOMEROWNED = 'Y'\r\n" + "   and SLPP.CUSTOMER_ID = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, stockroomLocationID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, customerID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
}
