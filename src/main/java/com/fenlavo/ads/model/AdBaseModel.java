/*
 * Abstract base for ad models that adds no members to SerializableItem.
 */
package com.fenlavo.ads.model;

import app.json.SerializableItem;

public abstract class AdBaseModel extends SerializableItem {
}
