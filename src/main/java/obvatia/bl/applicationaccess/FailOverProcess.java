package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * Links a plant process to the application server that executes it.
 */
public class FailOverProcess extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ApplicationServer applicationServer;
	private PlantProcess plantProcess;

	public FailOverProcess() {
	}

	/**
	 * Only the ID is set; the process and the server stay null.
	 */
	public FailOverProcess(long id) {
		setID(id);
	}

	/** The failover row of a running process: keyed by the process, executed by the server. */
	public FailOverProcess(PlantProcess plantProcess, ApplicationServer applicationServer) {
		// The ID is taken from the process, so two rows built for the same process compare equal;
		// a null plantProcess throws here.
		setID(plantProcess.getID());
		this.plantProcess = plantProcess;
		this.applicationServer = applicationServer;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}


	/** Failover rows are kept per plant process: equal ids are the same process. */
	@Override
	public boolean equals(Object o) {
		// The server is ignored, so a hash set holds one row per process even when the servers
		// differ.
		return o instanceof FailOverProcess && ((FailOverProcess) o).getID() == getID();
	}

	@Override
	public int hashCode() {
		// Hashes the same ID that equals compares, keeping the two consistent.
		return Long.hashCode(getID());
	}
}
