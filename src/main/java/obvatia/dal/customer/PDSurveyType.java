/*
 * Maps SurveyType objects to rows of the SURVEYTYPE table. The constructor hands the insert,
 * update, delete, single-row select and row-lock SQL to fields inherited from PersistenceDelegate,
 * while getCollection and loadInfo read columns in the same order that createOrStore binds them,
 * storing boolean flags as "Y" or "N". loadDetails and actionsAfterCreatePO read and write the
 * child question categories and questions through the base class's generic load and store helpers.
 * The column lists in the SQL strings and the read and bind indexes must stay in step, since every
 * value is located by position.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.bl.customer.SurveyTypeQuestionCategory;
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
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSurveyType extends PersistenceDelegate<SurveyType> implements IPDSurveyType {

	/**
	 * Fills the inherited statement fields once per instance, so each SQL string below is fixed
	 * when the repository is built.
	 */
	public PDSurveyType() {
        this.CREATE = getSQLInsert();
        this.STORE = getSQLUpdate();
        this.REMOVE = getSQLDelete();
        this.LOAD = getSQLSelectOneRecord();
        this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        ArrayList surveyTypes = null;
        try {
            sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if(sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a driver hint used here as the initial capacity; it does not
            // limit or predict the number of rows.
            surveyTypes = new ArrayList(rs.getFetchSize());
            while(rs.next()) {
                long id = rs.getLong(1);
                // Column 1 is the id already read, so field reading starts at column 2 and follows
                // the select list up to column 11.
                int index = 1;
                index++;
                SurveyType surveytype = new SurveyType(id);
                surveytype.setCode(rs.getString(index++));
                surveytype.setDescription(rs.getString(index++));
                // Only the exact string "Y" gives true; "N", any other value or SQL NULL gives
                // false.
                surveytype.setActive("Y".equals(rs.getString(index++)));
                surveytype.setFrequency(rs.getInt(index++));
                surveytype.setAutoAddNewCustomer("Y".equals(rs.getString(index++)));
                surveytype.setEntryViaWEB("Y".equals(rs.getString(index++)));
                surveytype.setExportToRouteAssistant("Y".equals(rs.getString(index++)));
                surveytype.setSystemUserID(rs.getLong(index++));
                surveytype.setTimestamp(rs.getTimestamp(index++));
                surveytype.setForStockTake("Y".equals(rs.getString(index++)));
                surveyTypes.add(surveytype);
            }
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return surveyTypes;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, SurveyType surveytype) throws Exception {
        ResultSet rs = null;
        try {
            int index = 1;
            stmt.setLong(1,surveytype.getID());
            rs = stmt.executeQuery();
            if(!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            index = 2;
            surveytype.setCode(rs.getString(index++));
            surveytype.setDescription(rs.getString(index++));
            surveytype.setActive("Y".equals(rs.getString(index++)));
            surveytype.setFrequency(rs.getInt(index++));
            surveytype.setAutoAddNewCustomer("Y".equals(rs.getString(index++)));
            surveytype.setEntryViaWEB("Y".equals(rs.getString(index++)));
            surveytype.setExportToRouteAssistant("Y".equals(rs.getString(index++)));
            surveytype.setSystemUserID(rs.getLong(index++));
            surveytype.setTimestamp(rs.getTimestamp(index++));
            surveytype.setForStockTake("Y".equals(rs.getString(index++)));
        } finally {
            DbUtils.close(rs);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadDetails(SurveyType surveyType) throws ServerArchipelException {

        // load lines
        List surveyTypeQuestionCategories = this.genericLoadAll(surveyType.getID(), SurveyTypeQuestionCategory.class);
        surveyType.setAllSurveyTypeQuestionCategories(surveyTypeQuestionCategories);

        ArrayList surveyTypeQuestions = new ArrayList();
        for(Iterator iterator = surveyTypeQuestionCategories.iterator(); iterator.hasNext();) {
            SurveyTypeQuestionCategory surveyTypeQuestionCategory = (SurveyTypeQuestionCategory)iterator.next();
            List questions = this.genericLoadAll(surveyTypeQuestionCategory.getID(), SurveyTypeQuestion.class);
            surveyTypeQuestions.addAll(questions);
        }
        surveyType.setAllSurveyTypeQuestions(surveyTypeQuestions);
    }


    /**
     * On create, a new id is fetched for SURVEYTYPE, set on the object and bound as parameter 1,
     * so the data fields occupy parameters 2 to 11. On store, the data fields occupy parameters 1
     * to 10 and the id is bound last as parameter 11 to match the update's where clause. The
     * returned value is the new id on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0L;
        int index = 1;
        SurveyType surveytype = (SurveyType)po;
        if(createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "SURVEYTYPE");
            } catch(Exception ex) {
                // The cause is not attached, so only the resource-bundle message reaches the
                // caller.
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            surveytype.setID(id);
            stmt.setLong(1,surveytype.getID());
            index++;
        }
        stmt.setString(index++,surveytype.getCode());
        stmt.setString(index++,surveytype.getDescription());
        stmt.setString(index++,surveytype.isActive() ? "Y" : "N");
        stmt.setInt(index++,surveytype.getFrequency());
        stmt.setString(index++,surveytype.isAutoAddNewCustomer() ? "Y" : "N");
        stmt.setString(index++,surveytype.isEntryViaWEB() ? "Y" : "N");
        stmt.setString(index++,surveytype.isExportToRouteAssistant() ? "Y" : "N");
        stmt.setLong(index++,sysUserID);
        // The current time is written regardless of the object's own timestamp, so every create or
        // store refreshes it.
        stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++,surveytype.isForStockTake() ? "Y" : "N");
        if(!createOperation) {
            stmt.setLong(index++,po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND; a create always returns the
        // new id.
        if(!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, SurveyType po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, SurveyType po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    private static String getSQLSelectAll() {
        return "select SURVEYTYPE_ID, CODE, DESCRIPTION, ACTIVE, FREQUENCY, AUTOADDNEWCUSTOMER, ENTRYVIAWEB, EXPORTTOROUTEASSISTANT, SYSTEMUSER_ID, TIMESTAMP, FORSTOCKTAKE from SURVEYTYPE where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return "select SURVEYTYPE_ID, CODE, DESCRIPTION, ACTIVE, FREQUENCY, AUTOADDNEWCUSTOMER, ENTRYVIAWEB, EXPORTTOROUTEASSISTANT, SYSTEMUSER_ID, TIMESTAMP, FORSTOCKTAKE from SURVEYTYPE where SURVEYTYPE_ID = ?";
    }

    private static String getSQLInsert() {
        // Asks getParams for 11 parameters, one for each column in the list, so adding a column
        // means changing both the list and the count.
        return "insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, DESCRIPTION, ACTIVE, FREQUENCY, AUTOADDNEWCUSTOMER, ENTRYVIAWEB, EXPORTTOROUTEASSISTANT, SYSTEMUSER_ID, TIMESTAMP, FORSTOCKTAKE) values ( " + getParams(11) + " )";
    }

    private static String getSQLUpdate() {
        return "update SURVEYTYPE set CODE = ?, DESCRIPTION = ?, ACTIVE = ?, FREQUENCY = ?, AUTOADDNEWCUSTOMER = ?, ENTRYVIAWEB = ?, EXPORTTOROUTEASSISTANT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, FORSTOCKTAKE = ?  where SURVEYTYPE_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from SURVEYTYPE where SURVEYTYPE_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Reads the last user and timestamp while locking the row with FOR UPDATE until the
        // surrounding transaction ends.
        return "select SYSTEMUSER_ID, TIMESTAMP from SURVEYTYPE where SURVEYTYPE_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if(property.equals("active")) {
            return "ACTIVE";
        }
        if(property.equals("autoAddNewCustomer")) {
            return "AUTOADDNEWCUSTOMER";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

		// executing actions after create
		@SuppressWarnings("unchecked")
		@Override
		protected void actionsAfterCreatePO(SurveyType surveyType) throws ServerArchipelException {

			// Categories are stored before questions, both under the newly assigned survey type
			// id, which is only available once the create has run.
			List list = surveyType.getAllSurveyTypeQuestionCategories();
			this.genericStoreAll(surveyType.getID(), list);
			list = surveyType.getAllSurveyTypeQuestions();
			this.genericStoreAll(surveyType.getID(), list);
		}
}
