/*
 * Turns the fixed German menu labels into strings from the app's resources. The constructor fills
 * a table from each known label to a string resource id, and translate looks a label up there and
 * resolves the id through the context. A label with no entry comes back unchanged.
 */
package com.zendelix.menu;

import android.content.Context;

import com.zendelix.resources.AppResources.StringResources;

import java.util.Hashtable;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The Class MenuLabels maps menu labels to their translated strings.
 * 
 */
public class MenuLabels {
  /**
   * Used only inside translate to resolve resource ids, so it must stay valid for as long as this
   * object is used.
   */
  private Context context;
  /**
   * Keys are the exact label texts, umlauts included; a Hashtable accepts no null key or value, so
   * each id below must be a real resource int.
   */
  private Hashtable<String, Integer> idsByLabel;

  /**
   * Instantiates a new menu labels.
   * 
   * @param context
   *          the context
   */
  public MenuLabels(Context context) {
    this.context = context;

    // The keys are fixed and their ids do not always share the label's wording, for example
    // "Tourscanner" to qrcode_help_title and "Lizenzen" to acknowledgements, so a new label needs
    // its own put here.
    idsByLabel = new Hashtable<String, Integer>();
    idsByLabel.put("Touren", StringResources.Touren);
    idsByLabel.put("Kategorien", StringResources.Kategorien);
    idsByLabel.put("Skigebiete", StringResources.Skigebiete);
    idsByLabel.put("Schneebericht", StringResources.Schneebericht);
    idsByLabel.put("Favoriten", StringResources.Favoriten);
    idsByLabel.put("Angebote", StringResources.Angebote);
    idsByLabel.put("Hütten", StringResources.Huetten);
    idsByLabel.put("Karte", StringResources.Karte);
    idsByLabel.put("Tourenplaner", StringResources.Tourenplaner);
    idsByLabel.put("Einstellungen", StringResources.Einstellungen);
    idsByLabel.put("Aufzeichnen", StringResources.Aufzeichnen);
    idsByLabel.put("Track aufzeichnen", StringResources.Track_aufzeichnen);
    idsByLabel.put("Wetter", StringResources.Wetter);
    idsByLabel.put("Bedingungen", StringResources.Bedingungen);
    idsByLabel.put("Aktuelle Bedingungen", StringResources.Aktuelle_Bedingungen);
    idsByLabel.put("Community", StringResources.Community);
    idsByLabel.put("Tools", StringResources.Tools);
    idsByLabel.put("Höhenmesser", StringResources.Hoehenmesser);
    idsByLabel.put("Hangneigung", StringResources.Hangneigung);
    idsByLabel.put("Hangneigungsmesser", StringResources.Hangneigungsmesser);
    idsByLabel.put("Kompass", StringResources.Kompass);
    idsByLabel.put("Gipfelfinder", StringResources.Gipfelfinder);
    idsByLabel.put("Notruf", StringResources.Notruf);
    idsByLabel.put("Tourscanner", StringResources.qrcode_help_title);
    idsByLabel.put("Feedback", StringResources.Feedback);
    idsByLabel.put("App bewerten", StringResources.App_bewerten);
    idsByLabel.put("Impressum", StringResources.Impressum);
    idsByLabel.put("Lizenzen", StringResources.acknowledgements);
    idsByLabel.put("Datenschutz", StringResources.data_privacy);
    idsByLabel.put("AGB", StringResources.AGB);
    idsByLabel.put("Veranstaltungen", StringResources.Veranstaltungen);
    idsByLabel.put("Ausflugsziele", StringResources.Ausflugsziele);
    idsByLabel.put("Service", StringResources.Service);
    idsByLabel.put("Regionen", StringResources.Regionen);
    idsByLabel.put("Etappen", StringResources.Etappen);
    idsByLabel.put("Lawinenlage", StringResources.Lawinenlage);
    idsByLabel.put("Navigation", StringResources.Navigation);
  }

  /**
   * Translate.
   * 
   * @param label
   *          the label
   * @return the string
   */
  public String translate(String label) {
    Set<Entry<String, Integer>> entrySet = idsByLabel.entrySet();

    for (Entry<String, Integer> each : entrySet) {
      // The match is exact and case-sensitive, so "karte" is not found and stays "karte". A null
      // label never equals a key, so null is returned.
      if (each.getKey().equals(label)) {
        // The parameter is overwritten with the resolved text, and the break ends the scan at the
        // first match.
        label = context.getString(each.getValue());

        break;
      }
    }

    // Either the translated string or the caller's original label, so callers always get a usable
    // string back.
    return label;
  }
}
