/*
 * Stand-in for the camera stream backend, a server. Run: java stubs/StreamBackend.java PORT ID...
 * It listens on 127.0.0.1 only, answers GET /api/stream/<id> for the ids it was started with with a
 * short WAV tone made for that id (2 s, 16-bit mono PCM at 8 kHz), 404 for any other path, and prints
 * each request.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class StreamBackend {
    static final int RATE = 8000;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/StreamBackend.java PORT ID...");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        List<String> ids = List.of(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String id = path.startsWith("/api/stream/") ? path.substring("/api/stream/".length()) : null;
            boolean found = "GET".equals(exchange.getRequestMethod()) && ids.contains(id);
            byte[] body = found ? tone(id) : "not found\n".getBytes();
            exchange.getResponseHeaders().set("Content-Type", found ? "audio/wav" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.printf("%s %s -> %d%s%n", exchange.getRequestMethod(), path, found ? 200 : 404,
                found ? " (" + frequency(id) + " Hz tone, " + body.length + " bytes)" : "");
        });
        server.start();
        System.out.println("stream backend on http://127.0.0.1:" + port + "/api/stream/<id>, ids " + ids);
    }

    /** Each id gets its own pitch, so two cameras sound apart. */
    static int frequency(String id) {
        return 300 + Math.floorMod(id.hashCode(), 10) * 50;
    }

    static byte[] tone(String id) {
        int samples = RATE * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(samples * 2);
        double step = 2 * Math.PI * frequency(id) / RATE;
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(i * step) * 8000));
        }
        return wav.array();
    }
}
