package obvatia.bl.session;

import obvatia.dal.AbsTransactional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Runs the work of one plant process execution in a transaction of the process's session,
 * committed when the work ends (rolled back when it throws). Process classes that open their own
 * transactions (REQUIRES_NEW) still do so; the others (e.g. the database scripts) get this one.
 */
@Service
@Scope("prototype")
public class PlantProcessTransaction {

	/** The work of a process run. */
	@FunctionalInterface
	public interface Work {
		/**
		 * Any exception thrown here reaches the caller of run unchanged.
		 */
		void run() throws Exception;
	}

	/**
	 * The prototype scope makes every bean lookup a new instance.
	 */
	@AbsTransactional(doCommit = true)
	public void run(Work work) throws Exception {
		work.run();
	}
}
