/*
 * Collects five yes/no belay features through setters, reports whether any is set, and renders the
 * set ones as localized lines, each ending in an HTML line break.
 */
package de.mirorix.objects;

import android.content.Context;

import com.zendelix.eggental.R;

import de.mirorix.framework.OAModel;

@OAModel
public class BelayProperties
{
    private boolean drillingBolt;
    private boolean mobileSaftyAgent;
    private boolean normalBolt;
    private boolean sporadicBolt;
    private boolean redirectionRoping;

    public void setDrillingBolt(boolean drillingBolt)
    {
        this.drillingBolt = drillingBolt;
    }

    public void setMobileSafetyAgent(boolean mobileSaftyAgent)
    {
        this.mobileSaftyAgent = mobileSaftyAgent;
    }

    public void setNormalBolt(boolean normalBolt)
    {
        this.normalBolt = normalBolt;
    }

    public void setSporadicBolt(boolean sporadicBolt)
    {
        this.sporadicBolt = sporadicBolt;
    }

    public void setRedirectionRoping(boolean redirectionRoping)
    {
        this.redirectionRoping = redirectionRoping;
    }

    public boolean hasValue()
    {
        // False only when all five flags are unset, which is also when getPropertyString returns
        // an empty string.
        return drillingBolt || mobileSaftyAgent || normalBolt || sporadicBolt || redirectionRoping;
    }

    public String getPropertyString(Context context)
    {
        String result = "";

        // Lines follow a fixed order (drilling, mobile, normal, redirection, sporadic) rather than
        // field order. With drilling and sporadic set, the result is '- ' plus the mit_Bohrhaken
        // text plus '<br />', then the same for vereinzelt_Bohrhaken. Assigning instead of
        // appending here is harmless because result starts empty.
        if (drillingBolt)
        {
            result = "- " + context.getString(R.string.mit_Bohrhaken) + "<br />";
        }
        if (mobileSaftyAgent)
        {
            result += "- " + context.getString(R.string.mobile_Sicherungsmittel) + "<br />";
        }
        if (normalBolt)
        {
            result += "- " + context.getString(R.string.Normalhaken) + "<br />";
        }
        if (redirectionRoping)
        {
            result += "- " + context.getString(R.string.mit_Umlenkungen_zum_Abseilen) + "<br />";
        }
        if (sporadicBolt)
        {
            result += "- " + context.getString(R.string.vereinzelt_Bohrhaken) + "<br />";
        }

        return result;
    }
}
