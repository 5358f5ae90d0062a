/*
 * Wraps method calls in database transactions, chosen by AbsTransactional (client, per-session) or
 * AbsServerTransactional (server) annotations on a method or its class. Both around-advices read
 * doCommit, propagation and throwToCaller from the method's annotation, falling back to the
 * class's annotation, and pass them to one shared routine. That routine either runs the call
 * inside a transaction already open, or obtains a new Transaction from TransactionManager. A new
 * transaction is registered with AppServer as the current nested transaction, the call proceeds,
 * and the transaction is then unregistered and released. Commit, rollback and savepoints are
 * applied around the single proceed call.
 */
package obvatia.dal;

import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NestedTransactionProcessException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ProcessCancelledException;

import java.lang.reflect.Method;
import java.sql.Savepoint;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Central Transaction Handler. {@link AbsTransactional}
 * 
 */
@Aspect
public class AbsTransactionAspect {

	private static final Logger log = Logger.getLogger(AbsTransactionAspect.class);

	@Pointcut(value = "within(@obvatia.dal.AbsTransactional *)")
	public void beanWithAbsTransactionalAnnotation() {
	}

	@Pointcut(value = "execution(* *(..))")
	public void transactionalMethod() {
	}

	/**
	 * Matches every method execution in a class annotated AbsTransactional; the advice below also
	 * matches methods that carry the annotation directly, in any class.
	 */
	@Pointcut(value = "transactionalMethod() && beanWithAbsTransactionalAnnotation()")
	public void methodInsideBeanWithTransAnnotation() {
	}

	@Pointcut(value = "within(@obvatia.dal.AbsServerTransactional *)")
	public void beanWithAbsServerTransactionalAnnotation() {
	}

	/**
	 * Same pairing as above for AbsServerTransactional, used by the server advice.
	 */
	@Pointcut(value = "transactionalMethod() && beanWithAbsServerTransactionalAnnotation()")
	public void methodInsideBeanWithServerTransAnnotation() {
	}

	@SuppressWarnings("null")
	@Around("methodInsideBeanWithTransAnnotation() || @annotation(obvatia.dal.AbsTransactional)")
	public Object adviceAroundTransactional(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
		MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
		Method method = signature.getMethod();
		((Object) proceedingJoinPoint).getClass().isAnnotationPresent(AbsTransactional.class);
		// A server-transactional class (LoadBalancerMgr) inherits the Mgrs' class default too: its
		// methods without their own client annotation run in the server advice alone.
		if (method.getAnnotation(AbsTransactional.class) == null
				&& proceedingJoinPoint.getTarget().getClass().isAnnotationPresent(AbsServerTransactional.class)) {
			return proceedingJoinPoint.proceed();
		}
		// A method-level annotation wins over the class-level one; for example, a method marked
		// doCommit=false in a class marked doCommit=true runs with doCommit=false.
		AbsTransactional absTransAnnotation = method.getAnnotation(AbsTransactional.class) != null
				? method.getAnnotation(AbsTransactional.class) : proceedingJoinPoint.getTarget().getClass()
						.getAnnotation(AbsTransactional.class);

		boolean doCommit = absTransAnnotation.doCommit();
		Class<? extends Exception>[] throwToCaller = absTransAnnotation.throwToCaller();
		// false marks a client transaction, so the shared routine looks up the current session.
		return adviceAroundAnyTransactional(proceedingJoinPoint, false, doCommit, absTransAnnotation.propagation(),
				throwToCaller);
	}

	@SuppressWarnings("null")
	@Around("methodInsideBeanWithServerTransAnnotation() || @annotation(obvatia.dal.AbsServerTransactional)")
	public Object adviceAroundServerTransactional(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
		MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
		Method method = signature.getMethod();
		// Same precedence as the client advice: the method annotation first, then the target class
		// annotation.
		AbsServerTransactional absTransAnnotation = method.getAnnotation(AbsServerTransactional.class) != null
				? method.getAnnotation(AbsServerTransactional.class) : proceedingJoinPoint.getTarget().getClass()
						.getAnnotation(AbsServerTransactional.class);
		boolean doCommit = absTransAnnotation.doCommit();
		Class<? extends Exception>[] throwTocaller = absTransAnnotation.throwToCaller();
		// true skips the session lookup, so the transaction always comes from
		// getServerTransaction.
		return adviceAroundAnyTransactional(proceedingJoinPoint, true, doCommit, absTransAnnotation.propagation(),
				throwTocaller);
	}

