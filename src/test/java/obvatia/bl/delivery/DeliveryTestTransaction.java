package obvatia.bl.delivery;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Runs a piece of delivery work in one committed transaction, as a client's call or a process run does. */
@Service
@Scope("prototype")
public class DeliveryTestTransaction {

  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void inTransaction(DeliveryTestSession.Work work) throws Exception {
    work.run();
  }
}
