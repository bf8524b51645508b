/*
 * Holds read-only rating values. All are integers except the community rating, which is stored as
 * a float and rounded when read.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Rating
{
    private int   difficulty;
    private int   condition;
    private int   technique;
    private int   qualityOfExperience;
    private int   landscape;
    private float communityRating;
    private int   communityRatingCount;

    public int getDifficulty()
    {
        return difficulty;
    }

    public int getCondition()
    {
        return condition;
    }

    public int getTechnique()
    {
        return technique;
    }

    public int getQualityOfExperience()
    {
        return qualityOfExperience;
    }

    public int getLandscape()
    {
        return landscape;
    }

    public int getCommunityRating()
    {
        // Math.round on a float rounds halves up, so 3.5 gives 4 and 3.49 gives 3.
        return Math.round(communityRating);
    }

    public int getCommunityRatingCount()
    {
        return communityRatingCount;
    }
}
