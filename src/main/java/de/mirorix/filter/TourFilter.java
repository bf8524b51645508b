/*
 * Builds one composite filter for tours and points of interest from tour filter settings. It adds
 * five sub-filters: difficulty, length, ascent, duration and property tags. Each is built from the
 * framework's parameter filters, one parameter per bound or per selected value. With null settings
 * no sub-filter is added. Length is compared after the feature's length is rounded the way the
 * distance formatter would show it, so results match the numbers the user sees.
 */
package de.mirorix.filter;

import android.support.annotation.NonNull;

import com.zendelix.format2.DistanceFormatter;
import com.zendelix.framework.filter.AndFilter;
import com.zendelix.framework.filter.ParameterAndFilter;
import com.zendelix.framework.filter.ParameterFilter;
import com.zendelix.framework.filter.ParameterOrFilter;
import com.zendelix.units.UnitFactory;
import com.zendelix.units2.DistanceType;
import com.zendelix.units2.MeasureUnit;
import com.zendelix.units2.Measurement;

import de.mirorix.objects.Property;
import de.mirorix.objects.TourDifficulty;
import de.mirorix.objects.TourOrPoi;

import java.util.List;
import java.util.Locale;

public class TourFilter extends AndFilter<TourOrPoi> {

    /**
     * Only the length filter uses the distance formatter.
     */
    private TourFilter(TourFilterSettings filterSettings, DistanceFormatter distanceFormatter) {
        if (filterSettings != null) {
            // Difficulty goes through ParameterOrFilter and tags through ParameterAndFilter, with
            // one parameter per selected difficulty or tag.
            addFilter(new DifficultyFilter(filterSettings.getDifficulties()));
            // Min and max length arrive in kilometres, the units of the dialog's length scale.
            // LengthFilter converts them to metres before comparing.
            addFilter(new LengthFilter(distanceFormatter,
                                       filterSettings.getMinLength(),
                                       filterSettings.getMaxLength()));
            addFilter(new AscentFilter(filterSettings.getMinAscent(), filterSettings.getMaxAscent()));
            addFilter(new TimeFilter(filterSettings.getMinDuration(), filterSettings.getMaxDuration()));
            addFilter(new PropertyFilter(filterSettings.getTags()));
        }
    }

    public static TourFilter create(TourFilterSettings filterSettings, DistanceFormatter distanceFormatter) {
        return new TourFilter(filterSettings, distanceFormatter);
    }

    private class PropertyFilter extends ParameterAndFilter<String, TourOrPoi> {

        PropertyFilter(List<String> objects) {
            super(objects);
        }

        @Override
        protected boolean matchesWithParam(@NonNull TourOrPoi feature, @NonNull String param) {
            // publicTransportFriendly is read from a flag on the feature, not from its properties,
            // so it is answered here and the property loop is skipped.
            if ("publicTransportFriendly".equals(param)) {
                return feature.isPublicTransportFriendly();
            }

            // Any other tag matches when one of the feature's properties has exactly that tag
            // string. A feature without properties fails every such tag.
            if (feature.hasProperties()) {
                for (Property property : feature.getProperties()) {
                    if (property.getTag().equals(param)) {
                        // Feature has this property
                        return true;
                    }
                }
            }
            // Feature doesn't have this property
            return false;
        }
    }

    private class TimeFilter extends AndFilter<TourOrPoi> {

        /**
         * Both bounds are inclusive. A max of Double.MAX_VALUE, which the dialog stores when its
         * right thumb is at the last tick, lets every duration pass the upper check.
         */
        TimeFilter(double minTime, double maxTime) {
            addFilter(new ParameterFilter<Double, TourOrPoi>(minTime) {
                @Override
                protected boolean matchesWithParam(@NonNull TourOrPoi feature, @NonNull Double param) {
                    return feature.getTime() >= param;
                }
            });
            addFilter(new ParameterFilter<Double, TourOrPoi>(maxTime) {
                @Override
                protected boolean matchesWithParam(@NonNull TourOrPoi feature, @NonNull Double param) {
                    return feature.getTime() <= param;
                }
            });
        }
    }

