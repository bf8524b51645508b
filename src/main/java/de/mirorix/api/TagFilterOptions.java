/*
 * Immutable provider-name filter built through TagFilterOptionsBuilder; build copies the builder's
 * name arrays into lists.
 */
package de.mirorix.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sync options carrying provider names: on a load CompositeDataProvider asks only the included ones,
 * on a store it skips the excluded ones; see its load and store methods.
 */
public class TagFilterOptions extends SyncOptions {
    
    private List<String> includedTags;
    private List<String> excludedTags;
    
    public static class TagFilterOptionsBuilder extends SyncOptionsBuilder {
        private String[] includes = null;
        private String[] excludes = null;
        
        /**
         * Names are matched against provider getName values, such as "WebProvider" or
         * "assetsprovider".
         */
        public TagFilterOptionsBuilder setIncludes(String... tags) {
            includes = tags;
            return this;
        }
        
        public TagFilterOptions build() {
            return new TagFilterOptions(this);
        }
        
    }
    
    private TagFilterOptions(TagFilterOptionsBuilder builder) {
        super(builder);
        // A list exists only when its array was given, so a getter returns null, not an empty
        // list, when nothing was set.
        if (builder.includes != null) {
            includedTags = new ArrayList<String>();
            Collections.addAll(includedTags, builder.includes);
        }
        if (builder.excludes != null) {
            excludedTags = new ArrayList<String>();
            Collections.addAll(excludedTags, builder.excludes);
        }
    }
    
    public List<String> getIncludedTags() {
        return includedTags;
    }
    
    public List<String> getExcludedTags() {
        return excludedTags;
    }
    
    public static TagFilterOptionsBuilder builder() {
        return new TagFilterOptionsBuilder();
    }

}
