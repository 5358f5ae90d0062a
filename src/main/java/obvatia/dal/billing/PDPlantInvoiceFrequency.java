/*
 * Maps PLANTINVOICEFREQUENCY rows, each linking a plant to an invoice frequency for one document
 * type, to PlantInvoiceFrequency objects and back. The constructor sets the positional CREATE,
 * STORE, LOAD and REMOVE statements. loadInfo, create and store only bind and run a statement they
 * are given. The query methods take the current connection from Transaction, build their own SQL,
 * and close only their own statements and result sets. A row is keyed by plant id, invoice
 * frequency id and document type, and each loaded object's own id is set to the invoice frequency
 * id. Methods that prepare their own statements pass any failure to ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistent Delegate for PlantInvoiceFrequency.<br>
 *
 */

@Repository
public final class PDPlantInvoiceFrequency extends PersistenceDelegate<PlantInvoiceFrequency>
        implements IPDPlantInvoiceFrequency {

    /**
     * All four statements use the key order plant_id, invoicefrequency_id, documenttype.
     * createOrStore and loadInfo bind and read by position, so a column reordered here must be
     * reordered there too.
     */
    public PDPlantInvoiceFrequency() {
        // The three key columns come first, so create binds them at indexes 1 to 3 before the five
        // data values at 4 to 8.
        CREATE = "insert into PLANTINVOICEFREQUENCY "
                + "(plant_id, invoicefrequency_id, documenttype, defaultfrequency, correctioncutoffdate, systemuser_id, timestamp, keephistinvdataperiods) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?)";

        // Unlike CREATE, the keys sit in the WHERE clause at the end, so store binds the five data
        // values at 1 to 5 and the keys at 6 to 8.
        STORE = "update PLANTINVOICEFREQUENCY set defaultfrequency = ?, correctioncutoffdate = ?, systemuser_id = ?, "
                + " \ttimestamp = ?, keephistinvdataperiods = ? "
                + "  where plant_id = ? and invoicefrequency_id = ? and documenttype = ? ";

        LOAD = "select plant_id, invoicefrequency_id, documenttype, defaultfrequency, correctioncutoffdate, systemuser_id, timestamp, keephistinvdataperiods from PLANTINVOICEFREQUENCY where plant_id = ? "
                + " and "
                + "\tinvoicefrequency_id = ? and documenttype = ? ";

        REMOVE = "delete from PLANTINVOICEFREQUENCY where plant_id = ? and invoicefrequency_id = ? and documenttype = ?";
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Without the DIRECTINVOICEALLSERVICES module, rows with invoice frequency id 5 are left
        // out of the result.
        boolean directInvoiceAllServices = AppServer.getInstance()
                .hasModule(ABSModules.DIRECTINVOICEALLSERVICES);

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // "WHERE 0=0" is always true, so the optional frequency filter and the criteria can
            // each be appended with a leading "and" without checking whether a WHERE clause
            // already exists.
            String sqlStatement =
                    "SELECT PLANT_ID,INVOICEFREQUENCY_ID,DOCUMENTTYPE,DEFAULTFREQUENCY," +
                        " SYSTEMUSER_ID,TIMESTAMP, CORRECTIONCUTOFFDATE, KEEPHISTINVDATAPERIODS " +
                        "FROM PLANTINVOICEFREQUENCY " +
                        "WHERE 0=0 "
                        + ((!directInvoiceAllServices)?("and INVOICEFREQUENCY_ID <> 5"):(""));

            // append criteria to statement
            String sqlWhere = getSQLWhere(sc);
            // Placeholders come only from the criteria, so variables are bound only when
            // getSQLWhere returned a clause.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // bindvariables
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint for the row count and is used here as initial
            // capacity; the list still grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);

                PlantInvoiceFrequency plantinvoicefrequency = new PlantInvoiceFrequency();
                plantinvoicefrequency.setPlant(new Plant(id));
                plantinvoicefrequency.setInvoiceFrequency(new InvoiceFrequency(rs
                        .getLong(2)));
                // The entry's own id is the invoice frequency id, not the plant id, so entries for
                // different plants can share an id.
                plantinvoicefrequency.setID(rs.getLong(2));
                plantinvoicefrequency.setDocumentType(rs.getInt(3));
                plantinvoicefrequency.setDefaultFrequency("Y".equals(rs.getString(4)));
                plantinvoicefrequency.setSystemUserID(rs.getLong(5));
                plantinvoicefrequency.setTimestamp(rs.getTimestamp(6));
                	plantinvoicefrequency.setCorrectionDate(rs.getDate(7));
                plantinvoicefrequency.setKeepHistInvDataPeriods(rs.getInt(8));
                
                // Each row's InvoiceFrequency is built with only its id, then handed to
                // genericLoadInfo before the entry is added to the list.
                this.genericLoadInfo(plantinvoicefrequency.getInvoiceFrequency());
                al.add(plantinvoicefrequency);
            }
        } // try
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } // catch
        finally {

            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public InvoiceFrequency getMonthlyInvoiceFrequencyForStatementGenerationProcess(long plantId,
            int documentType) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Stays null when no row matches, so callers get null rather than an exception for a plant
        // without this frequency.
        InvoiceFrequency invoiceFrequency = null;

        try {

            // The join exposes the invoice frequency's own columns, and rows are matched by the
            // frequency number in the invoicefrequency table rather than by its id.
            String sqlStatement = "SELECT ifq.invoicefrequency_id, ifq.invoicefrequencynumber, ifq.factorydescription \n"
                    +
                    "FROM plantinvoicefrequency pifq, invoicefrequency ifq \n" +
                    "WHERE pifq.invoicefrequency_id = ifq.invoicefrequency_id \n" +
                    "      AND pifq.plant_id = ? \n" +
                    "      AND pifq.documenttype = ? \n" +
                    "      AND ifq.invoicefrequencynumber = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, plantId);
            stmt.setInt(idx++, documentType);
            // The frequency number is fixed at 110 and is not taken from the caller.
            stmt.setInt(idx++, 110);

            rs = stmt.executeQuery();

            // Only the first matching row is used; any further rows for the same plant and
            // document type are ignored.
            if (rs.next()) {

                idx = 1;
                invoiceFrequency = new InvoiceFrequency(rs.getLong(idx++));
                invoiceFrequency.setInvoiceFrequencyNumber(rs.getInt(idx++));
                invoiceFrequency.setFactoryDescription(rs.getString(idx++));
            } 
        } // try
        catch (Exception e) {

            ExceptionHandlerServer.handle(e);
        } // catch
        finally {
            DbUtils.close(rs, stmt);
        }

        return invoiceFrequency;
    }

    /**
     * Like getCollection for the given criteria, but also fills some fields of the
     * invoice frequency and its description in the current language.
     */
    @Override
    public ArrayList getInfoForComboBox(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // The language is read before the query because it is spliced into the description
        // sub-select as a literal, not bound as a parameter.
        long languageID = getSession().getCurrentLanguage().getID();
        try {
            // Plant-table columns that also exist in the invoicefrequency table are qualified to
            // avoid ambiguity. The description from getCFsDescriptionSubSelect is the fourteenth
            // and last column. This select does not include keephistinvdataperiods.
            String sqlStatement =
                    "SELECT PLANT_ID,\n" +
                        "       PLANTINVOICEFREQUENCY.INVOICEFREQUENCY_ID,\n" +
                        "       PLANTINVOICEFREQUENCY.DOCUMENTTYPE,\n" +
                        "       PLANTINVOICEFREQUENCY.DEFAULTFREQUENCY,\n" +
                        "       PLANTINVOICEFREQUENCY.SYSTEMUSER_ID,\n" +
                        "       PLANTINVOICEFREQUENCY.TIMESTAMP,\n" +
                        "       PLANTINVOICEFREQUENCY.CORRECTIONCUTOFFDATE,\n" +
                        "       INV.INVOICEFREQUENCYNUMBER,\n" +
                        "       INV.FACTORYDESCRIPTION,\n" +
                        "       INV.SYSTEMUSER_ID,\n" +
                        "       INV.TIMESTAMP,\n" +
                        "       INV.DEFAULTFREQUENCY,\n" +
                        "       INV.PRICEFREQUENCYNUMBER,"
                        + getCFsDescriptionSubSelect(
                                "INV.INVOICEFREQUENCY_ID", "INVOICEFREQUENCY", ""
                                        + languageID)
                        +
                        "  FROM PLANTINVOICEFREQUENCY,INVOICEFREQUENCY INV\n"
                        + "  WHERE PLANTINVOICEFREQUENCY.INVOICEFREQUENCY_ID = INV.INVOICEFREQUENCY_ID ";
            // append criteria to statement
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // bindvariables
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                PlantInvoiceFrequency plantinvoicefrequency = new PlantInvoiceFrequency();
                // idx walks the select list in order, so inserting a column in the SQL means
                // inserting a read at the same place here.
                plantinvoicefrequency.setPlant(new Plant(rs.getLong(idx++)));
                long id = rs.getLong(idx++);
                plantinvoicefrequency.setInvoiceFrequency(new InvoiceFrequency(id));
                plantinvoicefrequency.setID(id);
                plantinvoicefrequency.setDocumentType(rs.getInt(idx++));
                plantinvoicefrequency.setDefaultFrequency("Y".equals(rs.getString(idx++)));
                plantinvoicefrequency.setSystemUserID(rs.getLong(idx++));
                plantinvoicefrequency.setTimestamp(rs.getTimestamp(idx++));
                plantinvoicefrequency.setCorrectionDate(rs.getDate(idx++));

                // The frequency fields go straight onto the object held by the entry, so no extra
                // load is needed.
                InvoiceFrequency invoicefrequency = plantinvoicefrequency.getInvoiceFrequency();
                invoicefrequency.setInvoiceFrequencyNumber(rs.getInt(idx++));
                invoicefrequency.setFactoryDescription(rs.getString(idx++));
                invoicefrequency.setSystemUserID(rs.getLong(idx++));
                invoicefrequency.setTimestamp(rs.getTimestamp(idx++));
                invoicefrequency.setDefault("Y".equals(rs.getString(idx++)));
                invoicefrequency.setPriceFrequencyNumber(rs.getInt(idx++));
                // The description is tagged with the session's current language, the same one used
                // to build the sub-select.
                invoicefrequency.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));

                al.add(plantinvoicefrequency);
            }
        } // try
        catch (Exception e) {

            ExceptionHandlerServer.handle(e);
        } // catch
        finally {

            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, PlantInvoiceFrequency plantinvoicefrequency) throws Exception {

        ResultSet rs = null;
        try {


            // Both key objects must be set beforehand; otherwise this fails with the NO_DATA_FOUND
            // code before any statement is run.
            if (plantinvoicefrequency.getPlant() == null || plantinvoicefrequency.getInvoiceFrequency() == null) {

                throw new java.sql.SQLException("Fill plant and invFreq before load ", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // LOAD reads the row of the object's plant, frequency and document type.
            stmt.setLong(1, plantinvoicefrequency.getPlant().getID());
            stmt.setLong(2, plantinvoicefrequency.getInvoiceFrequency().getID());
            stmt.setInt(3, plantinvoicefrequency.getDocumentType());

            rs = stmt.executeQuery();

            // A missing row is reported with the same NO_DATA_FOUND code as the missing-key check
            // above, so callers cannot tell the two cases apart by code.
            if (!rs.next()) {
                throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Columns 1 and 2 are not read back, because the plant and frequency already on the
            // object are the ones used as keys.
            plantinvoicefrequency.setDocumentType(rs.getInt(3));
            plantinvoicefrequency.setDefaultFrequency("Y".equals(rs.getString(4)));
            plantinvoicefrequency.setCorrectionDate(rs.getDate(5));
            plantinvoicefrequency.setSystemUserID(rs.getLong(6));
            plantinvoicefrequency.setTimestamp(rs.getTimestamp(7));
            plantinvoicefrequency.setKeepHistInvDataPeriods(rs.getInt(8));
        } // try
        finally {

            // Only the result set is closed here; the statement is passed in, so the caller must
            // close it.
            DbUtils.close(rs);
        } // finally
    }

    /**
     * Both create and store use this method. The flag decides whether the three keys are bound
     * before the data values (CREATE layout) or after them (STORE layout). It returns the plant
     * id, not the entry's frequency-based id.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) 
    		throws Exception {

        PlantInvoiceFrequency plantinvoicefrequency = (PlantInvoiceFrequency) po;
        int index = 1;
        // Trace for create: keys go to 1 to 3, the default flag to 4, the date to 5, the user to
        // 6, the timestamp to 7 and the period count to 8. This matches the eight placeholders of
        // CREATE.
        if (createOperation) {

            stmt.setLong(index++, plantinvoicefrequency.getPlant().getID());
            stmt.setLong(index++, plantinvoicefrequency.getInvoiceFrequency().getID());
            stmt.setInt(index++, plantinvoicefrequency.getDocumentType());
        }
        // The boolean is stored as "Y" or "N"; readers treat only "Y" as true, so any other stored
        // value reads as false.
        stmt.setString(index++, plantinvoicefrequency.isDefaultFrequency() ? "Y" : "N");
        // A null correction date is never written. A fixed far-future date built by ABSDateUtils
        // is stored instead, so reloading such an object yields that date, not null.
        stmt.setDate(
        		index++,
        		plantinvoicefrequency.getCorrectionDate() != null
                            ? plantinvoicefrequency.getCorrectionDate()
                            : ABSDateUtils.getDate(2099, 12, 31, 0, 0, 0, 0));
        stmt.setLong(index++, sysUserID);
        // The timestamp is always the server's current time, and the object's own timestamp is
        // ignored.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, plantinvoicefrequency.getKeepHistInvDataPeriods());
        
        // Trace for store: the data values took indexes 1 to 5, so the keys land on 6 to 8, which
        // are the WHERE placeholders of STORE.
        if (!createOperation) {

            stmt.setLong(index++, plantinvoicefrequency.getPlant().getID());
            stmt.setLong(index++, plantinvoicefrequency.getInvoiceFrequency().getID());
            stmt.setInt(index++, plantinvoicefrequency.getDocumentType());
        }
        
        int rows = stmt.executeUpdate();
        // An update that matches no row is treated as missing data. For an insert the row count is
        // not checked, so a failed insert only surfaces as a driver exception.
        if (!createOperation && rows == 0) {

            throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Plant id is returned even on store, where create's caller may treat it as the new key;
        // the frequency and document type keys are not returned.
        return plantinvoicefrequency.getPlant().getID();
    }

    @Override
	public long create(PreparedStatement stmt, PlantInvoiceFrequency po, long sysUserID)
			throws Exception {
		// Inserts with the CREATE parameter layout.
		return createOrStore(stmt, po, sysUserID, true);
	}

    @Override
	public void store(PreparedStatement stmt, PlantInvoiceFrequency po, long sysUserID)
        throws Exception {
		// Updates with the STORE parameter layout; the returned plant id is discarded.
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
    public void removePlantInvoiceFrequency(long plantID, long invoiceFrequencyID, int documenttype) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, plantID);
            stmt.setLong(2, invoiceFrequencyID);
            stmt.setInt(3, documenttype);
            // A delete that matches no row is reported as NO_DATA_FOUND, so deleting an
            // already-removed entry does not pass silently.
            int rows = stmt.executeUpdate();
            if (rows == 0) {
                throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } // try
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } // catch
        finally {
            // Closing is wrapped separately so that a failure while closing also goes through the
            // exception handler.
            try {

                DbUtils.close(stmt);

            } // try
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } // catch

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList getInvoiceFrequenciesForBDE(long plant_ID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long languageID = getSession().getCurrentLanguage().getID();
        try {
            String sqlStatement =
                    "SELECT PIN.PLANT_ID,\n" +
                        "       PIN.INVOICEFREQUENCY_ID,\n" +
                        "       PIN.DOCUMENTTYPE,\n" +
                        "       PIN.DEFAULTFREQUENCY,\n" +
                        "       PIN.SYSTEMUSER_ID,\n" +
                        "       PIN.TIMESTAMP,\n" +
                        "       INV.FACTORYDESCRIPTION,\n" +
                        "       INV.INVOICEFREQUENCYNUMBER,\n" +
                        "       INV.DEFAULTFREQUENCY,\n" +
                        "       INV.SYSTEMUSER_ID,\n" +
                        "       INV.TIMESTAMP,\n" +
                        "       INV.PRICEFREQUENCYNUMBER,"
                        + getCFsDescriptionSubSelect(
                                "INV.INVOICEFREQUENCY_ID", "INVOICEFREQUENCY", ""
                                        + languageID)
                        +
                        "  FROM PLANTINVOICEFREQUENCY PIN,INVOICEFREQUENCY INV\n" + " WHERE PIN.PLANT_ID = ?\n"
                        + "   AND PIN.Invoicefrequency_Id = INV.Invoicefrequency_Id\n"
                        + "   AND (PIN.INVOICEFREQUENCY_ID = ? OR PIN.INVOICEFREQUENCY_ID = ? OR\n"
                        + "       PIN.INVOICEFREQUENCY_ID = ? OR PIN.INVOICEFREQUENCY_ID = ?)\n"
                        + "   AND DOCUMENTTYPE = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plant_ID);
            // Rows are limited to the four fixed frequency ids bound at parameters 2 to 5, matched
            // with OR.
            stmt.setInt(2, 10);
            stmt.setInt(3, 45);
            stmt.setInt(4, 110);
            stmt.setInt(5, 0);
            // Only document type 1 is selected, regardless of the caller.
            int docType = 1;
            stmt.setInt(6, docType);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {

                long id = rs.getLong(1);

                PlantInvoiceFrequency plantinvoicefrequency = new PlantInvoiceFrequency();
                plantinvoicefrequency.setPlant(new Plant(id));
                plantinvoicefrequency.setInvoiceFrequency(new InvoiceFrequency(rs
                        .getLong(2)));
                plantinvoicefrequency.setID(rs.getLong(2));
                plantinvoicefrequency.setDocumentType(rs.getInt(3));
                plantinvoicefrequency.setDefaultFrequency("Y".equals(rs.getString(4)));
                plantinvoicefrequency.setSystemUserID(rs.getLong(5));
                plantinvoicefrequency.setTimestamp(rs.getTimestamp(6));

                InvoiceFrequency invoicefrequency = plantinvoicefrequency.getInvoiceFrequency();
                invoicefrequency.setFactoryDescription(rs.getString(7));
                invoicefrequency.setInvoiceFrequencyNumber(rs.getInt(8));
                invoicefrequency.setDefault("Y".equals(rs.getString(9)));
                invoicefrequency.setSystemUserID(rs.getLong(10));
                invoicefrequency.setTimestamp(rs.getTimestamp(11));

                invoicefrequency.setPriceFrequencyNumber(rs.getInt(12));
                invoicefrequency.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(13)));
                al.add(plantinvoicefrequency);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

	@Override
	public InvoiceFrequency getSmallestInvoiceFrequencyForPlant(long plant_ID)
			throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        InvoiceFrequency invFreq = null;
        try {
        
            // MIN without GROUP BY always returns one row. With no qualifying frequency that row
            // holds NULL, which getLong reads as 0, so the result is an InvoiceFrequency with id 0
            // rather than null.
            String sqlStatement =
                    "SELECT MIN(INVOICEFREQUENCY_ID)   FROM PLANTINVOICEFREQUENCY  WHERE PLANT_ID = ?   "
                    +" AND INVOICEFREQUENCY_ID <> ?   "
                    +" AND INVOICEFREQUENCY_ID <> ?   "
                    +" AND INVOICEFREQUENCY_ID <> ?  "
                    ;

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,plant_ID);
            
            // Ids 0, 200 and 5 are excluded before the minimum is taken. For example, a plant with
            // ids 0, 10 and 45 yields 10.
            stmt.setInt(2,0);
            stmt.setInt(3,200);
            stmt.setInt(4,5);

            rs = stmt.executeQuery();
            // null is returned only when the result set is empty or the query fails before this
            // point.
            if (rs.next()) {
            	
            	invFreq = new InvoiceFrequency(rs.getLong(1));
            }
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return invFreq;
	}

    @Override
    public String getDBColumnByProperty(String property) {
      // Only these four properties can be mapped to columns. A null property fails with a
      // NullPointerException at the first comparison.
      if (property.equals("plant")) {
        return "PLANT_ID";
      }
      if (property.equals("documentType")) {
        return "DOCUMENTTYPE";
      }
      if (property.equals("invoiceFrequency")) {
        return "INVOICEFREQUENCY_ID";
      }
      if (property.equals("defaultFrequency")) {
          return "DEFAULTFREQUENCY";
      }
      // Any other property, including the correction date and the period count, is rejected
      // instead of being mapped to a guessed column.
      throw new IllegalArgumentException("Wrong property : " + property);
    }

	@Override
	public boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plant_ID)
			throws ServerArchipelException {
	    
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        InvoiceFrequency invFreq = null;
        
        try {
        
            // COUNT always yields one row, so the empty-result branch below is only a fallback.
            String sqlStatement =
                    "SELECT COUNT(1)   FROM PLANTINVOICEFREQUENCY  WHERE PLANT_ID = ?   "
                    +" AND INVOICEFREQUENCY_ID = ?   "
                    +" AND DOCUMENTTYPE = ?  ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,plant_ID);
            stmt.setLong(2,112L);
            stmt.setLong(3, 1);

            rs = stmt.executeQuery();
            if (rs.next()) {
            	
            	// Returns true for any count above zero; for example, one matching row for
            	// frequency id 112 and document type 1 gives true.
            	if (rs.getLong(1) > 0) {
            		
            		return true;
            	}
            	return false;
            }
            else {
            	return false;
            }
            
        } catch (Exception e) {
            // If the handler returns instead of throwing, the failure is reported to the caller as
            // false, the same as "not defined".
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
	}
	
}
