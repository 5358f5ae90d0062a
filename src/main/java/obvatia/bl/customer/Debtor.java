package obvatia.bl.customer;


/**
 * Persistent object: debtor record, with the fields its persistence delegate reads and writes.
 */
public class Debtor extends Customer {

	private static final long serialVersionUID = 1L;

	private long contractUsage;
	private String statementComment;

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

	public String getStatementComment() {
		return statementComment;
	}

	public void setStatementComment(String statementComment) {
		this.statementComment = statementComment;
	}

}
