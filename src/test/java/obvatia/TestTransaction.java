package obvatia;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Runs test work in one committed transaction of its own, as a Mgr that a client calls opens it. */
@Service
@Scope("prototype")
public class TestTransaction {

	/**
	 * REQUIRES_NEW opens a transaction of its own even inside a running one; doCommit makes it
	 * commit.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public <T> T inTransaction(ServerTestSupport.Work<T> work) throws Exception {
		return work.run();
	}
}
