/*
 * An application server seen as a member of a cluster, adding the cluster and the server's status
 * within it. ApplicationAccessMgr builds it with the same id as the server row and copies the
 * server's name, port, key, user and timestamp into it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * An application server as member of a cluster, with its state in the cluster.
 */
public class AppServerClusterContent extends ApplicationServer implements obvatia.loadbalancer.IAppServerClusterContent, obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	private AppServerCluster appServerCluster;
	private int actualStatus;

	public AppServerClusterContent() {
	}

	public AppServerClusterContent(long id) {
		setID(id);
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public int getActualStatus() {
		return actualStatus;
	}

	public void setActualStatus(int actualStatus) {
		this.actualStatus = actualStatus;
	}

}
