package obvatia.loadbalancer;

/**
 * An application server as member of its cluster (implemented by AppServerClusterContent).
 */
public interface IAppServerClusterContent extends IApplicationServer {
}
