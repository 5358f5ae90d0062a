package obvatia.dal.transactiondebug;

/**
 * An entry of the transaction log's summary (SQLTracker.display): written by toString() when
 * shouldBeDisplayed() says so.
 */
public interface SQLLogPresentation {

	/**
	 * When false, the entry is left out of the summary and its toString() is not written.
	 */
	public boolean shouldBeDisplayed();
}
