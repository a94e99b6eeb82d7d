package com.taldania.forensic.drools;

import com.taldania.config.bean.ClassFreeConfigs;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RsaUser;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is a place holder for RuleScores and aims to decide, using several resolution
 * rules, which score will be exposed as the risk score for the current resource X user combination.
 */
public class ScoreResolver
{
    private static final Logger logger = Logger.getLogger(ScoreResolver.class);

    private static String RULE_ARE = "RULE_ARE";
    private static String RULE_PRE = "RULE_PRE";
    private static String RULE_MIN = "RULE_MIN";
    private static String RULE_MAX = "RULE_MAX";

    private Map scores = new HashMap(2);
    private int min = RSAScore.NO_SCORE.getScore();
    private int max = RSAScore.NO_SCORE.getScore();

    /**
     * Adds a score element to the resolver
     *
     * @param name
     * @param value
     */
    public void setScore(String name, int value)
    {
        // min and max fold in every value as it is set and are not recomputed from the map, so a
        // later setScore under the same name never removes the earlier value from either bound.
        // The first score replaces NO_SCORE, which would otherwise stay the minimum.
        min = scores.isEmpty() ? value : Math.min(min, value);
        max = Math.max(max, value);
        scores.put(name, new Integer(value));
        if (logger.isDebugEnabled())
        {
            logger.debug("Score for " + name + " added to scoreResolver with value of " + value);
        }
    }

    /**
     * Gets the score for the desired element. If the element is not found,
     * the returned value will be RSAScore.NO_SCORE
     *
     * @param name
     * @return The score for the element searched.
     */
    public int getScore(String name)
    {
        // Lookup by exact name; a missing name yields NO_SCORE rather than null, so callers can
        // compare against NO_SCORE directly.
        Integer integer = (Integer) scores.get(name);
        if (integer != null)
        {
            return integer.intValue();
        }
        else
        {
            return RSAScore.NO_SCORE.getScore();
        }
    }

    /**
     * @return The current size for the scores map.
     */
    public int getSize()
    {
        return scores.size();
    }

    /**
     * Clears the scores map.
     */
    public void reset()
    {
        scores.clear();
        min = RSAScore.NO_SCORE.getScore();
        max = RSAScore.NO_SCORE.getScore();
    }

    /**
     * @return The highest score set to this resolver object. If no scores were set, the returned value is NO_SCORE.
     */
    public int getMax()
    {
        return max;
    }

    /**
     * @return The lowest score set to this resolver object. If no scores were set, the returned value is NO_SCORE.
     */
    public int getMin()
    {
        return min;
    }

    /**
     * Resolves the exposed risk score using the resolution rule configured for the user.
     *
     * @return The resolved score.
     */
    public int resolve(RsaUser rsaUser)
    {
        // RULE_ARE is the default both when the configuration cannot be read and when it has no
        // resolutionRule entry.
        String resolutionRule = RULE_ARE;

        ClassFreeConfigs adaptiveRiskEngineConfig = null;
        // Throwable is caught so that a configuration failure never stops resolution; the default
        // rule is used instead.
        try
        {
            adaptiveRiskEngineConfig = new ClassFreeConfigs("adaptiveRiskEngineConfig", rsaUser, null);
        } catch (Throwable e)
        {
            logger.error("Failed to get adaptiveRiskEngineConfig configuration, using default values. Error: " + e);
        }

        if (adaptiveRiskEngineConfig != null)
        {
            resolutionRule = adaptiveRiskEngineConfig.getString("resolutionRule", RULE_ARE);
        }

        int resolvedScore = RSAScore.NO_SCORE.getScore();

        if (resolutionRule.equals(RULE_ARE))
        {
            resolvedScore = getScore("engine.riskScore");
        }
        else if (resolutionRule.equals(RULE_PRE))
        {
            String attr = "transaction.current.event.current.policyAnalysis.legacyResult";
            resolvedScore = getScore(attr);
            // Under RULE_PRE a missing legacy result becomes 0 instead of NO_SCORE, unlike every
            // other rule.
            if (resolvedScore == RSAScore.NO_SCORE.getScore())
            {
                resolvedScore = 0;
            }
        }
        else if (resolutionRule.equals(RULE_MIN))
        {
            resolvedScore = getMin();
        }
        else if (resolutionRule.equals(RULE_MAX))
        {
            resolvedScore = getMax();
        }
        else
        {
            resolvedScore = getScore("engine.riskScore");

        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Using rule " + resolutionRule + " to resolve scores and the result is " + resolvedScore);
        }
        return resolvedScore;
    }
}
