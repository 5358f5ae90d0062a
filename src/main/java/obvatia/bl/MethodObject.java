package obvatia.bl;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

import java.util.NoSuchElementException;

import org.springframework.aop.framework.Advised;
import org.springframework.aop.framework.AopContext;

/**
 * A prototype bean that carries out one piece of work. Its methods call each other through
 * self(this), so that the transaction attributes (AbsTransactional) of the called method apply.
 * A scheduled plant process is such a bean too: it is given its PlantProcess (initialize or
 * setPlantProcess) and then run (run or runScheduledProcess); each process overrides the entry
 * points it has.
 */
public interface MethodObject {

	/**
	 * The Spring proxy of this object while one of its advised methods runs (the context exposes
	 * the proxy); the object itself otherwise.
	 */
	@SuppressWarnings("unchecked")
	default <T> T self(T instance) {
		try {
			Object proxy = AopContext.currentProxy();
			// Only the proxy of this very instance is returned; a proxy current for another bean
			// would run that bean's advice instead.
			if (proxy instanceof Advised && ((Advised) proxy).getTargetSource().getTarget() == instance) {
				return (T) proxy;
			}
		} catch (Exception e) {
			// not called through a proxy
		}
		return instance;
	}

	/**
	 * The session of the running call; null in server work without a session.
	 */
	default Session getSession() {
		try {
			return AppServer.getCurrentSession();
		} catch (NoSuchElementException e) {
			return null;
		}
	}

	/**
	 * Gives a scheduled process its plant process before run().
	 */
	default void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		setPlantProcess(plantProcess);
	}

	default void setPlantProcess(PlantProcess plantProcess) {
		// Only scheduled processes override this, so initialize on any other bean throws here.
		throw new UnsupportedOperationException(getClass().getSimpleName() + " is not a scheduled process");
	}

	/**
	 * Runs the scheduled process given by initialize.
	 */
	default void run() throws Exception {
		// A process overrides run or runScheduledProcess; with neither overridden, run throws
		// UnsupportedOperationException.
		runScheduledProcess();
	}

	default void runScheduledProcess() throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " is not a scheduled process");
	}
}
