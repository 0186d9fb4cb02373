package app.net;

import app.net.settings.EndpointSettings;

import com.lanladex.common.status.frontend.EPage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import queue.SharedQueue;
import status.page.Page;

/**
 * Serves the status pages over HTTP: every page of the shared queue is shown on the page its
 * type names (EPage), the status page also at "/". Only GET and HEAD are answered.
 */
public class StatusServer {

	private HttpServer server;

	/**
	 * Starts serving at the endpoint's host and port; a running server is stopped first.
	 */
	public synchronized void start(EndpointSettings endpoint) throws IOException {
		stop();
		HttpServer http = HttpServer.create(new InetSocketAddress(endpoint.getHost(), endpoint.getPort()), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		http.start();
		server = http;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized boolean isRunning() {
		return server != null;
	}

	/**
	 * @return the port the server listens on, -1 while it is stopped
	 */
	public synchronized int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			EPage page = EPage.forPath(exchange.getRequestURI().getPath());
			int code;
			byte[] body;
			if (!"GET".equals(method) && !"HEAD".equals(method)) {
				code = 405;
				body = new byte[0];
			} else if (page == null) {
				code = 404;
				body = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
			} else {
				code = 200;
				body = render(page).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			if ("HEAD".equals(method)) {
				exchange.sendResponseHeaders(code, -1);
			} else {
				exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * The page: links to every page, then the html of each queued page of that type.
	 */
	static String render(EPage page) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><title>").append(page.getTitle()).append("</title></head><body>");
		for (EPage p : EPage.values()) {
			html.append("<a href=\"").append(p.getPath()).append("\">").append(p.getTitle()).append("</a> ");
		}
		html.append("<hr>");
		for (Iterator it = SharedQueue.getInstance().iterator(); it.hasNext();) {
			Page queued = (Page) it.next();
			if (queued.getPageType() == page) {
				html.append(queued.getHtml());
			}
		}
		html.append("</body></html>");
		return html.toString();
	}
}
