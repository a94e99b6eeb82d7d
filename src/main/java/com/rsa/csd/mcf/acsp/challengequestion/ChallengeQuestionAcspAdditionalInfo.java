/*
 * Holds a list of question ids and converts it to and from one string, joining the ids with the
 * separator "||" in toString and splitting on it in fromString.
 */
package com.rsa.csd.mcf.acsp.challengequestion;

import com.rsa.csd.mcf.acsp.oob.IQuestionAdditionalInfo;

import java.util.Arrays;
import java.util.List;

public class ChallengeQuestionAcspAdditionalInfo implements IQuestionAdditionalInfo {

    List<String> questionIds;

    @Override
    public List<String> getQuestionIds() {
        return this.questionIds;
    }

    public void setQuestionIds(List<String> questionIds) {
        this.questionIds = questionIds;
    }

    @Override
    public String toString() {
        // Null ids give null rather than an empty string; ids a and b give a||b, with no separator
        // after the last id.
        if (questionIds != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, l = questionIds.size(); i < l; i++) {
                sb.append(questionIds.get(i));
                if (i + 1 < l)
                    sb.append("||");
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    @Override
    public void fromString(String string) {
        // The pipes are escaped because split takes a regular expression.
        String[] tmpArray = string.split("\\|\\|");
        this.questionIds = Arrays.asList(tmpArray);
    }

}
