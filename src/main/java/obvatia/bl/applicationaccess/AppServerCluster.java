/*
 * A cluster of application servers, with its code, description, type and member list, the server
 * holding the master role and a planned shutdown time. ApplicationAccessMgr loads a cluster by id
 * to read the shutdown time and to hand over the master role.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.sql.Timestamp;
import java.util.List;
import obvatia.bl.PersistentObject;

public class AppServerCluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private List<AppServerClusterContent> allApplicationServers = new ArrayList<>();
	private String code;
	private String description;
	/**
	 * tryToBecomeMaster replaces this when it is null or when its id is missing from the active
	 * server ids. For example, with master 5 and active servers 3 and 7, the role passes to the
	 * calling server.
	 */
	private ApplicationServer masterApplicationServer;
	private Timestamp timeToShutDown;
	private int type;

	public AppServerCluster() {
	}

	public AppServerCluster(long id) {
		setID(id);
	}

	public List<AppServerClusterContent> getAllApplicationServers() {
		return allApplicationServers;
	}

	public void setAllApplicationServers(List<AppServerClusterContent> allApplicationServers) {
		this.allApplicationServers = allApplicationServers;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ApplicationServer getMasterApplicationServer() {
		return masterApplicationServer;
	}

	public void setMasterApplicationServer(ApplicationServer masterApplicationServer) {
		this.masterApplicationServer = masterApplicationServer;
	}

	public Timestamp getTimeToShutDown() {
		return timeToShutDown;
	}

	public void setTimeToShutDown(Timestamp timeToShutDown) {
		this.timeToShutDown = timeToShutDown;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
