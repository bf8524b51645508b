/*
 * Stores routing state in "ROUTING_PREFERENCES": the roundtrip flag, the last activity id, and a
 * cost function and speed for each activity id.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.routing.CostFunction;

public class RoutingPreferences extends BasePreferences
{
    public RoutingPreferences(Context context)
    {
        super(context, "ROUTING_PREFERENCES");
    }

    /*
     * Utility methods and convenience preferences (e. g. to store transient states between app sessions)
     */

    public String getTimestamp()
    {
        // Reads no preference. It returns the current time in milliseconds as a string.
        return Long.toString(System.currentTimeMillis());
    }

    public boolean isRoundtripPlanned()
    {
        return getBoolean("plan_roundtrip", false);
    }
    public void setRoundtripPlanned(boolean planned)
    {
        putBoolean("plan_roundtrip", planned);
    }

    public String getLastActivityId()
    {
        // Defaults to an empty string when unset.
        return getString("last_activity_id", "");
    }
    public void setLastActivityId(String activityId)
    {
        putString("last_activity_id", activityId);
    }

    public CostFunction getLastCostFunction(String activityId)
    {
        // One key per activity id. -1 marks an unset value, so only stored ids of zero or more are
        // converted to a CostFunction.
        int costFunctionId = getInt(format("last_cost_function_%s", activityId), -1);
        if (costFunctionId > -1)
            return CostFunction.fromId(costFunctionId);
        return null;
    }
    public void setLastCostFunction(String activityId, CostFunction costFunction)
    {
        putInt(format("last_cost_function_%s", activityId), costFunction.getId());
    }

    public float getLastSpeed(String activityId)
    {
        // Returns -1 when no speed has been stored for this activity.
        return getFloat(format("last_speed_%s", activityId), -1f);
    }
    public void setLastSpeed(String activityId, float speed)
    {
        putFloat(format("last_speed_%s", activityId), speed);
    }
}
