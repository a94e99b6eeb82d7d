/*
 * Runs one session-manager pass per call: each process call builds a fresh PassMarkSessionMgrImpl
 * and executes it, and the parameterized variant ignores its arguments.
 */
package com.rsa.csd.scheduler;

import com.taldania.impl.PassMarkSessionMgrImpl;
import com.rsa.csd.common.IBatchProcessor;
import com.rsa.csd.common.IParameterizedBatchProcessor;

public class SessionUtilityScheduler implements IBatchProcessor , IParameterizedBatchProcessor{

public void process() throws Exception {
  PassMarkSessionMgrImpl sesseionMgr = new PassMarkSessionMgrImpl();
  sesseionMgr.execute();
}

public void process(String[] params) throws Exception {
    process();
}
}
