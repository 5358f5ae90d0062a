package obvatia.dal;

import java.sql.PreparedStatement;

/**
 * A bean whose methods insert a SELECTIONCONDITION row under the transaction attributes that the
 * aspect test checks (a session must be bound to the thread).
 */
public class TransactionalTestService {

	/**
	 * The three methods differ only in their annotation and in the throw after the insert, so any
	 * difference in the row left behind comes from the transaction attributes.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void insertAndCommit(long id) throws Exception {
		insert(id);
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void insertAndFail(long id) throws Exception {
		insert(id);
		// The throw comes after the insert, so the row already exists when the failure leaves the
		// method.
		throw new IllegalStateException("failure after the insert");
	}

	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
	public void insertWithoutCommit(long id) throws Exception {
		insert(id);
	}

	private void insert(long id) throws Exception {
		// The connection comes from Transaction, not a parameter, so the insert runs in whatever
		// transaction is bound to the thread when the method is called.
		try (PreparedStatement stmt = Transaction.getConnection()
				.prepareStatement("insert into SELECTIONCONDITION (SELECTIONCONDITION_ID, FIELD) values (?, 'aspect')")) {
			stmt.setLong(1, id);
			stmt.executeUpdate();
		}
	}
}