	private Object adviceAroundAnyTransactional(final ProceedingJoinPoint proceedingJoinPoint,
			boolean serverTransaction, boolean doCommit, AbsPropagation propagation,
			Class<? extends Exception>[] throwToCaller) throws Throwable {
		String className = proceedingJoinPoint.getTarget().getClass().getName();
		String simpleClassName = proceedingJoinPoint.getTarget().getClass().getSimpleName();
		String methodName = proceedingJoinPoint.getSignature().getName();
		log.debug("Before invoking method:" + className + "." + methodName + " (doCommit=" + doCommit
				+ ", propagation=" + propagation + ") with PARAMS: " + Arrays.asList(proceedingJoinPoint.getArgs()));
		try {
			Session session = null;
			// Only client transactions read the session; a null session also falls through to a
			// server transaction below.
			if (!serverTransaction) {
				session = AppServer.getCurrentSession();
			}
			if (propagation != null) {
				// SUPPORTS never opens a transaction and runs with doCommit forced to false,
				// whatever the annotation says.
				if (propagation == AbsPropagation.SUPPORTS) {
					return invokeInNestedTransaction(propagation, proceedingJoinPoint, false);
				} else if ((propagation == AbsPropagation.REQUIRED || propagation == AbsPropagation.NESTED)
						&& AppServer.getTransactionsNumber() > 0) {
					// A transaction is already open: run inside it instead of
					// opening a new one
					return invokeInNestedTransaction(propagation, proceedingJoinPoint, false);
				}
			}
			Transaction trans = null;
			try {
				TransactionManager manager = TransactionManager.getInstance();
				if (session != null) {
					trans = manager.getTransaction(session, simpleClassName, methodName);
				} else {
					trans = manager.getServerTransaction(simpleClassName, methodName);
				}
				// Checked after the new transaction is obtained but before startNestedTransaction
				// registers it; the warning fires only when more than two transactions are
				// counted.
				if (shouldLogExtraDatabaseTransactions(className, methodName)) {
					String message = "Transactions already exist (number of already existing trans is "
							+ AppServer.getTransactionsNumber() + "). Current transaction: (Transaction@"
							+ trans.getUniqueID() + ") from " + className + "." + methodName + " with PARAMS: "
							+ Arrays.asList(proceedingJoinPoint.getArgs());
					log.fatal(message);
					ExceptionHandlerServer.addToLogOnly(message, ExceptionHandlerServer.LOG_DEBUG);
				}
				// This finally pairs endNestedTransaction with startNestedTransaction, so the
				// AppServer count is restored even when the call throws; the outer finally then
				// releases the transaction to the manager.
				try {
					AppServer.startNestedTransaction(trans);
					return invokeInNestedTransaction(propagation, proceedingJoinPoint, doCommit);
				} finally {
					AppServer.endNestedTransaction();
				}
			} finally {
				if (trans != null) {
					TransactionManager.getInstance().releaseTransaction(trans);
				}
			}
		} catch(ProcessCancelledException | TransactionShouldNotBeCommittedException e) {
			// Cancellation and no-commit signals go straight to the caller without passing through
			// the exception handler.
			throw e;
		} catch (Exception e) {
			// Any other exception is reported to ExceptionHandlerServer unless its type is listed
			// in throwToCaller; in both cases it is rethrown.
			if (!shouldThrowExceptionToCaller(throwToCaller, e)) {
				ExceptionHandlerServer.handle(e);
			}
			throw e;
		}
	}

	/**
	 * True when more than two transactions are open and the caller is not excluded; e.g. with 3
	 * open, a call from a class under obvatia.bl.invgen. returns false.
	 */
	public boolean shouldLogExtraDatabaseTransactions(String className, String methodName) {
		// callers below are excluded from the extra-transaction warning
		return AppServer.getTransactionsNumber() > 2 &&
				!(("obvatia.dal.applicationaccess.PDReportParam".equals(className))
						&& "createReportParams".equals(methodName))
				&& !(className.startsWith("obvatia.bl.invgen."))
				&& !("obvatia.bl.applicationaccess.LogProcessJob".equals(className));
	}

	private Object invokeInNestedTransaction(AbsPropagation propagation, final ProceedingJoinPoint proceedingJoinPoint,
			boolean doCommit) throws Throwable {
		Object returnObject = null;
		Savepoint sv = null;
		try {
			// Only NESTED sets a savepoint on the current connection, so only that part can be
			// undone on its own.
			if (propagation.equals(AbsPropagation.NESTED)) {
				sv = Transaction.getConnection().setSavepoint();
			}
			returnObject = proceedingJoinPoint.proceed();
			// Commit and rollback run only when this call owns the transaction; joined calls get
			// doCommit=false and leave both to the outer owner.
			if (doCommit) {
				Transaction.commit();
			}
		} catch (NestedTransactionProcessException ntpe) {
			// roll back only the nested part and continue
			if (propagation.equals(AbsPropagation.NESTED) && sv != null) {
				// The exception is not rethrown: the method returns null because proceed gave no
				// value, and outside NESTED nothing is rolled back or logged.
				Transaction.getConnection().rollback(sv);
				ExceptionHandlerServer.handleWithLogOnly(ntpe, "");
			}
		} catch (Exception e) {
			if (doCommit) {
				// The owning call rolls back before rethrowing, and the caller's finally blocks
				// still release the transaction.
				Transaction.rollback();
			}
			throw e;
		}
		return returnObject;
	}

	/**
	 * Matches by assignability, so listing a superclass covers its subclasses; e.g. listing
	 * SQLException matches an SQLIntegrityConstraintViolationException. A null array or a null
	 * exception gives false.
	 */
	private boolean shouldThrowExceptionToCaller(Class<? extends Exception>[] throwToCaller, Exception e) {
		if (throwToCaller != null && e != null) {
			for (Class<? extends Exception> c : throwToCaller) {
				if (c.isAssignableFrom(e.getClass())) {
					return true;
				}
			}
		}
		return false;
	}
}
