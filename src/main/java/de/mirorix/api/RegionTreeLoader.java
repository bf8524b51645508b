/*
 * Builds, caches and queries a tree of regions. saveRegionTree downloads one or all region types
 * from the web API, filters blacklisted ids, writes a JSON array to a temporary file and renames
 * it over the per-language tree file. getRegions lazily parses that file, or a compressed copy
 * from ApiCacheFacade, into the shared regions list. The query methods walk the tree three levels
 * deep. Loading and reading synchronize on the loader instance, so the background preload and
 * getRegions never parse at the same time.
 */
package de.mirorix.api;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;

import de.mirorix.apicache.ApiCacheFacade;
import de.mirorix.application.ApiUrls;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.helpers.AppLog;
import de.mirorix.objects.Region;
import de.mirorix.objects.RegionType;
import de.mirorix.sort.NameComparator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class RegionTreeLoader
{
    private Context context;
    private ApiClient apiClient;
    private AppConfig settings;
    /**
     * Parsed top-level regions; null means either not loaded yet or the last load failed, and in
     * both cases getRegions tries again.
     */
    private ArrayList<Region> regions;

    public RegionTreeLoader(Context context, ApiClient apiClient)
    {
        this.context = context;
        // The config is captured once, so regionTreeFileName keeps the language read at
        // construction, while loadRegionTree reads the device-language flag fresh on every call.
        this.settings = AppSettings.getAppConfig();
        this.apiClient = apiClient;
    }

    public synchronized ArrayList<Region> getRegions()
    {
        if (regions == null)
        {
            loadRegionTree();
        }

        // Never returns null: a failed load gives a new empty list, and the next call attempts the
        // load again.
        return regions != null ? regions : new ArrayList<Region>();
    }

    public void preloadRegionTree()
    {
        // Parses on a background thread, even when regions is already set; a getRegions call made
        // during the preload waits for the lock and then reuses the result.
        ThreadUtils.runOnThreadWithPriority(1, new Runnable()
        {
            @Override
            public void run()
            {
                AppLog.error(getClass(), "Pre-loading region tree");
                loadRegionTree();
            }
        });
    }

    private synchronized void loadRegionTree()
    {
        AppLog.debug(getClass(), "Loading region tree");
        JsonReader reader = null;

        try
        {
            // Internal storage comes first; any exception there, including a missing file,
            // switches to the compressed copy in ApiCacheFacade.
            reader = JsonStreamer.createReader(context.openFileInput(regionTreeFileName()));
        }
        catch (Exception e)
        {
            // Check ApiCache
            try
            {
                AppLog.debug(getClass(), "Didn't find region tree in internal storage -> looking in ApiCache");
                reader = JsonStreamer.createReader(ApiCacheFacade.openCompressed(context, regionTreeFileName()));
                AppLog.debug(getClass(), "found region tree in ApiCache");
            }
            catch (Exception ee)
            {
                // With neither source readable, regions is reset and the internal file is deleted
                // before returning.
                regions = null;
                context.deleteFile(regionTreeFileName());
                ee.printStackTrace();
                return;
            }
        }

        try
        {
            // When the device language is not used, top-level regions with a known RegionType take
            // that type's name.
            boolean deviceLang = AppSettings.getAppConfig().isDeviceLanguage();
            // Loading always applies the built-in default blacklist, not the downloaded one that
            // saving uses.
            List<Integer> blacklist = defaultBlacklist();
            ArrayList<Region> tmpregions = new ArrayList<Region>();
            Gson gson = new Gson();

            reader.beginArray();
            while (reader.hasNext())
            {
                // Each array element is bound to one Region while the outer array is streamed.
                Region reg = gson.fromJson(reader, Region.class);

                if (reg != null)
                {
                    if (!deviceLang)
                    {
                        RegionType rType = RegionType.getById(reg.getId());

                        if (rType != null)
                        {
                            reg.setName(rType.getName());
                        }
                    }

                    reg.filterBlacklist(blacklist);
                    tmpregions.add(reg);
                }
            }
            reader.endArray();
            reader.close();

            // regions is replaced only after the whole array has parsed, so a parse error never
            // leaves a partial list.
            regions = new ArrayList<Region>();
            regions.addAll(tmpregions);
        }
        catch (Exception e)
        {
            // A file that fails to parse is deleted, so the next load falls back to
            // ApiCacheFacade.
            regions = null;
            context.deleteFile(regionTreeFileName());
            e.printStackTrace();
        }
    }

    @SuppressWarnings("resource")
    public boolean saveRegionTree()
    {
        boolean ok = true;
        int level = AppSettings.getRegionTreeLevel();

        // The level is an index into RegionType.values(); any value outside that range aborts
        // without touching files.
        if (level >= 0 && level < RegionType.values().length)
        {
            try
            {
                List<Integer> blacklist = loadRegionBlacklist();
                // Writing to a temporary file first keeps the existing tree in place if a download
                // fails.
                JsonWriter writer = JsonStreamer.createWriter(context.openFileOutput("regiontree-temp", Context.MODE_PRIVATE));
                Gson gson = new Gson();

                writer.beginArray();
                // RegionAll saves every type from index 1 upward, skipping index 0, and stops at
                // the first type the API does not return.
                if (RegionType.values()[level] == RegionType.RegionAll)
                {
                    // cycle through all region types
                    for (int i = 1; i < RegionType.values().length; i++)
                    {
                        ok = writeRegionTree(i, blacklist, writer, gson);
                        if (!ok)
                        {
                            break;
                        }
                    }
                }
                else
                {
                    ok = writeRegionTree(level, blacklist, writer, gson);
                }

                // The array is closed even after a failed download, but the temporary file is
                // moved into place only when ok is true.
                writer.endArray();
                writer.close();

                if (ok)
                {
                    File f1 = new File(context.getFilesDir(), "regiontree-temp");
                    String name = regionTreeFileName();
                    File f2 = new File(context.getFilesDir(), name);

                    // getRegions may load the old tree first. The temporary file is discarded only
                    // if regions is still null while a tree file exists; otherwise the old file is
                    // deleted and the temporary one renamed over it.
                    getRegions();
                    if (regions == null && f2.exists())
                    {
                        f1.delete();
                        return false;
                    }
                    else
                    {
                        f2.delete();
                        // The return value is the outcome of the rename.
                        return f1.renameTo(f2);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AppLog.error(getClass(), "Error while updating region tree...AlpBuilder set wrong regionTreeMode");
            return false;
        }

        // Exceptions and failed downloads both end here with false.
        return false;
    }

    /**
     * Walks three levels. Top-level entries and second-level entries that lack a child list are
     * removed from source in place, which prunes the shared tree when source is regions. Each
     * third-level list is rewritten so that equal ids share one Region instance. Kept nodes have
     * their checked-content flag cleared, and target, when given, is replaced by the unique
     * third-level regions.
     */
    public void collectRegions(List<Region> source, List<Region> target)
    {
        if (source != null)
        {
            Map<String, Region> dict = new HashMap<String, Region>();
            Iterator<Region> iter1 = source.iterator();

            while (iter1.hasNext())
            {
                Region r1 = iter1.next();

                if (r1 != null && r1.getRegion() != null)
                {
                    r1.setCheckedContent(false);

                    Iterator<Region> iter2 = r1.getRegion().iterator();

                    while (iter2.hasNext())
                    {
                        Region r2 = iter2.next();

                        if (r2 != null && r2.getRegion() != null)
                        {
                            r2.setCheckedContent(false);

                            ArrayList<Region> regions = r2.getRegion();

                            for (int i = 0; i < regions.size(); i++)
                            {
                                Region r = regions.get(i);

                                if (r != null)
                                {
                                    // An id met again, for example under two parents, is replaced
                                    // by the first instance seen, so later flag changes show up in
                                    // every place it appears.
                                    if (dict.containsKey(r.getId()))
                                    {
                                        regions.set(i, dict.get(r.getId()));
                                    }
                                    else
                                    {
                                        r.setCheckedContent(false);
                                        dict.put(r.getId(), r);
                                    }
                                }
                            }
                        }
                        else
                        {
                            iter2.remove();
                        }
                    }
                }
                else
                {
                    iter1.remove();
                }
            }

            if (target != null)
            {
                target.clear();
                // Map values come in no fixed order, hence the sort by name.
                target.addAll(dict.values());
                Collections.sort(target, new NameComparator());
            }
        }
    }

    /**
     * Returns the checkedRegionIds followed by the ids of third-level regions whose bounding box
     * contains loc. Existing ids are not removed, so a value can appear twice.
     */
    public String[] getRegionIdsAt(Location loc, String[] checkedRegionIds)
    {
        List<Region> regions = getRegions();

        if (regions != null)
        {
            List<Region> allRegions = new ArrayList<Region>();

            collectRegions(regions, allRegions);

            double lat = loc.getLatitude();
            double lng = loc.getLongitude();
            Set<String> ids = new HashSet<String>();

            for (Region r : allRegions)
            {
                if (r.isInBbox(lat, lng))
                {
                    ids.add(r.getId());
                }
            }

            String[] rids = new String[ids.size()];
            // The order of the found ids follows set iteration and is not fixed.
            ids.toArray(rids);

            if (checkedRegionIds != null && checkedRegionIds.length > 0)
            {
                String[] combined = new String[checkedRegionIds.length + rids.length];

                System.arraycopy(checkedRegionIds, 0, combined, 0, checkedRegionIds.length);
                System.arraycopy(rids, 0, combined, checkedRegionIds.length, rids.length);

                checkedRegionIds = combined;
            }
            else
            {
                checkedRegionIds = rids;
            }
        }

        return checkedRegionIds;
    }

    /**
     * Counts how often each name appears in the "regions" arrays of the objects in a cached JSON
     * array file. With activatedRegions set, only the array positions reported by
     * apiClient.loadInto are counted. The map is sorted by name; null is returned when the file
     * cannot be opened or read.
     */
    public Map<String, Integer> countRegionTypes(String filename, String[] activatedRegions)
    {
        Map<String, Integer> result = new TreeMap<String, Integer>();

        // The name is mapped through ApiClient.cacheName before both storage lookups.
        filename = ApiClient.cacheName(filename);
        JsonReader reader;

        try
        {
            try
            {
                reader = JsonStreamer.createReader(context.openFileInput(filename));
            }
            catch (FileNotFoundException e)
            {
                AppLog.error(getClass(), "FileNotFound - looking in ApiCache ... ");
                reader = JsonStreamer.createReader(ApiCacheFacade.openCompressed(context, filename));
            }

            Set<Integer> indices = null;

            if (activatedRegions != null && activatedRegions.length > 0)
            {
                // indices holds the positions of the matching elements; null means every element
                // is counted.
                indices = apiClient.loadInto(filename, null, activatedRegions, null);
            }

            reader.beginArray();

            // index advances for every element, skipped or not, so it lines up with the positions
            // in indices.
            for (int index = 0; reader.hasNext(); index++)
            {
                if (indices == null || indices.contains(index))
                {
                    boolean found = true;

                    reader.beginObject();

                    // Skips the fields before "regions"; when the object ends without one, found
                    // turns false and endObject closes it.
                    while (!reader.nextName().equals("regions"))
                    {
                        reader.skipValue();

                        if (reader.peek() == JsonToken.END_OBJECT)
                        {
                            found = false;
                            break;
                        }
                    }

                    if (found)
                    {
                        reader.beginArray();

                        // Each name adds one: ["A","B","A"] in one object plus ["A"] in another
                        // gives A=3, B=1.
                        while (reader.peek() != JsonToken.END_ARRAY)
                        {
                            String name = reader.nextString();
                            int count = 0;

                            if (result.containsKey(name))
                            {
                                count = result.get(name);
                            }

                            count++;
                            result.put(name, count);
                        }

                        reader.endArray();

                        // Fields after the array are skipped so that endObject sees the end of the
                        // object.
                        while (reader.peek() != JsonToken.END_OBJECT)
                        {
                            reader.nextName();
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                }
                else
                {
                    reader.skipValue();
                }
            }

            reader.endArray();
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    private boolean writeRegionTree(int i, List<Integer> blacklist, JsonWriter writer, Gson gson)
    {
        // Requests the tree for the given type with the API key appended to the query; a null
        // result makes the caller stop.
        Region tmpRegion = fetchRegionTree(String.format("region/tree?territory=%s&key=", RegionType.values()[i].getId()).concat(settings.getApiKey()));

        if (tmpRegion != null)
        {
            tmpRegion.filterBlacklist(blacklist);
            gson.toJson(tmpRegion, Region.class, writer);

            return true;
        }
        else
        {
            AppLog.error(getClass(), "Error while updating regiontree. Received nulltree from webapi");
        }

        return false;
    }

    private Region fetchRegionTree(String url)
    {
        Region tmpRegion = null;
        InputStream is = apiClient.openStream(url);

        if (is != null)
        {
            try
            {
                Gson gson = new Gson();
                JsonReader reader = JsonStreamer.createReader(is);

                // Expects an object whose first field holds an array; when the array has several
                // entries, only the last parsed one is kept, and after an exception whatever was
                // parsed so far is returned.
                reader.beginObject();
                reader.nextName();
                reader.beginArray();

                while (reader.hasNext())
                {
                    tmpRegion = gson.fromJson(reader, Region.class);
                }

                reader.close();
                is.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return tmpRegion;
    }

    // load region ids that should be ignored
    private List<Integer> loadRegionBlacklist()
    {
        AppLog.info(getClass(), "loading region blacklist");

        // The blacklist text comes from a fixed path under the scheme that ApiUrls selects.
        String url = ApiUrls.getScheme() + "://mobileapps.vendor.example/settings/regionsblacklist.txt";
        InputStream is = apiClient.openBlacklistStream(url);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String line;

        try
        {
            while ((line = br.readLine()) != null)
            {
                // Lines are joined without separators, so the content must be comma separated:
                // "12,34" gives [12, 34].
                builder.append(line);
            }
        }
        catch (IOException e)
        {
            AppLog.error(getClass(), "error while loading region blacklist");
            e.printStackTrace();
        }

        String blacklist = builder.substring(0);
        List<Integer> list;

        if (blacklist != null && blacklist.length() > 0)
        {
            AppLog.info(getClass(), "region blacklist loaded: " + blacklist);

            String[] blacklistarray = blacklist.split(",");

            list = new ArrayList<Integer>();
            try
            {
                for (String item : blacklistarray)
                {
                    // Any item that is not a plain integer, such as one with spaces, makes the
                    // whole list fall back to the default.
                    list.add(Integer.parseInt(item));
                }
                return list;
            }
            catch (NumberFormatException nfe)
            {
                AppLog.error(getClass(), "error while parsing region blacklist");
            }
        }

        AppLog.info(getClass(), "region blacklist not valid");
        // Reached for empty text or a parse error.
        list = defaultBlacklist();

        return list;
    }

    // region ids ignored when no valid blacklist is available
    private List<Integer> defaultBlacklist()
    {
        // Arrays.asList returns a fixed-size list, so callers cannot add to it.
        return Arrays.asList(3033,
                3101,
                3113,
                3115,
                3117,
                3118,
                3119,
                3120,
                3121,
                3122,
                3123,
                3124,
                3125,
                3126,
                3127,
                0);
    }

    private String regionTreeFileName()
    {
        // Combines the content language read at construction with the region_tree integer
        // resource.
        return "regiontree-" + settings.getContentLanguage() + "-" + Integer.toString(context.getResources()
                .getInteger(R.integer.region_tree));
    }

    /**
     * Searches depth first, checking a node's children before the node itself, and returns the
     * first region whose id equals sourceRegionId, or null.
     */
    public Region findRegion(String sourceRegionId)
    {
        if (sourceRegionId != null)
        {
            List<Region> regions = getRegions();

            if (regions != null)
            {
                for (Region r1 : regions)
                {
                    if (r1.getRegion() != null)
                    {
                        for (Region r2 : r1.getRegion())
                        {
                            if (r2.getRegion() != null)
                            {
                                for (Region r3 : r2.getRegion())
                                {
                                    if (matchesId(r3, sourceRegionId))
                                    {
                                        return r3;
                                    }
                                }
                            }

                            if (matchesId(r2, sourceRegionId))
                            {
                                return r2;
                            }
                        }
                    }

                    if (matchesId(r1, sourceRegionId))
                    {
                        return r1;
                    }
                }
            }
        }

        return null;
    }

    private boolean matchesId(Region reg, String regionId)
    {
        // Regions are expected to have non-null ids, since equals is called on the region's id.
        return reg.getId().equals(regionId);
    }
}
