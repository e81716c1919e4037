// Stand-in for the retired backend of both apps: the Parse cloud functions (POST /1/functions/<name>)
// and the /2 REST API of two. Answers are computed from data.json and from what the apps sent before;
// state lives in memory for the life of the process. Images are served from /images/.
package com.dorrorio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStub {

  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private final Map<String, JsonObject> groups = new LinkedHashMap<>();
  private final Map<String, JsonObject> channels = new LinkedHashMap<>();
  private final Map<String, JsonObject> posts = new LinkedHashMap<>();
  /** installation -> joined channel ids */
  private final Map<String, Set<String>> joined = new HashMap<>();
  /** installation -> group ids added through /2 */
  private final Map<String, Set<String>> added = new HashMap<>();
  private HttpServer server;
  private ExecutorService executor;

  /** An error answer: HTTP status plus {"code", "error"}. */
  private static class Failure extends Exception {
    final int status;
    final int code;

    Failure(int status, int code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  public static BackendStub start(int port) throws IOException {
    BackendStub stub = new BackendStub();
    stub.load();
    stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    stub.server.createContext("/", stub::handle);
    stub.executor = Executors.newCachedThreadPool();
    stub.server.setExecutor(stub.executor);
    stub.server.start();
    return stub;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public String url() {
    return "http://127.0.0.1:" + port();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public static void main(String[] args) throws IOException {
    String port = System.getProperty("port", args.length > 0 ? args[0] : "0");
    BackendStub stub = start(Integer.parseInt(port));
    System.out.println(stub.url());
  }

  private void load() throws IOException {
    try (InputStream in = BackendStub.class.getResourceAsStream("/data.json")) {
      JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
      for (JsonElement e : data.getAsJsonArray("groups")) groups.put(id(e), e.getAsJsonObject());
      for (JsonElement e : data.getAsJsonArray("channels")) channels.put(id(e), e.getAsJsonObject());
      for (JsonElement e : data.getAsJsonArray("posts")) posts.put(id(e), e.getAsJsonObject());
    }
  }

  private static String id(JsonElement e) {
    return e.getAsJsonObject().get("id").getAsString();
  }

  /**
   * Request headers are never read, so a cloud-function call needs no X-Parse-Application-Id;
   * Parse itself refuses such a call as unauthorized.
   */
  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if (path.startsWith("/images/") && ex.getRequestMethod().equals("GET")) {
        serveImage(ex, path.substring("/images/".length()));
        return;
      }
      JsonElement result;
      synchronized (this) {
        result = answer(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), ex.getRequestBody());
      }
      JsonObject body = new JsonObject();
      body.add("result", result);
      send(ex, 200, body);
    } catch (Failure f) {
      JsonObject body = new JsonObject();
      body.addProperty("code", f.code);
      body.addProperty("error", f.getMessage());
      send(ex, f.status, body);
    } catch (RuntimeException e) {
      JsonObject body = new JsonObject();
      body.addProperty("code", 141);
      body.addProperty("error", "Bad request: " + e);
      send(ex, 400, body);
    }
  }

  private void serveImage(HttpExchange ex, String name) throws IOException {
    InputStream in = name.contains("/") ? null : BackendStub.class.getResourceAsStream("/images/" + name);
    if (in == null) {
      ex.sendResponseHeaders(404, -1);
      ex.close();
      return;
    }
    byte[] bytes;
    try (in) {
      bytes = in.readAllBytes();
    }
    ex.getResponseHeaders().set("Content-Type", "image/png");
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
    byte[] bytes = gson.toJson(body).replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JsonElement answer(String method, String path, String query, InputStream body) throws Failure, IOException {
    String[] p = path.split("/");
    if (method.equals("POST") && p.length == 4 && p[1].equals("1") && p[2].equals("functions")) {
      String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
      JsonObject in = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
      return function(p[3], in);
    }
    // /2/groups and /2/installations/{installation}/groups[/{group}]
    if (p.length == 3 && p[1].equals("2") && p[2].equals("groups") && method.equals("GET")) {
      return groupsByPassword(param(query, "password"));
    }
    if (p.length >= 5 && p[1].equals("2") && p[2].equals("installations") && p[4].equals("groups")) {
      String installation = p[3];
      if (p.length == 5 && method.equals("GET")) return addedGroups(installation);
      if (p.length == 6 && method.equals("POST")) return addGroup(installation, p[5]);
      if (p.length == 6 && method.equals("DELETE")) return deleteGroup(installation, p[5]);
    }
    throw new Failure(404, 141, "No such call: " + method + " " + path);
  }

  private JsonElement function(String name, JsonObject in) throws Failure {
    String installation = str(in, "installation");
    switch (name) {
      case "getUserGroups": return userGroups(installation);
      case "getGroupsById": return groupsById(in.getAsJsonArray("groups"));
      case "getGroupChannels": return groupChannels(installation, str(in, "group"));
      case "getChannelPosts": return channelPosts(id(channel(str(in, "channelId"))));
      case "joinChannel": return join(installation, str(in, "channelId"));
      case "exitChannel": return exit(installation, str(in, "channelId"));
      case "getChannelByLocation":
        return byLocation(in.get("latitude").getAsDouble(), in.get("longitude").getAsDouble(), in.get("range").getAsDouble());
      case "getNotifications": return notifications(installation);
      case "getPostById": return postById(str(in, "post"));
      default: throw new Failure(404, 141, "Invalid function: \"" + name + "\"");
    }
  }

  // ---- cloud functions ----

  private JsonArray userGroups(String installation) {
    Set<String> ids = new LinkedHashSet<>();
    for (JsonObject g : groups.values()) {
      if (g.has("default") && g.get("default").getAsBoolean()) ids.add(id(g));
    }
    ids.addAll(added.getOrDefault(installation, Set.of()));
    JsonArray out = new JsonArray();
    for (String id : ids) out.add(group(groups.get(id)));
    return out;
  }

  private JsonArray groupsById(JsonArray ids) {
    JsonArray out = new JsonArray();
    if (ids == null) return out;
    for (JsonElement id : ids) {
      JsonObject g = groups.get(id.getAsString());
      if (g != null) out.add(group(g));
    }
    return out;
  }

  private JsonArray groupChannels(String installation, String groupId) throws Failure {
    if (!groups.containsKey(groupId)) throw new Failure(404, 101, "Group not found: " + groupId);
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject c : channels.values()) {
      if (groupId.equals(str(c, "group"))) list.add(channel(c, installation));
    }
    list.sort(Comparator.comparing((JsonObject c) -> !c.get("on_top").getAsBoolean()));
    JsonArray out = new JsonArray();
    list.forEach(out::add);
    return out;
  }

  private JsonArray channelPosts(String channelId) {
    List<JsonObject> list = postsOf(channelId);
    list.sort(Comparator.comparing((JsonObject q) -> !q.get("on_top").getAsBoolean())
        .thenComparing(q -> -q.get("created_time").getAsLong()));
    JsonArray out = new JsonArray();
    list.forEach(out::add);
    return out;
  }

  private JsonElement join(String installation, String channelId) throws Failure {
    channel(channelId);
    if (!joined.computeIfAbsent(installation, k -> new LinkedHashSet<>()).add(channelId)) {
      throw new Failure(400, 141, "User has joined channel " + channelId);
    }
    return channel(channels.get(channelId), installation);
  }

  private JsonElement exit(String installation, String channelId) throws Failure {
    channel(channelId);
    if (!joined.getOrDefault(installation, new LinkedHashSet<>()).remove(channelId)) {
      throw new Failure(400, 141, "User does not join channel " + channelId);
    }
    return channel(channels.get(channelId), installation);
  }

  private JsonArray byLocation(double lat, double lng, double rangeKm) {
    List<JsonObject> list = new ArrayList<>();
    Map<JsonObject, Double> distance = new HashMap<>();
    for (JsonObject c : channels.values()) {
      if (!"location".equals(str(c, "type")) || !c.has("location")) continue;
      JsonObject loc = c.getAsJsonObject("location");
      double d = km(lat, lng, loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble());
      if (d <= rangeKm) {
        JsonObject out = channel(c, null);
        distance.put(out, d);
        list.add(out);
      }
    }
    list.sort(Comparator.comparing(distance::get));
    JsonArray out = new JsonArray();
    list.forEach(out::add);
    return out;
  }

  private JsonArray notifications(String installation) {
    List<JsonObject> list = new ArrayList<>();
    for (String channelId : joined.getOrDefault(installation, Set.of())) list.addAll(postsOf(channelId));
    list.sort(Comparator.comparing((JsonObject q) -> -q.get("created_time").getAsLong()));
    JsonArray out = new JsonArray();
    list.forEach(out::add);
    return out;
  }

  private JsonObject postById(String postId) throws Failure {
    JsonObject q = postId == null ? null : posts.get(postId);
    if (q == null) throw new Failure(404, 101, "Post not found: " + postId);
    return post(q);
  }

  // ---- /2 API ----

  private JsonArray groupsByPassword(String password) {
    JsonArray out = new JsonArray();
    for (JsonObject g : groups.values()) {
      if (password != null && password.equals(str(g, "password"))) out.add(group(g));
    }
    return out;
  }

  private JsonArray addedGroups(String installation) {
    JsonArray out = new JsonArray();
    for (String id : added.getOrDefault(installation, Set.of())) out.add(group(groups.get(id)));
    return out;
  }

  private JsonObject addGroup(String installation, String groupId) throws Failure {
    if (!groups.containsKey(groupId)) throw new Failure(404, 101, "Group not found: " + groupId);
    added.computeIfAbsent(installation, k -> new LinkedHashSet<>()).add(groupId);
    return group(groups.get(groupId));
  }

  private JsonObject deleteGroup(String installation, String groupId) throws Failure {
    if (!groups.containsKey(groupId)) throw new Failure(404, 101, "Group not found: " + groupId);
    added.getOrDefault(installation, new LinkedHashSet<>()).remove(groupId);
    return group(groups.get(groupId));
  }

  // ---- answer shapes ----

  private JsonObject group(JsonObject g) {
    JsonObject out = g.deepCopy();
    out.remove("default");
    int count = 0;
    for (JsonObject c : channels.values()) if (id(g).equals(str(c, "group"))) count++;
    out.addProperty("subChannelCount", count);
    return out;
  }

  /** The channel as an app sees it; installation null leaves is_join false. */
  private JsonObject channel(JsonObject c, String installation) {
    JsonObject out = c.deepCopy();
    out.remove("group");
    String id = id(c);
    boolean isJoin = installation != null && joined.getOrDefault(installation, Set.of()).contains(id);
    int attends = 0;
    for (Set<String> s : joined.values()) if (s.contains(id)) attends++;
    out.addProperty("is_join", isJoin);
    out.addProperty("is_notify", isJoin);
    out.addProperty("attends", String.valueOf(attends));
    out.addProperty("subChannelCount", 0);
    out.addProperty("isSubscribable", true);
    out.addProperty("groupName", str(groups.get(str(c, "group")), "name"));
    JsonObject newest = null;
    for (JsonObject q : postsOf(id)) {
      if (newest == null || q.get("created_time").getAsLong() > newest.get("created_time").getAsLong()) newest = q;
    }
    if (newest != null) {
      out.add("newest_post", newest);
      out.addProperty("postTitle", str(newest, "title"));
      long updated = Math.max(c.get("last_updated").getAsLong(), newest.get("last_updated").getAsLong());
      out.addProperty("last_updated", updated);
    }
    return out;
  }

  private JsonObject post(JsonObject q) {
    JsonObject out = q.deepCopy();
    out.remove("channel");
    JsonObject c = channels.get(str(q, "channel"));
    out.addProperty("channelName", str(c, "name"));
    out.addProperty("groupName", str(groups.get(str(c, "group")), "name"));
    return out;
  }

  private List<JsonObject> postsOf(String channelId) {
    List<JsonObject> list = new ArrayList<>();
    for (JsonObject q : posts.values()) if (channelId.equals(str(q, "channel"))) list.add(post(q));
    return list;
  }

  private JsonObject channel(String channelId) throws Failure {
    JsonObject c = channelId == null ? null : channels.get(channelId);
    if (c == null) throw new Failure(404, 101, "Channel not found: " + channelId);
    return c;
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static String param(String query, String name) {
    if (query == null) return null;
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0 && pair.substring(0, eq).equals(name)) {
        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  private static double km(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLng = Math.toRadians(lng2 - lng1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
