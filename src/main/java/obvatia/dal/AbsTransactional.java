package obvatia.dal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the annotated method (or every method of the annotated class) in a transaction of the
 * current session (see AbsTransactionAspect).
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface AbsTransactional {

	/** Commit when the method returns (and roll back when it throws), if it opened the transaction. */
	boolean doCommit() default false;

	// REQUIRED joins a transaction already open on the thread, so doCommit has an effect only when
	// this method opened it.
	AbsPropagation propagation() default AbsPropagation.REQUIRED;

	/** Exceptions that go to the caller without passing the central exception handler. */
	Class<? extends Exception>[] throwToCaller() default {};
}
