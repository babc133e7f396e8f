/*
 * STAND-IN, not part of the program: a small loopback HTTP server standing in for the portal
 * server (PortalConfig slot 9), which can't be had. It reads the RequestPacket envelope and the
 * request struct with the program's own struct classes and answers the functions StatSyncClient
 * calls (servant "portal"): verify and login as a sign-in stand-in that accepts everyone and hands
 * back a token made from the request; pageConfig, checkUpdate from the data file (see
 * portal-data.txt); reportStat is kept in `stats`. A request without a body (a page load) gets a
 * small HTML page.
 *
 * Run: java -cp <classes and jars> portal.PortalStandIn [port] [data file]; port 0 or none picks a
 * free one, and the port is printed. Point the browser at it with
 * -Drpc.url1=http://127.0.0.1:PORT -Drpc.url2=http://127.0.0.1:PORT.
 */
package portal;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import unnamed.DataReader;
import unnamed.DataWriter;
import unnamed.JceStruct;
import unnamed.ListRequest;
import unnamed.LoginRequest;
import unnamed.LoginResponse;
import unnamed.NetAddress;
import unnamed.PageConfigReq;
import unnamed.PageConfigResponse;
import unnamed.RequestPacket;
import unnamed.SearchInfo;
import unnamed.UserBase;
import unnamed.VerifyRequest;
import unnamed.VerifyResponse;

public final class PortalStandIn {
	public final int port;
	/** The functions answered, in order, each with the request's Q-GUID header: { function, guid }. */
	public final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());
	/** The visit statistics received (ListRequest). */
	public final List<Object> stats = Collections.synchronizedList(new ArrayList<Object>());
	private final HttpServer server;
	private final File data;

	private PortalStandIn(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange));
		server.start();
		this.port = server.getAddress().getPort();
	}

	public static PortalStandIn start(int port, File data) throws IOException {
		return new PortalStandIn(port, data);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = new File(args.length > 1 ? args[1] : "stubs/portal/portal-data.txt");
		PortalStandIn standIn = start(port, data);
		System.out.println("Portal stand-in on http://127.0.0.1:" + standIn.port);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			byte[] reply;
			if (body.length == 0) {
				reply = "<html><head><title>stand-in</title></head><body>portal stand-in</body></html>".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			} else {
				reply = answer(body, exchange.getRequestHeaders().getFirst("Q-GUID"));
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			}
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private byte[] answer(byte[] body, String guid) throws Exception {
		RequestPacket packet = new RequestPacket();
		packet.readFrom(new DataReader(body));
		DataReader in = new DataReader(packet.buffer);
		List<String[]> lines = readData();
		String function = packet.funcName;
		JceStruct answer = null;
		if ("verify".equals(function)) {
			VerifyRequest request = new VerifyRequest();
			request.readFrom(in);
			VerifyResponse verify = new VerifyResponse();
			verify.seq = 1;
			verify.token = hex(md5((request.body.userId + "/" + hex(request.body.sessionKey)).getBytes("UTF-8")));
			answer = verify;
		} else if ("login".equals(function)) {
			LoginRequest request = new LoginRequest();
			request.readFrom(in);
			LoginResponse login = new LoginResponse();
			login.token = md5(request.userKey);
			login.secret = ("auth-" + hex(login.token)).getBytes("UTF-8");
			login.serverList = values(lines, "server");
			login.roomList = values(lines, "relay");
			answer = login;
		} else if ("checkUpdate".equals(function)) {
			new VerifyRequest().readFrom(in);
			NetAddress update = new NetAddress();
			update.code = Integer.parseInt(value(lines, "forced", "0"));
			update.version = value(lines, "version", "");
			update.url = value(lines, "url", "");
			answer = update;
		} else if ("pageConfig".equals(function)) {
			new PageConfigReq().readFrom(in);
			PageConfigResponse config = new PageConfigResponse();
			for (Object engine : values(lines, "engine")) {
				String[] nameAndUrl = ((String) engine).split("\\|", 2);
				SearchInfo info = new SearchInfo();
				info.query = nameAndUrl[0];
				info.url = nameAndUrl[1];
				config.searchConfig.items.addElement(info);
			}
			config.keywordConfig._keywords = values(lines, "nextpage");
			config.domainConfig.domains = values(lines, "domain");
			config.domainConfig.ips = values(lines, "ip");
			answer = config;
		} else if ("reportStat".equals(function)) {
			in.read(new UserBase(), 0, true);
			Vector sample = new Vector();
			sample.addElement(new ListRequest());
			stats.addAll(in.readVector(sample, 1, true));
		}
		RequestPacket reply = new RequestPacket();
		reply.version = packet.version;
		reply.requestId = packet.requestId;
		reply.servantName = packet.servantName;
		reply.funcName = function;
		DataWriter buffer = new DataWriter();
		if (answer != null) {
			answer.writeTo(buffer);
		}
		reply.buffer = buffer.toBytes();
		DataWriter out = new DataWriter();
		reply.writeTo(out);
		calls.add(new String[] { function, guid });
		return out.toBytes();
	}

	/** The data file's "key=value" lines, read again on every request; '#' starts a comment line. */
	private List<String[]> readData() throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(data), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int equals = line.indexOf('=');
				if (!line.startsWith("#") && equals > 0) {
					lines.add(new String[] { line.substring(0, equals).trim(), line.substring(equals + 1).trim() });
				}
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private static Vector values(List<String[]> lines, String key) {
		Vector values = new Vector();
		for (String[] line : lines) {
			if (line[0].equals(key)) {
				values.addElement(line[1]);
			}
		}
		return values;
	}

	private static String value(List<String[]> lines, String key, String fallback) {
		Vector values = values(lines, key);
		return values.isEmpty() ? fallback : (String) values.lastElement();
	}

	private static byte[] md5(byte[] bytes) throws Exception {
		return MessageDigest.getInstance("MD5").digest(bytes);
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
