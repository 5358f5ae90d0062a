package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

/**
 * Persistent object: debtor record, with the fields its persistence delegate reads and writes.
 */
public class Debtor extends Customer {

	private static final long serialVersionUID = 1L;

	/**
	 * A Customer subclass, so a debtor carries all customer fields besides these two; both stay 0
	 * or null until set.
	 */
	private long contractUsage;
	/** Comment printed on the debtor's statements (a text with descriptions per language). */
	private PersistentObjectDesc statementComment;

	public Debtor() {
		super();
	}

	public Debtor(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public long getContractUsage() {
		return contractUsage;
	}

	public void setContractUsage(long contractUsage) {
		this.contractUsage = contractUsage;
	}

	public PersistentObjectDesc getStatementComment() {
		return statementComment;
	}

	public void setStatementComment(PersistentObjectDesc statementComment) {
		this.statementComment = statementComment;
	}

}
