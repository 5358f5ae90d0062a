package obvatia.bl.session;

/**
 * Kind of a session: a desktop user with a single-task or full-task licence, or a transparent
 * session (mobile devices, web and server-side callers) that uses no licence.
 */
public enum SessionType {
	SINGLE_TASK,
	/**
	 * A new Session is FULL_TASK until setType.
	 */
	FULL_TASK,
	TRANSPARENT
}
