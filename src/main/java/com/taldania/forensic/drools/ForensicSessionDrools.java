/*
 * Wraps a Drools working memory as a forensic session that stores facts by name. Callers bind it
 * with init(engine, memory), which also registers the session as a listener on that memory.
 * putFact, removeFact and addFacts then change the memory, and the objectAsserted, objectModified
 * and objectRetracted callbacks keep namedFacts mapping each ForensicFact name to its current
 * handle. getFact and hasFact read only that index, so a fact can be found by name only after the
 * memory has reported its assertion. executeRules fires the agenda, and execute runs a task either
 * inline or through ConcurrencyUtils, depending on the engine.
 */
package com.taldania.forensic.drools;

import com.taldania.forensic.ForensicEngine;
import com.taldania.forensic.ForensicSession;
import com.taldania.utils.ConcurrencyUtils;
import com.rsa.csd.api.forensic.ForensicFact;
import com.rsa.csd.api.forensic.ForensicObjectFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.drools.FactException;
import org.drools.FactHandle;
import org.drools.NoSuchFactObjectException;
import org.drools.WorkingMemory;
import org.drools.event.ActivationCancelledEvent;
import org.drools.event.ActivationCreatedEvent;
import org.drools.event.ActivationFiredEvent;
import org.drools.event.ConditionTestedEvent;
import org.drools.event.ObjectAssertedEvent;
import org.drools.event.ObjectModifiedEvent;
import org.drools.event.ObjectRetractedEvent;
import org.drools.event.WorkingMemoryEventListener;

/**
 * @see ForensicSession
 */
public class ForensicSessionDrools implements WorkingMemoryEventListener, ForensicSession {

    protected static Logger logger = Logger.getLogger(ForensicSession.class);

    protected transient ForensicEngine engine;

    protected transient WorkingMemory memory;

    /**
     * Index from fact name to FactHandle, filled only by the working memory event callbacks; a
     * later fact with the same name replaces the earlier entry.
     */
    protected transient HashMap namedFacts = new HashMap();

    /**
     * Sets only the engine and leaves memory null, so the methods that touch working memory need
     * the two-argument init.
     */
    public void init(ForensicEngine engine) {
        this.engine = engine;
    }

    public void init(ForensicEngine engine, WorkingMemory memory) {
        this.engine = engine;
        this.memory = memory;

        // Without this registration the event callbacks never run and namedFacts stays empty, so
        // getFact, putFact and removeFact would not see any fact by name.
        memory.addEventListener(this);
    }

    /**
     * Clears the agenda and the name index but retracts nothing, so asserted facts stay in working
     * memory and a later putFact with the same name asserts a new copy.
     */
    public void reset() {
        memory.clearAgenda();
        namedFacts.clear();
    }
    
    public  WorkingMemory getMemory(){
        return memory;
    }
    
    public Object getApplicationData(String name) {
        return memory.getApplicationData(name);
    }
    
    public void setApplicationData(String name, Object value) {
        memory.setApplicationData(name, value);
    }

    public boolean hasFact(String factName) {
        return namedFacts.containsKey(factName);
    }

    /**
     * Returns null both when the name is unknown and when the stored handle no longer resolves to
     * an object in memory.
     */
    public ForensicFact getFact(String factName) {
        FactHandle fh = (FactHandle) namedFacts.get(factName);
        if (fh != null) {
            try {
                return (ForensicFact) memory.getObject(fh);
            }
            catch (NoSuchFactObjectException e) {
                return null;
            }
        }
        else
            return null;
    }

    public void putFact(ForensicFact fact) {
        if (fact != null) {
            // A null handle means no fact with this name is indexed yet, so the fact is asserted;
            // otherwise the indexed fact is replaced in place, and in either case the event
            // callback records the handle.
            FactHandle fh = (FactHandle) namedFacts.get(fact.getName());
            try {
                if (fh == null)
                    fh = memory.assertObject(fact);
                else
                    memory.modifyObject(fh, fact);
            }
            catch (FactException e) {
                logger.error(e);
            }
        }
    }

    /**
     * Unknown names are ignored; after a retraction, objectRetracted removes the name from the
     * index.
     */
    public void removeFact(String factName) {
        FactHandle fh = (FactHandle) namedFacts.get(factName);
        if (fh != null) {
            try {
                memory.retractObject(fh);
            }
            catch (FactException e) {
                logger.error(e);
            }
        }
    }

    public List getFacts() {
        return memory.getObjects();
    }

    /**
     * Each object goes through filter.filter and whatever non-null value comes back is added, so a
     * filter may both select and transform; returning null drops the object. A null filter gives
     * the memory's own list.
     */
    public List getFacts(ForensicObjectFilter filter) {
        if (filter == null)
            return getFacts();
        else {
            List src = memory.getObjects();
            ArrayList result = new ArrayList();
            Iterator it = src.iterator();
            Object obj;
            while (it.hasNext()) {
                obj = filter.filter(it.next());
                if (obj != null)
                    result.add(obj);
            }
            return result;
        }
    }

    /**
     * A failing assertion is logged and the loop goes on with the next object; ForensicFact
     * objects among them get indexed by name through objectAsserted.
     */
    public void addFacts(List objects) {
        Iterator it = objects.iterator();
        while (it.hasNext()) {
            try {
                memory.assertObject(it.next());
            }
            catch (FactException e) {
                logger.error(e);
            }
        }
    }

    public void executeRules() {
        try {
            memory.fireAllRules();
        }
        catch (FactException e) {
            logger.error(e);
        }
    }

    /**
     * A null task is ignored; when the engine has async disabled the task runs on the caller's
     * thread before this returns, otherwise it is handed to ConcurrencyUtils.executeTask.
     */
    public void execute(Runnable task) {
        if (task != null) {
            if (engine.isAsyncDisabled())
                task.run();
            else
                ConcurrencyUtils.executeTask(task);
        }
    }

    public void objectAsserted(ObjectAssertedEvent evt) {
        if (evt.getObject() instanceof ForensicFact) {
            ForensicFact fact = (ForensicFact) evt.getObject();
            namedFacts.put(fact.getName(), evt.getFactHandle());
        }
    }

    public void objectModified(ObjectModifiedEvent evt) {
        if (evt.getObject() instanceof ForensicFact) {
            ForensicFact fact = (ForensicFact) evt.getObject();
            namedFacts.put(fact.getName(), evt.getFactHandle());
        }
    }

    public void objectRetracted(ObjectRetractedEvent evt) {
        // The retraction event reports the removed fact through getOldObject, which is why the
        // name is read from there.
        if (evt.getOldObject() instanceof ForensicFact) {
            ForensicFact fact = (ForensicFact) evt.getOldObject();
            namedFacts.remove(fact.getName());
        }
    }

    public void conditionTested(ConditionTestedEvent evt) {
    }

    public void activationCreated(ActivationCreatedEvent evt) {
    }

    public void activationCancelled(ActivationCancelledEvent evt) {
    }

    public void activationFired(ActivationFiredEvent evt) {
    }


}
