/*
 * Holds one analyzer's configuration: the class to instantiate, its async and wait-for-priors
 * flags, and an optional FactService that AnalyzerFactory passes to risk-analyzer types.
 */
package com.taldania.forensic;

import com.rsa.fact.service.api.FactService;

public class ForensicAnalyzerProperties {

        private String className = null;
        private boolean runAsync = false;
        /**
         * Defaults to true while runAsync defaults to false; the two-argument constructor keeps
         * this default and leaves the fact service null.
         */
        private boolean waitForPriors = true;
        private FactService factService;

        public ForensicAnalyzerProperties() {}
        
        public ForensicAnalyzerProperties(String className, boolean runAsync) {
            this.className = className;
            this.runAsync = runAsync;
        }

        public String getClassName() { return (className); }
        public void setClassName(String className) {this.className = className; }

        public boolean isRunAsync() { return (this.runAsync); }
        public void setRunAsync(boolean runAsync) { this.runAsync = runAsync; }

        public boolean isWaitForPriors() { return (waitForPriors); }
        public void setWaitForPriors(boolean waitForPriors) {
        	this.waitForPriors=waitForPriors;
        }

		public FactService getFactService() {
			return factService;
		}

		public void setFactService(FactService factService) {
			this.factService = factService;
		}
}
