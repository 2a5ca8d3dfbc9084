/*
 * Stand-in for Facebook's servers and its login page, which can't be had here. A small local HTTP
 * server (the JDK's own) answers the Graph calls the app and the real Facebook SDK make, computing
 * each answer from the users, friendships, tokens and posts it holds: the signed-in user, the
 * user's permissions, friends with the fields asked for, feed posts, Open Graph objects and
 * actions, and batches whose entries refer to earlier results. Anything else gets a Graph-style
 * error. An https URL handler sends the SDK's https://graph... requests to it. signIn plays the
 * login page's part for the SDK's WebView login dialog.
 */
package com.zaldenix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class FacebookStandIn {
	private static final String PORT = "facebook.standin.port";
	/** In a batch, "{result=NAME:$.field}" stands for a field of an earlier entry's answer. */
	private static final Pattern RESULT_REF = Pattern.compile("\\{result=(\\w+):\\$\\.(\\w+)\\}");

	/** A recorded post: where it went, who sent it and its fields. */
	public static class Post {
		public String id, path, userId;
		public Map<String, String> fields;
	}

	private final HttpServer server;
	private final Map<String, String> names = new HashMap<>();
	private final Set<String> hasApp = new LinkedHashSet<>();
	private final Set<String> hasPicture = new LinkedHashSet<>();
	private final Map<String, List<String>> friends = new HashMap<>();
	private final Map<String, String> tokenUser = new HashMap<>();
	private final Map<String, Set<String>> granted = new HashMap<>();
	public final List<Post> posts = new ArrayList<>();
	private int nextId = 1000;

	/** Starts the server on a free local port and sends https to it from then on. */
	public FacebookStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		if (System.getProperty(PORT + ".handler") == null) {
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new LocalHandler() : null);
			System.setProperty(PORT + ".handler", "set");
		}
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addUser(String id, String name, boolean installed, boolean picture) {
		names.put(id, name);
		friends.put(id, new ArrayList<String>());
		if (installed) hasApp.add(id);
		if (picture) hasPicture.add(id);
	}

	public synchronized void befriend(String a, String b) {
		friends.get(a).add(b);
		friends.get(b).add(a);
	}

	/** The permissions the user has granted the app so far. */
	public synchronized Set<String> grantedTo(String userId) {
		return granted.computeIfAbsent(userId, id -> new LinkedHashSet<String>());
	}

	private synchronized String issueToken(String userId, List<String> scopes) {
		String token = "token" + (nextId++);
		tokenUser.put(token, userId);
		grantedTo(userId).addAll(scopes);
		return token;
	}

	// ---------------------------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int code = 200;
		String type = "application/json";
		if (path.endsWith("/picture")) {
			// Unlike Facebook's picture endpoint, which answers with a redirect to the image, this
			// serves a fixed 8x8 PNG itself, or a 404 with no body for a user added without a
			// picture.
			String id = path.split("/")[1];
			body = hasPicture.contains(id) ? picture() : new byte[0];
			code = body.length > 0 ? 200 : 404;
			type = "image/png";
		} else {
			byte[] sent = readAll(exchange.getRequestBody());
			if (sent.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				sent = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(sent)));
			}
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			params.putAll(form(new String(sent, "UTF-8")));
			JSONObject answer;
			try {
				Object result = params.containsKey("batch")
						? batch(new JSONArray(params.get("batch")), params.get("access_token"))
						: call(exchange.getRequestMethod(), path, params);
				answer = result instanceof JSONObject ? (JSONObject) result : null;
				body = result.toString().getBytes("UTF-8");
				if (answer != null && answer.has("error")) code = 400;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONArray batch(JSONArray entries, String token) throws JSONException, IOException {
		JSONArray answers = new JSONArray();
		Map<String, JSONObject> named = new HashMap<>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			String[] url = entry.getString("relative_url").split("\\?", 2);
			Map<String, String> params = form(url.length > 1 ? url[1] : null);
			params.putAll(form(entry.optString("body")));
			if (!params.containsKey("access_token")) params.put("access_token", token);
			for (Map.Entry<String, String> param : params.entrySet()) {
				Matcher ref = RESULT_REF.matcher(param.getValue());
				// Only one top-level field of a named earlier answer is substituted, where
				// Facebook's batch references take JSONPath expressions; a name not yet seen
				// leaves the text as it is.
				if (ref.find() && named.containsKey(ref.group(1))) {
					param.setValue(ref.replaceAll(named.get(ref.group(1)).optString(ref.group(2))));
				}
			}
			JSONObject result = call(entry.getString("method"), "/" + url[0], params);
			if (entry.has("name")) named.put(entry.getString("name"), result);
			// The headers are always an empty array, where Facebook's batch answers carry each
			// entry's response headers.
			answers.put(new JSONObject().put("code", result.has("error") ? 400 : 200)
					.put("headers", new JSONArray()).put("body", result.toString()));
		}
		return answers;
	}

	/** Answers one Graph call; path is as requested, with or without the version and slashes. */
	private synchronized JSONObject call(String method, String path, Map<String, String> params) throws JSONException {
		List<String> parts = new ArrayList<>();
		for (String part : path.split("/")) {
			if (!part.isEmpty() && !part.matches("v\\d+\\.\\d+")) parts.add(part);
		}
		String user = tokenUser.get(params.get("access_token"));
		// Only paths under me are answered; object ids and every other path Facebook serves get a
		// GraphMethodException with code 100 here.
		if (parts.isEmpty() || !"me".equals(parts.get(0))) {
			return error("Unsupported " + method + " request: " + path, "GraphMethodException", 100);
		}
		if (user == null) {
			return error("Invalid OAuth access token.", "OAuthException", 190);
		}
		String edge = parts.size() > 1 ? parts.get(1) : "";
		if ("GET".equals(method)) {
			if (edge.isEmpty()) return person(user, params.get("fields"));
			if ("permissions".equals(edge)) {
				JSONArray data = new JSONArray();
				for (String permission : grantedTo(user)) {
					// Every permission is listed as granted; Facebook's answer also lists declined
					// ones with status declined.
					data.put(new JSONObject().put("permission", permission).put("status", "granted"));
				}
				return new JSONObject().put("data", data);
			}
			if ("friends".equals(edge) && grantedTo(user).contains("user_friends")) {
				JSONArray data = new JSONArray();
				for (String friend : friends.get(user)) {
					data.put(person(friend, params.get("fields")));
				}
				return new JSONObject().put("data", data);
			}
		} else if ("POST".equals(method) && !edge.isEmpty() && !"friends".equals(edge) && !"permissions".equals(edge)) {
			if (!grantedTo(user).contains("publish_actions")) {
				return error("(#200) The user hasn't authorized the application to perform this action", "OAuthException", 200);
			}
			Post post = new Post();
			post.id = user + "_" + (nextId++);
			post.path = String.join("/", parts.subList(1, parts.size()));
			post.userId = user;
			post.fields = new LinkedHashMap<>(params);
			post.fields.remove("access_token");
			posts.add(post);
			return new JSONObject().put("id", post.id);
		}
		return error("Unsupported " + method + " request: " + path, "GraphMethodException", 100);
	}

	/** A user with the fields asked for (id and name when none are). */
	private JSONObject person(String id, String fields) throws JSONException {
		JSONObject person = new JSONObject();
		// Fields other than id, name, installed and picture are silently skipped, where Facebook
		// rejects a field that does not exist with an error.
		for (String field : (fields == null ? "id,name" : fields).split(",")) {
			if ("id".equals(field)) person.put("id", id);
			if ("name".equals(field)) person.put("name", names.get(id));
			if ("installed".equals(field) && hasApp.contains(id)) person.put("installed", true);
			if ("picture".equals(field)) {
				String url = "http://127.0.0.1:" + System.getProperty(PORT) + "/" + id + "/picture";
				person.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
			}
		}
		return person;
	}

	private static JSONObject error(String message, String type, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty()) return params;
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** A small solid PNG. */
	private static byte[] picture() throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Reopens an https URL's path and query on the local server. */
	private static class LocalHandler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			URL local = new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)), url.getFile());
			return new LocalConnection(url, (HttpURLConnection) local.openConnection());
		}
	}

	/**
	 * Passes every call to the real connection but setChunkedStreamingMode, which the SDK calls on
	 * every connection and which makes the JDK's connection refuse GET requests.
	 */
	private static class LocalConnection extends HttpURLConnection {
		private final HttpURLConnection real;

		LocalConnection(URL url, HttpURLConnection real) {
			super(url);
			this.real = real;
		}

		@Override public void setChunkedStreamingMode(int chunk) { }
		@Override public void setRequestMethod(String method) throws ProtocolException { real.setRequestMethod(method); }
		@Override public String getRequestMethod() { return real.getRequestMethod(); }
		@Override public void setRequestProperty(String key, String value) { real.setRequestProperty(key, value); }
		@Override public String getRequestProperty(String key) { return real.getRequestProperty(key); }
		@Override public void setDoOutput(boolean doOutput) { real.setDoOutput(doOutput); }
		@Override public void setConnectTimeout(int timeout) { real.setConnectTimeout(timeout); }
		@Override public void setReadTimeout(int timeout) { real.setReadTimeout(timeout); }
		@Override public void setInstanceFollowRedirects(boolean follow) { real.setInstanceFollowRedirects(follow); }
		@Override public void connect() throws IOException { real.connect(); }
		@Override public void disconnect() { real.disconnect(); }
		@Override public boolean usingProxy() { return false; }
		@Override public OutputStream getOutputStream() throws IOException { return real.getOutputStream(); }
		@Override public InputStream getInputStream() throws IOException { return real.getInputStream(); }
		@Override public InputStream getErrorStream() { return real.getErrorStream(); }
		@Override public int getResponseCode() throws IOException { return real.getResponseCode(); }
		@Override public String getHeaderField(String name) { return real.getHeaderField(name); }
	}

	// ---------------------------------------------------------------------------- login page

	/**
	 * Plays the login page for the LoginActivity that starter has just started: signs userId in,
	 * grants the scopes asked for, and hands LoginActivity's result back to starter.
	 */
	public void signIn(Activity starter, String userId) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(starter).getNextStartedActivityForResult();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, started.intent);
		shadowOf(controller.get()).setCallingPackage(starter.getPackageName());
		controller.setup();
		ShadowLooper.idleMainLooper();
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String scope = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("scope");
		// Every scope the dialog asked for is granted, with none of the choice to decline that
		// Facebook's login page gives.
		List<String> scopes = scope == null || scope.isEmpty() ? new ArrayList<String>() : Arrays.asList(scope.split(","));
		String token = issueToken(userId, scopes);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=" + token
				+ "&expires_in=5183999&granted_scopes=" + String.join(",", grantedTo(userId)));
		LoginActivity login = controller.get();
		for (int i = 0; i < 500 && !login.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		shadowOf(starter).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
