/*
 * Enumerates value combinations for the PMF-interface evidences named in a decision input map,
 * producing one complete input map per combination. createInstance splits the inputs into those
 * evidences and constant inputs, and returns null when none apply, so the caller evaluates the
 * inputs directly. Each evidence gets a factory over its valid values, and NestedIterator combines
 * those into value arrays. next() turns each array into a map keyed by evidence id and then copies
 * the constants over it.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.IIteratorFactory;
import com.taldania.utils.LoggedException;
import com.taldania.utils.NestedIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RawEvidenceIterator
{
    private static final Logger LOG = Logger.getLogger(RawEvidenceIterator.class);
    private Map m_constantInputs;
    private List m_evidences;
    private NestedIterator m_nestedIterator;

    public static RawEvidenceIterator createInstance(Map decisionInputs, Map pmfInterfaceEvidences)
    {
        Map constantInputs = new HashMap();
        List evidences = new ArrayList();
        separatePmfInterfaces(decisionInputs, pmfInterfaceEvidences, constantInputs, evidences);

        // A null result tells the caller there is nothing to vary.
        RawEvidenceIterator iterator = (evidences.size() == 0)? null:
                new RawEvidenceIterator(constantInputs, evidences);

        return iterator;
    }

    private static void separatePmfInterfaces(Map decisionInputs, Map pmfInterfaceEvidences,
                                              Map constantInputs, List evidences)
    {
        Iterator inputIterator = decisionInputs.entrySet().iterator();
        while (inputIterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)inputIterator.next();
            String evidenceName = (String)entry.getKey();
            // Only the input's key is used for a PMF-interface evidence; the value supplied for it
            // is dropped and replaced by each of the evidence's valid values.
            if (pmfInterfaceEvidences.containsKey(evidenceName))
            {
                evidences.add(pmfInterfaceEvidences.get(evidenceName));
            }
            else
            {
                constantInputs.put(evidenceName, entry.getValue());
            }
        }
    }

    private RawEvidenceIterator(Map constantInputs, List evidences)
    {
        m_constantInputs = constantInputs;
        m_evidences = evidences;
        createNestedIterator();
    }

    private void createNestedIterator()
    {
        int count = m_evidences.size();
        IIteratorFactory [] factories = new IIteratorFactory[count];
        // Factory order follows m_evidences, which next() relies on when pairing values[i] with
        // the i-th evidence's id.
        for (int i = 0; i < count; i++)
        {
            factories[i] = new IteratorFactory((Evidence)m_evidences.get(i));
        }
        m_nestedIterator = new NestedIterator(factories);
    }

    public boolean hasNext()
    {
        return m_nestedIterator.hasNext();
    }

    public Map next() throws LoggedException
    {
        // The hasNext check makes an exhausted iterator throw a LoggedException rather than
        // calling the nested iterator.
        if (!hasNext())
            throw new LoggedException("No next element for RawEvidenceIterator");

        Map inputs = new HashMap();
        Object[] values = m_nestedIterator.next();
        for (int i = 0; i < values.length; i++)
        {
            Evidence evidence = (Evidence)m_evidences.get(i);
            inputs.put(evidence.getId(), values[i]);
        }
        if (LOG.isDebugEnabled())
            LOG.debug("Examining raw inputs " + inputs);

        // Add on the constants afterwards so they take precedence
        inputs.putAll(m_constantInputs);

        return inputs;
    }

    private class IteratorFactory implements IIteratorFactory
    {
        /**
         * The evidence's valid-value list is held by reference, and a fresh iterator over it is
         * made on each createIterator call.
         */
        private List m_validValues;

        public IteratorFactory(Evidence evidence)
        {
            m_validValues = evidence.getValidValues();
        }

        /**
         * The values argument is ignored, so every valid value is offered regardless of the values
         * chosen for other evidences.
         */
        public Iterator createIterator(Object[] values)
        {
            // This could choose only the values compatible with the input values
            return m_validValues.iterator();
        }
    }
}
