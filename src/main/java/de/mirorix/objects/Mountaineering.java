/*
 * Holds climbing-route details as a plain model: integer distances and durations, free-text
 * strings, two groups of belay flags, and optional exposition and risk values. The belay groups
 * are created with the object. They are filled only through the flat setBelayStation... and
 * setIntermediateBelay... setters, which forward each flag to the group objects that the getters
 * return. hasValues combines all of these into one test of whether any data was set.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Mountaineering
{
    /**
     * The int fields start at zero, and hasValues treats zero or a negative value as unset, so a
     * real value of 0 cannot be told apart from a missing one.
     */
    private int                     wallHeight;
    private int                     joinPointMeter;
    private int                     joinPointDuration;
    private int                     climbingLengthMeter;
    private int                     climbingLengthDuration;
    private int                     descentMeter;
    private int                     descentDuration;
    /**
     * The strings stay null until set. hasValues counts any non-null string as a value, even an
     * empty one, except dayOfInspection, which it does not check.
     */
    private String                  dayOfInspection;
    private String                  firstAscent;
    private String                  creatorMaintainer;
    private String                  ropelength;
    private String                  longExtender;
    /**
     * Both groups are created eagerly and never reassigned, so the forwarding setters and
     * hasValues can dereference them without a null check.
     */
    private BelayProperties         belayStationProperties = new BelayProperties();
    private BelayProperties         intermediateBelayProperties = new BelayProperties();
    private Exposition              exposition;
    private RiskPotential           riskPotential;

    public void setWallHeight(int wallHeight)
    {
        this.wallHeight = wallHeight;
    }

    public int getWallHeight()
    {
        return wallHeight;
    }

    public void setJoinPointMeter(int joinPointMeter)
    {
        this.joinPointMeter = joinPointMeter;
    }

    public int getJoinPointMeter()
    {
        return joinPointMeter;
    }

    public void setJoinPointDuration(int joinPointDuration)
    {
        this.joinPointDuration = joinPointDuration;
    }

    public int getJoinPointDuration()
    {
        return joinPointDuration;
    }

    public void setClimbingLengthMeter(int climbingLengthMeter)
    {
        this.climbingLengthMeter = climbingLengthMeter;
    }

    public int getClimbingLengthMeter()
    {
        return climbingLengthMeter;
    }

    public void setClimbingLengthDuration(int climbingLengthDuration)
    {
        this.climbingLengthDuration = climbingLengthDuration;
    }

    public int getClimbingLengthDuration()
    {
        return climbingLengthDuration;
    }

    public void setDescentMeter(int descentMeter)
    {
        this.descentMeter = descentMeter;
    }

    public int getDescentMeter()
    {
        return descentMeter;
    }

    public void setDescentDuration(int descentDuration)
    {
        this.descentDuration = descentDuration;
    }

    public int getDescentDuration()
    {
        return descentDuration;
    }

    public void setDayOfInspection(String dayOfInspection)
    {
        this.dayOfInspection = dayOfInspection;
    }

    public String getDayOfInspection()
    {
        return dayOfInspection;
    }

    public void setFirstAscent(String firstAscent)
    {
        this.firstAscent = firstAscent;
    }

    public String getFirstAscent()
    {
        return firstAscent;
    }

    public void setCreatorMaintainer(String creatorMaintainer)
    {
        this.creatorMaintainer = creatorMaintainer;
    }

    public String getCreatorMaintainer()
    {
        return creatorMaintainer;
    }

    public void setRopelength(String ropelength)
    {
        this.ropelength = ropelength;
    }

    public String getRopelength()
    {
        return ropelength;
    }

    public void setLongExtender(String longExtender)
    {
        this.longExtender = longExtender;
    }

    public String getLongExtender()
    {
        return longExtender;
    }

    /**
     * Each belay setter writes one flag into its group rather than replacing the group. The belay
     * station group has a redirection-roping setter, while the intermediate group has a
     * sporadic-bolt setter in its place.
     */
    public void setBelayStationDrillingBolt(boolean drillingBolt)
    {
        this.belayStationProperties.setDrillingBolt(drillingBolt);
    }

    public void setBelayStationMobileSafetyAgent(boolean mobileSafetyAgent)
    {
        this.belayStationProperties.setMobileSafetyAgent(mobileSafetyAgent);
    }

    public void setBelayStationNormalBolt(boolean normalBolt)
    {
        this.belayStationProperties.setNormalBolt(normalBolt);
    }

    public void setBelayStationRedirectionRoping(boolean redirectionRoping)
    {
        this.belayStationProperties.setRedirectionRoping(redirectionRoping);
    }

    public void setIntermediateBelayDrillingBolt(boolean drillingBolt)
    {
        this.intermediateBelayProperties.setDrillingBolt(drillingBolt);
    }

    public void setIntermediateBelayMobileSafetyAgent(boolean mobileSafetyAgent)
    {
        this.intermediateBelayProperties.setMobileSafetyAgent(mobileSafetyAgent);
    }

    public void setIntermediateBelayNormalBolt(boolean normalBolt)
    {
        this.intermediateBelayProperties.setNormalBolt(normalBolt);
    }

    public void setIntermediateBelaySporadicBolt(boolean sporadicBolt)
    {
        this.intermediateBelayProperties.setSporadicBolt(sporadicBolt);
    }

    /**
     * Returns the group object itself, so a caller's changes alter this record and what hasValues
     * reports.
     */
    public BelayProperties getBelayStationProperties()
    {
        return belayStationProperties;
    }

    public BelayProperties getIntermediateBelayProperties()
    {
        return intermediateBelayProperties;
    }

    public void setExposition(Exposition exposition)
    {
        this.exposition = exposition;
    }

    public Exposition getExposition()
    {
        return exposition;
    }

    public void setRiskPotential(RiskPotential riskPotential)
    {
        this.riskPotential = riskPotential;
    }

    /**
     * Yields the key of the risk potential, or null while none is set; hasValues uses this null as
     * its unset signal.
     */
    public String getRiskPotentialNumber()
    {
        return riskPotential != null ? this.riskPotential.getKey() : null;
    }

    public boolean hasValues()
    {
        // True as soon as one field holds data: a positive number, a non-null string, a belay
        // group whose own hasValue is true, or a set exposition or risk potential. For example, a
        // record with only descentMeter = 120 returns true, while one with only dayOfInspection
        // set returns false.
        return climbingLengthDuration > 0 || climbingLengthMeter > 0 || descentDuration > 0 || descentMeter > 0 ||
            firstAscent != null || creatorMaintainer != null || joinPointDuration > 0 || joinPointMeter > 0 || wallHeight > 0 ||
            ropelength != null || longExtender != null || belayStationProperties.hasValue() || intermediateBelayProperties.hasValue() ||
            exposition != null || getRiskPotentialNumber() != null;
    }
}
