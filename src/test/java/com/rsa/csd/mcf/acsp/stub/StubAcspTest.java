/*
 * Checks the stub providers that AcspFactory builds from the type names in Org1/Group2's
 * credential metadata, and how AcspFactList treats facts of the same name. The engine runs only
 * long enough to fetch Group2's system credential manager; the metadata lookups and provider calls
 * then happen after it has stopped. The fact-list test needs no engine at all.
 */
package com.rsa.csd.mcf.acsp.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.AcspFactory;
import com.rsa.csd.mcf.acsp.AcspFact;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.taldania.utils.DataType;

import java.util.Locale;

import org.junit.Test;

/**
 * The stub providers as the factory makes them from their types in the catalogue of the shipped tree's
 * PMRoot/Org1/Group2, and the fact list the providers report through (one fact per name).
 */
public class StubAcspTest {

    @Test
    public void stubProvidersAnswerFromTheFactory() throws Exception {
        SystemCredentialManager group2;
        // Started and stopped inside this test; finally stops the engine even if the lookup
        // throws.
        Engine.start();
        try {
            group2 = PassMarkSystemFactory.getInstance().getSystemCredentialManager(new OrgName("Org1"),
                    new GroupName("Group2"));
        } finally {
            Engine.stop();
        }
        // The type in Group2's STUB metadata decides which class the factory builds.
        AuthCredentialServiceProvider stub = AcspFactory.getInstance(group2.getAcspMetaData(AcspType.STUB).getAcspType());
        assertTrue(stub instanceof StubAcsp);
        // Arbitrary org, group and session values; only isInitialized is checked afterwards.
        stub.initialize("org", "group", "session-1", Locale.US);
        assertTrue(stub.isInitialized());
        // With a null payload the stub still answers: SUCCESS, risk 10 and a SUCCESS call status.
        CredentialAuthResultPayload ok = stub.authenticate(null, "tx-1");
        AuthenticationResult okResult = ok.getAuthenticationResult();
        assertEquals("SUCCESS", okResult.getAuthStatusCode());
        assertEquals(10, okResult.getRisk());
        assertEquals("SUCCESS", ok.getCallStatus().getStatusCode());

        // STUBDEVICE is taken from its string form, then resolved through the same metadata.
        AuthCredentialServiceProvider stubDevice = AcspFactory.getInstance(
                group2.getAcspMetaData(AcspType.fromString("STUBDEVICE")).getAcspType());
        assertTrue(stubDevice instanceof StubDevice);
        // Called without initialize; it answers FAIL at the maximum risk score with an ERROR call
        // status.
        CredentialAuthResultPayload fail = stubDevice.authenticate(null, "tx-2");
        assertEquals("FAIL", fail.getAuthenticationResult().getAuthStatusCode());
        assertEquals(RSAScore.MAX_SCORE.getScore(), fail.getAuthenticationResult().getRisk());
        assertEquals("ERROR", fail.getCallStatus().getStatusCode());
    }

    @Test
    public void factListHoldsOneFactPerName() throws Exception {
        AcspFactList facts = new AcspFactList();
        // add with a name already present keeps the first fact: the size stays 1 and the value
        // stays FALSE.
        facts.add(new AcspFact("device.tokenHeaderMismatch", Boolean.FALSE, DataType.BOOLEAN));
        facts.add(new AcspFact("device.tokenHeaderMismatch", Boolean.TRUE, DataType.BOOLEAN));
        assertEquals(1, facts.size());
        assertEquals(Boolean.FALSE, facts.get(0).getValue());

        // addOrReplace swaps the value of an existing name in place (index 0 becomes TRUE) and
        // appends a new name, so the list grows to 2.
        facts.addOrReplace(new AcspFact("device.tokenHeaderMismatch", Boolean.TRUE, DataType.BOOLEAN));
        facts.addOrReplace(new AcspFact("device.aggregator", Boolean.FALSE, DataType.BOOLEAN));
        assertEquals(2, facts.size());
        assertEquals(Boolean.TRUE, facts.get(0).getValue());
    }
}
