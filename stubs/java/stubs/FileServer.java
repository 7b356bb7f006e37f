// Stand-in for the status server (https://appstatus.example) and the puzzle host
// (http://www.puzzle-host.example), which can't be reached here: it serves the files under a
// folder by URL path, the query ignored, over HTTP on port 80 and HTTPS on port 443. stubs/hosts
// maps both names to this machine; the HTTPS key is the trust store the JVM is given
// (javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileServer implements HttpHandler
{
    private static FileServer instance;

    private volatile Path root;

    /**
     * Starts both servers on the first call; each call serves folder from then on.
     */
    public static synchronized void start(File folder) throws Exception
    {
        if (instance == null)
        {
            instance = new FileServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            http.createContext("/", instance);
            http.start();

            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore")))
            {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", instance);
            https.start();
        }
        instance.root = folder.getAbsoluteFile().toPath().normalize();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();

        if (file.startsWith(root) && Files.isRegularFile(file))
        {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        else
        {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
