package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for T store's billing-log server (it can't be had here): a small HTTP server on 127.0.0.1
 * that answers billloginquiry.action?DATE=..&APPID=..&TIDCNT=..&TID=.. with XML whose status is "0"
 * only for a receipt number billed for that APPID, and "1" otherwise. The T store stand-in (IAPLib)
 * logs here each receipt number that it bills.
 */
public final class BillingLogServer {
	private static final Set<String> billed = ConcurrentHashMap.newKeySet();
	private static String address;

	public static void bill(String appId, String receiptNumber) {
		billed.add(appId + "|" + receiptNumber);
	}

	/** Starts the server once, on a free port of 127.0.0.1; returns the inquiry's address. */
	public static synchronized String start() throws IOException {
		if (address != null)
			return address;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/billIntf/billinglog/billloginquiry.action", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = new HashMap<String, String>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : (raw == null ? "" : raw).split("&")) {
					String[] nameValue = pair.split("=", 2);
					if (nameValue.length == 2)
						query.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
				}
				String status = billed.contains(query.get("APPID") + "|" + query.get("TID")) ? "0" : "1";
				byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><billinglog><status>" + status
						+ "</status></billinglog>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort() + "/billIntf/billinglog/billloginquiry.action";
		return address;
	}
}
