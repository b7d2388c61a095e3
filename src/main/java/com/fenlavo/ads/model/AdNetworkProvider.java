/*
 * Reports an AdNetwork, and the result is annotated as never null.
 */
package com.fenlavo.ads.model;

import androidx.annotation.NonNull;

public interface AdNetworkProvider {

    @NonNull
    AdNetwork getNetwork();

}
