/*
 * Stand-in for the VoiceXML provider (another product's server, which cannot be had) that
 * OldVoiceXmlChannel and PhoneNotifyManager call with GET ?tokenid=<provider key> once they have
 * written the call-control (.xml) and dialogue (.vxml) files into the shared directory (the web
 * root). With the right key it reads the call-control files written since its start or last request,
 * "places the calls" they describe (logging them) and answers 200; a wrong key gets 403.
 */
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The VoiceXML provider stand-in.
 */
public class VoiceXmlProviderServer extends StandInHttp {

    private static final Logger logger = Logger.getLogger(VoiceXmlProviderServer.class);

    private final String providerKey;
    private final File sharedDir;
    private long lastRequest;
    private final List<String> placedCalls = new ArrayList<String>();

    public VoiceXmlProviderServer(String providerKey, File sharedDir) {
        this.providerKey = providerKey;
        this.sharedDir = sharedDir;
        this.lastRequest = System.currentTimeMillis();
    }

    public static VoiceXmlProviderServer start(int port, String providerKey, File sharedDir) throws Exception {
        VoiceXmlProviderServer provider = new VoiceXmlProviderServer(providerKey, sharedDir);
        provider.listen(port, null, null);
        return provider;
    }

    /**
     * @return the call-control documents of the calls placed so far
     */
    public synchronized List<String> getPlacedCalls() {
        return new ArrayList<String>(placedCalls);
    }

    @Override
    protected void register() {
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String key = form(exchange.getRequestURI().getRawQuery()).get("tokenid");
                if (providerKey == null || !providerKey.equals(key)) {
                    reply(exchange, 403, "text/plain", "unknown provider key");
                    return;
                }
                reply(exchange, 200, "text/plain", "OK " + placeCalls() + " call(s)");
            }
        });
    }

    private synchronized int placeCalls() throws IOException {
        long since = lastRequest;
        lastRequest = System.currentTimeMillis();
        File[] files = sharedDir.listFiles();
        int placed = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".xml") && files[i].lastModified() >= since) {
                String callControl = read(files[i]);
                placedCalls.add(callControl);
                placed++;
                logger.info("Placing the call of " + files[i].getName() + ": " + callControl);
            }
        }
        return placed;
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0;) {
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }
}
