package obvatia.ws.vertex;

import com.vertexinc.oseries.services.types90.VertexEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Sends one VertexEnvelope as XML (HTTP POST, text/xml) to the Vertex URL of a setting and reads
 * the envelope that comes back. Used by the tax area lookup and the tax quotation clients.
 */
final class VertexEnvelopeExchange {

	/** Connect and read timeout of a Vertex call, in milliseconds. */
	static final int TIMEOUT_MS = 30000;

	private static volatile JAXBContext context;

	private VertexEnvelopeExchange() {
	}

	/**
	 * One JAXBContext is shared, because building one is costly and it is thread-safe. Concurrent
	 * first calls may each build one, and either will serve.
	 */
	static JAXBContext context() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(VertexEnvelope.class);
		}
		return context;
	}

	static String toXML(VertexEnvelope envelope) throws JAXBException {
		// A new marshaller for each call, since marshallers are not thread-safe.
		Marshaller marshaller = context().createMarshaller();
		// Indented output. This same text is both sent and logged.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter writer = new StringWriter();
		marshaller.marshal(envelope, writer);
		return writer.toString();
	}

	static VertexEnvelope fromXML(String xml) throws JAXBException {
		return (VertexEnvelope) context().createUnmarshaller().unmarshal(new StringReader(xml));
	}

	/**
	 * POSTs the request text and returns the answer text. An HTTP status other than 200 is an
	 * IOException carrying the status and the answer text.
	 */
	static String post(String url, String requestXML) throws java.io.IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take up to 30 s, and each read may wait up to 30 s more.
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				// Encoded as UTF-8 to match the charset declared in Content-Type.
				out.write(requestXML.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			// getInputStream throws on statuses of 400 and above, so the error stream is read
			// instead. A missing stream gives an empty answer.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : read(in);
			// Only 200 counts as success. Any other status, other 2xx codes included, is thrown
			// with its body text.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + status + " from " + url + ": " + answer);
			}
			return answer;
		} finally {
			// Runs on success and on every exception alike.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = input.read(chunk)) > 0) {
				buffer.write(chunk, 0, n);
			}
			// Always decoded as UTF-8, whatever charset the answer declares.
			return buffer.toString("UTF-8");
		}
	}
}
