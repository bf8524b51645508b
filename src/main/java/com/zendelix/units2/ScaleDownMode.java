/*
 * Rules LengthUnit uses to decide when to switch to the larger unit.
 */
package com.zendelix.units2;

public enum ScaleDownMode {
  NEVER_SCALE_DOWN,
  SCALE_DOWN_WHEN_NECESSARY,
  ALWAYS_SCALE_DOWN,
  MAP_SCALE
}
