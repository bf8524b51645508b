/*
 * Chooses square kilometers for METRIC and square miles for every other unit system.
 */
package com.zendelix.units2;

public enum AreaUnitSelector {

  REGION;

  public AreaUnit getAreaUnit(UnitSystem unitSystem) {
    switch (this) {
      case REGION:
        return unitSystem == UnitSystem.METRIC ? AreaUnit.SQUARE_KILOMETER : AreaUnit.SQUARE_MILE;
    }
    return null;
  }

}
