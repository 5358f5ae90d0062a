/*
 * Maps AccessRightsList records to the ACCESSRIGHTSLIST table: reading lists of them, loading one
 * by ID, and inserting or updating one, each with a Dialogs reference, three Y/N rights flags and
 * the last editing user and time. The constructor fills the inherited SQL fields from the private
 * builders at the bottom. Inserts and updates both go through createOrStore, and the after-create
 * and after-store hooks then save the child AccessRightFieldLists under the parent ID. Rows are
 * read by column position, so each reader depends on the column order of its query.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.UserAccessRightsList;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDAccessRightsList extends PersistenceDelegate<AccessRightsList> implements IPDAccessRightsList{
	/**
	 * Each instance holds its own copies of the SQL texts, built once here and not changed
	 * afterwards.
	 */
	public PDAccessRightsList() {
		super();
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<AccessRightsList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// ------- Используем PreparedStatement с параметрами (Bind Variables)
			String sqlStatement = getSQLSelectAll();
			// A null result means there are no criteria, so both the AND clause and the parameter
			// binding are skipped.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// The base query already ends in a WHERE join condition, so criteria are appended
				// with AND. For example, "arl.DIALOG_ID = ?" gives "... where d.DIALOG_ID =
				// arl.DIALOG_ID AND arl.DIALOG_ID = ?".
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			//----------------------------------------------
			stmt = con.prepareStatement(sqlStatement);
            // Если запрос параметризован (Bind Variables), необходимо передать в метод doBindVariables запрошенные критерии
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// создаем пустой список
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				//----- Загрузка данных
				int index = 1;
				// Positions follow getSQLSelectAll: ID, code, name, dialog ID, add, modify,
				// delete, user ID, timestamp.
				long id = rs.getLong(index++);
				// Создаем новый объект (POJO)
				AccessRightsList arl = new AccessRightsList(id);
				{
				  // ------- Скалярные данные
				  arl.setCode(rs.getString(index++));
				  arl.setName(rs.getString(index++));
				  
				  {
				  // ------- Загрузка ссылки Dialog. Создаем объект с найденным ID и вызываем его загрузку. Загружаем только Info.
				  Dialogs dlg = new Dialogs(rs.getLong(index++));
				  // This runs one more load per row to fill the dialog's info.
				  genericLoadInfo(dlg);
				  // присваиваем локальную ссылку Dialog
				  arl.setDialog(dlg);
				  }  // Ссылка Dialog загружена
				  // Any value other than "Y", including null, gives false.
				  arl.setAdd("Y".equals(rs.getString(index++)));
				  arl.setModify("Y".equals(rs.getString(index++)));
				  arl.setDelete("Y".equals(rs.getString(index++)));
				  
				  // ------- Загрузка данных об обработке записи
				  arl.setSystemUserID(rs.getLong(index++));
				  arl.setTimestamp(rs.getTimestamp(index++));
				}
				//----- Данные загружены
				// Добавляем объект в конец списка
				al.add(arl);
			}
		} catch (Exception e) {
			// If the failure comes before the list is created, al is still null when it reaches
			// the return.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// Only the result set and statement are closed. The connection comes from
				// Transaction and is left open.
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
	
	@Override
	public void loadInfo(PreparedStatement stmt, AccessRightsList arl)
			throws Exception {
		ResultSet rs = null;
		int index = 1;
		try {
				// The ID is bound to parameter 1, so the caller's statement must have it as its
				// first placeholder, as the LOAD query does.
				stmt.setLong(1, arl.getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					// Reading starts at column 2 because the ID in column 1 is already known.
					index = 2;
		   		  // ------- Скалярные данные
					  arl.setCode(rs.getString(index++));
					  arl.setName(rs.getString(index++));
					  
					  // ------- Ссылка Dialog. Создаем объект с найденным ID
					  arl.setDialog(new Dialogs(rs.getLong(index++)));
					  arl.setAdd("Y".equals(rs.getString(index++)));
					  arl.setModify("Y".equals(rs.getString(index++)));
					  arl.setDelete("Y".equals(rs.getString(index++)));
					  
					  // ------- Загрузка данных об обработке записи
					  arl.setSystemUserID(rs.getLong(index++));
					  arl.setTimestamp(rs.getTimestamp(index++));
					
					/*
					 * загрузка коллекции дочерних объектов
					 */
					List<AccessRightFieldLists> listArfl = genericLoadAll(arl.getID(), AccessRightFieldLists.class);
					arl.setListArfl(listArfl);
				}else {
					// A missing row is reported as an SQLException carrying the NO_DATA_FOUND
					// code.
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
		}finally
		{
			// The statement belongs to the caller, so only the result set is closed.
			DbUtils.close(rs);
		}

	}

	@Override
	public void loadDetails(AccessRightsList arl) throws ServerArchipelException {
		  // ------- Загрузка ссылки Dialog
		  genericLoadInfo(arl.getDialog());
	}

	@Override
	protected void actionsAfterCreatePO(AccessRightsList arl) throws ServerArchipelException {
		  // On create, the ID comes from the one createOrStore assigned before the insert.
		  genericStoreAll(arl.getID(), arl.getListArfl());
	}

	@Override
	protected void actionsAfterStorePO(AccessRightsList arl) throws ServerArchipelException {
		  genericStoreAll(arl.getID(), arl.getListArfl());
	}

	/**
	 * Insert binds 1 ID, 2 code, 3 name, 4 dialog, 5–7 add/modify/delete, 8 user, 9 timestamp.
	 * Update shifts these down by one and binds the ID as parameter 9 for the WHERE clause. In
	 * both cases that is nine placeholders.
	 */
	public long createOrStore(PreparedStatement stmt, AccessRightsList arl, long sysUserID, boolean createOperation) throws Exception {
		long id = 0L;
		int index = 1;
		if (createOperation) {
			try {
				// The new ID is taken before the insert and stored on the object so that the
				// after-create hook can see it.
				id = getTableNextID(Transaction.getConnection(),"ACCESSRIGHTSLIST");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			arl.setID(id);
			stmt.setLong(1, arl.getID());
			index++;
		}
		  // ------- Скалярные данные - заполнение ввода
		  stmt.setString(index++, arl.getCode());
		  stmt.setString(index++, arl.getName());
		  
		  // ------- Поле ссылки Dialog. 
		  stmt.setLong(index++,arl.getDialog().getID());
		  stmt.setString(index++, arl.isAdd()?"Y":"N");
		  stmt.setString(index++, arl.isModify()?"Y":"N");
		  stmt.setString(index++, arl.isDelete()?"Y":"N");
		  
		  // ------- Поле временных данных
		  stmt.setLong(index++, sysUserID);
		  // The stored time is the server's current time, not the one held on the object.
		  stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		  if (!createOperation) {
		    // в режиме store задаем параметр условия WHERE {ID} = ?
		    stmt.setLong(index++, arl.getID());
		  }
		  
		int rows = stmt.executeUpdate();
		// проверка удачности завершения операции
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// Returns 0 when storing, since no ID is generated.
		return id;
	}

	/**
	 * Метод, получающий все элементы справочника AccessRightsList, входящие в группу user_group
	 * @param userGroup_id - ИД справочника UserGroup, для которого следует возвратить коллекцию
	 * @return список элементов, входящих в группу
	 */
	@Override
	public ArrayList<UserAccessRightsList> getAllForUserGroup(long userGroup_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			String sqlStatement = 
					"SELECT * FROM accessrightslist arl "
					+ "WHERE arl.accessrightslist_id IN (SELECT ugarl.accessrightslist_id "
					+ "FROM usergroupaccessrightslist ugarl WHERE ugarl.usergroup_id = ? )";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, userGroup_id);
			rs = stmt.executeQuery();
			// создаем пустой список
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				//----- Загрузка данных
				int index = 1;
				long id = rs.getLong(index++);
				// Создаем новый объект (POJO)
				AccessRightsList arl = new AccessRightsList(id);
				{
				  // ------- Скалярные данные
				  arl.setCode(rs.getString(index++));
				  arl.setName(rs.getString(index++));
				  
				  {
				  // ------- Загрузка ссылки Dialog. Создаем объект с найденным ID и вызываем его загрузку. Загружаем только Info.
				  Dialogs dlg = new Dialogs(rs.getLong(index++));
				  genericLoadInfo(dlg);
				  // присваиваем локальную ссылку Dialog
				  arl.setDialog(dlg);
				  }  // Ссылка Dialog загружена
				  arl.setAdd("Y".equals(rs.getString(index++)));
				  arl.setModify("Y".equals(rs.getString(index++)));
				  arl.setDelete("Y".equals(rs.getString(index++)));
					
				  // ------- Загрузка данных об обработке записи
				  arl.setSystemUserID(rs.getLong(index++));
				  arl.setTimestamp(rs.getTimestamp(index++));
				  
				  // This runs one more query per record to load its field lists.
				  arl.setListArfl(genericLoadAll(arl.getID(), AccessRightFieldLists.class));
				}
				UserAccessRightsList garl = new UserAccessRightsList();
				garl.setArl(arl);
				//----- Данные загружены
				// Добавляем объект в конец списка
				al.add(garl);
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
		return al;
	}

	@Override
	public long create(PreparedStatement stmt, AccessRightsList po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, AccessRightsList po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	/**
	 * The inner join to DIALOGS drops records whose dialog row is missing. The query ends in a
	 * WHERE clause so that getCollection can append AND.
	 */
	private static String getSQLSelectAll() {
		return
				  " select arl.ACCESSRIGHTSLIST_ID, arl.CODE, arl.NAME, d.DIALOG_ID,"
				+ " arl.ADDRIGHT, arl.MODIFYRIGHT, arl.DELETERIGHT,"
				+ " arl.SYSTEMUSER_ID, arl.TIMESTAMP "
				+ " from ACCESSRIGHTSLIST arl, DIALOGS d where d.DIALOG_ID = arl.DIALOG_ID";

	}
	/**
	 * This query has no join, so a record is found even if its dialog row is missing.
	 */
	private static String getSQLSelectOneRecord() {
		return
				  " select ACCESSRIGHTSLIST_ID, CODE, NAME, DIALOG_ID,"
				+ " ADDRIGHT, MODIFYRIGHT, DELETERIGHT,"
				+ " SYSTEMUSER_ID, TIMESTAMP "
				+ " from ACCESSRIGHTSLIST "
				+ " where ACCESSRIGHTSLIST_ID = ? ";
	}
	/**
	 * The nine placeholders match the nine columns in the order createOrStore binds them.
	 */
	private static String getSQLInsert() {
		return
				  " insert into ACCESSRIGHTSLIST "
				+ " (ACCESSRIGHTSLIST_ID, CODE, NAME, DIALOG_ID,"
				+ " ADDRIGHT, MODIFYRIGHT, DELETERIGHT,"
				+ " SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(9) + " )";
	}
	/**
	 * The ID placeholder comes last, matching the final setLong in createOrStore.
	 */
	private static String getSQLUpdate() {
		return 
				  " update ACCESSRIGHTSLIST "
				+ " set  CODE = ?, NAME = ?, DIALOG_ID = ?, ADDRIGHT = ?, MODIFYRIGHT = ?, DELETERIGHT = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where ACCESSRIGHTSLIST_ID = ? ";
	}
	private static String getSQLDelete() {
		return " delete from ACCESSRIGHTSLIST where ACCESSRIGHTSLIST_ID = ? ";
	}
	/**
	 * FOR UPDATE locks the row until the transaction ends and returns its current user and
	 * timestamp.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from ACCESSRIGHTSLIST where ACCESSRIGHTSLIST_ID = ? for update ";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only DIALOG_ID is supported, mapped to the alias arl used in getSQLSelectAll; any other
		// property throws.
		if ( property.equals( "DIALOG_ID" ) ) {
			return "arl.DIALOG_ID";
		}
		else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

}
