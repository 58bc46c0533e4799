package com.selredex.videodownloader.allvideo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Answers the app's sites over HTTPS on 127.0.0.1:443 with what each test sets; the hosts file
 * (standin-hosts) sends their names here. Unanswered paths get 404. One server per JVM.
 */
public final class SiteStandIn {
    /**
     * Keys are host plus path with no scheme, port or query, for example "a.test/v"; the
     * dispatcher builds the same form.
     */
    private static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order, as host plus the full path with its query; the list is
     * synchronized because the dispatcher runs on the server's threads.
     */
    public static final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    /**
     * Null until the first start; being static, it outlives each test so later calls reuse it.
     */
    private static MockWebServer server;

    /** Starts the server once, trusts its certificate in every client, forgets earlier answers. */
    public static synchronized void start() throws Exception {
        // Clearing comes before the early return, so each test starts with no answers even when
        // the server is already up.
        answers.clear();
        requested.clear();
        if (server != null) {
            return;
        }
        // The file is split on whitespace; the loop below starts at 1, so the first token, the
        // address column of a hosts line, is not made a certificate name.
        String[] hosts = new String(Files.readAllBytes(Paths.get("src/test/resources/standin-hosts"))).trim().split("\\s+");
        // certificateAuthority(0) gives a path length of 0, so this CA signs only leaf
        // certificates such as the site one.
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate.Builder site = new HeldCertificate.Builder().signedBy(ca);
        for (int i = 1; i < hosts.length; i++) {
            site.addSubjectAlternativeName(hosts[i]);
        }
        // The server presents the leaf followed by the CA, and clients trust only the CA.
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(site.build(), ca.certificate()).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
                .addTrustedCertificate(ca.certificate()).build();

        // A PKCS12 store holding just the CA is written to a temp file and named in the
        // javax.net.ssl properties, for code that builds trust managers from those properties; it
        // is deleted when the JVM exits.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin-ca", ca.certificate());
        File trustFile = File.createTempFile("standin-trust", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        SSLContext context = clientCerts.sslContext();
        // Code that uses the default context or HttpsURLConnection's default factory trusts the CA
        // too.
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        server = new MockWebServer();
        // false means the server does not act as a tunnel proxy.
        server.useHttps(serverCerts.sslSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The port is stripped from Host and the query from the path for the lookup, while
                // the record keeps the full path.
                String host = request.getHeader("Host").replaceAll(":\\d+$", "");
                String path = request.getPath().split("\\?")[0];
                requested.add(host + request.getPath());
                MockResponse answer = answers.get(host + path);
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        // Port 443 lets plain https URLs without a port reach this server.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    /** Answers GETs of https://hostAndPath (query left out) with body. */
    public static void answer(String hostAndPath, String contentType, String body) {
        answer(hostAndPath, new MockResponse().setHeader("Content-Type", contentType).setBody(body));
    }

    /** Answers GETs of https://hostAndPath with the given response, e.g. a delayed one. */
    public static void answer(String hostAndPath, MockResponse response) {
        // A later put replaces the answer for the same key, and that one response serves every
        // matching request.
        answers.put(hostAndPath, response);
    }

    public static void answerJson(String hostAndPath, String json) {
        answer(hostAndPath, "application/json", json);
    }
}
