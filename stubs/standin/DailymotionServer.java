package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Dailymotion web server, which can't be reached here: an HTTPS server on
 * 127.0.0.1:443 that serves a folder holding one sub-folder a video id and one file a quality
 * (for example x7abc/720.mp4). The test JVM maps www.dailymotion.com to 127.0.0.1 (a hosts file)
 * and trusts the key store named by javax.net.ssl.trustStore, which this server serves its
 * certificate from. It serves:
 * <ul>
 * <li>/embed/video/ID: the embed page; its second script assigns the player config, whose
 * metadata.qualities.auto[0].url names the playlist;</li>
 * <li>/manifest/video/ID.m3u8: the master playlist, one stream a file, with the quality as NAME
 * and the file's address as PROGRESSIVE-URI; a file ID.m3u8 beside the folder is served as it
 * stands instead;</li>
 * <li>/cdn/ID/FILE: the file itself, with its Content-Length.</li>
 * </ul>
 * Anything else, an unknown id among it, is 404.
 */
public class DailymotionServer {
    static final String HOST = "https://www.dailymotion.com";

    private final File root;
    private HttpsServer server;

    public DailymotionServer(File root) {
        this.root = root;
    }

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/embed/video/ID" splits into "", "embed", "video", "ID".
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        if (path.length == 4 && path[1].equals("embed") && path[2].equals("video")) {
            body = embedPage(path[3]);
        } else if (path.length == 4 && path[1].equals("manifest") && path[3].endsWith(".m3u8")) {
            body = playlist(path[3].substring(0, path[3].length() - ".m3u8".length()));
        } else if (path.length == 4 && path[1].equals("cdn")) {
            File file = new File(new File(root, path[2]), path[3]);
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (IOException closedEarly) {
            // A client that only wants the Content-Length hangs up before the body is read.
        }
    }

    private File[] qualities(String id) {
        File[] files = new File(root, id).listFiles();
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    private byte[] embedPage(String id) {
        if (qualities(id) == null) {
            return null;
        }
        String config = "{\"metadata\":{\"id\":\"" + id + "\",\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\","
                + "\"url\":\"" + HOST + "/manifest/video/" + id + ".m3u8\"}]}}}";
        return ("<!DOCTYPE html><html><head><script>var videoId = \"" + id + "\";</script>"
                + "<script>var config = " + config + ";</script></head><body></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private byte[] playlist(String id) throws IOException {
        File given = new File(root, id + ".m3u8");
        if (given.isFile()) {
            return Files.readAllBytes(given.toPath());
        }
        File[] files = qualities(id);
        if (files == null) {
            return null;
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        for (File file : files) {
            String name = file.getName();
            String quality = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            String url = HOST + "/cdn/" + id + "/" + name;
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(file.length() * 8)
                    .append(",CODECS=\"avc1\",FRAME-RATE=25,NAME=\"").append(quality)
                    .append("\",CLOSED-CAPTIONS=NONE,PROGRESSIVE-URI=\"").append(url).append("#cell=cdn\"\n")
                    .append(url).append('\n');
        }
        return m3u8.toString().getBytes(StandardCharsets.UTF_8);
    }
}
