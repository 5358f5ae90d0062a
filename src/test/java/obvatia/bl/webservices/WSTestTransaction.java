package obvatia.bl.webservices;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Runs test work in one committed transaction, as the Mgr that the web tier calls opens it. */
@Service
@Scope("prototype")
public class WSTestTransaction {

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public <T> T inTransaction(WSTestSupport.Work<T> work) throws Exception {
		return work.run();
	}
}
