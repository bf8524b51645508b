/*
 * Groups audio and video elements, each carrying only a URL. Either list may be null when absent.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Media {

    private ArrayList<MediaElement> audio;
    private ArrayList<MediaElement> video;

    public ArrayList<MediaElement> getAudio() {
        return audio;
    }

    public ArrayList<MediaElement> getVideo() {
        return video;
    }

    @OAModel
    public class MediaElement {

        private String url;

        public String getUrl() {
            return url;
        }

    }
}
