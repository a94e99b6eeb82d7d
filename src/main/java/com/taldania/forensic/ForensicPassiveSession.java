/*
 * Extends the name-keyed fact set into a session that runs tasks and merges an analyzer's output
 * back into itself. init must supply the engine before execute is called, and setAnalyzer must
 * supply an analyzer for executeRules to do anything.
 */
package com.taldania.forensic;

import com.taldania.utils.ConcurrencyUtils;
import com.rsa.csd.api.forensic.ForensicFactSet;

public class ForensicPassiveSession extends ForensicPassiveFactSet
                                    implements ForensicSession
{
    public ForensicPassiveSession()
    {        
    }

    public void execute(Runnable task)
    {
        if (task != null)
        {
            // When the engine disables async work the task runs on the caller's thread; otherwise
            // it is handed to the shared concurrency helper and returns at once.
            if (engine.isAsyncDisabled() == true)
            {
                task.run();                   
            }
            else
            {
               ConcurrencyUtils.executeTask(task);      
            }
        }
    }

    public void executeRules()
    {
        if (analyzer != null) {
            // The analyzer receives this session as input, and every ForensicFact in the set it
            // returns is put back here, replacing same-named facts.
            ForensicFactSet returnedFacts = analyzer.analyze(this, null,null);
            addFacts(returnedFacts.getFacts());
        }
    }

    public void init( ForensicEngine engine)
    {
        this.engine = engine;
    }
    
    public void setAnalyzer(ForensicAnalyzer anal) {
        this.analyzer = anal;
    }
    
    private ForensicEngine  engine = null;
    private ForensicAnalyzer analyzer = null;
}
