package com.rsa.csd.api;

/**
 * An org as stored: its internal id, name, description and the name of its parent org.
 */
public class OrgValue {

    /**
     * Shown only by toString; OrgValue keeps Object's identity equals.
     */
    private final String id;

    private final OrgName name;

    private final String descr;

    private final OrgName parentName;

    /**
     * Every field is final, so unlike GroupValue an OrgValue cannot change after construction.
     */
    public OrgValue(String id, OrgName name, String descr, OrgName parentName) {
        this.id = id;
        this.name = name;
        this.descr = descr;
        this.parentName = parentName;
    }

    public OrgName getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public OrgName getParentName() {
        return parentName;
    }

    @Override
    public String toString() {
        return "OrgValue[id=" + id + ", name=" + name + ", parent=" + parentName + "]";
    }
}
