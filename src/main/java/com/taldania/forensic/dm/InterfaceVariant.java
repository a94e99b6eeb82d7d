/*
 * Wraps a variant whose Distortion descendants either map a number through (input - offset)/scale
 * or give a probability for a From/To pair. Only the first Distortion drives rescaling and the
 * PMF-interface test. findProbability instead searches all of them in document order.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A variant holding Distortion elements, which either rescale a value (scale/offset)
 * or give the probability P of a From/To pair.
 */
public class InterfaceVariant extends AbstractVariant
{
    private Distortion [] m_distortions;

    public InterfaceVariant(Element variantElement, Map types) throws LoggedException
    {
        super(variantElement, types);

        NodeList distortionList = variantElement.getElementsByTagName("Distortion");
        int count = distortionList.getLength();
        m_distortions = new Distortion[count];
        for (int i = 0; i < count; i++)
        {
            m_distortions[i] = new Distortion((Element)distortionList.item(i));
        }
    }

    public double rescale(double input)
    {
        // Without distortions the input passes through unchanged; with Scale 2 and Offset 1, an
        // input of 5 gives (5 - 1)/2 = 2.0.
        return (m_distortions.length == 0)? input: m_distortions[0].rescale(input);
    }
    public double findProbability(String from, String to)
    {
        // Returns 0 when no pair matches; if pairs repeat, the first in document order wins.
        double probability = 0;
        for (int i = 0; i < m_distortions.length; i++)
        {
            if (m_distortions[i].matches(from, to))
            {
                probability = m_distortions[i].getProbability();
                break;
            }
        }
        return probability;
    }

    public boolean isPmfInterface()
    {
        // True only when the first distortion has both a non-empty From and a non-empty To; DOM
        // returns an empty string for a missing attribute, so a missing one counts as false.
        return m_distortions.length > 0 && m_distortions[0].isPmfInterface();
    }

    private static class Distortion
    {
        /**
         * Defaults give an identity rescale and a zero probability when Scale, Offset or P are
         * absent.
         */
        private double m_scale = 1.0;
        private double m_offset = 0;
        private String m_from;
        private String m_to;
        private double m_probability = 0;

        public Distortion(Element element)
        {
            String scaleAttribute = element.getAttribute("Scale");
            if (scaleAttribute.length() > 0)
                m_scale = Double.parseDouble(scaleAttribute);
            String offSetAttribute = element.getAttribute("Offset");
            if (offSetAttribute.length() > 0)
                m_offset = Double.parseDouble(offSetAttribute);
            m_from = element.getAttribute("From");
            m_to = element.getAttribute("To");
            String probabilityAttribute = element.getAttribute("P");
            if (probabilityAttribute.length() > 0)
                m_probability = Double.parseDouble(probabilityAttribute);
        }

        public double rescale(double input)
        {
            return (input - m_offset)/m_scale;
        }
        public boolean matches(String from, String to)
        {
            // Comparison is exact and case-sensitive, with from checked against From and to
            // against To.
            return from.equals(m_from) && to.equals(m_to);
        }
        public double getProbability()
        {
            return m_probability;
        }
        public boolean isPmfInterface()
        {
            return m_from.length() > 0 && m_to.length() > 0;
        }
    }
}
