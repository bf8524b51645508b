/*
 * Tests how content API JSON becomes the app's objects. Detail JSON is read by plain Gson into
 * DetailedWebTourOrPoi and converted with transform(). List JSON goes through TourOrPoiTypeAdapter
 * registered on a GsonBuilder: once read directly, and once written and read back. The last test
 * checks the phone lines that DetailedTourOrPoi builds.
 */
package de.mirorix.objects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.adapters.TourOrPoiTypeAdapter;

import static org.junit.Assert.assertEquals;

/**
 * A tour as the content API sends it, read with Gson and turned into the app's objects by the
 * objects' own transforms and the list adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTourOrPoiParsingTest {

    /**
     * The JSON nests elevation, difficulties.difficulty and meta.source with its favicon; the
     * checks expect these values on the transformed tour's own getters, for example favicon id
     * "fav1" from getFavicon().
     */
    private static final String DETAILED_TOUR = "{\"id\":\"100\",\"frontendtype\":\"tour\",\"title\":\"Rundweg\","
            + "\"localizedTitle\":[{\"lang\":\"en\",\"value\":\"Loop\"}],"
            + "\"startingPoint\":{\"lat\":46.41,\"lon\":11.52},"
            + "\"elevation\":{\"ascent\":420,\"descent\":410,\"minAltitude\":980.5,\"maxAltitude\":1400},"
            + "\"difficulties\":{\"difficulty\":[{\"id\":3}]},"
            + "\"meta\":{\"source\":{\"id\":\"s1\",\"name\":\"Tourist Office\",\"favicon\":{\"id\":\"fav1\"}}}}";

    @Test
    public void detailedTourJsonBecomesDetailedTourOrPoi() {
        DetailedWebTourOrPoi web = new Gson().fromJson(DETAILED_TOUR, DetailedWebTourOrPoi.class);
        // Gson only fills the web class; transform() builds the DetailedTourOrPoi that the
        // assertions read.
        DetailedTourOrPoi tour = web.transform();

        assertEquals("100", tour.getId());
        assertEquals(OoiType.TOUR, tour.getType());
        assertEquals("Loop", tour.getLocalizedTitle().get(0).getValue());
        assertEquals(420, tour.getAscent());
        // maxAltitude is sent as the integer 1400, read as 1400.0 and compared exactly.
        assertEquals(1400.0, tour.getMaxAltitude(), 0.0);
        assertEquals(46.41, tour.getLatitude(), 0.0);
        assertEquals(3, tour.getDifficulties().get(0).getId());
        assertEquals("s1", tour.getSourceId());
        assertEquals("fav1", tour.getFavicon());
        assertEquals("Tourist Office", tour.getMeta().getSourceName());
    }

    @Test
    public void aTourWithoutAudioKeepsItsVideo() {
        // An empty audio list next to a video list of one entry checks that the video URL still
        // reaches getVideo().
        DetailedWebTourOrPoi web = new Gson().fromJson("{\"id\":\"101\",\"frontendtype\":\"tour\",\"title\":\"Klamm\","
                + "\"media\":{\"audio\":[],\"video\":[{\"url\":\"https://video.example.org/klamm\"}]}}", DetailedWebTourOrPoi.class);
        DetailedTourOrPoi tour = web.transform();

        assertEquals("https://video.example.org/klamm", tour.getVideo());
    }

    @Test
    public void listAdapterFlattensElevationAndReadsTitlesAndOrganizer() {
        // Registering the adapter for TourOrPoi makes this Gson instance use it for every
        // TourOrPoi it reads or writes.
        Gson gson = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter()).create();
        // In this list format localizedTitle is an object keyed by language and organizer is a
        // plain string, unlike the detail JSON.
        TourOrPoi poi = gson.fromJson("{\"id\":\"7\",\"type\":\"hut\",\"title\":\"Alm\","
                + "\"localizedTitle\":{\"en\":\"Alpine hut\"},\"organizer\":\"Alpine club\","
                + "\"elevation\":{\"ascent\":12,\"descent\":5,\"minAltitude\":1800,\"maxAltitude\":1812}}", TourOrPoi.class);

        assertEquals("7", poi.getId());
        // {"en":"Alpine hut"} becomes one list entry with lang "en" and value "Alpine hut".
        assertEquals("en", poi.getLocalizedTitle().get(0).getLang());
        assertEquals("Alpine hut", poi.getLocalizedTitle().get(0).getValue());
        assertEquals("Alpine club", poi.getOrganizer().getName());
        assertEquals(12, poi.getAscent());
        assertEquals(1812.0, poi.getMaxAltitude(), 0.0);
    }

    @Test
    public void listAdapterKeepsTheLodgingWhenWrittenAndReadAgain() {
        Gson gson = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter()).create();
        TourOrPoi lodging = gson.fromJson("{\"id\":\"8\",\"type\":\"lodging\",\"title\":\"Gasthof\","
                + "\"lodging\":{\"priceText\":\"ab 80 EUR\",\"starCategory\":3}}", TourOrPoi.class);

        // Writing through the adapter and reading the result again checks that the lodging's price
        // text and star category survive both directions.
        TourOrPoi stored = gson.fromJson(gson.toJson(lodging, TourOrPoi.class), TourOrPoi.class);

        assertEquals("ab 80 EUR", stored.getLodging().getPriceText());
        assertEquals(3, stored.getLodging().getStarCategory());
    }

    @Test
    public void aFaxAfterAPhoneWithAShortAreaCodeIsShown() {
        DetailedTourOrPoi hut = new DetailedTourOrPoi();
        hut.setPhone("0471 / 123");
        hut.setFax("/ 456");

        // Index 2 of the array holds the fax line; the fax value "/ 456", which starts with the
        // separator, is kept verbatim after "Fax: ".
        assertEquals("Fax: / 456", hut.getPhoneStringArray()[2]);
    }
}
