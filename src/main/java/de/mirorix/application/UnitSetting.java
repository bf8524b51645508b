/*
 * Models one user-selectable unit setting: a title, the offered unit systems, a label per system
 * and access to the stored choice. Two private subclasses, reached through distanceUnits and
 * temperatureUnits, read and write the value through the UnitPreferences from
 * Services.getUsageTracker, a fresh instance on every call. Only the distance setting can be
 * synced to a wearable.
 */
package de.mirorix.application;

import android.support.annotation.StringRes;

import com.zendelix.wear.WearClient;
import com.zendelix.wear.WearDataItem;
import com.zendelix.eggental.R;
import com.zendelix.units2.UnitSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class UnitSetting {

    public static UnitSetting distanceUnits() {
        return new DistanceUnitSetting();
    }

    public static UnitSetting temperatureUnits() {
        return new TemperatureUnitSetting();
    }


    /**
     * Base default. createUserSetting returns null here, so callers check this before building a
     * sync item.
     */
    public boolean supportsSync() {
        return false;
    }

    public WearDataItem createUserSetting(WearClient client, UnitSystem unitSystem) {
        return null;
    }

    public abstract int getTitleResource();

    @StringRes
    public abstract int getLabelResourceFor(UnitSystem unitSystem);

    /**
     * Combines the stored unit with its label; for example, a stored METRIC distance gives
     * distance_units_kilometers.
     */
    public int getLabelResource() {
        return getLabelResourceFor(getUnit());
    }

    public abstract UnitSystem getUnit();

    public abstract void setUnit(UnitSystem unitSystem);

    public abstract List<UnitSystem> getAllUnits();

    private static class TemperatureUnitSetting extends UnitSetting {

        @Override
        public int getTitleResource() {
            return R.string.temperature_units;
        }

        /**
         * Any unit without a case, such as NAUTICAL, maps to 0, which is not a valid string
         * resource.
         */
        @Override
        public int getLabelResourceFor(UnitSystem unitSystem) {
            final int label;
            switch (unitSystem) {
                case DEFAULT:
                    label = R.string.temperature_units_automatic;
                    break;
                case METRIC:
                    label = R.string.temperature_units_celsius;
                    break;
                case IMPERIAL:
                    label = R.string.temperature_units_fahrenheit;
                    break;
                default:
                    label = 0;
            }
            return label;
        }

        @Override
        public UnitSystem getUnit() {
            // Reads the stored temperature unit system. setUnit writes it through a separate new
            // UnitPreferences instance.
            return Services.getUsageTracker().getTemperatureUnitSystem();
        }

        @Override
        public void setUnit(UnitSystem unitSystem) {
            Services.getUsageTracker().setTemperatureUnitSystem(unitSystem);
        }

        @Override
        public List<UnitSystem> getAllUnits() {
            // Returns a mutable ArrayList holding the three choices in display order.
            List<UnitSystem> units = new ArrayList<>();
            units.addAll(Arrays.asList(UnitSystem.DEFAULT, UnitSystem.METRIC, UnitSystem.IMPERIAL));
            return units;
        }
    }

    private static class DistanceUnitSetting extends UnitSetting {

        @Override
        public int getTitleResource() {
            return R.string.distance_units;
        }

        @Override
        public int getLabelResourceFor(UnitSystem unitSystem) {
            final int label;
            switch (unitSystem) {
                case DEFAULT:
                    label = R.string.distance_units_automatic;
                    break;
                case METRIC:
                    label = R.string.distance_units_kilometers;
                    break;
                case IMPERIAL:
                    label = R.string.distance_units_miles;
                    break;
                // NAUTICAL has a label even though getAllUnits does not offer it, so a stored
                // NAUTICAL value still gets one.
                case NAUTICAL:
                    label = R.string.distance_units_nautical;
                    break;
                default:
                    label = 0;
            }
            return label;
        }

        @Override
        public UnitSystem getUnit() {
            return Services.getUsageTracker().getMeasurementUnitSystem();
        }

        @Override
        public void setUnit(UnitSystem unitSystem) {
            Services.getUsageTracker().setMeasurementUnitSystem(unitSystem);
        }

        @Override
        public List<UnitSystem> getAllUnits() {
            // Arrays.asList gives a fixed-size list, so adding to it or removing from it throws
            // UnsupportedOperationException.
            return Arrays.asList(UnitSystem.DEFAULT, UnitSystem.METRIC, UnitSystem.IMPERIAL);
        }

        @Override
        public boolean supportsSync() {
            return true;
        }

        @Override
        public WearDataItem createUserSetting(WearClient client, UnitSystem unitSystem) {
            // Builds an item at path /user_setting that holds the enum name under
            // measurement_unit_system, such as "IMPERIAL". Nothing is sent here.
            WearDataItem wearDataItem = new WearDataItem(client, "/user_setting");
            wearDataItem.getDataMap().putString("measurement_unit_system", unitSystem.name());
            return wearDataItem;
        }
    }

}
