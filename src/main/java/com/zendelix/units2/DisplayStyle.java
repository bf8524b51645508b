/*
 * Output forms that MeasureUnit.format switches on when rendering a value.
 */
package com.zendelix.units2;

public enum DisplayStyle {
  AS_ACCESSIBILITY_LABEL,
  AS_ROUTING_INSTRUCTION,
  STANDARD,
  VALUE_ONLY,
  UNIT_ONLY
}
