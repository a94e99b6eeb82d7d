/*
 * Stand-in for the phone-verification service (another product's HTTPS server, which cannot be
 * had) that AuthentifyPhoneChannel posts its authentXML documents to. A challenge (a request
 * whose data holds phoneNumber and confirmNumber) starts a call and is answered with a report:
 * a new teid, the replyTo URL to poll, status 7000 (in progress), or 3104 for a number it cannot
 * dial and 2140 for a missing confirmation number. A poll (a request with a teid in its header)
 * is answered with a result: 7000 until the callee has keyed digits, then 0 when they match the
 * confirmation number and 3420 when they do not; 3210 or 3230 for a busy or unanswered line;
 * 2540 for an unknown teid; 2510 for a document it cannot read. (The channel keeps the teid of a
 * report and reads call forwarding from a result.) The callee is driven over HTTP:
 * POST /callee?phone=..&line=answer|busy|noanswer|forwarded sets the line of a number (forwarded:
 * the result reports callForwardDetected=yes), POST /keypad?phone=..&digits=.. keys digits into
 * the number's call. Runs over HTTPS when given a keystore (stubs/keystore/).
 */
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The phone-verification service stand-in.
 */
public class PhoneVerificationServer extends StandInHttp {

    private static final Logger logger = Logger.getLogger(PhoneVerificationServer.class);

    static final String MESSAGE_NS = "http://xml.authentify.net/MessageSchema.xml";
    static final String COMMON_NS = "http://xml.authentify.net/CommonDataSchema.xml";

    private static final int CONFIRMED = 0;
    private static final int IN_PROGRESS = 7000;

    /** One call: the number, the confirmation number, and the outcome once known. */
    private static final class Call {
        final String phone;
        final String confirmNumber;
        final boolean forwarded;
        Integer outcome;

        Call(String phone, String confirmNumber, boolean forwarded, Integer outcome) {
            this.phone = phone;
            this.confirmNumber = confirmNumber;
            this.forwarded = forwarded;
            this.outcome = outcome;
        }
    }

    private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
    /** phone digits -> the line's behaviour */
    private final Map<String, String> lines = new ConcurrentHashMap<String, String>();
    /** phone digits -> teid of its latest call */
    private final Map<String, String> latestCall = new ConcurrentHashMap<String, String>();

    public static PhoneVerificationServer start(int port, String keystore, String password) throws Exception {
        PhoneVerificationServer service = new PhoneVerificationServer();
        service.listen(port, keystore, password);
        return service;
    }

    @Override
    protected void register() {
        server.createContext("/callee", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                String phone = phoneDigits(params.get("phone"));
                String line = params.get("line");
                if (phone == null || line == null || !line.matches("answer|busy|noanswer|forwarded")) {
                    reply(exchange, 400, "text/plain", "phone and line (answer|busy|noanswer|forwarded) needed");
                    return;
                }
                lines.put(phone, line);
                reply(exchange, 200, "text/plain", "OK");
            }
        });
        server.createContext("/keypad", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                String phone = phoneDigits(params.get("phone"));
                Call call = phone == null || !latestCall.containsKey(phone) ? null : calls.get(latestCall.get(phone));
                if (call == null || call.outcome != null || params.get("digits") == null) {
                    reply(exchange, 404, "text/plain", "no call in progress for that number");
                    return;
                }
                call.outcome = Integer.valueOf(call.confirmNumber.equals(params.get("digits")) ? CONFIRMED : 3420);
                reply(exchange, 200, "text/plain", "OK");
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "text/xml; charset=ISO-8859-1", answer(body(exchange)));
            }
        });
    }

    private String answer(String requestXml) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(requestXml)));
            root = document.getDocumentElement();
        } catch (Exception e) {
            return report(null, 2510);
        }
        String teid = text(child(child(root, "header"), "teid"));
        Element data = child(child(child(root, "body"), "request"), "data");
        String phoneNumber = text(child(data, "phoneNumber"));
        if (phoneNumber != null) {
            return challenge(phoneNumber, text(child(data, "confirmNumber")));
        }
        if (teid != null) {
            Call call = calls.get(teid);
            if (call == null) {
                return result(teid, 2540, false);
            }
            return result(teid, call.outcome == null ? IN_PROGRESS : call.outcome.intValue(), call.forwarded);
        }
        return report(null, 2140);
    }

    private String challenge(String phoneNumber, String confirmNumber) {
        String phone = phoneDigits(phoneNumber);
        if (phone == null) {
            return report(null, 3104);
        }
        if (confirmNumber == null || confirmNumber.length() == 0) {
            return report(null, 2140);
        }
        String line = lines.containsKey(phone) ? lines.get(phone) : "answer";
        Integer outcome = "busy".equals(line) ? Integer.valueOf(3210) : "noanswer".equals(line) ? Integer.valueOf(3230) : null;
        String teid = UUID.randomUUID().toString();
        calls.put(teid, new Call(phone, confirmNumber, "forwarded".equals(line), outcome));
        latestCall.put(phone, teid);
        logger.info("Calling " + phone + " (teid " + teid + ", line " + line + ")");
        return report(teid, IN_PROGRESS);
    }

    private String result(String teid, int statusCode, boolean forwarded) {
        String data = "<data><namedDataResult xmlns=\"" + COMMON_NS + "\"><dataItem name=\"callForwardDetected\">"
                + (forwarded ? "yes" : "no") + "</dataItem></namedDataResult></data>";
        return document(teid, "<result>" + status(statusCode) + data + "</result>");
    }

    private String report(String teid, int statusCode) {
        return document(teid, "<report>" + status(statusCode) + "</report>");
    }

    private String document(String teid, String body) {
        String header = teid == null ? "" : "<teid>" + teid + "</teid><replyTo>" + getUrl() + "/</replyTo>";
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><authentXML xmlns=\"" + MESSAGE_NS + "\"><header>"
                + header + "</header><body>" + body + "</body></authentXML>";
    }

    private static String status(int statusCode) {
        return "<status><statusCode>" + statusCode + "</statusCode></status>";
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }
}
