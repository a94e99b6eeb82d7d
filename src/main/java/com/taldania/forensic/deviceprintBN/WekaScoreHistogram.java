/*
 * Builds histograms of classifier scores from a text file of space-separated records, separating
 * pairs whose true class is "same" from the rest. Scores are flipped for records whose decided
 * class is "same", so both histograms use the same direction. load must run before output, which
 * prints both normalised histograms and the challenge rate of the same-class scores per threshold.
 */
package com.taldania.forensic.deviceprintBN;

import com.taldania.forensic.utility.Histogram;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class WekaScoreHistogram {
    final double STEP
    = 0.01;

    final int MIN_VAL = 0;
    final int MAX_VAL = 1;
    
    private Histogram  m_sameHist;
    private Histogram  m_diffHist;
    
    /**
     * Keeps the raw same-class scores so output can count them against each threshold.
     */
    private ArrayList m_sameScoreList = new ArrayList();
    
    public WekaScoreHistogram() {
    }
    public void load( String fileName ) throws Exception {
        m_sameHist = new Histogram( STEP, MIN_VAL, MAX_VAL );
        m_diffHist = new Histogram( STEP, MIN_VAL, MAX_VAL );

        BufferedReader reader = new BufferedReader( new FileReader(fileName) );
        String line = null;

        while ( (line=reader.readLine()) != null ) {
            if ( line.trim().length() == 0 )
                continue;
            // Fields are split on single spaces; field 1 is the decided class, field 2 the score
            // and field 3 the true class.
            String[] items = line.split( " " );
            
            String decisionClass = items[1];
            double score = Double.parseDouble( items[2] );
            String truthClass = items[3];

            // symmetric score
            // the weka score is inverse for same class, needs to subtract from 1
            if ( decisionClass.equals(Constants.same) ) {
                // For example, a decided-same score of 0.8 becomes 0.2.
                score = 1.0 - score;
            }
            
            if ( truthClass.equals(Constants.same) ) {
                m_sameHist.record(score);
                m_sameScoreList.add( new Double(score) );
            } else {
                m_diffHist.record(score);
            }
        }
        m_sameHist.normalize();
        m_diffHist.normalize();
    }
    public void output() throws Exception {
        System.out.println("========= Same Hist" );
        m_sameHist.print();
        System.out.println("========= Diff Hist" );
        m_diffHist.print();
        System.out.println("========= Challenge Rate" );
        // Thresholds step by 0.01; each line gives the fraction of same-class scores strictly
        // above the threshold. With no same-class records the fraction is 0/0, which prints as
        // NaN.
        for ( float thr = 0; thr<1; thr += .01 ) {
            int numChallenge = 0;
            for ( int i=0; i< m_sameScoreList.size(); i++ ) {
                double score = ((Double)m_sameScoreList.get(i)).doubleValue();
                if ( score > thr ) {
                    numChallenge += 1;
                }
            }
            System.out.println( thr + " " + (float)numChallenge/m_sameScoreList.size() + " (" + numChallenge + "/" + m_sameScoreList.size() + ")" );
        }

    }

    public static void main(String[] args) throws Exception {
        String wekaScoreFileName = args[0];
        
        WekaScoreHistogram scoreHist = new WekaScoreHistogram();
        scoreHist.load( wekaScoreFileName );
        scoreHist.output();

    }

}
