package standin;

import obvatia.ws.taxhu.types.BasicResponseType;
import obvatia.ws.taxhu.types.BasicResultType;
import obvatia.ws.taxhu.types.InvoiceData;
import obvatia.ws.taxhu.types.InvoiceOperationType;
import obvatia.ws.taxhu.types.InvoiceStatusType;
import obvatia.ws.taxhu.types.ManageInvoiceRequest;
import obvatia.ws.taxhu.types.ManageInvoiceResponse;
import obvatia.ws.taxhu.types.ProcessingResultListType;
import obvatia.ws.taxhu.types.ProcessingResultType;
import obvatia.ws.taxhu.types.QueryInvoiceStatusRequest;
import obvatia.ws.taxhu.types.QueryInvoiceStatusResponse;
import obvatia.ws.taxhu.types.TokenExchangeRequest;
import obvatia.ws.taxhu.types.TokenExchangeResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * STAND-IN (stubs/): a plain local stand-in for the Hungarian tax authority's online invoice API
 * (outside system), an HTTP server on 127.0.0.1 answering the three operations ABS calls under its
 * base URL http://127.0.0.1:PORT/invoiceService/ (the plant's tax export "environment" setting):
 * <ul>
 * <li>tokenExchange: a request without a technical user login is refused (HTTP 400, ERROR
 * INVALID_SECURITY_USER); otherwise a new token, AES-128 encrypted with the exchange key this
 * server was given and Base64-encoded;</li>
 * <li>manageInvoice: an exchange token that it did not issue is refused (HTTP 400, ERROR
 * INVALID_EXCHANGE_TOKEN); otherwise a new transaction id, and each invoice operation of the
 * request is processed: its invoice data (Base64 XML of InvoiceData) is read, and the invoice is
 * DONE when it has an invoice number and at least one line and, for a STORNO, the number of its
 * original invoice; ABORTED when it lacks one of these or its data can't be read;</li>
 * <li>queryInvoiceStatus: the status of each invoice of a known transaction, by its operation's
 * index, in the order sent; no results for an unknown one.</li>
 * </ul>
 * Nothing is checked beyond that (no signature, no amounts). Run alone:
 * {@code java -cp <classes> standin.TaxHuStandInServer <port> <exchangeKey16>}.
 */
public class TaxHuStandInServer implements AutoCloseable {
	public static final String BASE_PATH = "/invoiceService/";

	private final HttpServer server;
	private final String exchangeKey;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, Map<Integer, InvoiceStatusType>> transactions = new ConcurrentHashMap<>();
	private final AtomicInteger counter = new AtomicInteger();

