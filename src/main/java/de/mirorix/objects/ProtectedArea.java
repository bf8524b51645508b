/*
 * Describes a protected area with an optional size, text restrictions and a Property tree of
 * rules, each guarded by a has... check.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class ProtectedArea
{
    @OAModel
    private class Restriction
    {
        private String restrictionText;

        public String getText()
        {
            return restrictionText;
        }
    }

    private Double                 area;
    private ArrayList<Restriction> restrictions;
    private Property               protectedAreaRules;

    public boolean hasArea()
    {
        // A null, NaN, zero or negative size counts as missing, and getArea then returns 0.0.
        return area != null && !area.isNaN() && area > 0.0;
    }

    public double getArea()
    {
        return hasArea() ? area : 0.0d;
    }

    public boolean hasRules()
    {
        return protectedAreaRules != null && protectedAreaRules.hasProperties();
    }

    public List<Property> getRules()
    {
        // Call only after hasRules returns true: the rules object may be null, and then this call
        // throws NullPointerException.
        return protectedAreaRules.getProperties();
    }

    public boolean hasRestrictions()
    {
        return restrictions != null && restrictions.size() > 0;
    }

    public ArrayList<String> getRestrictions()
    {
        ArrayList<String> result = new ArrayList<String>();
        if (hasRestrictions())
        {
            for (Restriction r : restrictions)
            {
                // Texts are copied as they are, so a restriction without text adds null.
                result.add(r.getText());
            }
        }

        return result;
    }
}
