package com.taldania.forensic;

import java.util.List;

public class ForensicNeuralList extends ForensicList
{
    //number of networks and their names, shared by all instances
    private static int numNets = 0;
    private static List netNames;

    public void setNumNets(int num) {
        numNets = num;
    }

    public int getNumNets() {
        return numNets;
    }

    public void setNetNames(List string) {
        netNames = string;
    }

    public List getNetNames() {
        return netNames;
    }

    //the lists of networks
    public void setNetLists(List netList) {
        // Each entry of this list is itself a List, one per network.
        setListedEntries(netList);
    }

    public List getNetList(int listNum) {
        // Throws if listNum is outside 0 to size minus 1.
        return (List)listedEntries.get(listNum);
    }
}
