/*
 * Builds a probability model from an XML root element and scores a named model against a map of
 * decision inputs. The constructor reads type definitions first, because prior models, evidences
 * and evidence groups are all built against that shared type map. Evidences with a PMF interface,
 * whether top-level or inside groups, are gathered into one map keyed by id. calculateProbability
 * multiplies the named model's prior by an evidence probability. When any input names one of those
 * PMF-interface evidences, the evidence probability is summed over every value combination that
 * RawEvidenceIterator yields; otherwise it is a single product over all evidences and groups.
 */
package com.taldania.forensic.dm;

import com.taldania.utils.LoggedException;
import com.taldania.utils.XmlParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenericDecisionMaker2 implements DecisionMaker
{
    private static final Logger LOG = Logger.getLogger(GenericDecisionMaker2.class);
    private final static DecimalFormat DOUBLE_FORMAT = new DecimalFormat("#.######");

    /**
     * Prior models keyed by their Name attribute; a later model with the same name replaces an
     * earlier one.
     */
    private Map m_priorModels = new HashMap();
    /**
     * EvidenceType objects keyed by name, shared by every model, evidence and group built
     * afterwards.
     */
    private Map m_types = new HashMap();
    private Evidence[] m_evidences;
    private EvidenceGroup[] m_evidenceGroups;
    /**
     * Evidences that report a PMF interface, keyed by id; group evidences are registered after
     * top-level ones, so a shared id ends up pointing at the group's evidence.
     */
    private Map m_pmfInterfaceEvidences = new HashMap();

    /**
     * The order matters: readTypes must run first so m_types is filled before it is handed to the
     * other readers.
     */
    public GenericDecisionMaker2(Element rootElement) throws LoggedException
    {
        readTypes(rootElement);
        readPriorProbabilities(rootElement);
        readEvidences(rootElement);
        readEvidenceGroups(rootElement);
    }
    public GenericDecisionMaker2(String fileName) throws LoggedException
    {
        this(new XmlParser().readXmlFile(fileName));
    }

    private void readTypes(Element rootElement) throws LoggedException
    {
        // getElementsByTagName searches all descendants, so DefineType elements at any depth are
        // read; a repeated name keeps the last one.
        NodeList priorList = rootElement.getElementsByTagName("DefineType");
        for (int i = 0; i < priorList.getLength(); i++)
        {
            Element typeElement = (Element)priorList.item(i);
            EvidenceType type = new EvidenceType(typeElement);
            m_types.put(type.getName(), type);
        }
    }

    private void readPriorProbabilities(Element rootElement) throws LoggedException
    {
        NodeList priorList = rootElement.getElementsByTagName("Priors");
        for (int i = 0; i < priorList.getLength(); i++)
        {
            Element priorElement = (Element)priorList.item(i);
            NodeList modelList = priorElement.getElementsByTagName("Model");
            for (int j = 0; j < modelList.getLength(); j++)
            {
                PriorModel model = new PriorModel((Element)modelList.item(j), m_types);
                m_priorModels.put(model.getName(), model);
            }
        }
    }

    private void readEvidences(Element rootElement) throws LoggedException
    {
        // Only direct children of the root are examined here, so Evidence elements nested deeper,
        // such as inside an EvidenceGroup, are not added to m_evidences.
        NodeList evidenceList = rootElement.getChildNodes();
        List list = new ArrayList();
        for (int i = 0; i < evidenceList.getLength(); i++)
        {
            if (evidenceList.item(i) instanceof Element)
            {
                Element evidenceElement = (Element)evidenceList.item(i);
                if (evidenceElement.getTagName().equals("Evidence"))
                {
                    Evidence evidence = new Evidence(evidenceElement, m_types);
                    list.add(evidence);
                }
            }
        }

        m_evidences = (Evidence [])list.toArray(new Evidence[0]);
        populatePmfInterfaceEvidences(m_evidences);
    }

    private void readEvidenceGroups(Element rootElement) throws LoggedException
    {
        // Groups are found at any depth, and each group's evidences are also registered so
        // RawEvidenceIterator can vary them.
        NodeList groupList = rootElement.getElementsByTagName("EvidenceGroup");
        int count = groupList.getLength();
        m_evidenceGroups = new EvidenceGroup[count];
        for (int i = 0; i < groupList.getLength(); i++)
        {
            Element groupElement = (Element)groupList.item(i);
            m_evidenceGroups[i] = EvidenceGroup.createInstance(groupElement, m_types);
            populatePmfInterfaceEvidences(m_evidenceGroups[i].getEvidences());
        }
    }

    private void populatePmfInterfaceEvidences(Evidence[] evidences)
    {
        for (int i = 0; i < evidences.length; i++)
        {
            Evidence evidence = evidences[i];
            if (evidence.hasPmfInterface())
                m_pmfInterfaceEvidences.put(evidence.getId(), evidence);
        }
    }

    /**
     * The result is prior times evidence and is not normalised across models; for example, a prior
     * of 0.5 and an evidence probability of 0.02 give 0.01. An unknown model name throws before
     * any evidence is scored.
     */
    public double calculateProbability(Map decisionInputs, String modelName) throws LoggedException
    {
        double priorProbability = findPriorProbability(decisionInputs, modelName);
        double evidenceProbability = calculateEvidenceProbability(decisionInputs, modelName);
        double probability = evidenceProbability * priorProbability;
        if (LOG.isDebugEnabled())
            LOG.debug(modelName + " has overall probability " + DOUBLE_FORMAT.format(probability));
        return probability;
    }

    private double findPriorProbability(Map decisionInputs, String modelName) throws LoggedException
    {
        PriorModel priorModel = (PriorModel)m_priorModels.get(modelName);
        if (priorModel == null)
        {
            throw new LoggedException("No DecisionMaker model for " + modelName);
        }
        double priorProbability = priorModel.findPriorProbability(decisionInputs);
        if (LOG.isDebugEnabled())
            LOG.debug(modelName + " has prior probability " + priorProbability);
        return priorProbability;
    }

    private double calculateEvidenceProbability(Map decisionInputs, String modelName) throws LoggedException
    {
        RawEvidenceIterator iterator = RawEvidenceIterator.createInstance(decisionInputs, m_pmfInterfaceEvidences);
        double evidenceProbability = 0;
        // With no PMF-interface inputs, the decision inputs double as the raw inputs for a single
        // evaluation.
        if (iterator == null)   // There are no Pmf interface evidences
        {
            evidenceProbability = calculateSingleEvidenceProbability(decisionInputs, decisionInputs, modelName);
        }
        else
        {
            while (iterator.hasNext())
            {
                Map rawInputs = iterator.next();
                // Each combination contributes additively; one PMF evidence with valid values A
                // and B yields P(inputs with A) + P(inputs with B).
                evidenceProbability += calculateSingleEvidenceProbability(decisionInputs, rawInputs, modelName);
            }
            if (LOG.isDebugEnabled())
                LOG.debug("Total evidence probability " + DOUBLE_FORMAT.format(evidenceProbability));
        }
        return evidenceProbability;
    }

    /**
     * Returns the product of every non-negative evidence and group probability; negative results
     * are skipped rather than multiplied in, so if all are skipped the result stays 1.0.
     */
    private double calculateSingleEvidenceProbability(Map decisionInputs, Map rawInputs, String modelName) throws LoggedException
    {
        double probability = 1.0;
        for (int i = 0; i < m_evidences.length; i++)
        {
            double evidenceProbability = m_evidences[i].calculateProbability(decisionInputs, rawInputs, modelName);
            if (evidenceProbability >= 0)
            {
                if (LOG.isDebugEnabled())
                    LOG.debug("Evidence " + m_evidences[i].getId() + " has probability " + DOUBLE_FORMAT.format(evidenceProbability));
                probability *= evidenceProbability;
            }
        }
        for (int i = 0; i < m_evidenceGroups.length; i++)
        {
            double groupProbability = m_evidenceGroups[i].calculateProbability(decisionInputs, rawInputs, modelName);
            if (groupProbability >= 0)
            {
                if (LOG.isDebugEnabled())
                    LOG.debug("Speaker verification has probability " + DOUBLE_FORMAT.format(groupProbability));
                probability *= groupProbability;
            }
        }
        if (LOG.isDebugEnabled())
            LOG.debug("Evidence probability " + DOUBLE_FORMAT.format(probability));

        return probability;
    }

    public static void main(String[] args)
    {
        try
        {
            // args[0] is the XML file, args[1] the model name, and the remaining arguments are
            // key/value pairs; the computed probability is not printed and appears only in debug
            // logging.
            GenericDecisionMaker2 maker = new GenericDecisionMaker2(args[0]);

            String modelName = args[1];
            HashMap decisionInputs = createDecisionInputs(args);

            maker.calculateProbability(decisionInputs, modelName);
        }
        catch(LoggedException e)
        {
        }
        catch(Exception e)
        {
            LOG.error("DecisionMaker failed", e);
        }
    }

    private static HashMap createDecisionInputs(String[] args)
    {
        HashMap decisionInputs = new HashMap();
        // Reads (args.length - 2)/2 pairs, so a trailing unpaired argument is ignored.
        for (int i = 0; i < (args.length - 2)/2; i++)
        {
            String key = args[2*i+2];
            String value = args[2*i+3];
            Object result;
            // A value containing '.' becomes a Double, one starting with a digit becomes an
            // Integer, and anything else stays a String; "1.5" gives 1.5, "12" gives 12, and "-3"
            // stays the String "-3".
            if (value.indexOf('.') >= 0)
                result = new Double(value);
            else if (Character.isDigit(value.charAt(0)))
                result = new Integer(value);
            else
                result = value;
            decisionInputs.put(key, result);
        }
        if (LOG.isDebugEnabled())
            LOG.debug("Inputs: " + decisionInputs);
        return decisionInputs;
    }
}
