/*
 * Reads a JSON tile list stream and keeps only the top-level lists requested beforehand, turning
 * each into a TileIndex. requestList must be called for every wanted name before parse.
 * Unrequested names are skipped, and requested names missing from the stream stay mapped to null.
 * Within a list, each numeric zoom key maps either to an object of numeric ids to flattened
 * [from,to] pairs, or to a single number stored as a relation index.
 */
package de.mirorix.tilelist;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import de.mirorix.helpers.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser for tile list files
 */
class TileListParser {

    /**
     * Keys are the requested names. A value stays null until parse finds that list.
     */
    private Map<String, TileIndex> lists = new HashMap<String, TileIndex>();

    /**
     * mark a tileList to be saved by the parser. There can be more than one
     */
    TileListParser requestList(String name) {
        // Requesting the same name twice just resets its entry to null.
        lists.put(name, null);
        return this;
    }

    /**
     * parse a stream containing tileList indices
     * {
     *  "all": {
     *    "9":{
     *      "70000": [[1,1]],
     *      "70001": [[1,1]],
     *      "70002": [[3,3]],
     *      "70005": [[1,2]]
     *    }
     *  },
     * "hike": {
     *    "9":{
     *      "70000": [[1,1]],
     *      "70001": [[1,1]]
     *   }
     *  }
     * @param in stream to read
     * @throws IOException
     */
    TileListParser parse(InputStream in) throws IOException {
        JsonReader json = new JsonReader(new InputStreamReader(in, "UTF-8"));
        // Lenient mode lets Gson accept input that strict JSON rejects, such as unquoted names or
        // single-quoted strings.
        json.setLenient(true);
        // read tileLists
        json.beginObject(); // root
        while (json.hasNext()) {
            String listName = json.nextName(); // root-element categories
            // If a requested name appears twice in the stream, the later list replaces the earlier
            // one.
            if (lists.keySet().contains(listName)) {
                TileIndex index = readTileList(json);
                AppLog.debug(getClass(), "Parsed tileList " + listName + ": " + index.describe());
                lists.put(listName, index);
            } else {
                // skip category
                json.skipValue();
            }
        }
        json.endObject(); // root

        // Closing the JsonReader also closes the given stream, but only when parsing succeeds.
        json.close();
        return this;
    }

    TileIndex getList(String name) {
        // Returns null for names never requested or not present in the stream.
        return lists.get(name);
    }

    private TileIndex readTileList(JsonReader reader) throws IOException {
        TileIndex list = new TileIndex();
        reader.beginObject();
        while (reader.hasNext()) {
            int zoom = parseZoom(reader.nextName());
            if (zoom != -1) {
                Map<Integer, int[]> tileRanges = readZoomMap(reader);
                // A single number arrives under key -1, e.g. "9": 5 gives relation index 5 for
                // zoom 9. An object can never yield key -1, because parseZoom treats "-1" like an
                // unparseable key and skips it.
                if (tileRanges.size() == 1 && tileRanges.containsKey(-1)){
                    list.putRelationIndex(zoom, tileRanges.get(-1)[0]);
                } else {
                    list.putZoomIndex(zoom, tileRanges);
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return list;
    }

    /**
     * reads either a map of ids to tile ranges, or a single number which is stored under the key -1
     */
    private Map<Integer, int[]> readZoomMap(JsonReader reader) throws IOException {
        Map<Integer, int[]> ret = new HashMap<Integer, int[]>();
        JsonToken type = reader.peek();
        // Anything other than a number or string goes to beginObject, which throws if the token is
        // not an object, for example an array.
        if (type == JsonToken.BEGIN_OBJECT || !(type == JsonToken.NUMBER || type == JsonToken.STRING)) {
            reader.beginObject();
            while (reader.hasNext()) {
                int id = parseZoom(reader.nextName());
                if (id != -1) {
                    int[] ranges = readTileRanges(reader);
                    ret.put(id, ranges);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            // nextInt also accepts a quoted numeric string such as "5".
            ret.put(-1, new int[]{reader.nextInt()});
        }
        return ret;
    }

    /**
     * Flattens pairs in order. Example: [[1,1],[3,3]] becomes {1,1,3,3}. An inner array with more
     * than two values makes endArray throw.
     */
    private int[] readTileRanges(JsonReader reader) throws IOException {
        List<Integer> ranges = new ArrayList<Integer>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginArray();
            ranges.add(reader.nextInt());
            ranges.add(reader.nextInt());
            reader.endArray();
        }
        reader.endArray();
        int[] ret = new int[ranges.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = ranges.get(i);
        }
        return ret;
    }

    /**
     * parse zoom levels as numbers. Return -1 if the zoom string cannot be parsed
     */
    private int parseZoom(String s) {
        int ret;
        try {
            // Also used for list ids inside a zoom map. Any non-integer text maps to -1, after its
            // stack trace is printed.
            ret = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
}
