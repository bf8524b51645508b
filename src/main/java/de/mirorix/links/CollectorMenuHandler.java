/*
 * Turns a collector link into an Intent that opens ContentCollectorActivity. The link's path, with
 * its query removed, ends in a comma-separated list of goal numbers. Before that comes a filter
 * id, optionally preceded by a tree-type prefix. These parts become a TreeFilter and an integer
 * goal list, which are passed as extras together with the original link and name.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.AppSettings;
import de.mirorix.model.TreeFilter;
import de.mirorix.objects.TreeType;
import de.mirorix.tools.ContentCollectorActivity;

import java.util.ArrayList;

public class CollectorMenuHandler extends UriHandler {

    public CollectorMenuHandler() {
        super("menu://collector");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        String cleanUri = QueryParams.stripQuery(uri);
        // Comma separated goal numbers after the last slash
        ArrayList<Integer> numberList = new ArrayList<>();
        // Takes the text after the last slash. Spaces are removed before splitting, so "1, 2,3"
        // yields the goals 1, 2 and 3.
        String numbers = cleanUri.substring(cleanUri.lastIndexOf('/') + 1);
        String[] numberArray = TextUtils.split(numbers.replaceAll(" ", ""), ",");
        for(String s : numberArray){
            // A token that is not an integer, including an empty one, is logged and dropped, so
            // the goal list can be shorter than the input.
            try {
                numberList.add(Integer.parseInt(s));
            } catch(NumberFormatException nfe){
                nfe.printStackTrace();
            }
        }

        String collectId = cleanUri.substring(0,cleanUri.lastIndexOf('/'));

        final String filterId = collectId.substring(collectId.lastIndexOf('/') + 1);
        String category = cleanUri.replace("menu://collector/","");
        category = category.substring(0,category.lastIndexOf('/'));

        String prefix = "";
        if(category.indexOf('/') > -1) {
            prefix = category.substring(0, category.lastIndexOf('/'));
        }


        boolean hasPrefix = StringUtils.isNotBlank(prefix);

        TreeType type = hasPrefix ?
                TreeType.getByName(prefix)
                : TreeType.POI;
        // Add filter
        TreeFilter filter = new TreeFilter(name, type);

        // With a prefix, the filter includes "0" and excludes the filter id. Without one, the POI
        // filter includes only that id.
        if(hasPrefix) {
            filter.addIncludes("0");
            filter.addExcludes(filterId);
        }
        else{
            filter.addIncludes(filterId);
        }

        Intent intent = new Intent(context, ContentCollectorActivity.class);
        intent.putExtra("objectSetDefinition",filter);
        intent.putExtra("collector_name",name);
        intent.putExtra("collector_uri",uri);
        intent.putIntegerArrayListExtra("collector_goals", numberList);
        // The flag is true whenever an autostart collector setting exists, whatever its value.
        intent.putExtra("openintro",(AppSettings.getAutostartCollector()!= null));
        return intent;
    }
}
