package obvatia.ws.usaepay;

/**
 * Converts an ABS credit card transaction into the request type of the USAePay API.
 */
public interface IUsaEPayAdapter {
	<T> T convert();
}
