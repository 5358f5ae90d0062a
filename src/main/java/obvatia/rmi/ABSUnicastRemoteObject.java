package obvatia.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base of the server's remote objects (the application server bound as "RemoteBridge"): an RMI
 * object exported when it is created, on the port that the system property
 * {@value #OBJECT_PORT_PROPERTY} names (any free port when it is not set), so that a firewall
 * between client and server can let that one port through besides the registry's.
 */
public class ABSUnicastRemoteObject extends UnicastRemoteObject {

    private static final long serialVersionUID = 1L;

    public static final String OBJECT_PORT_PROPERTY = "obvatia.rmi.objectPort";

    protected ABSUnicastRemoteObject() throws RemoteException {
        // Integer.getInteger gives 0 when the property is unset or not a number. 0 lets RMI choose
        // any free port.
        super(Integer.getInteger(OBJECT_PORT_PROPERTY, 0));
    }
}
