/*
 * Estimates how deviceprint risk scores are spread for pairs of prints from the same device and
 * from different devices. A risk analyzer is loaded from a model file, and its bucket maps
 * initialise the device map before the session data file is loaded into it. Same-device pairs go
 * into the true histogram and cross-device pairs into the fraud histogram; both are then
 * normalised and printed. A final pass reports the share of consecutive same-device pairs whose
 * score exceeds each threshold. main runs these steps in the needed order: model, data, true,
 * fraud, normalise, print, challenge rate.
 */
package com.taldania.forensic.deviceprintBN;

import com.taldania.forensic.utility.GetOpt;
import com.taldania.forensic.utility.Histogram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

// A random distribution of deviceprint scores
public class Simulator {
    /**
     * Both histograms bin scores from MIN_VAL to MAX_VAL in steps of STEP.
     */
    final double STEP = 0.01;
    final int MIN_VAL = 0;
    final int MAX_VAL = 1;

    /**
     * Cap on how many print pairs are scored per device in the true distribution.
     */
    private final int maxSameMachineSessionsPerDeviceTrials = 5;
    /**
     * Cap on how many other devices are drawn per target in the fraud distribution.
     */
    private final int maxDiffMachineSessionsPerDeviceTrials = 5;
    /**
     * Cap on how many target devices are drawn for the fraud distribution.
     */
    private final int maxDeviceTrials = 10000;

    private DeviceIDMap m_deviceIDMap = new DeviceIDMap();
    
    private DeviceprintRiskAnalyzer m_fpAnalyzer = null;
    private Histogram m_trueHist = null;
    private Histogram m_fraudHist = null;
    /**
     * Static, so it is shared by every instance; readInputModel overwrites it.
     */
    private static HashMap m_bucketsMap = null;