	public TaxHuStandInServer(int port, String exchangeKey) throws IOException {
		this.exchangeKey = exchangeKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE_PATH + "tokenExchange", this::tokenExchange);
		server.createContext(BASE_PATH + "manageInvoice", this::manageInvoice);
		server.createContext(BASE_PATH + "queryInvoiceStatus", this::queryInvoiceStatus);
		server.start();
	}

	/** The base URL to put into the tax export settings (ends with a slash). */
	public String getBaseURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void tokenExchange(HttpExchange exchange) throws IOException {
		try {
			TokenExchangeRequest request = read(exchange, TokenExchangeRequest.class);
			TokenExchangeResponse response = new TokenExchangeResponse();
			// Only a non-empty login is asked for here; the real tax authority API also checks the
			// user's password hash before it issues a token.
			if (request.getUser() == null || request.getUser().getLogin() == null || request.getUser().getLogin().isEmpty()) {
				response.setResult(result("ERROR", "INVALID_SECURITY_USER", "Unknown technical user"));
				write(exchange, 400, response);
				return;
			}
			String token = "standin-token-" + counter.incrementAndGet();
			tokens.add(token);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(exchangeKey.getBytes(StandardCharsets.UTF_8), "AES"));
			response.setEncodedExchangeToken(Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8))));
			response.setResult(result("OK", null, null));
			write(exchange, 200, response);
		} catch (Exception e) {
			fail(exchange, e);
		}
	}

	private void manageInvoice(HttpExchange exchange) throws IOException {
		try {
			ManageInvoiceRequest request = read(exchange, ManageInvoiceRequest.class);
			ManageInvoiceResponse response = new ManageInvoiceResponse();
			if (request.getExchangeToken() == null || !tokens.remove(request.getExchangeToken())) {
				response.setResult(result("ERROR", "INVALID_EXCHANGE_TOKEN", "Exchange token not valid"));
				write(exchange, 400, response);
				return;
			}
			String transactionId = "STANDIN" + counter.incrementAndGet();
			Map<Integer, InvoiceStatusType> statuses = new TreeMap<>();
			for (InvoiceOperationType operation : request.getInvoiceOperation()) {
				statuses.put(operation.getIndex(), status(operation));
			}
			transactions.put(transactionId, statuses);
			response.setTransactionId(transactionId);
			response.setResult(result("OK", null, null));
			write(exchange, 200, response);
		} catch (Exception e) {
			fail(exchange, e);
		}
	}

	private void queryInvoiceStatus(HttpExchange exchange) throws IOException {
		try {
			QueryInvoiceStatusRequest request = read(exchange, QueryInvoiceStatusRequest.class);
			QueryInvoiceStatusResponse response = new QueryInvoiceStatusResponse();
			ProcessingResultListType results = new ProcessingResultListType();
			Map<Integer, InvoiceStatusType> statuses = transactions.getOrDefault(String.valueOf(request.getTransactionId()),
					Collections.emptyMap());
			for (Map.Entry<Integer, InvoiceStatusType> status : statuses.entrySet()) {
				ProcessingResultType result = new ProcessingResultType();
				result.setIndex(status.getKey());
				result.setInvoiceStatus(status.getValue());
				results.getProcessingResult().add(result);
			}
			response.setProcessingResults(results);
			response.setResult(result("OK", null, null));
			write(exchange, 200, response);
		} catch (Exception e) {
			fail(exchange, e);
		}
	}

	/** DONE for an invoice with its number, a line and (STORNO) its original's number; ABORTED otherwise. */
	private static InvoiceStatusType status(InvoiceOperationType operation) {
		try {
			InvoiceData invoice = (InvoiceData) JAXBContext.newInstance(InvoiceData.class).createUnmarshaller()
					.unmarshal(new ByteArrayInputStream(Base64.getDecoder().decode(operation.getInvoiceData())));
			boolean complete = !isEmpty(invoice.getInvoiceNumber()) && !invoice.getLine().isEmpty()
					&& (!"STORNO".equals(operation.getInvoiceOperation()) || !isEmpty(invoice.getOriginalInvoiceNumber()));
			return complete ? InvoiceStatusType.DONE : InvoiceStatusType.ABORTED;
		} catch (Exception e) {
			return InvoiceStatusType.ABORTED;
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	private static BasicResultType result(String funcCode, String errorCode, String message) {
		BasicResultType result = new BasicResultType();
		result.setFuncCode(funcCode);
		result.setErrorCode(errorCode);
		result.setMessage(message);
		return result;
	}

	private static <T> T read(HttpExchange exchange, Class<T> type) throws Exception {
		byte[] body = exchange.getRequestBody().readAllBytes();
		return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new ByteArrayInputStream(body)));
	}

	private static void write(HttpExchange exchange, int status, BasicResponseType response) throws Exception {
		Marshaller marshaller = JAXBContext.newInstance(response.getClass()).createMarshaller();
		StringWriter writer = new StringWriter();
		marshaller.marshal(response, writer);
		send(exchange, status, writer.toString());
	}

	private static void fail(HttpExchange exchange, Exception e) throws IOException {
		send(exchange, 500, "<error>" + e + "</error>");
	}

	private static void send(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		TaxHuStandInServer server = new TaxHuStandInServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Hungarian tax API stand-in at " + server.getBaseURL());
	}
}
