// Stand-in for the app's backend, which can't be had here: the HTTP server on 127.0.0.1 that answers every path of the app's API.
package com.cyneno.ardwatalab.backend;

import com.cyneno.ardwatalab.backend.Req.Refusal;
import com.cyneno.ardwatalab.backend.Req.Upload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fi.iki.elonen.NanoHTTPD;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * A small working replacement for the server the app calls at .../api/. Each {@link #start(int)} gives a fresh
 * in-memory state loaded from seed.json. Replies use the app's envelopes; a refusal is HTTP 200 with key "fail";
 * an unknown path is HTTP 404 with {"message": ...}. Uploaded images are served back at /uploads/NAME.
 */
public final class BackendServer {

    /** How a route words a refusal: each envelope the app reads has its own shape. */
    private enum Kind {
        BASE, FORGET, BADGE, RATING;

        Object fail(String msg) {
            switch (this) {
                case FORGET:
                    return Store.forgetReply(false, null, msg);
                case BADGE:
                    return Store.obj("chats", 0, "data", 0, "key", "fail", "value", "0", "msg", msg);
                case RATING:
                    return Store.obj("key", "fail", "value", "0", "msg", List.of(), "error", msg);
                default:
                    return Store.obj("key", "fail", "value", "0", "msg", msg, "data", null);
            }
        }
    }

    private static final class Route {
        final Kind kind;
        final Function<Req, Object> handler;

        Route(Kind kind, Function<Req, Object> handler) {
            this.kind = kind;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    private final Store store = Store.fromSeed();
    private final Map<String, Route> routes = new HashMap<>();
    private final Http http;

    private BackendServer(int port) {
        http = new Http(port);
        route(Kind.BASE, "about-us", store::aboutUs);
        route(Kind.BASE, "terms", store::terms);
        route(Kind.BASE, "countries", store::countries);
        route(Kind.BASE, "get-cities", store::cities);
        route(Kind.BASE, "categories", store::categories);
        route(Kind.BASE, "get-sub-categories", store::subCategories);
        route(Kind.BASE, "units", store::units);
        route(Kind.BASE, "sign-up", store::signUp);
        route(Kind.BASE, "sign-in", store::signIn);
        route(Kind.BASE, "complete-sign", store::completeSign);
        route(Kind.BASE, "update-profile", store::updateProfile);
        route(Kind.BASE, "user-profile", store::userProfile);
        route(Kind.BASE, "log-out", store::logOut);
        route(Kind.FORGET, "forget-password", store::forgetPassword);
        route(Kind.FORGET, "check-code", store::checkCode);
        route(Kind.FORGET, "reset-password", store::resetPassword);
        route(Kind.BASE, "add-product", store::addProduct);
        route(Kind.BASE, "update-product", store::updateProduct);
        route(Kind.BASE, "delete-product", store::deleteProduct);
        route(Kind.BASE, "view-product", store::viewProduct);
        route(Kind.BASE, "home", store::home);
        route(Kind.BASE, "my-products", store::myProducts);
        route(Kind.BASE, "main-search", store::mainSearch);
        route(Kind.BASE, "post-favourite", store::toggleFavourite);
        route(Kind.BASE, "my-favourites", store::myFavourites);
        route(Kind.BASE, "post-comment", store::postComment);
        route(Kind.BASE, "my-chats", store::myChats);
        route(Kind.BASE, "get-messages", store::getMessages);
        route(Kind.BASE, "sent-message", store::sentMessage);
        route(Kind.BASE, "user-notification", store::userNotifications);
        route(Kind.BASE, "delete-notifications", store::deleteNotification);
        route(Kind.BADGE, "unread-notification", store::unreadCounts);
        route(Kind.BASE, "post-rate", store::postRate);
        route(Kind.RATING, "my-rates", store::myRates);
        route(Kind.BASE, "Call-us", store::callUs);
    }

    private void route(Kind kind, String path, Function<Req, Object> handler) {
        routes.put(path, new Route(kind, handler));
    }

    /** Starts a server with a fresh state on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        BackendServer server = new BackendServer(port);
        try {
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException("The backend stand-in could not listen on port " + port, e);
        }
        server.store.setBase("http://127.0.0.1:" + server.getPort());
        return server;
    }

    public int getPort() {
        return http.getListeningPort();
    }

    /** The base URL the app's Retrofit client takes, e.g. "http://127.0.0.1:8080/api/". */
    public String endpoint() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    public void stop() {
        http.stop();
    }

    /**
     * The last password-reset code made for this email, or null. The stand-in sends no mail (it prints the
     * code to stdout); this is the same code, for a test that plays the user reading the mail.
     */
    public String lastResetCode(String email) {
        synchronized (store) {
            return store.resetCodeFor(email);
        }
    }

    /** Runs on the port given as args[0] (default 8080) until killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in listening at " + server.endpoint());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private final class Http extends NanoHTTPD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            if (uri.startsWith("/uploads/")) {
                Store.StoredFile f;
                synchronized (store) {
                    f = store.file(uri.substring("/uploads/".length()));
                }
                return f == null ? json(Response.Status.NOT_FOUND, Store.obj("message", "No such file: " + uri))
                        : newFixedLengthResponse(Response.Status.OK, f.mime, new ByteArrayInputStream(f.bytes), f.bytes.length);
            }
            String path = uri.startsWith("/api/") ? uri.substring("/api/".length()).replaceAll("/+$", "") : null;
            Route route = path == null ? null : routes.get(path);
            if (route == null) {
                return json(Response.Status.NOT_FOUND, Store.obj("message", "No such path: " + uri));
            }
            Object reply;
            try {
                Req req = parse(session);
                synchronized (store) {
                    try {
                        reply = route.handler.apply(req);
                    } catch (Refusal refusal) {
                        System.out.println("[backend] " + uri + " refused: " + refusal.getMessage());
                        reply = route.kind.fail(refusal.getMessage());
                    }
                }
            } catch (IOException | ResponseException e) {
                return json(Response.Status.BAD_REQUEST, Store.obj("message", "Unreadable request: " + e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return json(Response.Status.INTERNAL_ERROR, Store.obj("message", "Internal error: " + e));
            }
            return json(Response.Status.OK, reply);
        }

        private Response json(Response.Status status, Object body) {
            return newFixedLengthResponse(status, JSON, GSON.toJson(body));
        }
    }

    /**
     * Gathers query, form and multipart values. NanoHTTPD 2.3.1 saves every multipart part that has its own
     * Content-Type (Retrofit's text parts too) as a temp file whose parameter value is the part's file name:
     * a null name means a text part. Repeated file parts get a number appended to their name ("images[]1").
     */
    private static Req parse(NanoHTTPD.IHTTPSession session) throws IOException, NanoHTTPD.ResponseException {
        Map<String, String> files = new HashMap<>();
        if (session.getMethod() == NanoHTTPD.Method.POST || session.getMethod() == NanoHTTPD.Method.PUT) {
            session.parseBody(files);
        }
        Req req = new Req();
        Map<String, List<String>> params = session.getParameters();
        params.forEach((name, values) -> values.stream().filter(Objects::nonNull).findFirst().ifPresent(v -> req.put(name, v)));
        // file parts in the order sent: NanoHTTPD numbers each file part after the first ("images[]", "images[]1", "image2")
        List<Map.Entry<String, String>> inOrder = new ArrayList<>(files.entrySet());
        inOrder.sort(Comparator.comparingInt(e -> e.getKey().matches(".*\\D\\d+") ? Integer.parseInt(e.getKey().replaceAll(".*\\D", "")) : 0));
        for (Map.Entry<String, String> f : inOrder) {
            String key = f.getKey();
            if (key.equals("postData")) {
                readRaw(f.getValue(), req);
                continue;
            }
            List<String> values = params.get(key);
            String fileName = values == null ? null : values.stream().filter(Objects::nonNull).findFirst().orElse(null);
            // an empty part has no temp file: NanoHTTPD gives it the path ""
            byte[] bytes = f.getValue().isEmpty() ? new byte[0] : Files.readAllBytes(Path.of(f.getValue()));
            if (fileName == null) {
                req.put(key, new String(bytes, StandardCharsets.UTF_8));
            } else if (!fileName.isEmpty() && bytes.length > 0) {
                req.addUpload(key.replaceFirst("\\d+$", ""), new Upload(fileName, bytes));
            }
        }
        return req;
    }

    /** A body of another type: a JSON object, or form pairs sent without their content type. */
    private static void readRaw(String body, Req req) throws IOException {
        if (body.startsWith("{")) {
            JsonObject o;
            try {
                o = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("the body is not JSON");
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    req.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            return;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
