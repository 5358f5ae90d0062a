/*
 * Stores supplier models in the SUPPLIERMODEL table over JDBC and runs the read queries built
 * around them. The constructor fills the inherited SQL templates. The create, store and load paths
 * bind and read parameters in the exact column order those templates list, and createOrStore
 * serves both insert and update. The collection methods use the connection of the current
 * Transaction and first pull special conditions out of the SelectionCriteria before the generic
 * WHERE clause is built. They then bind parameters in the same order the SQL fragments were
 * appended. Query failures go to ExceptionHandlerServer, and result sets and statements are closed
 * in finally blocks.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a repository bean; the SupplierModel type argument ties the
 * inherited persistence methods to SupplierModel objects.
 */
@Repository
public class PDSupplierModel extends PersistenceDelegate<SupplierModel> implements IPDSupplierModel   { 

    /**
     * Sets the inherited SQL templates for create, load, store, remove and locking; each of them
     * identifies the row by SUPPLIERMODEL_ID.
     */
    public PDSupplierModel() {
        // This column order defines both the INSERT parameter order and the column positions
        // loadInfo reads, so adding or moving a column means changing createOrStore and loadInfo
        // together.
        TABLE_FIELDS        = "SUPPLIERMODEL_ID, SUPPLIER_ID, CODE, DESCRIPTION, REMARK, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP ";
        // getParams(9) is sized to the nine columns listed in TABLE_FIELDS.
        CREATE              = "INSERT INTO SUPPLIERMODEL (" + TABLE_FIELDS + ") VALUES (" + getParams(9) + ")";
        LOAD                = "SELECT " + TABLE_FIELDS + " FROM SUPPLIERMODEL WHERE SUPPLIERMODEL_ID = ? ";
        // Unlike CREATE, the key comes last here because it is the WHERE parameter; createOrStore
        // binds it last when updating.
        STORE               = "UPDATE SUPPLIERMODEL SET SUPPLIER_ID = ?, CODE = ?, DESCRIPTION = ?, REMARK = ?, DATEACTIVE = ?, " +
                                "DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE SUPPLIERMODEL_ID = ?";
        REMOVE              = "DELETE FROM SUPPLIERMODEL WHERE SUPPLIERMODEL_ID = ? ";
        // FOR UPDATE locks the row while its last user and timestamp are read, so a concurrent
        // update of the same model waits until this transaction ends.
        LOCK_AND_GET_UPD_INFO = "SELECT SYSTEMUSER_ID, TIMESTAMP FROM SUPPLIERMODEL WHERE SUPPLIERMODEL_ID = ? FOR UPDATE ";
        
        // Pairs a visible-column index with the column selected for it; indices 4 and 5 match
        // getDBColumnNameByIndex and the columns[4] and columns[5] checks in dynamicGetCollection.
        additionalColumnsByRowNum = new Object[][]{
            {4, "SM.SYSTEMUSER_ID"},
            {5, "SM.TIMESTAMP"}
        };
    }

