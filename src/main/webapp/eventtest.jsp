<%@ page contentType="text/html; charset=UTF-8" import="com.taldania.forensic.offline.*, com.taldania.api.PolicyResult,
    com.rsa.csd.api.*, com.rsa.csd.api.events.Event, com.rsa.csd.example.SignInExample,
    java.util.Arrays, java.util.concurrent.Callable" %>
<%! private static String escapeHtml(String text) { return org.apache.commons.lang.StringEscapeUtils.escapeHtml(text); } %>
<%--
  Policy simulator, event test: the EventTestBean form (rendered and filled by FormBean); its event
  (EventTestBean.createEvent, an old-style Event) is analyzed for the user and org of the form with
  PassMarkSystem.getEventRiskPolicyResult, in one transaction of the host's transactionManager as
  SignInExample runs its calls. The device is this browser: its address and user agent.
--%>
<%
    final EventTestBean bean = new EventTestBean();
    FormBean form = new FormBean(EventTestBean.class, bean);
    form.setMaxLength(30);
    final String user = request.getParameter("user") == null ? "alice" : request.getParameter("user");
    final String org = request.getParameter("org") == null ? "Org1" : request.getParameter("org");
    boolean submitted = "POST".equals(request.getMethod());
    boolean filled = submitted && form.updateValue(request);
%>
<html><head><title>Policy simulator: event test</title></head><body>
<h1>Policy simulator: event test</h1>
<form method="post">
<p>User <input name="user" value="<%= escapeHtml(user) %>"> of org <input name="org" value="<%= escapeHtml(org) %>"></p>
<p>Event types: BUY, SELL, TRADE, PURCHASE, PAYMENT_INTERNAL, PAYMENT_EXTERNAL, ACCT_TRANSFER, DEPOSIT (transactions, with an
amount and a currency); ENROLL, CHANGE_PASSWORD, CHANGE_CHALLENGE, CHANGE_PASSMARK, CHANGE_CONTACT, ADD_PAYEE_INTERNAL,
ADD_PAYEE_EXTERNAL (profile changes).</p>
<%= form.toHTMLTable(Arrays.asList(new String[] {"event"}), null, null, 3) %>
<input type="submit" value="Analyze">
</form>
<%
    if (filled) {
        final Event event = bean.createEvent(bean.getType());
        if (event == null) {
%>
<p class="error" style="color: red">Error: no event can be created for the event type '<%= escapeHtml(bean.getType()) %>'</p>
<%
        } else {
            final PassMarkDeviceRequest device = new PassMarkDeviceRequest();
            device.put(PassMarkDeviceRequest.ATTR_IP_ADDRESS, request.getRemoteAddr());
            device.put(PassMarkDeviceRequest.ATTR_BROWSER_STRING, request.getHeader("User-Agent"));
            device.put(PassMarkDeviceRequest.ATTR_HTTP_ACCEPT_LANG, request.getHeader("Accept-Language"));
            PolicyResult result = SignInExample.inTransaction(new Callable<PolicyResult>() {
                public PolicyResult call() throws Exception {
                    return PassMarkSystemFactory.getInstance().getEventRiskPolicyResult(
                            new UserKey(new UserName(user), new OrgName(org)), device, event);
                }
            });
%>
<h2>Policy result of <%= escapeHtml(String.valueOf(event)) %> for <%= escapeHtml(user) %> of <%= escapeHtml(org) %></h2>
<table border="1">
<tr><td>Action</td><td><%= result.getAction() %></td></tr>
<tr><td>Action code</td><td><%= result.getActionCode() %></td></tr>
<tr><td>Risk score</td><td><%= result.getRiskScore() %></td></tr>
<tr><td>Fired rule</td><td><%= escapeHtml(result.getFiredRuleName()) %></td></tr>
<tr><td>Fired rules</td><td><%= escapeHtml(result.getFiredRules()) %></td></tr>
<tr><td>Required credentials</td><td><%= escapeHtml(String.valueOf(result.getRequiredAcspList())) %></td></tr>
</table>
<%
        }
    }
%>
</body></html>
