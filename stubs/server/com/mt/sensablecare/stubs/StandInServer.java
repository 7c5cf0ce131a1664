/*
 * Stand-in, on port 443 of this machine, for the three servers the app talks to:
 *  - the deployment's config host: GET https://<deployment address>/vars.json (config/AppConfig);
 *  - the hospital's station server: the POST endpoints of network/ScApiService under /sc/api/ and the two
 *    WebSockets of network/ScStationWsManager (/sc/eventMonitorService/1/<id>/<token>, /sc/rawMonitorService/<token>);
 *  - the AWS Cognito user pool (POST / with X-Amz-Target), handled by CognitoStandIn (which does not verify
 *    the password proof).
 * State is seeded from stubs/data.json and changed by the calls (check-in, box settings, logout, uploads) and
 * by the bed devices' events, which come in through a control input only this stand-in has:
 *   POST /stub/sensor with form fields box, type, value (type PatientState (NoCheckIn checks the patient out),
 *   NurseMode, RepositionRequest,
 *   BoxTransmissionStatus, PadConnectionStatus, Pressure (value = 36 or 72 comma-separated numbers) or
 *   SystemStatus (box SC)); send one with `StandInServer --send-event <box> <type> <value> [data file]`.
 * HTTPS uses target/stubs/keystore.jks from stubs/make-certs.sh (run here when it is missing). Names resolve
 * to this machine through stubs/hosts (-Djdk.net.hosts.file).
 */