    public Simulator() throws Exception {
        m_trueHist = new Histogram(STEP, MIN_VAL, MAX_VAL);
        m_fraudHist = new Histogram(STEP, MIN_VAL, MAX_VAL);
        m_fpAnalyzer = new DeviceprintRiskAnalyzer();
    }
    public void readInputModel( String inFileName ) throws Exception {
        m_fpAnalyzer.loadModelFile( inFileName );

        m_bucketsMap = m_fpAnalyzer.getBucketMaps();
        // The device map needs the model's bucket maps before readInputDataFile loads records into
        // it.
        m_deviceIDMap.init( m_bucketsMap );
    }
    public void readInputDataFile( String inFileName, String uasBucketName ) throws Exception {
        m_deviceIDMap.Load( inFileName );
    }
    /**
     * Returns the positions 1..range-1 to score, skipping 0 because the first print has no
     * predecessor. With range 4 it returns [1,2,3]; with range 9 it returns 5 distinct random
     * positions from 1..8. A range of 0 or 1 returns null.
     */
    private ArrayList pickRandom( int range ) {
        if ( range <= 1 ) {
            return null;
        }
        ArrayList indeces = new ArrayList();
        if ( (range-1) > maxSameMachineSessionsPerDeviceTrials ) {

            Random rand = new Random();

            int idx = -1;
            while ( true ) {
                idx = rand.nextInt( range );
                if ( idx == 0 ) {
                    continue;
                }
                if ( !indeces.contains( new Integer(idx) ) ) {
                    // The size is checked only after a new index is drawn, so the list stops at
                    // exactly maxSameMachineSessionsPerDeviceTrials entries.
                    if ( indeces.size() >= maxSameMachineSessionsPerDeviceTrials ) {
                        break;
                    }
                    indeces.add( new Integer(idx) );
                }
            }
        } else {
            for ( int i=1; i< range; i++ ) {
                indeces.add( new Integer(i) );
            }
        }
        return indeces;
    }
    public void getTrueDistribution() throws Exception {
        Iterator deviceKeys = m_deviceIDMap.keySet().iterator(); 
        int count = 0;
        while (deviceKeys.hasNext()) {
            String device = (String) deviceKeys.next();

            TreeSet allFpSet = m_deviceIDMap.getTreeSet( device );

            Iterator fp = allFpSet.iterator();

            // pick 5 random records from the all fp set
            ArrayList indeces = pickRandom( allFpSet.size() );
            
            MachinePrint fLast = null;
            boolean firstTime = true;
            int idx=-1;
            while ( fp.hasNext() ) {
                idx++;
                MachinePrint fCurr = (MachinePrint) fp.next();
                
                if ( firstTime ) {
                    fLast = fCurr ;
                    firstTime = false;
                    continue;
                }

                // pick a random
                if ( !indeces.contains( new Integer(idx) ) ) {
                    // fLast advances even for skipped positions, so each scored pair is two
                    // neighbouring prints in the set's sort order.
                    fLast = fCurr ;
                    continue;
                }

                double risk = m_fpAnalyzer.computeRisk(fLast, fCurr);

                // Negative risk values are not recorded or counted.
                if ( risk>=0 ) {
                    m_trueHist.record(risk);
                    count += 1;
                }
                fLast = fCurr ;

            }
        }
        System.out.println("True trial count:" + count );
    }
    public void getFraudDistribution() throws Exception {
        // target IDs with repetition
        m_deviceIDMap.initRandom();

        TreeSet seenFraudSet = new TreeSet();
        TreeSet seenTrueSet = new TreeSet();

        // Uses half the devices when there are fewer than maxDeviceTrials, otherwise
        // maxDeviceTrials; for 300 devices, 150 targets are drawn. Repeated draws are skipped, so
        // fewer targets may be scored.
        int numDevices = 
                (m_deviceIDMap.size()<maxDeviceTrials?
                 m_deviceIDMap.size()/2:
                     maxDeviceTrials );
        int numAttempts = maxDiffMachineSessionsPerDeviceTrials;

        System.out.println( "For fraud trials, numDevices=" + m_deviceIDMap.size() + 
                                " choose " + numDevices );
        int count = 0;
        for ( int numD=numDevices; numD>0 ; --numD ) {
            String targetID = m_deviceIDMap.getRandomDeviceID();
            
            if ( seenTrueSet.contains( targetID ) ) {
                continue;
            }
            seenTrueSet.add( targetID );

            String targetGUID = (String) m_deviceIDMap.getGUID( targetID );
            MachinePrint targetMP = m_deviceIDMap.getRandomMachinePrint( targetID );
            // Cleared per target, so the same other device can be used again against a different
            // target.
            seenFraudSet.clear();
            for ( int numA=numAttempts; numA>0; --numA ) {
                String fraudID = m_deviceIDMap.getDiffRandomDiviceID( targetID );

                if ( seenFraudSet.contains( fraudID ) ) {
                    continue;
                }
                seenFraudSet.add( fraudID );
                
                String fraudGUID = (String) m_deviceIDMap.getGUID( fraudID );
                MachinePrint fraudMP = m_deviceIDMap.getRandomMachinePrint( fraudID );

                // skip the pairs that has device id not equal but have same GUIDs
                if ( targetGUID.equalsIgnoreCase(fraudGUID) ) {
                    continue;
                }
                
                double risk = m_fpAnalyzer.computeRisk(targetMP, fraudMP);

                if ( risk>=0 ) {
                    m_fraudHist.record(risk);
                    count += 1;
                }
            }
        }
        System.out.println( "Fraud trails count:" + count );
    }
    public void printDistribution() {
        System.out.println("=========True Histogram");
        m_trueHist.print();
        System.out.println("=========Fraud Histogram");
        m_fraudHist.print();
    }
    public void normalizeDistribution() {
        m_trueHist.normalize();
        m_fraudHist.normalize();
    }
    /**
     * Scores every neighbouring pair of prints on each device, unlike getTrueDistribution's
     * sampling. The first print seeds fLast, so each device's set is expected to hold at least one
     * print.
     */
    public void getChallengeRate() throws Exception {
        Iterator deviceKeys = m_deviceIDMap.keySet().iterator(); 
        ArrayList scores = new ArrayList();

        while (deviceKeys.hasNext()) {
            String device = (String) deviceKeys.next();

            TreeSet val = m_deviceIDMap.getTreeSet(device);

            Iterator fpIter = val.iterator();

            MachinePrint fLast = (MachinePrint) fpIter.next();
            while( fpIter.hasNext() ) {
                MachinePrint fCurr = (MachinePrint) fpIter.next();

                double risk = m_fpAnalyzer.computeRisk(fLast, fCurr);
                if ( risk>=0 ) {
                    scores.add( new Double(risk) );
                }
                fLast = fCurr;
            }
        }
        System.out.println("Challenge Rate:");
        System.out.println("Thr Rate");
        
        // Thresholds run from 0 upwards in steps of 0.1; a pair counts as a challenge only when
        // its score is strictly above the threshold.
        for ( float thr = 0; thr<1; thr += .1 ) {
            int numChallenge = 0;
            for ( int i=0; i< scores.size(); i++ ) {
                double score = (Double) scores.get(i);
                if ( score > thr ) {
                    numChallenge += 1;
                }
            }
            
            System.out.println( thr + " " + (float)numChallenge/scores.size() + 
                    "(" + numChallenge + "/" + scores.size() + ")" );
        }
        
    }
    public static void main(String[] args) throws Exception {
        // The option string accepts -a with an argument, which is then ignored; any other option
        // exits with status 1.
        GetOpt go= new GetOpt(args, "a:");
                
        int ch=-1;
        String inModelFile = null;
        String inLogFile = null;
        while ((ch = go.getopt()) != -1) {
            switch ((char)ch) {
            case 'a':
                break;
                default:
                    System.out.println("Error: invalid option");
                    System.exit(1);
                    break;
            }
        }
// take sample file
        int argIndex = go.optIndexGet();
        // After options, the first positional argument is the model file and the second the
        // session log file.
        inModelFile = args[ argIndex ];

        ++argIndex;
        inLogFile = args[argIndex];

        ++argIndex;

        Simulator simulator = new Simulator();

        simulator.readInputModel( inModelFile );

        simulator.readInputDataFile( inLogFile, "" );

        simulator.getTrueDistribution();
        simulator.getFraudDistribution();
        simulator.normalizeDistribution();
        simulator.printDistribution(); 
        simulator.getChallengeRate();
    }
}
