/*
 * Holds version information: a numeric code kept as text and an optional changelog.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.helpers.AppLog;

@OAModel
public class ProjectConfiguration
{
    @OAModel
    public class VersionInfo
    {
        String code;
        String changelog;

        /**
         * Parses the code and logs the result. A null or non-numeric code such as "12a" logs a
         * notice and returns 0 instead of throwing.
         */
        public int getVersionCode()
        {
            int apiVersion = 0;
            try
            {
                apiVersion = Integer.parseInt(code);
                AppLog.info(getClass(), "market version code: " + apiVersion);
            }
            catch (NumberFormatException e)
            {
                AppLog.info(getClass(), "invalid market version code: " + code);
            }
            return apiVersion;
        }
        
        public boolean hasChangeLog()
        {
            // An empty string counts as no changelog, but a string of only spaces does not.
            return changelog != null && !changelog.equals("");
        }
        
        public String getChangeLog()
        {
            return changelog;
        }
    }
    
    VersionInfo version;
    
    public VersionInfo getVersionInfo()
    {
        return version;
    }
}
