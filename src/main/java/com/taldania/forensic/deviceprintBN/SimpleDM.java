/*
 * Builds a probability model from an XML document and scores decision inputs against it. Either
 * constructor parses the XML root, then fills the prior table from Priors/Model/Prob elements and
 * one ComponentModel per Evidence element, keyed by its Id. calculateProbability multiplies one
 * likelihood per input evidence with the prior of the named model. The bucket map exposes each
 * evidence's Buckets, for callers that need them.
 */
package com.taldania.forensic.deviceprintBN;

import com.taldania.config.ConfigUtils;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.utils.LoggedException;
import com.taldania.utils.XmlParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SimpleDM {
    protected static Logger logger = Logger.getLogger( SimpleDM.class );

    // evidence id -> ComponentModel
    private HashMap m_componentModelMap = new HashMap(); 
    // evidence id -> Buckets
    private HashMap m_componentBucketMap = new HashMap(); 

    // a map of the prior probabilities by model name.
    private HashMap m_priors = new HashMap();


    public SimpleDM( String fileName ) throws LoggedException {
        XmlParser xmlParser = new XmlParser();
        Element rootElement = xmlParser.readXmlFile( fileName );

        readPriorProbabilities( rootElement );
        readEvidences( rootElement );
    }
    /**
     * A null configLookup is replaced by the one from the global config manager, so callers
     * without a lookup still resolve fileName through configuration.
     */
    public SimpleDM( String fileName, ConfigLookup configLookup ) throws LoggedException {
        ConfigLookupManager mgr;

        if ( configLookup == null ) {
            try {
                mgr = ConfigUtils.getConfigLookupMgr();
                configLookup = mgr.getConfigLookup();
            } catch ( PassMarkConfigException pme ) {
                // Config failures are rewrapped so both constructors throw only LoggedException.
                throw new LoggedException(  "Error Creating model based on configuration error.",pme );
            }
        }
        
        Reader modelReader = null;
        
        try {
            modelReader = configLookup.lookupReader(fileName, null);
        } catch ( PassMarkConfigException e ) {
            throw new LoggedException(  "Error Creating model based on configuration error.",e );
        }
        
        // A lookup that finds nothing yields null rather than an exception, so the missing model
        // is reported here.
        if ( modelReader == null ) {
            throw new LoggedException(  "Model file was not found." );
        }
        
        
        XmlParser xmlParser = new XmlParser();
        Element rootElement = xmlParser.readerToXML( modelReader );

        readPriorProbabilities( rootElement );
        readEvidences( rootElement );
    }
    /**
     * getElementsByTagName searches all descendants, so nested Priors or Model elements are also
     * read; a repeated model Name keeps the last value.
     */
    private void readPriorProbabilities( Element rootElement ) throws LoggedException {
        NodeList priorList = rootElement.getElementsByTagName( "Priors" );
        for (int i = 0; i < priorList.getLength(); i++){
            Element priorElement = (Element) priorList.item(i);

            NodeList modelList = priorElement.getElementsByTagName("Model");
            for ( int j = 0; j < modelList.getLength(); j++ ) {
                Element modelElement = (Element) modelList.item(j);

                // get attribute (Name) from Model
                String modelName = modelElement.getAttribute("Name");

                // get <Prob> element inside <Model>
                NodeList probList = modelElement.getElementsByTagName("Prob");
                // Only the first Prob child is used; its P attribute must parse as a double, e.g.
                // P="0.3" stores 0.3 for that model.
                Element probElement = (Element) probList.item(0);
                Double prob = new Double( probElement.getAttribute("P") );

                m_priors.put( modelName, prob );
            }
        }
        
    }
    private void readEvidences( Element rootElement ) throws LoggedException {
        NodeList evidenceList = rootElement.getElementsByTagName( "Evidence" );
        for (int i = 0; i < evidenceList.getLength(); i++) {
            Element evidenceElement = (Element) evidenceList.item(i);

            String evidenceID = evidenceElement.getAttribute("Id");

            // Each Evidence element is parsed by its own ComponentModel; a repeated Id replaces
            // the earlier model and buckets.
            ComponentModel componentModel = new ComponentModel(evidenceID, null); 
            componentModel.fromModelDOM( evidenceElement );

            m_componentModelMap.put( evidenceID, componentModel );

            Buckets buckets = componentModel.getBuckets();
            m_componentBucketMap.put( evidenceID, buckets ); 
        }

    }
    /**
     * Returns the live map, not a copy.
     */
    public HashMap getComponentBucketMap() {
        return m_componentBucketMap;
    }
    /**
     * Treats the evidences as independent: the result is the product of each likelihood and the
     * model's prior. For two inputs with likelihoods 0.5 and 0.2 and a prior of 0.3, the result is
     * 0.5 × 0.2 × 0.3 = 0.03. modelName must have an entry in the priors table.
     */
    public double calculateProbability( HashMap decisionInputs, String modelName ) {
        Set keys = decisionInputs.keySet();
        Iterator iterator = keys.iterator();

        double prob = 1.0;
        
        while ( iterator.hasNext() ) {

            String evidence = (String) iterator.next();
            String evidenceInput = (String) decisionInputs.get( evidence );
            // The input is "value" or "value<separator>bucket"; with any other number of parts the
            // bucket stays empty.
            String[] items = evidenceInput.split( Constants.event_bucket_separator );

            String value = items[0];
            String bucket = "";
            if ( items.length == 2 ) {
                bucket = items[1];
            }

            ComponentModel componentModel = (ComponentModel) m_componentModelMap.get( evidence );
            if ( componentModel != null ) {
                double p = componentModel.getLikelihood(modelName, value, bucket);
                prob = prob * p;
            } else {
                // An evidence without a model is reported and skipped, so it contributes a factor
                // of 1.
                System.out.println("Error: No evidence map for -> " + evidence);
            }
        }

        // now multiply by prior
        double p = ((Double) m_priors.get(modelName)).doubleValue();
        prob = prob * p;
        
        return prob;
    }
    @Override
    public String toString() {
        // Each evidence id is followed by its model text; order follows HashMap iteration, which
        // is unspecified.
        String result = "";
        Set keys = m_componentModelMap.keySet();
        Iterator it = keys.iterator();
        while ( it.hasNext() ) {
            String name = (String) it.next();
            ComponentModel cmodel = (ComponentModel) m_componentModelMap.get( name );
            result = result + name + "\n";
            result = result + cmodel.toModelString();
        }
        return result;
    }
    /**
     * Expects the model file path as the first argument and prints the parsed model.
     */
    public static void main(String[] args) throws Exception {

        // take sample file
        String inModelFile = args[0];

        SimpleDM simpleDM = new SimpleDM( inModelFile );

        String modelText = simpleDM.toString();
        System.out.println( modelText );
    }

}
