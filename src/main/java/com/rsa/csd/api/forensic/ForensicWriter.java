package com.rsa.csd.api.forensic;

import java.io.IOException;

/**
 * Writes facts in a serialized form: each fact is opened with its name, followed by its values
 * (single values or name/value pairs, optionally in groups) and closed.
 */
public interface ForensicWriter {

    /**
     * Each beginFact needs an endFact, and each beginGroup an endGroup inside that fact, in the
     * order ClientListFact writes them.
     */
    public void beginFact(String name) throws IOException;

    public void endFact() throws IOException;

    public void beginGroup() throws IOException;

    public void endGroup() throws IOException;

    public void writeValue(String value) throws IOException;

    public void writeValue(String name, String value) throws IOException;
}
