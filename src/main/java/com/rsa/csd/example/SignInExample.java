package com.rsa.csd.example;

import com.taldania.api.PolicyResult;
import com.taldania.config.admin.ConfigTool;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.RunRiskType;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventDataList;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Signs a user in through the public API, doing in-process what the web application's host does:
 * the host context (applicationContext.xml, which also applies the schema), the configuration tree
 * PMRoot from the classpath, then, in one transaction of the host's "transactionManager", a
 * session of the user on a device and the analysis of its sign-in event, whose policy result is
 * printed.
 * <p>
 * Usage: SignInExample [user [org [group [ip]]]], by default alice of Org1/Group1 from 127.0.0.1.
 */
public class SignInExample {

    public static void main(String[] args) {
        // The arguments are positional: to give an ip, the user, org and group must all be given
        // before it.
        String user = args.length > 0 ? args[0] : "alice";
        String org = args.length > 1 ? args[1] : "Org1";
        String group = args.length > 2 ? args[2] : "Group1";
        String ip = args.length > 3 ? args[3] : "127.0.0.1";

        // The host context is created first; the configuration load and the lookup of its
        // transaction manager run after it.
        ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("applicationContext.xml");
        // This stays 1 unless the result was printed, so any failure exits with a non-zero status.
        int status = 1;
        try {
            // The load reports failure by its return value; turning that into an exception gives
            // exit status 1.
            if (!ConfigTool.load(null, "true", null, "PMRoot", "PMDefaultConfigs", null, null, null)) {
                throw new IllegalStateException("loading the configuration failed, see the log");
            }
            PolicyResult result = signIn(PassMarkSystemFactory.getInstance(), user, org, group, ip);
            System.out.println("user " + user + " of " + org + "/" + group + " from " + ip + ": action "
                    + result.getActionCode() + ", score " + result.getRiskScore() + ", rule "
                    + result.getFiredRuleName() + ", required credentials " + result.getRequiredAcspList());
            status = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The context is closed before exiting. The exit sits in finally, so even an Error not
            // caught above ends the process, with status 1.
            host.close();
            // the notification manager's clean-up timer runs in a thread that would keep the JVM alive
            System.exit(status);
        }
    }

    /**
     * Opens a session of the user on the device the request comes from and analyzes a sign-in;
     * the session (with a new device) is stored, a user not yet enrolled is not. The calls run in
     * one transaction, as a host runs its API calls.
     */
    public static PolicyResult signIn(final RsaSystem system, final String user, final String org,
            final String group, final String ip) throws Exception {
        return inTransaction(new Callable<PolicyResult>() {
            public PolicyResult call() throws Exception {
                DeviceRequest request = new DeviceRequest();
                request.setIpAddress(ip);
                request.setUserAgent("Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
                request.setHttpAcceptLanguage("en-US");

                RsaSession session = system.createSession(new UserKey(new UserName(user), new OrgName(org)),
                        UserType.PERSISTENT, request, new GroupName(group), Locale.US);
                try {
                    EventData signIn = new EventData();
                    signIn.setEventType(EventType.SESSION_SIGNIN);
                    EventDataList events = new EventDataList();
                    events.setEventData(new EventData[] {signIn});

                    RsaTransaction transaction = session.createTransaction();
                    PolicyResult result = transaction.analyze(events, RunRiskType.ALL);
                    // The session is stored only after the analysis, so a failed analysis stores
                    // nothing and the transaction rolls back.
                    session.persist(true, true);
                    return result;
                } finally {
                    // Resources are released on every path, and before inTransaction commits,
                    // because the commit follows the return of call.
                    session.releaseResources();
                }
            }
        });
    }

    /**
     * Runs the work in one transaction of the host's "transactionManager". The API leaves the
     * transactions of its calls to the host; the work's exception rolls the transaction back and is
     * thrown on.
     */
    public static <T> T inTransaction(Callable<T> work) throws Exception {
        PlatformTransactionManager manager = (PlatformTransactionManager) AppContext.getRequiredBean("transactionManager");
        TransactionStatus status = manager.getTransaction(new DefaultTransactionDefinition());
        T result;
        try {
            // Errors roll back too. Rethrowing the Throwable compiles because only an Exception or
            // an unchecked throwable can come out of call.
            result = work.call();
        } catch (Throwable e) {
            manager.rollback(status);
            throw e;
        }
        // This is reached only when the work returned normally.
        manager.commit(status);
        return result;
    }
}
