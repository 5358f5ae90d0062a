package obvatia.dal;

import org.springframework.stereotype.Component;

/**
 * Gives code outside this package the TransactionManager in use (e.g. for the database-logging
 * transaction of AppServer).
 */
@Component
public class TransactionHelper {

	/**
	 * Each call goes to TransactionManager.getInstance(); this bean keeps no reference of its own.
	 */
	public TransactionManager getTransMgrInstance() {
		return TransactionManager.getInstance();
	}
}
