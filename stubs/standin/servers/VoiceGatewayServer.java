/*
 * Stand-in for the voice gateway (another product's server, which cannot be had) that
 * PhoneChannel posts to at its voiceRequestUrl. It takes the channel's form (application,
 * transaction, sessionID or ping, user, password = the token to read out, phone, org, locale),
 * "places the call" and answers "Status=<code>|transaction=<id>" with the gateway's codes:
 * 17 ping answered, 15 a request it cannot act on, 39 a number it cannot dial, otherwise what the
 * callee did: 0 confirmed (the default), 1 refused, 2 asked for an operator, 3 hung up,
 * 4 not understood, 50 line busy, 51 no answer. The callee of a number is set with
 * POST /callee?phone=..&answer=yes|no|operator|hangup|confused|busy|noanswer, and
 * GET /calls?phone=.. gives the token last read out to that number.
 */
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The voice gateway stand-in.
 */
public class VoiceGatewayServer extends StandInHttp {

    private static final Logger logger = Logger.getLogger(VoiceGatewayServer.class);

    private static final Map<String, Integer> ANSWERS = new HashMap<String, Integer>();
    static {
        ANSWERS.put("yes", 0);
        ANSWERS.put("no", 1);
        ANSWERS.put("operator", 2);
        ANSWERS.put("hangup", 3);
        ANSWERS.put("confused", 4);
        ANSWERS.put("busy", 50);
        ANSWERS.put("noanswer", 51);
    }

    /** phone digits -> the callee's answer */
    private final Map<String, String> callees = new ConcurrentHashMap<String, String>();
    /** phone digits -> the token last read out */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    public static VoiceGatewayServer start(int port) throws Exception {
        VoiceGatewayServer gateway = new VoiceGatewayServer();
        gateway.listen(port, null, null);
        return gateway;
    }

    @Override
    protected void register() {
        server.createContext("/callee", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                String phone = phoneDigits(params.get("phone"));
                if (phone == null || !ANSWERS.containsKey(params.get("answer"))) {
                    reply(exchange, 400, "text/plain", "phone and answer (" + ANSWERS.keySet() + ") needed");
                    return;
                }
                callees.put(phone, params.get("answer"));
                reply(exchange, 200, "text/plain", "OK");
            }
        });
        server.createContext("/calls", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String phone = phoneDigits(form(exchange.getRequestURI().getRawQuery()).get("phone"));
                String token = phone == null ? null : tokens.get(phone);
                reply(exchange, token == null ? 404 : 200, "text/plain", token == null ? "no call" : token);
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = form(body(exchange));
                String transaction = params.get("transaction");
                reply(exchange, 200, "text/plain", "Status=" + call(params) + "|transaction=" + transaction);
            }
        });
    }

    private int call(Map<String, String> params) {
        if (params.get("transaction") == null) {
            return 15;
        }
        if (params.containsKey("ping")) {
            return 17;
        }
        String token = params.get("password");
        if (token == null || token.length() == 0 || params.get("phone") == null) {
            return 15;
        }
        String phone = phoneDigits(params.get("phone"));
        if (phone == null) {
            return 39;
        }
        String answer = callees.containsKey(phone) ? callees.get(phone) : "yes";
        int code = ANSWERS.get(answer).intValue();
        if (code < 50) {
            tokens.put(phone, token);
        }
        logger.info("Called " + phone + " for transaction " + params.get("transaction") + ": " + answer);
        return code;
    }
}
