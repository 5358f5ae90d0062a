package obvatia.dal;

import obvatia.util.SelectionCriteria;

/**
 * Builds the dynamic (grid) selects of the PD classes: the select list from the fixed columns,
 * the needed additional columns and the visible columns, the ORDER BY of the ordered columns,
 * and the row range of a paged read or the count of a count select.
 */
public class PersistenceDelegateHelper {

	/**
	 * @param sc           the criteria (visible/ordered columns, row range, count select)
	 * @param sqlStatement the FROM and WHERE part
	 * @param fixedColumns the columns always read first
	 * @param idColumn     the key column, the order of last resort
	 * @param pd           the PD that maps column indexes to expressions
	 * @return the statement; a paged one ends with two markers for the first and last row
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String sqlStatement, String fixedColumns, String idColumn,
			PersistenceDelegate<?> pd) {
		if (pd.isCountSelect(sc)) {
			// The count wraps only the fixed columns and skips ORDER BY and paging, since neither
			// changes the number of rows.
			return "select count(*) from (select " + fixedColumns + " " + sqlStatement + ") CNT";
		}
		StringBuilder select = new StringBuilder("select ").append(fixedColumns);
		// the additional columns, in their row order
		boolean[] extraColumns = pd.getVisibleAdditionalColumns(sc);
		for (int r = 0; r < extraColumns.length; r++) {
			if (extraColumns[r]) {
				Object[] row = pd.additionalColumnsByRowNum[r];
				// The last element of an additional-column row is the select expression. The
				// elements before it are column indexes, which maxColumnIndex reads as Numbers.
				select.append(", ").append(row[row.length - 1]);
			}
		}
		// the visible columns, in index order
		int nrCols = maxColumnIndex(pd) + 1;
		boolean[] columns = pd.getVisibleColumns(sc, nrCols);
		for (int i = 0; i < nrCols; i++) {
			String column = pd.getDBColumnNameByIndex(i);
			if (columns[i] && column != null && !column.isEmpty()) {
				select.append(", ").append(column);
			}
		}
		select.append(' ').append(sqlStatement);

		// the ordered columns (index + 1, negative for descending), then the key
		StringBuilder orderBy = new StringBuilder();
		if (sc != null && sc.getOrderedColumns() != null) {
			for (Integer value : sc.getOrderedColumns()) {
				// Ordered values are 1-based and signed. For example, -3 orders by index 2
				// descending and 3 by index 2 ascending. Indexes that map to no column are
				// skipped.
				String column = pd.getDBColumnNameByIndex(Math.abs(value.intValue()) - 1);
				if (column != null && !column.isEmpty()) {
					orderBy.append(orderBy.length() == 0 ? " order by " : ", ").append(column)
							.append(value.intValue() < 0 ? " desc" : "");
				}
			}
		}
		// The key column always comes last, so rows with equal ordered values still get a fixed
		// order and page boundaries stay stable.
		orderBy.append(orderBy.length() == 0 ? " order by " : ", ").append(idColumn);
		select.append(orderBy);

		// A begin row of 0 means unpaged: the whole ordered select is returned.
		if (sc == null || sc.getBeginRow() == 0) {
			return select.toString();
		}
		// ROWNUM is taken outside the ordered subquery, so RN numbers rows in ORDER BY order. The
		// caller binds the first and last row to the two markers.
		return "select * from (select Q.*, ROWNUM RN from (" + select + ") Q) where RN between ? and ?";
	}

	/**
	 * The highest column index that the PD maps to an expression or an additional column.
	 */
	private int maxColumnIndex(PersistenceDelegate<?> pd) {
		int max = -1;
		try {
			// The scan checks indexes 0 to 499 and stops at the first RuntimeException. Higher
			// indexes are never looked at.
			for (int i = 0; i < 500; i++) {
				String column = pd.getDBColumnNameByIndex(i);
				if (column != null && !column.isEmpty()) {
					max = i;
				}
			}
		} catch (RuntimeException e) {
			// the PD knows no column of that index
		}
		if (pd.additionalColumnsByRowNum != null) {
			for (Object[] row : pd.additionalColumnsByRowNum) {
				for (int j = 0; j < row.length - 1; j++) {
					max = Math.max(max, ((Number) row[j]).intValue());
				}
			}
		}
		return max;
	}
}
