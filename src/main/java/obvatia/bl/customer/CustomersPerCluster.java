package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: customers per cluster record, with the fields its persistence delegate reads and writes.
 */
public class CustomersPerCluster extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Pairs one cluster with one customer; both stay null until set, since neither constructor nor
	 * fillDefaultValues fills them.
	 */
	private Cluster cluster;
	private Customer customer;

	public CustomersPerCluster() {
		super();
	}

	public CustomersPerCluster(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

}