    @Override
    public List<SupplierModel> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
        // Search fields reuse the joined query of getCollection, so each result also carries the
        // supplier number and name.
        return getCollection(sc);
    }    
    
    @Override
    public ArrayList<SupplierModel> getCollection(SelectionCriteria sc) throws ServerArchipelException {                             
        Connection                      con = Transaction.getConnection();  
        PreparedStatement               stmt = null;   
        ResultSet                       rs = null;                   
        ArrayList<SupplierModel>          al = null;
        try { 
            // The join to SUPPLIER lets each row carry the supplier number and name without a
            // second query; any generic WHERE clause is appended after the join condition with
            // AND.
            String sqlStatement = "SELECT SM.SUPPLIERMODEL_ID, SM.SUPPLIER_ID, S.SUPPLIERNUMBER, S.NAME, SM.CODE, SM.DESCRIPTION, SM.REMARK, SM.DATEACTIVE, SM.DATEINACTIVE, SM.SYSTEMUSER_ID, SM.TIMESTAMP " +
                                  "FROM SUPPLIERMODEL SM, SUPPLIER S " +
                                   "WHERE SM.SUPPLIER_ID = S.SUPPLIER_ID "; 
            String sqlWhere = getSQLWhere(sc);
            // A null result from getSQLWhere means no conditions, so the query then returns every
            // model that has a matching supplier row.
            if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
           

            stmt = con.prepareStatement(sqlStatement);             
            int index = 1;
            // Values are bound only when a WHERE clause was generated, because the join itself has
            // no placeholders.
            if (sqlWhere != null) doBindVariables(index, stmt, sc);
            index = 1;
            rs = stmt.executeQuery();
            // The fetch size serves only as an initial capacity; the list grows as rows are added.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next()) {                                                                               
                SupplierModel aggregatedSupplier = new SupplierModel();
                index = 1;
                // Reads follow the SELECT list position by position: ID, supplier ID, number,
                // name, code, description, remark, the two dates, user and timestamp.
                aggregatedSupplier.setID(rs.getLong(index++));
                aggregatedSupplier.setSupplier(new Supplier(rs.getLong(index++)));
                aggregatedSupplier.getSupplier().setSupplierNumber(rs.getInt(index++));
                aggregatedSupplier.getSupplier().setName(rs.getString(index++));
                aggregatedSupplier.setCode(rs.getString(index++));
                aggregatedSupplier.setDescription(rs.getString(index++));
                aggregatedSupplier.setRemark(rs.getString(index++));
                aggregatedSupplier.setDateActive(rs.getDate(index++));
                aggregatedSupplier.setDateInactive(rs.getDate(index++));
                aggregatedSupplier.setSystemUserID(rs.getLong(index++));
                aggregatedSupplier.setTimestamp(rs.getTimestamp(index++));
               
                al.add(aggregatedSupplier);
            }
            
        } catch(Exception e) {
            // If the handler returns instead of throwing, al is returned as it stands, which may
            // be null or partly filled.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return  al;
    } 
    
    @Override
    public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {                             
        Connection                      con = Transaction.getConnection();  
        PreparedStatement               stmt = null;   
        ResultSet                       rs = null;                   
        ArrayList                       al = null;
        try { 
            // get the static part of the sql
            String sqlStatement = " FROM SUPPLIERMODEL SM WHERE 1 = 1";
            
            // extract the conditions which are handled separately from the generic where clause
            SelectionCriteria.ConditionObject co = null;
            
            // the supplier
            long supplierID = -1;
            co = sc.getConditionForField("SUPPLIER");
            if (sc != null && co != null) {
                // The condition value must be a Long; any other type raises ClassCastException,
                // which the catch block passes to the handler.
                supplierID = ((Long)co.value).longValue();
                // remove the supplier condition because it needs to be handled separately
                sc.removeCondition(co);
            }
            
            // the supplier model
            long smID = -1;
            co = sc.getConditionForField("SUPPLIERMODEL");
            if (sc != null && co != null) {
                // A model ID of 0 still counts as given, because the filter below tests smID >= 0;
                // the other IDs must be positive to take effect.
                smID = ((Long)co.value).longValue();
                // remove the supplier model condition because it needs to be handled separately
                sc.removeCondition(co);
            }
            
            // aggregated supplier product
            long aggSupplierProductID = -1;
            co = sc.getConditionForField("AGGSUPPLIERPRODUCT");
            if (sc != null && co != null) {
                aggSupplierProductID = ((Long)co.value).longValue();
                sc.removeCondition(co);
            }
            
            // laundry product
            long laundryProductID = -1;
            co = sc.getConditionForField("LAUNDRYPRODUCT");
            if (sc != null && co != null) {
                laundryProductID = ((Long)co.value).longValue();
                sc.removeCondition(co);
            }
            
            // laundry product size
            long laundryProductSizeID = -1;
            co = sc.getConditionForField("LAUNDRYPRODUCTSIZE");
            if (sc != null && co != null) {
                laundryProductSizeID = ((Long)co.value).longValue();
                sc.removeCondition(co);
            }
            
            // search only for active records
            boolean onlyActive = false;
            co = sc.getConditionForField("onlyactive");
            if (co != null) {
                // The value must be a Boolean; a false value still removes the condition but adds
                // no date filter.
                onlyActive = ((Boolean)co.value).booleanValue();
                sc.removeCondition(co);
            }
           
            
            
            // Runs after the special conditions have been removed, so the generic clause covers
            // only the fields that remain in sc.
            String sqlWhere = getSQLWhere(sc);    
            // The fragments below are appended in a fixed order: supplier, model, supplier
            // product, laundry product with its optional size, then active dates. The bind section
            // later sets values in that same order, so changing one order without the other shifts
            // every later parameter.
            if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            // add additional conditions
            
            // 1. supplier
            if (supplierID > 0) sqlStatement = sqlStatement.concat(" AND SM.SUPPLIER_ID = ? ");
            
            // 2. supplier model
            if (smID >= 0) sqlStatement = sqlStatement.concat(" AND SM.SUPPLIERMODEL_ID = ? ");
            
            // 3. aggregated supplier product
            if (aggSupplierProductID > 0) sqlStatement = sqlStatement.concat("AND EXISTS (SELECT ASP.AGGSUPPLIERPRODUCT_ID " +
                    		                                                       "FROM AGGSUPPLIERPRODUCT ASP " +
                    		                                                      "WHERE ASP.AGGSUPPLIERPRODUCT_ID = ? " +
                    		                                                        "AND ASP.SUPPLIERMODEL_ID = SM.SUPPLIERMODEL_ID) ");
            
            // 4. laundry products
            if (laundryProductID > 0) sqlStatement = sqlStatement.concat("AND EXISTS (SELECT 1 " +
                                                                                        "FROM PRODSIZEAGGSUPPLPRODSIZE PSPASPS         " +
                    		                                                   "WHERE PSPASPS.PRODUCT_ID = ?           " +
                    		                                                      (laundryProductSizeID > 0 ? " AND PSPASPS.SIZEDEFINITION_ID = ? " : "") +
                    		                                                       "AND EXISTS         " +
                    		                                                     "(SELECT 1 " +
                    		                                                        "FROM AGGSUPPLIERPRODUCTSIZE ASPS                 " +
                    		                                                       "WHERE ASPS.AGGSUPPLIERPRODUCTSIZE_ID =                       " +
                    		                                                             "PSPASPS.AGGSUPPLIERPRODUCTSIZE_ID                   " +
                    		                                                         "AND EXISTS                 " +
                    		                                                            "(SELECT 1 " +
                    		                                                               "FROM AGGSUPPLIERPRODUCT ASP                         " +
                    		                                                              "WHERE ASP.AGGSUPPLIERPRODUCT_ID =                               " +
                    		                                                                  "ASPS.AGGSUPPLIERPRODUCT_ID                           " +
                    		                                                                  // join the supplier products for the current supplier model
                    		                                                                "AND ASP.SUPPLIERMODEL_ID = SM.SUPPLIERMODEL_ID)))");
            
            // 5. active records only
            if (onlyActive) sqlStatement = sqlStatement.concat(" AND SM.DATEACTIVE <= ? AND SM.DATEINACTIVE >= ?");

            // determine the number of columns
            int nrCols = 8;
            
            // determine the visible columns, the order-bys and the additional columns
            boolean [] columns = getVisibleColumns(sc, nrCols);         
            // Visible and ordered columns are resolved from the criteria before the SQL is
            // prepared; columns holds one flag per column index and decides below which optional
            // columns are read.
            getOrdereredColumns(sc, nrCols);
            getVisibleAdditionalColumns(sc);
            
            // prepare the fixed columns
            // keep them consistent with getDBColumnNameByIndex
            String fixedColumns = "SM.SUPPLIERMODEL_ID, SM.CODE, SM.DESCRIPTION, SM.DATEACTIVE, SM.DATEINACTIVE "; 
            
            // Prepare the dynamic sql
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "SM.SUPPLIERMODEL_ID", this);               


            stmt = con.prepareStatement(sqlToExecute);             
            // The generic WHERE values are bound first, starting at parameter 1. The special
            // filters are bound after them. For example, with two generic conditions, supplier 7
            // and onlyActive, the code sets supplier 7 at index 3 and the two timestamps at 4 and
            // 5.
            int index = 1;
            // Set here the bind variables
            if (sqlWhere != null) doBindVariables(index, stmt, sc);
            // getNoConditions is read after the special conditions were removed, so it counts only
            // the generic ones; this step assumes one placeholder per remaining condition.
            index += sc.getNoConditions();
            
            if (supplierID > 0) stmt.setLong(index++, supplierID);
            
            if (smID >= 0) stmt.setLong(index++, smID);
            
            if (aggSupplierProductID > 0) stmt.setLong(index++, aggSupplierProductID);
            
            if (laundryProductID > 0) stmt.setLong(index++, laundryProductID);
            
            // The size is bound only together with a laundry product, because its placeholder
            // exists only inside the laundry-product subquery; a size given without a product is
            // left out of both the SQL and the binds.
            if (laundryProductID > 0 && laundryProductSizeID > 0) stmt.setLong(index++, laundryProductSizeID);
            
            if (onlyActive) {
                // Both bounds are the current time, so a model counts as active when DATEACTIVE <=
                // now and DATEINACTIVE >= now.
                stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            }
            
            // bind row load variables
            doBindRowLoadVariables(stmt, sc);
            
            rs = stmt.executeQuery();
            al = new ArrayList<>(rs.getFetchSize());
            // For a count select, the first column of the first row is the count and becomes the
            // only element. An empty result set falls through to the loop below and yields an
            // empty list.
            if (isCountSelect(sc) && rs.next()) {   // if this is a count select, only the count would be returned
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }    
            
            while (rs.next()) {                                                                               
                SupplierModel supplierModel = new SupplierModel();
                // The first five reads match fixedColumns. The optional columns follow only when
                // flagged visible, in index order 4 then 5, which keeps the counter aligned with
                // the SELECT list.
                index = 1;
                supplierModel.setID(rs.getLong(index++));
               
                supplierModel.setCode(rs.getString(index++));
                supplierModel.setDescription(rs.getString(index++));
                supplierModel.setDateActive(rs.getDate(index++)); 
                supplierModel.setDateInactive(rs.getDate(index++));   
                if (columns[4]) {
                    supplierModel.setSystemUserID(rs.getLong(index++));
                }
             
                if (columns[5]) {
                    supplierModel.setTimestamp(rs.getTimestamp(index++));
                }
                
                // The supplier is not part of this SELECT, so each row costs one extra query by
                // model ID; the supplier is null if no row matches.
                supplierModel.setSupplier(getSupplierInfo(supplierModel.getID()));
                
                al.add(supplierModel);
            }
            
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return  al;
    }    
    
    @Override
    public String getDBColumnNameByIndex(int index) {
    	switch (index) {
         // internal code of the supplier model
         case 0:                
             return "SM.CODE"; 
         // description of the supplier model
         case 1:                
             return "SM.DESCRIPTION";
         // date active for model        
         case 2:              
             return "SM.DATEACTIVE";           
         // date inactive for model    
         case 3:              
             return "SM.DATEINACTIVE";
         // systemuser_id
         case 4:                
             return "SM.SYSTEMUSER_ID";
         // timestamp
         case 5:
             return "SM.TIMESTAMP";
    	}
        return "";
    }
    
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("SUPPLIERMODEL")) return "SM.SUPPLIERMODEL_ID";
        if (property.equals("SUPPLIERMODELCODE")) return "SM.CODE";
        if (property.equals("SUPPLIERMODELDESCRIPTION")) return "SM.DESCRIPTION";
        if (property.equals("SUPPLIER") || "filterForSupplier".equals(property)) return "SM.SUPPLIER_ID";
        if (property.equals("STARTDATE")) return "SM.STARTDATE";
        if (property.equals("REMARK")) return "SM.REMARK";
        if (property.equals("DATEACTIVE")) return "SM.DATEACTIVE";
        if (property.equals("DATEINACTIVE")) return "SM.DATEINACTIVE";
        if (property.equals("LAUNDRYPRODUCT")) return "PSAS.PRODUCT_ID";
        if (property.equals("LAUNDRYPRODUCTSIZE")) return "PSAS.SIZEDEFINITION_ID";
        
        throw new IllegalArgumentException("Wrong property : " + property);
    }
    
    @Override
    public void loadInfo(PreparedStatement stmt, SupplierModel supplierModel) throws Exception {
        ResultSet rs = null;
        try {        
            //-- Set bind variables
            stmt.setLong(1, supplierModel.getID());
           
            //-- Execute sql statement
            rs = stmt.executeQuery();
           
            if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
           
            //-- Read all parameters
            int index = 2;
            // Only the supplier ID is known at this point; loadDetails loads the rest of the
            // supplier.
            supplierModel.setSupplier(new Supplier(rs.getLong(index++)));
            supplierModel.setCode(rs.getString(index++));
            supplierModel.setDescription(rs.getString(index++));
            supplierModel.setRemark(rs.getString(index++));
            supplierModel.setDateActive(rs.getDate(index++));
            supplierModel.setDateInactive(rs.getDate(index++));
            supplierModel.setSystemUserID(rs.getLong(index++));
            supplierModel.setTimestamp(rs.getTimestamp(index++));            
        } finally {
            DbUtils.close(rs);
        }
    }  

    @Override
    public void loadDetails(SupplierModel supplierModel) throws ServerArchipelException {        
        
        // load supplier and currency
        genericLoadInfo(supplierModel.getSupplier());  
        genericLoadInfo(supplierModel.getSupplier().getCurrency());  
        
        // load ordering terms
        SelectionCriteria scOT = new SelectionCriteria();
        // Each term list is fetched with its own criteria object, filtered by SUPPLIERMODEL equal
        // to this model's ID.
        scOT.addCondition("SUPPLIERMODEL", SelectionCriteria.EQUAL, Long.valueOf(supplierModel.getID()), SelectionCriteria.AND);
        supplierModel.setAllSupplierOrderingTerms(genericGetAll(scOT, AggSupplierOrderingTerms.class));
        
        // load pricing terms
        SelectionCriteria scPT = new SelectionCriteria();
        scPT.addCondition("SUPPLIERMODEL", SelectionCriteria.EQUAL, Long.valueOf(supplierModel.getID()), SelectionCriteria.AND);
        supplierModel.setAllSupplierPricingTerms(genericGetAll(scPT, AggSupplierPriceTerms.class));        
    }   

    @Override
    public long create(PreparedStatement stmt, SupplierModel po, long sysUserID) throws Exception {
        // Returns the ID generated for the new row.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, SupplierModel po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Binds the shared columns for both INSERT and UPDATE. On create, the new key comes from
     * getTableNextID and goes first, matching CREATE; on store, the existing key goes last,
     * matching the WHERE of STORE. Either way nine parameters are bound. SYSTEMUSER_ID takes the
     * caller's sysUserID and TIMESTAMP the current time, not the values held in the object.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long ID=0;
        SupplierModel supplierModel = (SupplierModel)po;
        int index = 1;
        
        if (createOperation) {
            ID = getTableNextID(Transaction.getConnection(), "SUPPLIERMODEL");    
            stmt.setLong(index++, ID);
            // The object receives its new ID before the insert runs, so actionsAfterCreatePO can
            // read it.
            po.setID(ID);
        }
            
        // A model without a supplier throws NullPointerException here.
        stmt.setLong(index++, supplierModel.getSupplier().getID());
        stmt.setString(index++, supplierModel.getCode());
        stmt.setString(index++, supplierModel.getDescription());
        stmt.setString(index++, supplierModel.getRemark());
        stmt.setDate(index++, supplierModel.getDateActive());
        stmt.setDate(index++, supplierModel.getDateInactive());      
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // An update that touches zero rows means the key no longer exists; inserts skip this
        // check. For example, storing model 42 after it was deleted raises NO_DATA_FOUND.
        if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);  
 
        // Stays 0 on store, since only the create branch assigns ID.
        return ID;
    }
    
    @Override
    protected void actionsAfterCreatePO(SupplierModel supplierModel) throws ServerArchipelException {
        // store the supplier ordering terms
        List<AggSupplierOrderingTerms> supplierOrderingTerms = supplierModel.getAllSupplierOrderingTerms();
        // On create, the ordering terms are stored with -1 as the first argument. On store, the
        // model's ID is passed instead.
        genericStoreAll((long)-1, supplierOrderingTerms);
        
        // store the supplier pricing terms: they carry no parent, so they get the new model's ID
        ArrayList<AggSupplierPriceTerms> supplierPricingTerms = supplierModel.getAllSupplierPricingTerms();
        genericStoreAll(supplierModel.getID(), supplierPricingTerms);
    } 
    
    @Override
    protected void actionsAfterStorePO(SupplierModel supplierModel) throws ServerArchipelException {
        // store the supplier ordering terms
        List<AggSupplierOrderingTerms> supplierOrderingTerms = supplierModel.getAllSupplierOrderingTerms();
        genericStoreAll(supplierModel.getID(), supplierOrderingTerms);
        
        // store the supplier pricing terms
        ArrayList<AggSupplierPriceTerms> supplierPricingTerms = supplierModel.getAllSupplierPricingTerms();
        genericStoreAll(supplierModel.getID(), supplierPricingTerms);
    }
    
    // retrieves the information about the supplier for a supplierModel
    public Supplier getSupplierInfo(long supplierModelID) throws ServerArchipelException {      
        // Only the first row is read; the method returns null when no supplier joins to the given
        // model ID.
        Connection con = Transaction.getConnection();    
        PreparedStatement               stmt = null;   
        ResultSet                       rs = null;                         
        Supplier supplier = null;
        try { 
            String sqlStatement = " SELECT S.SUPPLIER_ID, S.SUPPLIERNUMBER, S.NAME \n" +
                                  "  FROM SUPPLIER S, SUPPLIERMODEL SM \n" +
                                  " WHERE S.SUPPLIER_ID = SM.SUPPLIER_ID \n" +
                                  "   AND SM.SUPPLIERMODEL_ID = ? ";
            
            stmt = con.prepareStatement(sqlStatement);    
            stmt.setLong(1, supplierModelID);
            rs = stmt.executeQuery();
            if (rs.next()) {                                                                               
                supplier = new Supplier(rs.getLong(1));
                supplier.setSupplierNumber(rs.getInt(2));
                supplier.setName(rs.getString(3));
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return supplier;
    }

    @Override
    public ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException {
        Connection con = Transaction.getConnection();    
        PreparedStatement stmt = null;   
        ResultSet rs = null;                         
        ArrayList<SupplierModel> result = new ArrayList<>();
        try { 
            // The supplier product is active when DATEACTIVE <= today < DATEINACTIVE; here the
            // upper bound is exclusive, unlike the onlyactive filter in dynamicGetCollection.
            String sqlStatement = " SELECT DISTINCT SM.SUPPLIERMODEL_ID,\n" +
                                  "                 SM.SUPPLIER_ID,\n" +
                                  "                 SM.CODE,\n" +
                                  "                 SM.DESCRIPTION,\n" +
                                  "                 SM.REMARK,\n" +
                                  "                 SM.DATEACTIVE,\n" +
                                  "                 SM.DATEINACTIVE,\n" +
                                  "                 SM.SYSTEMUSER_ID,\n" +
                                  "                 SM.TIMESTAMP\n" +
                                  "  FROM SUPPLIERMODEL            SM,\n" +
                                  "       AGGSUPPLIERPRODUCT       ASP,\n" +
                                  "       AGGSUPPLIERPRODUCTSIZE   ASPS,\n" +
                                  "       PRODSIZEAGGSUPPLPRODSIZE PSAS\n" +
                                  " WHERE SM.SUPPLIERMODEL_ID = ASP.SUPPLIERMODEL_ID\n" +
                                  "   AND ASP.SUPPLIER_ID = ?\n" +
                                  "   AND ASP.DATEACTIVE <= ?\n" +
                                  "   AND ASP.DATEINACTIVE > ?\n" +
                                  "   AND ASP.AGGSUPPLIERPRODUCT_ID = ASPS.AGGSUPPLIERPRODUCT_ID\n" +
                                  "   AND ASPS.AGGSUPPLIERPRODUCTSIZE_ID = PSAS.AGGSUPPLIERPRODUCTSIZE_ID\n" +
                                  "   AND PSAS.PRODUCT_ID = ?\n" +
                                  "   AND PSAS.SIZEDEFINITION_ID = ? ";
            
            SelectionCriteria.ConditionObject co = null;
            
            // the supplier
            long supplierID = -1;
            co = condition.getConditionForField("SUPPLIER");
            if (condition != null && co != null) {
                supplierID = ((Long)co.value).longValue();
                condition.removeCondition(co);
            }
            
            // the product
            long productID = -1;
            co = condition.getConditionForField("LAUNDRYPRODUCT");
            if (condition != null && co != null) {
                productID = ((Long)co.value).longValue();
                condition.removeCondition(co); 
            }
            
            // laundry product size
            long sizeID = -1;
            co = condition.getConditionForField("LAUNDRYPRODUCTSIZE");
            if (condition != null && co != null) {
                sizeID = ((Long)co.value).longValue();
                // remove the size condition because it needs to be handled separately
                condition.removeCondition(co);
            }
            
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // A condition that was not given leaves its value at -1, and -1 is still bound.
            stmt.setLong(index++, supplierID);
            // A java.sql.Date of the current time serves as both date bounds.
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            
            rs = stmt.executeQuery();
            while (rs.next()) {
                // create a new supplier model instance
                index = 1;
                // Columns are read in SELECT order; the supplier carries only its ID.
                SupplierModel supplierModel = new SupplierModel(rs.getLong(index++));
                supplierModel.setSupplier(new Supplier(rs.getLong(index++)));
                supplierModel.setCode(rs.getString(index++));
                supplierModel.setDescription(rs.getString(index++));
                supplierModel.setRemark(rs.getString(index++));
                supplierModel.setDateActive(rs.getDate(index++));
                supplierModel.setDateInactive(rs.getDate(index++));
                supplierModel.setSystemUserID(rs.getLong(index++));
                supplierModel.setTimestamp(rs.getTimestamp(index++));
                
                result.add(supplierModel);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return result;
    }
    
    // checks whether there are supplier products with ordering terms level 1 for this supplier model
    @Override
    public boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException {
        // The UNION covers level-1 ordering terms on the supplier product itself and on any of its
        // sizes, and one row from either branch makes the result true. It returns false when
        // neither branch has a row, and also when the handler returns after an exception.
        Connection con = Transaction.getConnection();    
        PreparedStatement stmt = null;   
        ResultSet rs = null;                         
        try { 
            String sqlStatement = " SELECT 1\n" +
                                  "   FROM AGGSUPPLIERPRODUCT AGSP\n" +
                                  "  WHERE AGSP.SUPPLIERMODEL_ID = ?\n" +
                                  "    AND AGSP.ORDERTERMSLEVEL = ?\n" +
                                  " UNION\n" +
                                  " SELECT 1\n" +
                                  "   FROM AGGSUPPLIERPRODUCTSIZE AGSPS, AGGSUPPLIERPRODUCT AGSP\n" +
                                  "  WHERE AGSPS.AGGSUPPLIERPRODUCT_ID = AGSP.AGGSUPPLIERPRODUCT_ID\n" +
                                  "    AND AGSP.SUPPLIERMODEL_ID = ?\n" +
                                  "    AND AGSPS.ORDERTERMSLEVEL = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, supplierModelID);
            // The literal 1 is bound as the level for both branches, each right after that
            // branch's model ID.
            stmt.setInt(idx++, 1);
            stmt.setLong(idx++, supplierModelID);
            stmt.setInt(idx++, 1);
            
            rs = stmt.executeQuery();
            if (!rs.next()) return false;
            return true;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
    
    // checks whether there are supplier products with price terms level 1 for this supplier model
    @Override
    public boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException {
        // Same shape as hasOrderingTermsLinkedToSupplierProducts, but checks PRICETERMSLEVEL at
        // level 1 on supplier products and their sizes.
        Connection con = Transaction.getConnection();    
        PreparedStatement stmt = null;   
        ResultSet rs = null;                         
        try { 
            String sqlStatement = " SELECT 1  \n" +
                                  "  FROM AGGSUPPLIERPRODUCT AGSP  \n" +
                                  " WHERE AGSP.SUPPLIERMODEL_ID = ?  \n" +
                                  "   AND AGSP.PRICETERMSLEVEL = ?  \n" +
                                  " UNION  \n" +
                                  " SELECT 1  \n" +
                                  "  FROM AGGSUPPLIERPRODUCTSIZE AGSPS, AGGSUPPLIERPRODUCT AGSP  \n" +
                                  " WHERE AGSPS.AGGSUPPLIERPRODUCT_ID = AGSP.AGGSUPPLIERPRODUCT_ID  \n" +
                                  "   AND AGSP.SUPPLIERMODEL_ID = ?  \n" +
                                  "   AND AGSPS.PRICETERMSLEVEL = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, supplierModelID);
            stmt.setInt(idx++, 1);
            stmt.setLong(idx++, supplierModelID);
            stmt.setInt(idx++, 1);
            
            rs = stmt.executeQuery();
            if (!rs.next()) return false;
            return true;
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
}
