/*
 * Starts the stand-in servers (for the voice gateway, the VoiceXML provider and the
 * phone-verification service, other products' servers that cannot be had) on this machine.
 */
package standin.servers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Command line: java standin.servers.StandInServers [name=value ...] with
 * voice.port (default 8089, the shipped phone channel's voiceRequestUrl), voicexml.port (8182),
 * voicexml.key (security, the voiceXMLProviderKey of the settings), voicexml.dir (src/main/webapp, the web root),
 * verify.port (8443), verify.keystore and verify.password (HTTPS; none: plain HTTP).
 * A port of -1 leaves that server out.
 */
public final class StandInServers {

    private StandInServers() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<String, String>();
        options.put("voice.port", "8089");
        options.put("voicexml.port", "8182");
        options.put("voicexml.key", "security");
        options.put("voicexml.dir", "src/main/webapp");
        options.put("verify.port", "8443");
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("name=value expected: " + arg);
            }
            options.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        if (Integer.parseInt(options.get("voice.port")) >= 0) {
            System.out.println("voice gateway: "
                    + VoiceGatewayServer.start(Integer.parseInt(options.get("voice.port"))).getUrl());
        }
        if (Integer.parseInt(options.get("voicexml.port")) >= 0) {
            System.out.println("VoiceXML provider: " + VoiceXmlProviderServer.start(
                    Integer.parseInt(options.get("voicexml.port")), options.get("voicexml.key"),
                    new File(options.get("voicexml.dir"))).getUrl());
        }
        if (Integer.parseInt(options.get("verify.port")) >= 0) {
            System.out.println("phone verification: " + PhoneVerificationServer.start(
                    Integer.parseInt(options.get("verify.port")), options.get("verify.keystore"),
                    options.get("verify.password")).getUrl());
        }
    }
}
