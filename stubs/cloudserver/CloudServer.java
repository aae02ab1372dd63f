package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the cloud map server that com.fenrovia.cookie.CloudMapClient talks to. It serves the client's
 * endpoints from a data folder:
 * <pre>
 * accounts.properties                      e-mail=password
 * buildings/&lt;id&gt;/building.properties       name, desc, pub
 * buildings/&lt;id&gt;/&lt;floor dir&gt;/floor.properties   name, desc, layer (floor id: &lt;id&gt;_&lt;floor dir&gt;)
 * buildings/&lt;id&gt;/...                      the package files (uploads are stored here)
 * mapzips/&lt;id&gt;.zip                        the building's package, made by packageMapzip
 * </pre>
 * Start: java stubs/cloudserver/CloudServer.java PORT DATA_DIR
 */
public class CloudServer implements HttpHandler {
    final File dataDir;
    final HttpServer server;
    final Map<String, String> sessions = new HashMap<String, String>();

    CloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static CloudServer start(int port, File dataDir) throws IOException {
        CloudServer cloud = new CloudServer(port, dataDir);
        cloud.server.start();
        return cloud;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("cloud server on http://127.0.0.1:" + cloud.port() + " serving " + args[1]);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            boolean signedIn = signedIn(ex);
            // A token cookie that opens no session (the demo's) still reads the public buildings.
            boolean guest = !signedIn && ex.getRequestHeaders().getFirst("Cookie") != null
                    && ex.getRequestHeaders().getFirst("Cookie").startsWith("token=");
            if (path.equals("/authMobile")) {
                login(ex, form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
            } else if (!signedIn && !(guest && (path.equals("/building/list")
                    || path.equals("/building/getMapzip") && isPublic(query.get("mapzip").replace(".zip", ""))))) {
                ex.getResponseHeaders().set("Location", "/authMobile");
                send(ex, 302, "");
            } else if (path.equals("/building/list")) {
                send(ex, 200, buildingList(signedIn));
            } else if (path.equals("/floor/list")) {
                send(ex, 200, floorList(query.get("buildingId")));
            } else if (path.equals("/building/getMapzip")) {
                sendFile(ex, new File(dataDir, "mapzips/" + new File(query.get("mapzip")).getName()));
            } else if (path.equals("/building/packageMapzip")) {
                packageBuilding(ex, form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).get("_id"));
            } else if (path.equals("/floor/uploadMapzip") || path.equals("/floor/uploadBtlezip")
                    || path.equals("/building/uploadBeaconlist")) {
                upload(ex, path);
            } else {
                send(ex, 404, "{\"message\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"message\":\"" + json(e.toString()) + "\"}");
        }
    }

