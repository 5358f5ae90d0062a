package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN (stubs/): a plain local stand-in for the CardConnect REST gateway (outside system), an
 * HTTP server on 127.0.0.1 answering POST {url}/auth. Every authorization is DECLINED (response
 * status C, code 05) for the amount asked; a request without Basic authorization gets HTTP 401.
 * Only a test's own call of {@link #setAnswer(String, String, String)} may make it answer
 * otherwise. The plant's payment credentials URL is {@link #getURL()}. The bodies are JSON, so
 * the client reads them with Jackson. Run alone:
 * {@code java -cp <classes> standin.CardConnectStandInServer <port>}.
 */
public class CardConnectStandInServer implements AutoCloseable {
	private static final Pattern AMOUNT = Pattern.compile("\"amount\"\\s*:\\s*\"([^\"]*)\"");

	private final HttpServer server;
	private volatile String status = "C";
	private volatile String code = "05";
	private volatile String text = "Declined (stand-in)";

	public CardConnectStandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/auth", this::authorize);
		server.start();
	}

	/** For tests only: the answer of the following authorizations (e.g. "A", "00", "Approval"). */
	public void setAnswer(String status, String code, String text) {
		this.status = status;
		this.code = code;
		this.text = text;
	}

	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void authorize(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Any Basic header is let through here without reading its credentials; the real
		// CardConnect gateway checks them and refuses wrong ones.
		if (authorization == null || !authorization.startsWith("Basic ")) {
			send(exchange, 401, "{\"respstat\":\"C\",\"respcode\":\"401\",\"resptext\":\"Unauthorized\",\"amount\":\"0\"}");
			return;
		}
		Matcher matcher = AMOUNT.matcher(body);
		String amount = matcher.find() ? matcher.group(1) : "0";
		boolean approved = "A".equals(status);
		send(exchange, 200, "{\"respstat\":\"" + status + "\",\"respcode\":\"" + code + "\",\"resptext\":\"" + text
				+ "\",\"amount\":\"" + amount + "\",\"retref\":" + (approved ? "\"STANDIN1\"" : "null")
				+ ",\"authcode\":" + (approved ? "\"STANDIN\"" : "null") + "}");
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		CardConnectStandInServer server = new CardConnectStandInServer(Integer.parseInt(args[0]));
		System.out.println("CardConnect stand-in at " + server.getURL());
	}
}
