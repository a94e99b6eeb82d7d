<%@ page contentType="text/html; charset=UTF-8" import="com.taldania.forensic.offline.*,
    com.taldania.forensic.ForensicAnalyzerList, com.taldania.forensic.drools.PolicyMap, com.taldania.api.PolicyResult,
    com.taldania.config.bean.ClassFreeConfigs, com.taldania.utils.AppContext, com.rsa.csd.api.event.EventType,
    org.drools.RuleBase, org.drools.RuleBaseBuilder, org.drools.io.RuleSetReader,
    java.io.File, java.io.FileReader, java.nio.file.Files, java.util.*, java.util.concurrent.ConcurrentHashMap" %>
<%! private static String escapeHtml(String text) { return org.apache.commons.lang.StringEscapeUtils.escapeHtml(text); } %>
<%--
  Policy simulator, log replay: each closed session of the forensic log files is re-run through the
  Drools 2 rule file; the report (ForensicLogReport) counts the logged actions and rules and the re-run
  scores, and CSVOutput writes it. The event types are those the config tree maps to analyzers
  (analyzerFactoryConfigs, handed to EventConfigurationFactory as AnalyzerFactory takes them).
--%>
<%
    ClassFreeConfigs analyzerConfigs = new ClassFreeConfigs("analyzerFactoryConfigs", Locale.US);
    EventConfigurationFactory eventConfig = new EventConfigurationFactory();
    eventConfig.setEventMapping((Map) analyzerConfigs.getObject("eventMapping", null));
    eventConfig.setDefaultList((ForensicAnalyzerList) analyzerConfigs.getObject("defaultList", null));

    String type = request.getParameter("type");
    String logFiles = request.getParameter("logFiles") == null ? "" : request.getParameter("logFiles");
    String ruleFile = request.getParameter("ruleFile") == null ? "" : request.getParameter("ruleFile");
    // the facts of the log to re-run, with their value types, as ForensicLogSession takes them
    String facts = request.getParameter("facts") == null ? "engine.riskScore=Integer, engine.eventType=String" : request.getParameter("facts");
%>
<html><head><title>Policy simulator: log replay</title></head><body>
<h1>Policy simulator: log replay</h1>
<form method="post">
<table>
<tr><td>Event type</td><td><%= OfflineForensicUtils.toSelect(EventConfigurationFactory.getEventTypes(), null, "type") %></td></tr>
<tr><td>Forensic log files (one a line)</td><td><textarea name="logFiles" rows="3" cols="80"><%= escapeHtml(logFiles) %></textarea></td></tr>
<tr><td>Rule file (Drools 2 rule set)</td><td><input name="ruleFile" size="80" value="<%= escapeHtml(ruleFile) %>"></td></tr>
<tr><td>Facts of the log (name=type)</td><td><input name="facts" size="80" value="<%= escapeHtml(facts) %>"></td></tr>
</table>
<input type="submit" value="Replay">
</form>
<%
    if (type != null) {
        try {
            EventType eventType = EventType.fromString(type);
            String[] files = logFiles.trim().split("\\s*[\\r\\n]+\\s*");
            SimulationContext context = new SimulationContext(type, files, ruleFile, false);
            context.setOutcomeMap((PolicyMap) AppContext.getOptionalBean("policyOutcome"));

            RuleBaseBuilder builder = new RuleBaseBuilder();
            FileReader rules = new FileReader(ruleFile);
            try {
                builder.addRuleSet(new RuleSetReader().read(rules));
            } finally {
                rules.close();
            }
            final RuleBase ruleBase = builder.build();
            final Map crePolicy = new HashMap();
            for (String fact : facts.split(",")) {
                String[] nameType = fact.trim().split("=");
                crePolicy.put(nameType[0], nameType[1]);
            }

            final ForensicLogReport report = new ForensicLogReport(context);
            final ConcurrentHashMap entries = new ConcurrentHashMap();
            final List<String> rows = new ArrayList<String>();
            Observer replay = new Observer() {
                public void update(Observable reader, Object sessionId) {
                    ForensicLogSession session = new ForensicLogSession((String) sessionId,
                            (List) entries.remove(sessionId), crePolicy);
                    if (!session.isValid()) {
                        rows.add("<tr><td>" + escapeHtml((String) sessionId) + "</td><td colspan=\"4\">dropped: no transaction, event or event type</td></tr>");
                        return;
                    }
                    PolicyDecisionDiagnostic decision = new PolicyDecisionDiagnostic(ruleBase.newWorkingMemory(), null, false);
                    decision.establishFacts(session.getFacts());
                    decision.executeRules();
                    PolicyResult result = (PolicyResult) decision.getOutcome();
                    report.processEntry(session.getEventEntry(), String.valueOf(result.getRiskScore()));
                    rows.add("<tr><td>" + escapeHtml((String) sessionId) + "</td><td>" + escapeHtml(session.getEventType())
                            + "</td><td>" + escapeHtml(result.getFiredRules()) + "</td><td>" + result.getAction()
                            + "</td><td>" + result.getRiskScore() + "</td></tr>");
                }
            };
            for (String file : files) {
                ForensicLogReader reader = new ForensicLogReader(file, entries, Integer.MAX_VALUE);
                reader.addObserver(replay);
                if (reader.processLogFile() < 0) {
                    throw new IllegalArgumentException("The forensic log file " + file + " can't be read");
                }
            }
            report.updateCounts();
            File csv = File.createTempFile("simulator", ".csv");
            new CSVOutput(context).generateCSV(csv.getPath());
%>
<h2>Event type <%= escapeHtml(type) %>: analyzers <%= escapeHtml(String.valueOf(EventConfigurationFactory.getAnalyzers(eventType))) %></h2>
<h2>Sessions re-run</h2>
<table border="1"><tr><th>Session</th><th>Event type</th><th>Fired rules</th><th>Action</th><th>Score</th></tr>
<% for (String row : rows) { %><%= row %><% } %>
</table>
<h2>Actions logged</h2>
<table border="1">
<% for (int i = 1; i < context.getActionCounts().length; i++) { %>
<tr><td><%= context.getActionDesc()[i] %></td><td><%= context.getActionCounts()[i] %></td></tr>
<% } %>
</table>
<h2>Rules logged</h2>
<table border="1">
<% for (Object rule : context.getUserRuleList()) { %>
<tr><td><%= escapeHtml((String) rule) %></td><td><%= context.getRuleCountMap().get(rule) %></td></tr>
<% } %>
</table>
<h2>Scores re-run</h2>
<table border="1">
<% for (int i = 0; i < context.getScoreBins(); i++) { %>
<tr><td><%= context.getScoreHist().getRange(i) %></td><td><%= context.getScoreHist().getValue(i) %></td></tr>
<% } %>
</table>
<h2>Report <%= escapeHtml(csv.getPath()) %></h2>
<pre><%= escapeHtml(new String(Files.readAllBytes(csv.toPath()), "UTF-8")) %></pre>
<%
        } catch (Exception e) {
%>
<p class="error" style="color: red">Error: <%= escapeHtml(e.getMessage() != null ? e.getMessage() : e.toString()) %></p>
<%
        }
    }
%>
</body></html>
