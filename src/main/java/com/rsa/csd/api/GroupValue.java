package com.rsa.csd.api;

/**
 * A group as stored: its internal id, key (group and org name), description and the name of its
 * parent group.
 */
public class GroupValue {

    /**
     * Shown only by toString; GroupValue keeps Object's identity equals.
     */
    private final String id;

    /**
     * Fixed at construction, while the description and parent may be changed later.
     */
    private final GroupKey key;

    private String descr;

    private GroupName parentName;

    public GroupValue(String id, GroupKey key, String descr, GroupName parentName) {
        this.id = id;
        this.key = key;
        this.descr = descr;
        this.parentName = parentName;
    }

    public GroupKey getKey() {
        return key;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public GroupName getParentName() {
        return parentName;
    }

    public void setParentName(GroupName parentName) {
        this.parentName = parentName;
    }

    @Override
    public String toString() {
        return "GroupValue[id=" + id + ", key=" + key + ", parent=" + parentName + "]";
    }
}
