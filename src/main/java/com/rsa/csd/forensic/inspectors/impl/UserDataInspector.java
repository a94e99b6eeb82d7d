/*
 * Turns a UserData object into risk facts. Account-open, password-change and enrollment dates are
 * parsed from strings into Dates, and each of the three balance figures becomes an amount fact, a
 * USD amount fact and an optional currency fact. The postal code, region and country are copied
 * from the address. A value is added only when its getter returns non-null, so a missing field
 * leaves no fact. Address dates and the user name are only logged at warn level and never added. A
 * fact exception stops the method, is logged and alarmed, and returns false; this code does not
 * remove facts added before it.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.utils.AlarmLogger;
import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.api.event.attribute.account.Amount;
import com.rsa.csd.api.event.attribute.user.UserAddress;
import com.rsa.csd.api.event.attribute.user.UserData;
import com.rsa.csd.api.event.attribute.user.UserName;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.forensic.inspectors.FactInspector;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * UserData Inspector. Adds account, balance and address facts from the user data.
 */
public class UserDataInspector implements FactInspector {

    private static Logger logger = Logger.getLogger(UserDataInspector.class);
    
    /** 
     * Inspect method to add the user data facts to the facts node.
     * @param facts the User data fact node
     * @param data the extra parameter, in this case the userdata
     * 
     */
    @Override
    public boolean inspect(Fact facts, Object data) {

        // These are declared outside the try and reused. amount holds each of the three balance
        // objects in turn, so each block must read it right after its own assignment.
        Amount amount = null;
        UserAddress userAddress = null;
        UserName userName = null;

        try {
            // Only UserData is inspected.
            if (!(data instanceof UserData)) {
                // Also reached for null, since instanceof is false for null; no log entry or alarm
                // is raised in this case.
                return false;
            }

            // Prefix for the warn messages below, which record values that are read but not turned
            // into facts.
            String messg = "UserDataInspector is not adding this fact or fact structure to the RiskEngine : ";
            UserData userData = (UserData) data;

            String acctOpenDate = null;
            if ((acctOpenDate = userData.getLastAccountOpenDate()) != null) {
                Date acctDate = DateTimeUtils.fromDateString(acctOpenDate);
                facts.add("user.account.dateOpened", acctDate);
            }

            String pwdChangeDate = null;
            if ((pwdChangeDate = userData.getLastOnlineServicePasswordChangeDate()) != null) {
                Date pwdDate = DateTimeUtils.fromDateString(pwdChangeDate);
                facts.add("trx.user.datePasswordChange", pwdDate);
            }

            String enrollDate = null;
            if ((enrollDate = userData.getOnlineServiceEnrollDate()) != null) {
                Date enrDate = DateTimeUtils.fromDateString(enrollDate);
                facts.add("user.account.dateRegisteredOnlineBanking", enrDate);

                // Whole hours between now in GMT and enrollment, truncated by long division:
                // enrollment 50.5 hours ago gives 181,800,000 ms / 3,600,000 = 50. UserInspector
                // writes the same key from the persisted creation time.
                long hoursSinceOLBEnrollment = (DateTimeUtils.getCurrentTimeAsGMT().getTime() - enrDate.getTime()) / (1000 * 60 * 60);
                facts.add("user.hours_since_olb_enrollment", hoursSinceOLBEnrollment);
            }

            if ((amount = userData.getTotalAvailableBalance()) != null) {
                // Each amount is boxed as a Long. Both numeric facts are always added once the
                // Amount is present, while the currency fact is optional. The credit-limit and
                // credit-used blocks below follow the same pattern.
                facts.add("user.account.totalAvailableBalance.amount", new Long(amount.getAmount()));
                facts.add("user.account.totalAvailableBalance.amountInUSD", new Long(amount.getAmountInUSD()));
                String curr = amount.getCurrency();
                if (curr != null) {
                    facts.add("user.account.totalAvailableBalance.currency", curr);
                }
            }
            if ((amount = userData.getTotalCreditLimit()) != null) {
                facts.add("user.account.totalCreditLimit.amount", new Long(amount.getAmount()));
                facts.add("user.account.totalCreditLimit.amountInUSD", new Long(amount.getAmountInUSD()));
                String curr = amount.getCurrency();
                if (curr != null) {
                    facts.add("user.account.totalCreditLimit.currency", curr);
                }
            }
            if ((amount = userData.getTotalCreditsUsed()) != null) {
                facts.add("user.account.totalCreditUsed.amount", new Long(amount.getAmount()));
                facts.add("user.account.totalCreditUsed.amountInUSD", new Long(amount.getAmountInUSD()));
                String curr = amount.getCurrency();
                if (curr != null) {
                    facts.add("user.account.totalCreditUsed.currency", curr);
                }
            }

            if ((userAddress = userData.getUserAddress()) != null) {

                String lastDate = null;
                if ((lastDate = userAddress.getAddressLastUpdateDate()) != null) {
                    // Logged only; no address date fact is produced.
                    logger.warn(messg + "userAddress lastUpdateDate : " + lastDate);
                }

                String addrSetDate = null;
                if ((addrSetDate = userAddress.getAddressSetDate()) != null) {
                    logger.warn(messg + "userAddress setDate : " + addrSetDate);
                }

                String postalCode = null;
                if ((postalCode = userAddress.getPostalCode()) != null) {
                    facts.add("user.address.postalCode", postalCode);
                }

                String region = null;
                if ((region = userAddress.getRegion()) != null) {
                    facts.add("user.address.region", region);
                }

                String country = null;
                if ((country = userAddress.getCountry()) != null) {
                    facts.add("user.address.country", country);
                }
            }

            if ((userName = userData.getUserNameData()) != null) {
                logger.warn(messg + "username data");
            }

            // True means every present field was added without a fact exception.
            return true;
        } catch (AccessException ex) {
            String msg = "UserDataInspector during inspect method encounterd with exception:" + ex.getMessage();
            logger.error(msg, ex);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
            // The AccessException and PathException handlers are identical: an error log with
            // stack trace, a PASSMARK alarm, then false.
            return false;
        } catch (PathException e) {
            String msg = "UserDataInspector during inspect method encounterd with exception:" + e.getMessage();
            logger.error(msg, e);
            AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
            return false;
        }
    }

}
