/*
 * Wraps an ArrayList of ActionType values that add keeps free of nulls and of entries already
 * present, which it finds with a linear equals scan through get. The list converts to an array and
 * back: returnActionTypeArray copies it into a fresh array cached in a field, and
 * populateFromArray appends each element through add.
 */
package com.rsa.csd.mcf.acsp;

import java.util.ArrayList;
import java.util.List;

public class ActionTypeList {

    private List list = new ArrayList();
    private ActionType[] actionTypeArray;

    public ActionTypeList() {
        super();
    }

    public String toString() {
        String string = list.toString();
        return string;
    }

    public void add(ActionType actionType) throws AcspException {
        if (actionType == null) {
            return;
        }

        if (!this.exist(actionType)) {
            list.add(actionType);
        }
    }

    /**
     * An index equal to the size, or a negative one, passes this check and fails in list.get,
     * which is wrapped. With 3 items, get(3) wraps an IndexOutOfBoundsException, while get(4) gets
     * the size message.
     */
    public ActionType get(int index) throws AcspException {
        if (index > list.size()) {
            throw new AcspException("Invalid index supplied: " + index
                    + " which is greater than list size: " + list.size());
        }

        ActionType returnActionType = null;
        try {
            returnActionType = (ActionType) list.get(index);
        } catch (RuntimeException re) {
            throw new AcspException(re);
        }

        return returnActionType;
    }

    public int size() {
        return list.size();
    }

    public boolean exist(ActionType actionType) throws AcspException {
        boolean exists = false;

        if (actionType == null) {
            return exists;
        }

        ActionType actionTypeTest = null;
        for (int i = 0; i < list.size(); i++) {
            actionTypeTest = (ActionType) this.get(i);
            if (actionTypeTest == null) {
                // skip null entries
            } else if (actionTypeTest.equals(actionType)) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    public boolean checkEmpty() {
        return list.isEmpty();
    }

    /**
     * Returns the backing list itself, so additions made through it skip the null and duplicate
     * checks.
     */
    public List returnList() {
        return list;
    }

    /**
     * An empty list yields null, not an empty array.
     */
    public ActionType[] returnActionTypeArray() throws AcspException {
        if (list != null && !checkEmpty()) {
            actionTypeArray = new ActionType[list.size()];
            for (int i = 0; i < this.size(); i++) {
                actionTypeArray[i] = (ActionType) this.get(i);
            }

            return actionTypeArray;
        }

        return null;
    }

    /**
     * Appends to any existing contents rather than replacing them.
     */
    public void populateFromArray(ActionType[] actionTypeArray) throws Exception {
        this.actionTypeArray = actionTypeArray;
        if (this.actionTypeArray != null) {
            for (int x = 0; x < this.actionTypeArray.length; x++) {
                this.add(this.actionTypeArray[x]);
            }
        }
    }
}
