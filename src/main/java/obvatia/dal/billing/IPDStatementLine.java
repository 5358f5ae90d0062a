/*
 * Declares the persistence delegate for StatementLine objects and adds no operations of its own.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.StatementLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStatementLine extends IPersistenceDelegate<StatementLine> {

}
