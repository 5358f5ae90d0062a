/*
 * Declares the persistence contract for one PersistentObject subtype T: creating, loading, storing
 * and removing objects, reading them from ResultSets, building SQL field lists and WHERE clauses,
 * and generic column, sequence and child-record operations. It extends the empty
 * IPersistenceDelegateBasic, so code can hold any delegate without naming T. Overloads differ
 * mostly by boolean flags for details, parent timestamps, IDs and dates. Only declarations are
 * given, so all behaviour lives in the implementing classes.
 */
package obvatia.dal;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * T is bound to PersistentObject, so every typed method accepts only objects from that hierarchy.
 */
public interface IPersistenceDelegate<T extends PersistentObject> extends IPersistenceDelegateBasic {

  /**
   * Both lockAndGetUpdateInfo forms return a POUpdateInfo for the object; the second also takes a
   * mainTableSelection string.
   */
  public POUpdateInfo lockAndGetUpdateInfo(T po) throws ServerArchipelException;
  public POUpdateInfo lockAndGetUpdateInfo(T po,String mainTableSelection) throws ServerArchipelException;
  public POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException;
  /**
   * Returns a typed ArrayList of T selected by a SelectionCriteria.
   */
  public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException;
  public long create(T po) throws ServerArchipelException;
  public long create(T po,boolean updateParentTimestamps) throws ServerArchipelException;
  /**
   * keepID comes first, which keeps this overload distinct from create(T, boolean), whose
   * parameters have the same types in the other order.
   */
  public long create(boolean keepID,T po) throws ServerArchipelException;
  public long createInfo(T po) throws ServerArchipelException;
	public String getTableFields();
	public int getTableFieldsCount();
  public String getTableFields(String mainAlias);
  public String getTableFields(String mainAlias,boolean details);
  public String getTableFields(boolean details);
  /**
   * These two, like getSequenceNextNumber, throw SQLException rather than ServerArchipelException,
   * so callers must handle raw JDBC errors.
   */
  public int readDataIntoObject(ResultSet rs, T po, int startIndex) throws SQLException;
  public int readDataIntoObject(ResultSet rs, T po, int startIndex,boolean includeDetails) throws SQLException;
  public void load(T po) throws ServerArchipelException;
  public void load(T po, boolean loadDetails) throws ServerArchipelException;
  public void loadInfo(T po) throws ServerArchipelException;
  public void loadInfo(T po, boolean includeDetails) throws ServerArchipelException;
  public void loadDetails(T po) throws ServerArchipelException;
  public void remove(long ID) throws ServerArchipelException;
  public void remove(long ID, boolean updateParentTimestamps) throws ServerArchipelException;
  public void remove(long ID, boolean checkUsedForeignKeys,boolean updateParentTimestamps) throws ServerArchipelException;
  public void store(T po) throws ServerArchipelException;
  public void store(T po,boolean updateParentTimestamps) throws ServerArchipelException;
  public void store(T po,boolean updateParentTimestamps,boolean storeDates) throws ServerArchipelException;
  public void storeInfo(T po) throws ServerArchipelException;
  /**
   * fields and values, like the lists in the methods below, are raw types, so their element types
   * are not checked at compile time; the dates are java.sql.Date.
   */
  public boolean checkLifeSpan(long ID, Date fromDate, Date toDate,ArrayList fields,ArrayList values) throws ServerArchipelException;
  public void checkTimestamp(T po) throws ServerArchipelException;
  public void checkTimestamp(T po, String tableFilter) throws ServerArchipelException;
  public ArrayList loadRelatedChildren(String childTable, long parentId, String columnName) throws ServerArchipelException;
  public void updateRelatedChildren(String childTable, String matchColumnName, long parentId, List elements) throws ServerArchipelException;
  public double getSumAmount(String columnName, String viewOrTableName, SelectionCriteria criteria) throws ServerArchipelException;
  public long getSequenceNextVal(String tableName) throws ServerArchipelException;
  public void updateStatus(String tableName, long id, long valueToSet) throws ServerArchipelException;
  public void updateColumn(String tableName, String columnName, long valueToSet, Object id) throws ServerArchipelException;
  public void updateByAddingToColumn(String tableName, String columnName, Object valueToAdd, String keyColumnName, Object keyValue) throws ServerArchipelException;
  /**
   * updateColumn has three overloads: a long value by id, the same with an explicit jdbcType int,
   * and an Object value keyed by any named column.
   */
  public void updateColumn(String tableName, String columnName, long valueToSet, Object id, int jdbcType) throws ServerArchipelException;
  public void updateColumn(String tableName, String columnName, Object valueToSet,String keyColumnName, Object keyValue, int jdbcType) throws ServerArchipelException;
  public long getUnique(T po) throws ServerArchipelException;
  public String getSequenceNextNumber(String sequenceName) throws SQLException;
  public void removeRecords(String tableName, String fieldName, Object parentArgument) throws ServerArchipelException;
  public void removeRecords(String tableName, String fieldName, Object parentArgument, String secondColumnName, Object secondParentArgument) throws ServerArchipelException;
  public void removeRecords(String tableName, ArrayList fieldNames, ArrayList parentArguments) throws ServerArchipelException;
  public boolean existsSequence(String sequenceName) throws ServerArchipelException;
  public Object selectOneColumnGeneric(String sqlSelectList) throws ServerArchipelException;
  public Object selectOneColumnGeneric(String sqlSelectList, SelectionCriteria SelCrit) throws ServerArchipelException;
	/**
	 * Declares no checked exception, unlike most members of this interface.
	 */
	public String getSQLWhere(SelectionCriteria criteria);
  /**
   * A third loadInfo overload that adds ignoreErrors to the includeDetails form.
   */
  public void loadInfo(T po,boolean includeDetails,boolean ignoreErrors) throws ServerArchipelException;

}
