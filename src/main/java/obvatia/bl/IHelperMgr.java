package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

/**
 * Generic look-ups and column updates offered to the client and to other managers.
 */
public interface IHelperMgr extends IGenericManager {

	/**
	 * The idFieldName of the row of tableName whose fieldName equals value.
	 */
	public long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException;

	/**
	 * Sets columnName of the row id (key TABLENAME_ID) of tableName, and commits.
	 */
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	/**
	 * The number of rows of tableName whose fieldName equals fieldValue.
	 */
	public long getNumberOfLines(String tableName, String fieldName, Object fieldValue) throws ServerArchipelException;
}
