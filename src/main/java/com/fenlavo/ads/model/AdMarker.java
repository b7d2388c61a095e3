package com.fenlavo.ads.model;

/**
 * Declares no members; implementing it adds only a type tag.
 */
public interface AdMarker {
}
