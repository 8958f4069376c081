/*
 * Stand-in for an IP camera's ONVIF PTZ service (a device). Run:
 *   java stubs/OnvifCamera.java PORT USER PASSWORD [TOKEN=NAME ...]
 * It listens on 127.0.0.1 only, at any path, for SOAP POSTs; it checks the WS-Security UsernameToken
 * (Base64(SHA-1(nonce + Created + password))) against its own user and password and answers 401 when
 * they do not match. GetPresets lists the presets given at its start; GotoPreset, ContinuousMove and
 * Stop change its state (position, motion), which it prints after each command.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnvifCamera {
    static String user;
    static String password;
    static final Map<String, String> presets = new LinkedHashMap<>();
    // Position and velocity as pan, tilt, zoom; moving advances the position by velocity * seconds / 10.
    static final double[] position = new double[3];
    static final double[] velocity = new double[3];
    static long movingSince;

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java stubs/OnvifCamera.java PORT USER PASSWORD [TOKEN=NAME ...]");
            System.exit(2);
        }
        user = args[1];
        password = args[2];
        for (int i = 3; i < args.length; i++) {
            String[] preset = args[i].split("=", 2);
            presets.put(preset[0], preset.length > 1 ? preset[1] : "");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", OnvifCamera::handle);
        server.start();
        System.out.println("ONVIF PTZ camera on http://127.0.0.1:" + args[0] + "/onvif/ptz, presets " + presets);
    }

    static String find(String xml, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static boolean authorised(String xml) throws Exception {
        String name = find(xml, "<[^>]*:Username>([^<]*)<");
        String digest = find(xml, "<[^>]*:Password[^>]*>([^<]*)<");
        String nonce = find(xml, "<[^>]*:Nonce[^>]*>([^<]*)<");
        String created = find(xml, "<[^>]*:Created[^>]*>([^<]*)<");
        if (name == null || digest == null || nonce == null || created == null || !name.equals(user)) return false;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(Base64.getDecoder().decode(nonce));
        sha1.update(created.getBytes(StandardCharsets.UTF_8));
        sha1.update(password.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sha1.digest()).equals(digest);
    }

    static synchronized void handle(HttpExchange exchange) {
        try (exchange) {
            String xml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String command = find(xml, "Body>\\s*<(?:[\\w-]+:)?(\\w+)");
            if (!authorised(xml)) {
                System.out.println(command + ": refused, wrong user or password digest");
                reply(exchange, 401, "");
                return;
            }
            String answer = "";
            String shown = command;
            advance();
            switch (String.valueOf(command)) {
                // The request's ProfileToken is ignored and every profile gets the same list,
                // where an ONVIF device answers per media profile and returns a SOAP fault for a
                // token it does not know.
                case "GetPresets" -> {
                    StringBuilder list = new StringBuilder();
                    presets.forEach((token, name) -> list.append("<tptz:Preset token=\"").append(token).append("\">")
                        .append(name.isEmpty() ? "" : "<tt:Name>" + name + "</tt:Name>").append("</tptz:Preset>"));
                    answer = "<tptz:GetPresetsResponse>" + list + "</tptz:GetPresetsResponse>";
                }
                case "GotoPreset" -> {
                    String token = find(xml, "PresetToken>([^<]*)<");
                    int index = new ArrayList<>(presets.keySet()).indexOf(token);
                    if (index < 0) {
                        System.out.println("GotoPreset " + token + ": no such preset");
                        reply(exchange, 400, envelope("<soap-env:Fault><soap-env:Reason><soap-env:Text>No such preset"
                            + "</soap-env:Text></soap-env:Reason></soap-env:Fault>"));
                        return;
                    }
                    shown = command + " " + token;
                    velocity[0] = velocity[1] = velocity[2] = 0;
                    position[0] = index / 10.0;
                    position[1] = 0;
                    position[2] = 0;
                    answer = "<tptz:GotoPresetResponse/>";
                }
                case "ContinuousMove" -> {
                    // A PanTilt and a Zoom velocity must both be present, or parseDouble gets null
                    // and the request ends in the catch below with no reply sent; ONVIF lets a
                    // ContinuousMove carry either one alone.
                    velocity[0] = Double.parseDouble(find(xml, "PanTilt[^>]* x=\"([^\"]*)\""));
                    velocity[1] = Double.parseDouble(find(xml, "PanTilt[^>]* y=\"([^\"]*)\""));
                    velocity[2] = Double.parseDouble(find(xml, "Zoom[^>]* x=\"([^\"]*)\""));
                    answer = "<tptz:ContinuousMoveResponse/>";
                }
                case "Stop" -> {
                    // Both axes stop whatever the PanTilt and Zoom flags of the request say, while
                    // ONVIF Stop halts only the axes flagged true.
                    velocity[0] = velocity[1] = velocity[2] = 0;
                    answer = "<tptz:StopResponse/>";
                }
                default -> {
                    System.out.println(command + ": not supported");
                    // An unsupported command gets a bare 400 with no body, where an ONVIF device
                    // answers with a SOAP fault.
                    reply(exchange, 400, "");
                    return;
                }
            }
            System.out.printf("%s -> position pan %.2f tilt %.2f zoom %.2f, %s%n", shown, position[0], position[1],
                position[2], velocity[0] == 0 && velocity[1] == 0 && velocity[2] == 0 ? "still"
                    : String.format("moving pan %s tilt %s zoom %s", velocity[0], velocity[1], velocity[2]));
            reply(exchange, 200, envelope(answer));
        } catch (Exception e) {
            System.out.println("bad request: " + e);
        }
    }

    /** Moves the position on by the time spent moving since the last command. */
    static void advance() {
        long now = System.currentTimeMillis();
        double seconds = (now - movingSince) / 1000.0;
        for (int i = 0; i < 3; i++) {
            position[i] = Math.max(i == 2 ? 0 : -1, Math.min(1, position[i] + velocity[i] * seconds / 10));
        }
        movingSince = now;
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\"?><soap-env:Envelope xmlns:soap-env=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\">"
            + "<soap-env:Body>" + body + "</soap-env:Body></soap-env:Envelope>";
    }

    static void reply(HttpExchange exchange, int code, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
