// Stand-in for the CRM AMF gateway (amfphp gateway.php: AMF messages over HTTP POST) that
// de._3m5.ravensburger.crm.CRMService calls through BlazeDS AMFConnection: a plain sign-in service
// (CrmUserService.login) with its users in a file (stubs/crm/users.txt) and newsletter subscriptions
// (CrmNewsletterService.*) kept in memory.
package de._3m5.ravensburger.tiptoi.stubs;

import de._3m5.ravensburger.tiptoi.io.log.LazyInstanceLogger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.logging.log4j.Logger;

public class CrmGateway {

	private static final Logger log = new LazyInstanceLogger(CrmGateway.class);

	private static final String PATH = "/amfphp/gateway.php";

	private final HttpServer server;
	private final List<String[]> users = new ArrayList<>();
	/** newsletter + "\n" + email (lower case) of every subscription. */
	private final Set<String> subscriptions = new HashSet<>();

	/** A call answered with a fault (onStatus); the code is a CRMService.ResponseCode name. */
	private static class Fault extends Exception {
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private CrmGateway(int port, Path usersFile) throws IOException {
		// login;password;userId;email;firstName;lastName;gender;street;number;zip;city;country
		for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] user = line.split(";", -1);
				if (user.length != 12) {
					throw new IOException("bad line in " + usersFile + ": " + line);
				}
				users.add(user);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
	}

	public static CrmGateway start(int port, Path usersFile) throws IOException {
		CrmGateway gateway = new CrmGateway(port, usersFile);
		gateway.server.start();
		// no log line here: in a test the program shares this JVM, and the first log call would set up log4j before it does
		return gateway;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals(PATH)) {
				exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals(PATH) ? 405 : 404, -1);
				return;
			}
			SerializationContext context = new SerializationContext();
			context.instantiateTypes = false;
			ActionMessage request = new ActionMessage();
			ActionContext actionContext = new ActionContext();
			actionContext.setRequestMessage(request);
			AmfMessageDeserializer in = new AmfMessageDeserializer();
			in.initialize(context, exchange.getRequestBody(), null);
			in.readMessage(request, actionContext);

			ActionMessage response = new ActionMessage(request.getVersion());
			for (int i = 0; i < request.getBodyCount(); i++) {
				response.addBody(answer(request.getBody(i)));
			}

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			AmfMessageSerializer out = new AmfMessageSerializer();
			out.setVersion(request.getVersion());
			out.initialize(context, bytes, null);
			out.writeMessage(response);

			exchange.getResponseHeaders().set("Content-Type", "application/x-amf");
			exchange.sendResponseHeaders(200, bytes.size());
			try (OutputStream body = exchange.getResponseBody()) {
				bytes.writeTo(body);
			}
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			log.error("CRM stand-in could not answer", e);
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Answers one call with "<responseURI>/onResult", or "<responseURI>/onStatus" and a fault object. */
	private MessageBody answer(MessageBody call) {
		String method = call.getTargetURI();
		List<Object> args = arguments(call.getData());
		try {
			Object result = call(method, args);
			log.debug("{} -> {}", method, result);
			return new MessageBody(call.getResponseURI() + "/onResult", "null", result);
		} catch (Fault f) {
			log.debug("{} -> fault {}: {}", method, f.code, f.getMessage());
			ASObject fault = new ASObject();
			fault.put("faultCode", f.code);
			fault.put("faultString", f.getMessage());
			return new MessageBody(call.getResponseURI() + "/onStatus", "null", fault);
		}
	}

	private Object call(String method, List<Object> args) throws Fault {
		switch (method) {
			case "CrmUserService.login":
				return login(string(args, 0, 2), string(args, 1, 2));
			case "CrmNewsletterService.subscribe":
				subscriptions.add(subscription(string(args, 0, 15), string(args, 1, 15)));
				return Boolean.TRUE;
			case "CrmNewsletterService.unsubscribe": // false if the address was not subscribed
				return subscriptions.remove(subscription(string(args, 0, 2), string(args, 1, 2)));
			case "CrmNewsletterService.isSubscribed":
				String[] user = user(string(args, 1, 2));
				return user != null && subscriptions.contains(subscription(string(args, 0, 2), user[3]));
			default:
				throw new Fault("ERROR_GENERAL", "unknown method " + method);
		}
	}

	private ASObject login(String login, String password) throws Fault {
		for (String[] user : users) {
			if (login != null && !login.isEmpty() && user[0].equalsIgnoreCase(login) && user[1].equals(password)) {
				ASObject info = new ASObject();
				info.put("userId", Integer.valueOf(user[2]));
				info.put("login", user[0]);
				info.put("email", user[3]);
				info.put("firstName", user[4]);
				info.put("lastName", user[5]);
				info.put("gender", Integer.valueOf(user[6]));
				info.put("street", user[7]);
				info.put("number", user[8]);
				info.put("zip", user[9]);
				info.put("city", user[10]);
				info.put("country", user[11]);
				return info;
			}
		}
		throw new Fault("ERROR_LOGIN_FAILED", "login failed for '" + login + "'");
	}

	private String[] user(String userId) {
		for (String[] user : users) {
			if (user[2].equals(userId)) {
				return user;
			}
		}
		return null;
	}

	private static String subscription(String newsletter, String email) throws Fault {
		if (newsletter == null || newsletter.isEmpty() || email == null || email.isEmpty()) {
			throw new Fault("ERROR_GENERAL", "newsletter and email are required");
		}
		return newsletter + "\n" + email.toLowerCase(Locale.ROOT);
	}

	/** The positional argument i of a call that takes count arguments, as text (numbers are accepted too). */
	private static String string(List<Object> args, int i, int count) throws Fault {
		if (args.size() != count) {
			throw new Fault("ERROR_GENERAL", "expected " + count + " arguments, got " + args.size());
		}
		Object arg = args.get(i);
		if (arg instanceof Number && ((Number) arg).doubleValue() == ((Number) arg).longValue()) {
			return Long.toString(((Number) arg).longValue());
		}
		return arg == null ? null : arg.toString();
	}

	private static List<Object> arguments(Object data) {
		if (data instanceof Object[]) {
			return Arrays.asList((Object[]) data);
		}
		if (data instanceof List) {
			return new ArrayList<>((List<?>) data);
		}
		return data == null ? List.of() : List.of(data);
	}
}