package com.mt.sensablecare.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class StandInServer implements Closeable {
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Kept so the setting sticks: mockwebserver logs every request at INFO. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final JsonObject deployment;
    private final CognitoStandIn cognito;
    private final Map<String, JsonObject> bedsByBox = new LinkedHashMap<>();
    private final List<Reading> readings = new ArrayList<>();
    private final List<Socket> eventSockets = new CopyOnWriteArrayList<>();
    private final List<Socket> rawSockets = new CopyOnWriteArrayList<>();
    private final Path uploadDir;
    /** Log files received by uploadLogFile.do, by file name (also written to target/stubs/uploads/). */
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Station calls (e.g. "updateBoxSetting.do") that tests make answer this HTTP status, as a failing station. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private String systemStatus;
    private int nextPatient = 1;

    private static final class Reading {
        final String patientSn;
        final Instant time;
        final JsonArray values;

        Reading(String patientSn, Instant time, JsonArray values) {
            this.patientSn = patientSn;
            this.time = time;
            this.values = values;
        }
    }

    private static final class Socket {
        final WebSocket ws;
        final String scid;

        Socket(WebSocket ws, String scid) {
            this.ws = ws;
            this.scid = scid;
        }
    }

    private StandInServer(Path dataFile, CognitoStandIn signIn) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
        deployment = data.getAsJsonObject("deployment");
        cognito = signIn != null ? signIn : new CognitoStandIn(data);
        systemStatus = data.has("systemStatus") ? data.get("systemStatus").getAsString() : "Normal";
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        for (JsonElement e : data.getAsJsonArray("beds")) {
            JsonObject bed = e.getAsJsonObject();
            bed.addProperty("stateTime", now.toString());
            bedsByBox.put(bed.get("boxId").getAsString(), bed);
        }
        for (JsonElement e : data.getAsJsonArray("readings")) {
            JsonObject r = e.getAsJsonObject();
            Instant time = r.has("time") ? LocalDateTime.parse(r.get("time").getAsString()).toInstant(ZoneOffset.UTC)
                    : now.minus(r.get("minutesAgo").getAsLong(), ChronoUnit.MINUTES);
            readings.add(new Reading(r.get("patientSn").getAsString(), time, r.getAsJsonArray("values")));
        }
        for (JsonObject bed : bedsByBox.values()) {
            Reading last = lastReading(str(bed, "patientSn"));
            if (last != null) bed.add("pressure", last.values);
        }
        Path project = dataFile.toAbsolutePath().getParent().getParent();
        uploadDir = project.resolve("target/stubs/uploads");
        Path keystore = Paths.get(System.getProperty("stubs.keystore", project.resolve("target/stubs/keystore.jks").toString()));
        if (!Files.exists(keystore)) {
            try {
                new ProcessBuilder("bash", project.resolve("stubs/make-certs.sh").toString()).inheritIO().start().waitFor();
            } catch (InterruptedException ex) {
                throw new IOException(ex);
            }
        }
        server.useHttps(sslContext(keystore).getSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return StandInServer.this.dispatch(request);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    return envelope(false, 999, JsonNull.INSTANCE);
                }
            }
        });
    }

    /** Starts the stand-in on port 443 (loopback) with the given data file; returns once it listens. */
    public static StandInServer start(Path dataFile) throws IOException {
        return start(dataFile, null);
    }

    /**
     * Starts the stand-in again after close() as a station restart: the station starts again from the data
     * file, while the sign-in service keeps its signing key and the tokens it issued.
     */
    public static StandInServer start(Path dataFile, StandInServer closed) throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        StandInServer s = new StandInServer(dataFile, closed == null ? null : closed.cognito);
        s.server.start(InetAddress.getLoopbackAddress(), 443);
        return s;
    }

    @Override
    public void close() throws IOException {
        for (Socket s : eventSockets) s.ws.close(1001, "stand-in closing");
        for (Socket s : rawSockets) s.ws.close(1001, "stand-in closing");
        server.shutdown();
    }

    /** `StandInServer [data file]` runs until killed; `StandInServer --send-event box type value [data file]`. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--send-event")) {
            System.out.println(sendEvent(Paths.get(args.length > 4 ? args[4] : "stubs/data.json"), args[1], args[2], args[3]));
            return;
        }
        StandInServer s = start(Paths.get(args.length > 0 ? args[0] : "stubs/data.json"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }));
        System.out.println("Stand-in server listening on port 443 for " + s.deployment.get("address").getAsString()
                + ", " + s.deployment.get("stationHost").getAsString() + " and cognito-idp."
                + s.deployment.get("region").getAsString() + ".amazonaws.com");
        Thread.currentThread().join();
    }

    /** Posts one device event to the running stand-in's control input; returns its answer. */
    public static String sendEvent(Path dataFile, String box, String type, String value) throws Exception {
        JsonObject dep = new Gson().fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class)
                .getAsJsonObject("deployment");
        Path project = dataFile.toAbsolutePath().getParent().getParent();
        Path trust = Paths.get(System.getProperty("stubs.truststore", project.resolve("target/stubs/truststore.jks").toString()));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trust));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(ssl.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0])
                .dns(host -> Collections.singletonList(InetAddress.getLoopbackAddress()))
                .build();
        Request request = new Request.Builder().url("https://" + dep.get("stationHost").getAsString() + "/stub/sensor")
                .post(new FormBody.Builder().add("box", box).add("type", type).add("value", value).build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static KeyStore load(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, STORE_PASSWORD);
            return ks;
        } catch (Exception e) {
            throw new IOException("cannot read " + file + " (stubs/make-certs.sh makes it)", e);
        }
    }

    private static SSLContext sslContext(Path keystore) throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(keystore), STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (request.getHeader("X-Amz-Target") != null) {
            return cognito.handle(request);
        }
        if (path.equals("/vars.json")) {
            // Only the deployment's address serves it; another host has none.
            return String.valueOf(request.getHeader("Host")).split(":")[0].equals(deployment.get("address").getAsString())
                    ? vars() : new MockResponse().setResponseCode(404);
        }
        if (path.equals("/stub/sensor")) {
            return sensorEvent(fields(request));
        }
        if (path.startsWith("/sc/eventMonitorService/") || path.startsWith("/sc/rawMonitorService/")) {
            String token = path.substring(path.lastIndexOf('/') + 1);
            if (!cognito.isValid(token)) {
                return new MockResponse().setResponseCode(401);
            }
            return new MockResponse().withWebSocketUpgrade(
                    socketListener(path.startsWith("/sc/event"), request.getRequestUrl().queryParameter("scid")));
        }
        if (!path.startsWith("/sc/api/")) {
            return new MockResponse().setResponseCode(404);
        }
        String auth = request.getHeader("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (!cognito.isValid(token)) {
            return envelope(false, 1, JsonNull.INSTANCE);
        }
        String call = path.substring(path.lastIndexOf('/') + 1);
        if (failing.containsKey(call)) {
            return new MockResponse().setResponseCode(failing.get(call));
        }
        if (call.equals("uploadLogFile.do")) {
            return uploadLogFile(request);
        }
        Map<String, String> f = fields(request);
        synchronized (this) {
            switch (call) {
                case "updateBoxSetting.do": return updateBoxSetting(f);
                case "findBoxsBySCStationId.do": return findBoxes(f.get("scStationId"));
                case "checkin.do": return checkin(f);
                case "findPatientByPatientSn.do": return findPatientBySn(f.get("patientSn"));
                case "findPatient.do": return findPatient(f.get("patientId"));
                case "findBoxSettingsBySCStationId.do": return findBoxSettings(f.get("scStationId"));
                case "findBoxSettingByBoxId.do": return findBoxSetting(f.get("boxId"));
                case "findScBoxEventsBySensorLevel.do":
                    return findReadings(f.get("patientSn"), f.get("createDateStart"), f.get("createDateEnd"));
                case "logout.do":
                    cognito.endUse(token);
                    return envelope(true, 0, JsonNull.INSTANCE);
                case "findEventTypeMapping.do": return envelope(true, 0, data.get("eventSounds"));
                case "findSCStationsByErpId.do": return findStations(f.get("erpid"));
                default: return new MockResponse().setResponseCode(404);
            }
        }
    }

    private MockResponse vars() {
        JsonObject meta = new JsonObject();
        meta.addProperty("Deployment", deployment.get("name").getAsString());
        meta.addProperty("Region", deployment.get("region").getAsString());
        JsonObject station = new JsonObject();
        station.addProperty("Hostname", deployment.get("stationHost").getAsString());
        JsonObject auth = new JsonObject();
        auth.addProperty("RoleSet", deployment.get("roleSet").getAsString());
        auth.addProperty("CognitoUserPoolId", deployment.get("userPoolId").getAsString());
        auth.addProperty("CognitoAndroidClientId", deployment.get("clientId").getAsString());
        JsonObject vars = new JsonObject();
        vars.add("Meta", meta);
        vars.add("SCStation", station);
        vars.add("Auth", auth);
        return json(vars);
    }

    // ---------------------------------------------------------------- station endpoints

    private MockResponse updateBoxSetting(Map<String, String> f) {
        JsonObject bed = bedsByBox.get(f.get("boxId"));
        if (bed == null) {
            return envelope(false, 999, JsonNull.INSTANCE);
        }
        applySettings(bed, f);
        broadcastEvents();
        return envelope(true, 0, JsonNull.INSTANCE);
    }

    private MockResponse checkin(Map<String, String> f) {
        String patientId = f.get("patientId");
        JsonObject bed = null;
        for (JsonObject b : bedsByBox.values()) {
            if (b.get("bedNo").getAsString().equals(f.get("bedNo"))) bed = b;
        }
        if (patientId == null || patientId.isEmpty() || bed == null || !str(bed, "patientSn").isEmpty()) {
            return envelope(false, 999, JsonNull.INSTANCE);
        }
        JsonObject patient = patient(patientId);
        if (patient == null) {
            patient = new JsonObject();
            patient.addProperty("patientSn", "PSN9" + String.format("%03d", nextPatient++));
            patient.addProperty("patientId", patientId);
            patient.addProperty("patientMaskId", patientId.substring(0, Math.min(4, patientId.length())) + "***");
            data.getAsJsonArray("patients").add(patient);
        }
        String sn = patient.get("patientSn").getAsString();
        if (bedOf(sn) != null) {
            return envelope(false, 999, JsonNull.INSTANCE);
        }
        bed.addProperty("patientSn", sn);
        setState(bed, "PatientState", "InBed");
        applySettings(bed, f);
        broadcastEvents();
        return envelope(true, 0, JsonNull.INSTANCE);
    }

    private MockResponse findBoxes(String scStationId) {
        JsonArray pads = new JsonArray();
        for (JsonObject bed : bedsIn(scStationId)) {
            JsonObject pad = bed.getAsJsonObject("pad").deepCopy();
            pad.addProperty("boxId", bed.get("boxId").getAsString());
            pad.addProperty("bedNo", bed.get("bedNo").getAsString());
            pad.addProperty("patientSn", str(bed, "patientSn"));
            pads.add(pad);
        }
        return envelope(true, 0, pads);
    }

    private MockResponse findBoxSettings(String scStationId) {
        JsonArray list = new JsonArray();
        for (JsonObject bed : bedsIn(scStationId)) {
            JsonObject s = bed.getAsJsonObject("settings");
            JsonObject item = new JsonObject();
            item.addProperty("boxId", bed.get("boxId").getAsString());
            for (String k : new String[] {"alertOn", "stirring", "sittingUp", "leaving", "reposition", "timeToReposition"}) {
                item.add(k, s.get(k));
            }
            list.add(item);
        }
        return envelope(true, 0, list);
    }

    private MockResponse findBoxSetting(String boxId) {
        JsonObject bed = bedsByBox.get(boxId);
        if (bed == null) {
            return envelope(false, 999, JsonNull.INSTANCE);
        }
        JsonObject box = bed.getAsJsonObject("settings").deepCopy();
        box.addProperty("boxId", boxId);
        box.addProperty("patientSn", str(bed, "patientSn"));
        return envelope(true, 0, box);
    }

    private MockResponse findPatientBySn(String patientSn) {
        JsonObject p = patient(patientSn);
        return p == null ? envelope(false, 999, JsonNull.INSTANCE) : envelope(true, 0, p);
    }

    /** The bed the patient (by patient id or serial) is checked into; error 903 (not found) when none. */
    private MockResponse findPatient(String patientId) {
        JsonObject p = patient(patientId);
        JsonObject bed = p == null ? null : bedOf(p.get("patientSn").getAsString());
        if (bed == null) return envelope(false, 903, JsonNull.INSTANCE);
        JsonObject out = new JsonObject();
        out.add("bedNo", bed.get("bedNo"));
        return envelope(true, 0, out);
    }

    private MockResponse findReadings(String patientSn, String start, String end) {
        Instant from = instant(start, false);
        Instant to = instant(end, true);
        JsonArray events = new JsonArray();
        for (Reading r : readings) {
            if (r.patientSn.equals(patientSn) && !r.time.isBefore(from) && r.time.isBefore(to)) {
                JsonObject e = new JsonObject();
                e.addProperty("EventValue", r.values.toString());
                e.addProperty("EventTime", EVENT_TIME.format(r.time.atOffset(ZoneOffset.UTC)));
                events.add(e);
            }
        }
        return envelope(true, 0, events);
    }

    private MockResponse findStations(String erpid) {
        JsonArray list = new JsonArray();
        for (JsonElement unit : data.getAsJsonArray("careUnits")) {
            if (unit.getAsJsonObject().get("erpid").getAsString().equals(erpid)) list.add(unit);
        }
        return envelope(true, 0, list);
    }

    private MockResponse uploadLogFile(RecordedRequest request) {
        String type = String.valueOf(request.getHeader("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return envelope(false, 999, JsonNull.INSTANCE);
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        boolean kept = false;
        for (int p = text.indexOf(boundary); p >= 0; ) {
            int next = text.indexOf(boundary, p + boundary.length());
            if (next < 0) break;
            String part = text.substring(p + boundary.length() + 2, next - 2);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            int name = headers.indexOf("filename=\"");
            if (name >= 0) {
                String fileName = Paths.get(headers.substring(name + 10, headers.indexOf('"', name + 10))).getFileName().toString();
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                uploads.put(fileName, content);
                try {
                    Files.createDirectories(uploadDir);
                    Files.write(uploadDir.resolve(fileName), content);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                kept = true;
            }
            p = next;
        }
        return envelope(kept, kept ? 0 : 999, JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- devices and sockets

    private synchronized MockResponse sensorEvent(Map<String, String> f) {
        String box = f.get("box");
        String type = f.get("type");
        String value = f.get("value");
        if ("SC".equals(box) || "SystemStatus".equals(type)) {
            systemStatus = value;
            broadcastEvents();
            return envelope(true, 0, JsonNull.INSTANCE);
        }
        JsonObject bed = bedsByBox.get(box);
        if (bed == null || type == null || value == null) {
            return envelope(false, 999, JsonNull.INSTANCE);
        }
        if (type.equals("Pressure")) {
            JsonArray values = new JsonArray();
            for (String v : value.replace("[", "").replace("]", "").split(",")) values.add(Integer.parseInt(v.trim()));
            bed.add("pressure", values);
            if (!str(bed, "patientSn").isEmpty()) {
                readings.add(new Reading(str(bed, "patientSn"), Instant.now().truncatedTo(ChronoUnit.SECONDS), values));
            }
            broadcastRaw();
            return envelope(true, 0, JsonNull.INSTANCE);
        }
        if (type.equals("BoxTransmissionStatus") || type.equals("PadConnectionStatus")) {
            bed.getAsJsonObject("subEvents").addProperty(type, value);
            String pair = type + value;
            if (pair.equals("BoxTransmissionStatusNone") || pair.equals("PadConnectionStatusDisconnected")
                    || pair.equals("PadConnectionStatusReplaced")) {
                setState(bed, type, value);
            } else if (bed.getAsJsonObject("state").get("Type").getAsString().equals(type)) {
                setState(bed, "PatientState", str(bed, "patientSn").isEmpty() ? "NoCheckIn" : "InBed");
            }
        } else {
            // PatientState NoCheckIn is a check-out at the station: the bed keeps no patient.
            if ((type + value).equals("PatientStateNoCheckIn")) bed.addProperty("patientSn", "");
            setState(bed, type, value);
        }
        broadcastEvents();
        return envelope(true, 0, JsonNull.INSTANCE);
    }

    private WebSocketListener socketListener(boolean events, String scid) {
        return new WebSocketListener() {
            Socket socket;

            @Override
            public void onOpen(WebSocket ws, Response response) {
                socket = new Socket(ws, scid);
                synchronized (StandInServer.this) {
                    (events ? eventSockets : rawSockets).add(socket);
                    ws.send(events ? eventFrame(scid) : rawFrame(scid));
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                (events ? eventSockets : rawSockets).remove(socket);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                (events ? eventSockets : rawSockets).remove(socket);
            }
        };
    }

    private void broadcastEvents() {
        for (Socket s : eventSockets) s.ws.send(eventFrame(s.scid));
    }

    private void broadcastRaw() {
        for (Socket s : rawSockets) s.ws.send(rawFrame(s.scid));
    }

    /** The SC record with the system status, then one record per box of the station. */
    private String eventFrame(String scid) {
        JsonArray frame = new JsonArray();
        JsonObject sc = new JsonObject();
        sc.addProperty("BoxID", "SC");
        sc.addProperty("Time", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        sc.addProperty("Type", "SystemStatus");
        sc.addProperty("Value", systemStatus);
        frame.add(sc);
        for (JsonObject bed : bedsIn(scid)) {
            JsonObject state = bed.getAsJsonObject("state");
            JsonObject rec = new JsonObject();
            rec.addProperty("BoxID", bed.get("boxId").getAsString());
            rec.addProperty("PatientSN", str(bed, "patientSn"));
            rec.addProperty("Time", bed.get("stateTime").getAsString());
            rec.add("Type", state.get("Type"));
            rec.add("Value", state.get("Value"));
            JsonObject sub = new JsonObject();
            for (Map.Entry<String, JsonElement> e : bed.getAsJsonObject("subEvents").entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("Type", e.getKey());
                s.add("Value", e.getValue());
                sub.add(e.getKey(), s);
            }
            if (bed.has("outOfBedTime")) {
                JsonObject out = new JsonObject();
                out.add("Time", bed.get("outOfBedTime"));
                out.addProperty("Type", "PatientState");
                out.addProperty("Value", "OutOfBed");
                sub.add("PatientStateOutOfBed", out);
            }
            JsonObject s = bed.getAsJsonObject("settings");
            JsonObject setting = new JsonObject();
            setting.add("TimeToReposition", s.get("timeToReposition"));
            setting.add("AlertOn", s.get("alertOn"));
            setting.add("Stirring", s.get("stirring"));
            setting.add("SittingUp", s.get("sittingUp"));
            setting.add("Leaving", s.get("leaving"));
            setting.add("Reposition", s.get("reposition"));
            setting.add("BedNo", bed.get("bedNo"));
            JsonObject device = new JsonObject();
            device.add("Value", setting);
            sub.add("DeviceSetting", device);
            rec.add("SubEvents", sub);
            frame.add(rec);
        }
        return frame.toString();
    }

    /** One record per box of the station, with its latest pressure values when it has any. */
    private String rawFrame(String scid) {
        JsonArray frame = new JsonArray();
        for (JsonObject bed : bedsIn(scid)) {
            JsonObject rec = new JsonObject();
            rec.addProperty("BoxID", bed.get("boxId").getAsString());
            if (bed.has("pressure")) rec.add("Value", bed.get("pressure"));
            frame.add(rec);
        }
        return frame.toString();
    }

    // ---------------------------------------------------------------- state helpers

    private void setState(JsonObject bed, String type, String value) {
        JsonObject state = new JsonObject();
        state.addProperty("Type", type);
        state.addProperty("Value", value);
        bed.add("state", state);
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        bed.addProperty("stateTime", now);
        if ((type + value).equals("PatientStateOutOfBed")) {
            bed.addProperty("outOfBedTime", now);
        } else {
            bed.remove("outOfBedTime");
        }
    }

    private static void applySettings(JsonObject bed, Map<String, String> f) {
        JsonObject s = bed.getAsJsonObject("settings");
        for (String k : new String[] {"volume", "led", "language", "padSide"}) {
            if (f.containsKey(k)) s.addProperty(k, f.get(k));
        }
        for (String k : new String[] {"sitUpAudio", "alertOn", "stirring", "sittingUp", "leaving", "reposition"}) {
            if (f.containsKey(k)) s.addProperty(k, Boolean.parseBoolean(f.get(k)));
        }
        if (f.containsKey("timeToReposition")) s.addProperty("timeToReposition", Integer.parseInt(f.get("timeToReposition")));
        if (f.containsKey("loginUserId")) s.addProperty("accountId", f.get("loginUserId"));
    }

    /** Beds of the care unit with this scStationId; all beds when null. */
    private List<JsonObject> bedsIn(String scid) {
        List<JsonObject> beds = new ArrayList<>();
        for (JsonObject bed : bedsByBox.values()) {
            if (scid == null || scid.isEmpty() || bed.get("scStationId").getAsString().equals(scid)) beds.add(bed);
        }
        return beds;
    }

    private JsonObject patient(String idOrSn) {
        for (JsonElement e : data.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("patientSn").getAsString().equals(idOrSn) || p.get("patientId").getAsString().equals(idOrSn)) return p;
        }
        return null;
    }

    private JsonObject bedOf(String patientSn) {
        for (JsonObject bed : bedsByBox.values()) {
            if (str(bed, "patientSn").equals(patientSn)) return bed;
        }
        return null;
    }

    private Reading lastReading(String patientSn) {
        Reading last = null;
        for (Reading r : readings) {
            if (r.patientSn.equals(patientSn) && (last == null || r.time.isAfter(last.time))) last = r;
        }
        return last;
    }

    /** yyyy-MM-dd (the whole day; the end day counts in full) or an ISO date-time, UTC when no offset. */
    private static Instant instant(String s, boolean end) {
        if (s == null || s.isEmpty()) return end ? Instant.MAX : Instant.MIN;
        if (s.length() == 10) return LocalDate.parse(s).plusDays(end ? 1 : 0).atStartOfDay().toInstant(ZoneOffset.UTC);
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Form fields (application/x-www-form-urlencoded) or the members of a JSON object body. */
    private Map<String, String> fields(RecordedRequest request) {
        Map<String, String> f = new HashMap<>();
        String body = request.getBody().readUtf8();
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : gson.fromJson(body, JsonObject.class).entrySet()) {
                f.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return f;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            f.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private MockResponse envelope(boolean success, int errorCode, JsonElement datas) {
        JsonObject out = new JsonObject();
        out.addProperty("success", success);
        out.addProperty("errorCode", errorCode);
        out.add("datas", datas);
        return json(out);
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(gson.toJson(body));
    }
}
