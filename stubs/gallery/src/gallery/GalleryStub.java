// Stand-in for the public extensions gallery, which these machines cannot reach: a small HTTP
// server on 127.0.0.1 that answers POST <base>/extensionquery for search text (filterType 10) and
// extension ids (filterType 4) from the made-up extensions in extensions.json, read anew for each
// request, and serves their icons under /icons/. Versions, files and statistics are in an answer
// only when the request's flags ask for them.
package gallery;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GalleryStub {
    public static final String BASE_PATH = "/_apis/public/gallery/";
    private static final int FILTER_SEARCH_TEXT = 10;
    private static final int FILTER_EXTENSION_ID = 4;
    private static final int INCLUDE_VERSIONS = 0x1;
    private static final int INCLUDE_FILES = 0x2;
    private static final int INCLUDE_STATISTICS = 0x100;
    private static final int INCLUDE_LATEST_VERSION_ONLY = 0x200;
    private static final String ICON_ASSET = "Microsoft.VisualStudio.Services.Icons.Default";

    private final HttpServer mServer;
    private final File mFolder;

    /** Serves the extensions.json and icons/ of folder on port, 0 for any free one. */
    public GalleryStub(int port, File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(BASE_PATH + "extensionquery", this::query);
        mServer.createContext("/icons/", this::icon);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Gson gson = new Gson();
        JsonObject request;
        try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = gson.fromJson(body, JsonObject.class);
        }
        JsonArray extensions;
        try (Reader data = Files.newBufferedReader(new File(mFolder, "extensions.json").toPath())) {
            extensions = gson.fromJson(data, JsonArray.class);
        }
        int flags = request.has("flags") ? request.get("flags").getAsInt() : 0;
        String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";

        JsonArray results = new JsonArray();
        // Every matching extension is returned for each filter, in the order of extensions.json.
        // This stub ignores any pageNumber, pageSize or sort fields in a filter, unlike the public
        // gallery, which pages its results.
        for (JsonElement filter : request.getAsJsonArray("filters")) {
            JsonArray found = new JsonArray();
            for (JsonElement extension : extensions) {
                if (matches(extension.getAsJsonObject(), filter.getAsJsonObject().getAsJsonArray("criteria"))) {
                    found.add(answer(extension.getAsJsonObject(), flags, iconBase));
                }
            }
            JsonObject result = new JsonObject();
            result.add("extensions", found);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(JsonObject extension, JsonArray criteria) {
        for (JsonElement element : criteria) {
            JsonObject criterium = element.getAsJsonObject();
            String value = criterium.get("value").getAsString().toLowerCase();
            int filterType = criterium.get("filterType").getAsInt();
            if (filterType == FILTER_EXTENSION_ID
                    && !extension.get("extensionId").getAsString().equalsIgnoreCase(value)) {
                return false;
            }
            if (filterType == FILTER_SEARCH_TEXT) {
                JsonObject publisher = extension.getAsJsonObject("publisher");
                String text = extension.get("displayName").getAsString() + "\n"
                        + extension.get("extensionName").getAsString() + "\n"
                        + extension.get("shortDescription").getAsString() + "\n"
                        + publisher.get("displayName").getAsString() + "\n"
                        + publisher.get("publisherName").getAsString();
                if (!text.toLowerCase().contains(value)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The extension as the gallery gives it for these flags; its icon becomes a file of each version. */
    private static JsonObject answer(JsonObject extension, int flags, String iconBase) {
        JsonObject copy = extension.deepCopy();
        JsonElement icon = copy.remove("icon");
        JsonArray versions = copy.getAsJsonArray("versions");
        if ((flags & (INCLUDE_VERSIONS | INCLUDE_FILES)) == 0) {
            copy.remove("versions");
        } else {
            while ((flags & INCLUDE_LATEST_VERSION_ONLY) != 0 && versions.size() > 1) {
                versions.remove(versions.size() - 1);
            }
            for (JsonElement version : versions) {
                if ((flags & INCLUDE_FILES) != 0) {
                    JsonArray files = new JsonArray();
                    if (icon != null) {
                        JsonObject file = new JsonObject();
                        file.addProperty("assetType", ICON_ASSET);
                        file.addProperty("source", iconBase + icon.getAsString());
                        files.add(file);
                    }
                    version.getAsJsonObject().add("files", files);
                }
            }
        }
        if ((flags & INCLUDE_STATISTICS) == 0) {
            copy.remove("statistics");
        }
        return copy;
    }

    private void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        File file = new File(new File(mFolder, "icons"), name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the stand-in on the port given (8089 without one) with the data of stubs/gallery. */
    public static void main(String[] args) throws IOException {
        GalleryStub stub = new GalleryStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File("stubs/gallery"));
        System.out.println("Gallery stand-in at " + stub.getBaseUrl());
    }
}