    void login(HttpExchange ex, Map<String, String> params) throws IOException {
        String password = load(new File(dataDir, "accounts.properties")).getProperty(params.get("username"));
        if (password == null || !password.equals(params.get("password"))) {
            send(ex, 401, "{\"message\":\"Incorrect username or password!!\"}");
            return;
        }
        String sid = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(sid, params.get("username"));
        }
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid);
        send(ex, 200, "{\"token\":\"" + sid + "\"}");
    }

    boolean signedIn(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return false;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            synchronized (sessions) {
                // the login's token is its session id, so it is taken as either cookie
                if (pair.length == 2 && (pair[0].equals("sid") || pair[0].equals("token"))
                        && sessions.containsKey(pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isPublic(String id) throws IOException {
        File props = new File(dataDir, "buildings/" + new File(id).getName() + "/building.properties");
        return Boolean.parseBoolean(load(props).getProperty("pub", "false"));
    }

    // All buildings for a signed-in account, the public ones for a guest.
    String buildingList(boolean all) throws IOException {
        StringBuilder out = new StringBuilder("[");
        File[] dirs = sorted(new File(dataDir, "buildings"));
        for (File dir : dirs) {
            Properties building = load(new File(dir, "building.properties"));
            if (!all && !Boolean.parseBoolean(building.getProperty("pub", "false"))) {
                continue;
            }
            int up = 0;
            int down = 0;
            for (File floor : sorted(dir)) {
                if (new File(floor, "floor.properties").isFile()) {
                    int layer = Integer.parseInt(load(new File(floor, "floor.properties")).getProperty("layer", "0"));
                    up += layer > 0 ? 1 : 0;
                    down += layer < 0 ? 1 : 0;
                }
            }
            out.append(out.length() > 1 ? "," : "").append("{\"_id\":\"").append(json(dir.getName()))
                    .append("\",\"name\":\"").append(json(building.getProperty("name", dir.getName())))
                    .append("\",\"desc\":\"").append(json(building.getProperty("desc", "")))
                    .append("\",\"upfloor\":").append(up).append(",\"downfloor\":").append(down)
                    .append(",\"pub\":").append(Boolean.parseBoolean(building.getProperty("pub", "false")));
            if (new File(dataDir, "mapzips/" + dir.getName() + ".zip").isFile()) {
                out.append(",\"mapzip\":\"").append(json(dir.getName())).append(".zip\"");
            }
            out.append("}");
        }
        return out.append("]").toString();
    }

    String floorList(String buildingId) throws IOException {
        StringBuilder out = new StringBuilder("[");
        for (File dir : sorted(new File(dataDir, "buildings/" + new File(buildingId).getName()))) {
            File props = new File(dir, "floor.properties");
            if (props.isFile()) {
                Properties floor = load(props);
                out.append(out.length() > 1 ? "," : "").append("{\"_id\":\"")
                        .append(json(buildingId + "_" + dir.getName())).append("\",\"name\":\"")
                        .append(json(floor.getProperty("name", dir.getName()))).append("\",\"desc\":\"")
                        .append(json(floor.getProperty("desc", ""))).append("\",\"layer\":")
                        .append(Integer.parseInt(floor.getProperty("layer", "0"))).append("}");
            }
        }
        return out.append("]").toString();
    }

    // Stores an upload: a floor's zip is unpacked into the floor folder, the beacon list goes to the building.
    void upload(HttpExchange ex, String path) throws IOException {
        Map<String, byte[]> parts = multipart(ex);
        String id = new String(parts.get("_id"), StandardCharsets.UTF_8);
        if (path.equals("/building/uploadBeaconlist")) {
            File building = new File(dataDir, "buildings/" + new File(id).getName());
            if (!building.isDirectory()) {
                send(ex, 404, "{\"message\":\"no such building\"}");
                return;
            }
            Files.write(new File(building, "beaconlist.xml").toPath(), parts.get("beaconlist"));
            send(ex, 200, "{}");
            return;
        }
        File floor = findFloor(id);
        if (floor == null) {
            send(ex, 404, "{\"message\":\"no such floor\"}");
            return;
        }
        byte[] zip = parts.get(path.endsWith("Mapzip") ? "mapzip" : "btlezip");
        ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                Files.write(new File(floor, new File(entry.getName()).getName()).toPath(), read(in));
            }
        }
        send(ex, 200, "{}");
    }

    File findFloor(String floorId) {
        for (File building : sorted(new File(dataDir, "buildings"))) {
            for (File floor : sorted(building)) {
                if ((building.getName() + "_" + floor.getName()).equals(floorId)
                        && new File(floor, "floor.properties").isFile()) {
                    return floor;
                }
            }
        }
        return null;
    }

    // Builds mapzips/<id>.zip from everything stored for the building but its .properties files.
    void packageBuilding(HttpExchange ex, String id) throws IOException {
        File building = new File(dataDir, "buildings/" + new File(String.valueOf(id)).getName());
        if (id == null || !building.isDirectory()) {
            send(ex, 404, "{\"message\":\"no such building\"}");
            return;
        }
        new File(dataDir, "mapzips").mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dataDir, "mapzips/" + id + ".zip")));
        try {
            addToZip(out, building, "");
        } finally {
            out.close();
        }
        send(ex, 200, "{}");
    }

    void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        for (File file : sorted(dir)) {
            if (file.isDirectory()) {
                addToZip(out, file, prefix + file.getName() + "/");
            } else if (!file.getName().endsWith(".properties")) {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
    }

    // Parts of a multipart/form-data body by name; bytes are mapped 1:1 to chars to find the boundaries.
    static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] body = read(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headerStart = start + boundary.length() + 2;
            int next = text.indexOf("\r\n" + boundary, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            String headers = text.substring(headerStart, headerEnd);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] content = new byte[next - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next + 2;
        }
        return parts;
    }

    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    static Properties load(File file) throws IOException {
        Properties props = new Properties();
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }
        return props;
    }

    static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "{\"message\":\"no such map zip\"}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, file.length());
        OutputStream out = ex.getResponseBody();
        Files.copy(file.toPath(), out);
        out.close();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
