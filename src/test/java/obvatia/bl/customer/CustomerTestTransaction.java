package obvatia.bl.customer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;

/** Runs a piece of customer work in one committed transaction, as a client's call or a process run does. */
@Service
@Scope("prototype")
public class CustomerTestTransaction {

	public interface Work {
		void run() throws Exception;
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void inTransaction(Work work) throws Exception {
		work.run();
	}
}
