package obvatia.proxy;

/**
 * Marks the application server itself as a target of RemoteBridge calls made without a session
 * (login, versions, settings needed before login).
 */
public interface IAppServerMgr {
}
