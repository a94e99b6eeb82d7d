package com.taldania;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a PassMark Question.
 */
public class PassMarkQuestion  implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

    private String text;

    /**
     * This initializer is overwritten by the constructor, which always ends with retired set to
     * false.
     */
    private boolean retired = true;

    private String groupName;

    private int groupOrder;

    private List comparators;

    /**
     * Default Constructor
     */
    public PassMarkQuestion() 
    {
        // Both arguments are cast because the two-argument constructor then sets every field, so a
        // default instance starts unretired, ungrouped and with an empty comparator list.
        this((String) null, (String) null);
    }

    /**
     * Constructor
     * @param name question name
     * @param text question text
     */
    public PassMarkQuestion(String name, String text) 
    {
        this.name = name;
        this.text = text;
        this.groupName = null;
        // A group order of -1 together with a null group name means the question belongs to no
        // group.
        this.groupOrder = -1;
        // A fresh empty list, so getComparators never returns null unless setComparators is given
        // null.
        this.comparators = new LinkedList();
        this.retired = false;
    }


    /**
     * Accessor for Question.name.
     * @return Returns the name.
     */
    public String getName() {

        return name;
    }

    /**
     * Mutator for Question.name
     * @param name The name to set.
     */
    public void setName(String name) {

        this.name = name;
    }

    /**
     * Accessor for Question.text.
     * @return Returns the text.
     */
    public String getText() {

        return text;
    }

    /**
     * Accessor for Question.retired.
     * @return Returns the retired.
     */
    public final boolean isRetired() {

        return retired;
    }

    /**
     * Accessor for Question.groupName.
     * @return Returns the group name, nullable.
     */
    public String getGroupName() {

        return groupName;
    }

    /**
     * Accessor for Question.groupOrder.
     * @return Returns the order within the group.
     */
    public int getGroupOrder() {

        return groupOrder;
    }

    /**
     * Accessor for Question.comparators.
     * @return Returns the comparators
     */
    public List getComparators() {

        // The live list is returned, so callers that add or remove comparators change this
        // question directly.
        return this.comparators;
    }

    /**
     * Mutator for Question.retired
     * @param retired The retired to set.
     */
    public final void setRetired(boolean retired) {

        this.retired = retired;
    }

    /**
     * Sets the group name.
     * @param groupName group name
     * @param groupOrder group order
     */
    public void setGroup(String groupName, int groupOrder){
        this.groupName = groupName;
        this.groupOrder = groupOrder;
    }

    /**
     * Sets the comparators.
     * @param comparators comparator list
     */
    public void setComparators(List comparators){
        // The list is stored as given, not copied; later changes by the caller show up here.
        this.comparators = comparators;
    }

    /**
     * Sets the text.
     * @param text text
     */
    public void setText(String text) {

        this.text = text;
    }
}
