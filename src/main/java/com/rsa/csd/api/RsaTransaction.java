/*
 * A transaction runs analyze on an event list under a RunRiskType to get a PolicyResult, or notify
 * to pass events on without a result. It tracks creation, last access and death time;
 * extendDeathTime can move the death time, and isTimedout reports whether it has expired.
 */
package com.rsa.csd.api;

import com.taldania.api.PolicyResult;
import com.rsa.csd.api.event.EventDataList;
import com.rsa.csd.api.event.attribute.transaction.ChannelIndicator;
import com.rsa.csd.api.event.attribute.user.UserData;
import com.rsa.csd.api.facts.PrimitiveFactContainer;

import java.util.List;

public interface RsaTransaction {
   /**
    * A fixed id string separate from generated transaction ids.
    */
   String RESERVED_TRANSACTION_ID = "RESERVED_TRANSACTION_ID";
   int DEFAULT_TIEME_TO_LIVE = 120000;
   /**
    * A negative sentinel marking a score as invalid.
    */
   int INVALID_CRE_SCORE = -1;

   PolicyResult analyze(EventDataList events, RunRiskType runRiskType) throws RsaException;

   void notify(EventDataList events) throws RsaException;

   void setUserData(UserData userData);

   void setChannelIndicator(ChannelIndicator channelIndicator);

   long getLastAccessedTime();

   long getCreationTime();

   String getId();

   String getEventReferenceId();

   String getClientTransactionId();

   void setClientTransactionId(String clientTransactionId);

   ChannelIndicator getChannelIndicator();

   void extendDeathTime(boolean flag);

   long getDeathTime();

   List<PrimitiveFactContainer> getNotifications();

   boolean isTimedout();

   boolean isDenyPolicyOutcome();
}
