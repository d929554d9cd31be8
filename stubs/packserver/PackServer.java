// Stand-in for the maker's package server, which is not to be had: a small HTTP server on this
// machine. It serves the catalogue of packs (catalogue.json), each pack as a zip of the files that
// the seed database names (packs/<name>.zip: voice/<audio_file>, voice/<image_file> and the
// category pictures under images/), and the
// cross-promotion feed (featured.json, flyers.json) with its pictures (art/<n>.png).
// The pack files are placeholders made here: a picture is one solid circle in a colour of its
// own, a sound is a short tone of its own pitch (WAV data, under the name the database gives).
// Run from the project folder: mvn -B -q compile exec:java -Dexec.mainClass=packserver.PackServer
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackServer {
    /** A pack of the catalogue: the files of the seed whose names match its pattern. */
    static final class Pack {
        final String name, kind;
        final boolean free;
        final Pattern files;
        int version = 1;
        /** The zip, made on the first request. */
        byte[] zip;

        Pack(String name, String kind, boolean free, String files) {
            this.name = name;
            this.kind = kind;
            this.free = free;
            this.files = Pattern.compile(files);
        }
    }

    private final Map<String, Pack> packs = new LinkedHashMap<>();
    private final TreeSet<String> seedFiles = new TreeSet<>();
    private final HttpServer server;

    /** Serves the files named in the seed script at seedPath, on the loopback address; port 0 picks a free one. */
    public PackServer(int port, String seedPath) throws IOException {
        // Word files ('animals/hund.mp3') go under voice/, category pictures ('animals.png') under images/.
        Matcher names = Pattern.compile("'([a-z_]+/)?([a-z0-9_]+\\.(mp3|png))'")
                .matcher(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        while (names.find()) {
            seedFiles.add(names.group(1) == null ? "images/" + names.group(2) : "voice/" + names.group(1) + names.group(2));
        }
        add(new Pack("German Audio", "audio", true, "voice/(?!travel/).*\\.mp3"));
        add(new Pack("Travel Audio", "audio", false, "voice/travel/.*\\.mp3"));
        add(new Pack("German Images", "images", true, ".*\\.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    private void add(Pack pack) {
        packs.put(pack.name, pack);
    }

    public PackServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's package_server preference takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Publishes a new version of a pack. */
    public void setVersion(String packName, int version) {
        packs.get(packName).version = version;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/catalogue.json")) {
            StringBuilder json = new StringBuilder("[");
            for (Pack pack : packs.values()) {
                if (json.length() > 1) json.append(',');
                json.append(String.format("{\"name\":\"%s\",\"kind\":\"%s\",\"version\":%d,\"size\":%d,\"free\":%b}",
                        pack.name, pack.kind, pack.version, zip(pack).length, pack.free));
            }
            body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/packs/") && path.endsWith(".zip")) {
            Pack pack = packs.get(path.substring(7, path.length() - 4));
            if (pack != null) body = zip(pack);
        } else if (path.equals("/featured.json")) {
            body = feed(new String[] {"Speak French", "Speak Spanish", "Speak Italian"}, "iconUrl", 10);
        } else if (path.equals("/flyers.json")) {
            body = feed(new String[] {"Speak Japanese", "Speak Korean"}, "flyerUrl", 20);
        } else if (path.matches("/art/\\d+\\.png")) {
            body = png(path);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] feed(String[] names, String pictureField, int firstId) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            int id = firstId + i;
            if (i > 0) json.append(',');
            json.append(String.format("{\"id\":%d,\"name\":\"%s\",\"storeUrl\":\"https://play.google.com/store/apps/details?id=com.example.app%d\",\"%s\":\"%sart/%d.png\"}",
                    id, names[i], id, pictureField, url(), id));
        }
        return json.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }

    synchronized byte[] zip(Pack pack) throws IOException {
        if (pack.zip != null) return pack.zip;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String file : seedFiles) {
                if (!pack.files.matcher(file).matches()) continue;
                zip.putNextEntry(new ZipEntry(file));
                zip.write(file.endsWith(".png") ? png(file) : tone(file));
                zip.closeEntry();
            }
        }
        pack.zip = bytes.toByteArray();
        return pack.zip;
    }

    /** A 32x32 picture: one solid circle, in a mid-tone colour taken from the name, on a transparent ground. */
    static byte[] png(String name) throws IOException {
        int size = 32, hash = name.hashCode();
        int rgb = (0x30 + (hash >> 16 & 0x7F)) << 16 | (0x30 + (hash >> 8 & 0x7F)) << 8 | (0x30 + (hash & 0x7F));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean inside = (x - 15.5) * (x - 15.5) + (y - 15.5) * (y - 15.5) <= 15 * 15;
                int pixel = inside ? rgb | 0xFF000000 : 0;
                raw.write(pixel >> 16);
                raw.write(pixel >> 8);
                raw.write(pixel);
                raw.write(pixel >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (!deflater.finished()) data.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 6, 0, 0, 0});
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(int32(data.length));
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static byte[] littleEndian(int value, int bytes) {
        byte[] out = new byte[bytes];
        for (int i = 0; i < bytes; i++) out[i] = (byte) (value >> (8 * i));
        return out;
    }

    /** A 0.3 s tone, 8 kHz 8-bit mono WAV, its pitch taken from the name. */
    static byte[] tone(String name) throws IOException {
        int rate = 8000, samples = rate * 3 / 10;
        double pitch = 300 + (name.hashCode() & 0x1FF);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        wav.write(littleEndian(36 + samples, 4));
        wav.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.write(littleEndian(16, 4));
        wav.write(littleEndian(1, 2));
        wav.write(littleEndian(1, 2));
        wav.write(littleEndian(rate, 4));
        wav.write(littleEndian(rate, 4));
        wav.write(littleEndian(1, 2));
        wav.write(littleEndian(8, 2));
        wav.write("data".getBytes(StandardCharsets.US_ASCII));
        wav.write(littleEndian(samples, 4));
        for (int i = 0; i < samples; i++) wav.write((int) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / rate)));
        return wav.toByteArray();
    }

    /** Argument: the port (default 8765). */
    public static void main(String[] args) throws IOException {
        PackServer server = new PackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765, "src/main/assets/seed.sql").start();
        System.out.println("Package server at " + server.url());
    }
}
