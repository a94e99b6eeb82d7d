/*
 * Extends RsaBinding with a commit that can throw AcspException and flags for persisted, changed
 * and changed binding type.
 */
package com.taldania.internalapi;

import com.rsa.csd.api.RsaBinding;
import com.rsa.csd.mcf.acsp.AcspException;

public interface PassMarkBindingForensics
    extends RsaBinding {
    public void commit()
        throws AcspException;

    public boolean isPersisted();

    public boolean isChanged();

    public boolean isChangedBindingType();
}
