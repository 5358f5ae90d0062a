package obvatia.bl.delivery;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/**
 * Runs test work in one committed transaction of a session of plant 1 on a thread of its own, as the server runs a
 * client call; its failure is thrown here.
 */
public final class DeliveryTestSession {

  /** Work that may throw. */
  public interface Work {
    void run() throws Exception;
  }

  private DeliveryTestSession() {
  }

  public static void inPlantSession(Work work) throws Exception {
    ServerTestSupport.start();
    Throwable[] failure = new Throwable[1];
    Thread thread = new Thread(() -> {
      AppServer.startSession(AppServer.getInstance().createDummySession(new Plant(1)));
      try {
        ServerTestSupport.bean(DeliveryTestTransaction.class).inTransaction(work);
      } catch (Throwable t) {
        failure[0] = t;
      } finally {
        AppServer.endSession();
      }
    }, "delivery-test");
    thread.start();
    thread.join();
    if (failure[0] instanceof Exception)
      throw (Exception) failure[0];
    if (failure[0] != null)
      throw new AssertionError(failure[0]);
  }
}
