/*
 * Fans data access out over two ordered provider lists. Loads try the read providers in insertion
 * order and return the first success, skipping names not in a TagFilterOptions include list.
 * Stores go to every write provider except names in its exclude list. Listener and transformation
 * settings are pushed to both lists, so a provider in both lists receives them twice.
 */
package de.mirorix.api;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

public class CompositeDataProvider extends AbstractProvider {
    
    /**
     * The order of addition is the order in which loads try the providers.
     */
    private List<AbstractProvider> readProviders = new ArrayList<AbstractProvider>();
    private List<AbstractProvider> writeProviders = new ArrayList<AbstractProvider>();

    /**
     * The context is not kept; providers are added afterwards through the add methods.
     */
    public CompositeDataProvider(Context context) {
        
    }
    
    /**
     * Duplicates, judged by equals, are skipped, so adding a provider twice keeps its first
     * position. Returns this for chaining.
     */
    public CompositeDataProvider addReadProvider(AbstractProvider... providers) {
        for (int i = 0; i < providers.length; i++) {
            if (!readProviders.contains(providers[i])) {
                readProviders.add(providers[i]);
            }
        }
        return this;
    }
    
    public CompositeDataProvider addWriteProvider(AbstractProvider... providers) {
        for (int i = 0; i < providers.length; i++) {
            if (!writeProviders.contains(providers[i])) {
                writeProviders.add(providers[i]);
            }
        }
        return this;
    }
    
    /**
     * Matches on getName and returns the first match; no match throws IOException instead of
     * returning null.
     */
    public AbstractProvider findReadProvider(String name) throws IOException {
        for (AbstractProvider provider : readProviders) {
            if (provider.getName().equals(name)) {
                return provider;
            }
        }
        throw new IOException("Error: DataProvider with tag " + name + " not contained");
    }
    
    public AbstractProvider findWriteProvider(String name) throws IOException {
        for (AbstractProvider provider : writeProviders) {
            if (provider.getName().equals(name)) {
                return provider;
            }
        }
        throw new IOException("Error: DataProvider with tag " + name + " not contained");
    }

    @Override
    public void setTransformationEnabled(boolean enabled) {
        for (AbstractProvider provider : readProviders) {
            provider.setTransformationEnabled(enabled);
        }
        for (AbstractProvider provider : writeProviders) {
            provider.setTransformationEnabled(enabled);
        }        
    }
    
    @Override
    public void addListener(ObjectStore listener) {
        for (AbstractProvider provider : readProviders) {
            provider.addListener(listener);
        }
        for (AbstractProvider provider : writeProviders) {
            provider.addListener(listener);
        }        
    }
    
    @Override
    public void addTransformListener(ResultCallback listener) {
        for (AbstractProvider provider : readProviders) {
            provider.addTransformListener(listener);
        }
        for (AbstractProvider provider : writeProviders) {
            provider.addTransformListener(listener);
        }
    }
    
    @Override
    public <T> void storeObject(String tag, T object, SyncOptions options) throws IOException {
        TagFilterOptions filter = null;
        if (options instanceof TagFilterOptions) {
            filter = (TagFilterOptions) options;
        }
        for (AbstractProvider provider : writeProviders) {
            // If the excludes were never set, getExcludedTags returns null, and no provider is skipped.
            if (filter != null && filter.getExcludedTags() != null
                    && filter.getExcludedTags().contains(provider.getName())) {
                continue;
            }
            // An IOException from one provider propagates and skips the remaining providers.
            provider.save(tag, object);
        }
    }

    @SneakyThrows
    @Override
    public <T> T loadObject(String tag, Type returnType, SyncOptions options) {
        TagFilterOptions filter = null;
        if (options instanceof TagFilterOptions) {
            filter = (TagFilterOptions) options;
        }
        
        // with included tags, only the providers named there are asked
        for (AbstractProvider provider : readProviders) {
            if (filter != null && !filter.getIncludedTags().contains(provider.getName())) {
                continue;
            }
            try {
                // A null result is turned into an IOException so that it falls through to the next
                // provider, as a JSON syntax error does.
                T object = (T) provider.load(tag, (Class) returnType);
                if (object == null) {
                    throw new IOException("Could not load " + tag + " from " + provider.getClass());
                }
                return object;
                
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Reached when every provider was filtered out or failed; SneakyThrows lets this checked
        // exception leave the method without a throws clause.
        throw new IOException(getName() + " could not find " + tag + " in any storage");
    }

    @Override
    public <T> void storeCollection(String tag, Collection<T> objects, SyncOptions options) throws IOException {
        TagFilterOptions filter = null;
        if (options instanceof TagFilterOptions) {
            filter = (TagFilterOptions) options;
        }
        for (AbstractProvider provider : writeProviders) {
            // Same exclude rule as storeObject.
            if (filter != null && filter.getExcludedTags() != null
                    && filter.getExcludedTags().contains(provider.getName())) {
                continue;
            }
            provider.saveCollection(tag, objects);
        }
    }

    @Override
    public <T> void loadCollectionObject(String tag, Type valueType, Set<Integer> keys, 
            Collection<T> receivers, SyncOptions options) throws IOException {
        TagFilterOptions filter = null;
        if (options instanceof TagFilterOptions) {
            filter = (TagFilterOptions) options;
        }
        for (AbstractProvider provider : readProviders) {
            if (filter != null && !filter.getIncludedTags().contains(provider.getName())) {
                continue;
            }
            try {
                // The first provider that does not throw ends the search; an IOException moves on
                // to the next provider, while other exceptions propagate.
                provider.loadInto(tag, (Class) valueType, keys, receivers);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        throw new IOException(getName() + " could not find " + tag + " in any storage");
    }

    @Override
    public boolean isReadable() {
        // True if at least one read provider is readable; with no providers the result is false.
        for (AbstractProvider provider : readProviders) {
            if (provider.isReadable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isWritable() {
        // True if at least one write provider is writable; with no providers the result is false.
        for (AbstractProvider provider : writeProviders) {
            if (provider.isWritable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        // This name appears in the error message when no provider has a tag.
        return "arrayprovider";
    }

}