    private class AscentFilter extends AndFilter<TourOrPoi> {

        /**
         * Same inclusive min and max checks as TimeFilter, applied to the feature's ascent.
         */
        AscentFilter(double minAscent, double maxAscent) {
            addFilter(new ParameterFilter<Double, TourOrPoi>(minAscent) {
                @Override
                protected boolean matchesWithParam(@NonNull TourOrPoi feature, @NonNull Double param) {
                    return feature.getAscent() >= param;
                }
            });
            addFilter(new ParameterFilter<Double, TourOrPoi>(maxAscent) {
                @Override
                protected boolean matchesWithParam(@NonNull TourOrPoi feature, @NonNull Double param) {
                    return feature.getAscent() <= param;
                }
            });
        }
    }

    private class LengthFilter extends AndFilter<TourOrPoi> {
        private DistanceFormatter units;

        LengthFilter(DistanceFormatter units, double minLength, double maxLength) {
            this.units = units;
            // Both bounds are converted from kilometres to metres once, when the filter is built,
            // and each feature's display length is compared against them.
            addFilter(new ParameterFilter<Double, TourOrPoi>(UnitFactory.lengthUnits().kilometersToMeters(minLength)) {
                @Override
                protected boolean matchesWithParam(
                        @NonNull TourOrPoi feature, @NonNull Double param) {
                    return getDisplayLength(feature) >= param;
                }
            });
            addFilter(new ParameterFilter<Double, TourOrPoi>(UnitFactory.lengthUnits().kilometersToMeters(maxLength)) {
                @Override
                protected boolean matchesWithParam(
                        @NonNull TourOrPoi feature, @NonNull Double param) {
                    return getDisplayLength(feature) <= param;
                }
            });
        }

        /**
         * @return The length of the feature, rounded the way its formatted distance shows it, so
         * that filtering matches the values the user sees
         */
        private double getDisplayLength(TourOrPoi feature) {
            // The raw length is passed to the formatter, which picks a scaled unit. Only kilometre
            // and mile results are adjusted; any other unit keeps the raw length.
            double length = feature.getLength();
            Measurement distance = units.formatValue(length, DistanceType.SCALED_DISTANCE);

            // Example: 9960 m formats as 9.96 km. roundToOneDecimal turns that into 10, so the
            // length becomes 10000 m and passes a 10 km maximum.
            if (distance.getUnit() == MeasureUnit.KILOMETER) {
                double km = roundToOneDecimal(distance.getValue());
                length = UnitFactory.lengthUnits().kilometersToMeters(km);
            } else if (distance.getUnit() == MeasureUnit.MILE) {
                double miles = roundToOneDecimal(distance.getValue());
                length = UnitFactory.lengthUnits().milesToMeters(miles);
            }

            return length;
        }

        /**
         * Returns the whole number if the value shows as it with one decimal, else the value.
         */
        private double roundToOneDecimal(double value) {
            // Example with 9.96: display is "10.0", Math.round gives 10, and 10 also formats as
            // "10.0". The strings match, so 10 is returned. With 12.34, "12.3" differs from
            // "12.0", so 12.34 comes back unchanged. Both strings use the same default locale, so
            // decimal separators cannot cause a mismatch.
            String display = String.format(Locale.getDefault(), "%.1f", value);
            double displayRounded = Math.round(value);
            String displayOneDecimal = String.format(Locale.getDefault(), "%.1f", displayRounded);

            if (display.equals(displayOneDecimal)) {
                value = displayRounded;
            }
            return value;
        }
    }

    /**
     * Passes a feature whose difficulty value equals that of one of the selected difficulties.
     */
    private class DifficultyFilter extends ParameterOrFilter<TourDifficulty, TourOrPoi> {

        DifficultyFilter(List<TourDifficulty> objects) {
            super(objects);
        }

        @Override
        protected boolean matchesWithParam(@NonNull TourOrPoi feature,
                                           @NonNull TourDifficulty param) {
            // The feature's difficulty is compared by == with the enum's getValue(), not with the
            // enum itself.
            return feature.getDifficulty() == param.getValue();
        }
    }
}
