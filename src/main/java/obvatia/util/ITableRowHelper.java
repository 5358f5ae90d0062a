package obvatia.util;

/**
 * Shapes the rows of a grid collection: a persistence delegate that gets one hands it each row
 * it read, and adds what it gives back.
 */
public interface ITableRowHelper {

    /** The row to add for a row read (the same row, another object, or null to leave it out). */
    Object processRow(Object row);
}
