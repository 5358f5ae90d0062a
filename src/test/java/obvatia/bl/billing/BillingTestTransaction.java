package obvatia.bl.billing;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Runs a piece of billing work in one committed transaction, as the client's Mgr call does. */
@Service
@Scope("prototype")
public class BillingTestTransaction {

  public interface Work {
    void run() throws Exception;
  }

  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void inTransaction(Work work) throws Exception {
    work.run();
  }
}
