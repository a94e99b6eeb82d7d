/*
 * Holds a named model whose prior probability is chosen by matching its variants against the
 * decision inputs. Variants are built from all Variant descendants and sorted once at
 * construction. AbstractVariant.findMatch then selects one, and if none matches the prior falls
 * back to 0.5.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.Arrays;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PriorModel
{
    private String m_name;
    private ModelVariant[] m_variants;

    public PriorModel(Element modelElement, Map types) throws LoggedException
    {
        m_name = modelElement.getAttribute("Name");
        NodeList variantList = modelElement.getElementsByTagName("Variant");
        int count = variantList.getLength();
        m_variants = new ModelVariant[count];
        for (int i = 0; i < count; i++)
        {
            m_variants[i] = new ModelVariant((Element)variantList.item(i), types);
        }
        // Sorting relies on the variants' Comparable ordering, so findMatch always sees them in
        // that order.
        Arrays.sort(m_variants);
    }

    public String getName()
    {
        return m_name;
    }

    public double findPriorProbability(Map decisionInputs) throws LoggedException
    {
        ModelVariant variant = (ModelVariant)AbstractVariant.findMatch(m_variants, decisionInputs);
        // 0.5 is the prior used whenever no variant matches the inputs.
        return variant == null? 0.5: variant.getProbability();
    }

    private static class ModelVariant extends AbstractVariant
    {
        private double m_probability;

        public ModelVariant(Element variantElement, Map types) throws LoggedException
        {
            super(variantElement, types);
            // Only the first Prob descendant is used, and its P attribute is parsed as a double.
            Element probElement = (Element)variantElement.getElementsByTagName("Prob").item(0);
            m_probability = Double.parseDouble(probElement.getAttribute("P"));
        }

        public double getProbability()
        {
            return m_probability;
        }
    }
}
