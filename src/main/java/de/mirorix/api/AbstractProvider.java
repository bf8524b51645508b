/*
 * Base class for storage back ends: its public save, saveCollection, load and loadInto methods
 * check isWritable or isReadable, pass the key through resolveKey, and delegate to the abstract
 * storeObject, storeCollection, loadObject or loadCollectionObject. After each successful call,
 * every ObjectStore listener is told the provider name, the original key, the resolved key and the
 * data. When transformation is switched on and the ClassRegistry has a rule matching the requested
 * class and key, loads read the rule's wrapper class instead. They call transform() on each
 * wrapper and hand the wrapper and its result to the ResultCallback listeners. Rules and the flag
 * are per instance and only affect loads made after they are set.
 */
package de.mirorix.api;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import de.mirorix.helpers.AppLog;

public abstract class AbstractProvider {
    /**
     * Loads report to these through store/storeAll and saves through append/appendAll; null
     * entries are skipped when notifying.
     */
    private List<ObjectStore> listeners = new ArrayList<>();
    private List<ResultCallback> transformListeners = new ArrayList<>();
    private ClassRegistry transformers = new ClassRegistry();
    /**
     * Starts false, so registered rules are ignored until setTransformationEnabled(true) is
     * called.
     */
    private boolean transformationEnabled = false;


    /**
     * Listen to load and store events, e.g. for debugging
     */
    public void addListener(ObjectStore listener) {
        // contains compares with equals, so registering an equal listener again leaves one entry
        // and one notification per event.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }


    /**
     * Listen to any transform events
     */
    public void addTransformListener(ResultCallback listener) {
        if(!transformListeners.contains(listener))
            transformListeners.add(listener);
    }


    /**
     * Call this if you want to make use of the transformers.
     * You can register transformation rules by registering them using registerTransformer()
     *
     * @see #registerTransformer
     */
    public void setTransformationEnabled(boolean flag) {
        transformationEnabled = flag;
    }

    /**
     * Register a tranformable type with a matching type rule
     *
     * @param target Target class whose objects are loaded through the rule and then transformed.
     * @param rule The rule to describe how the data should be loaded and transformed
     */
    public <T> void registerTransformer(Class<T> target, ClassRegistry.TypeRule rule) {
        transformers.register(target, rule);
    }

    /**
     * The null options are passed unchanged to storeObject; save does not build default options
     * the way load does.
     */
    public <T> void save(String key, T data ) throws IOException {
        save(key, data, null);
    }


    public <T> void save(String key, T data, SyncOptions options) throws IOException {
        if (!isWritable())
            throw new IOException("Provider " + getName() + " doesn't support writing");
        // Storage uses the resolved key, while listeners receive both keys so they can log the
        // caller's key.
        String resolved_key = resolveKey(key);

        // Listeners are notified only after storeObject returns; if it throws, nobody is told.
        storeObject(resolved_key, data, options);

        for(ObjectStore x: listeners) {
            if (x != null)
                x.append(getName(), key, resolved_key, data);
        }

    }


    public <T> void saveCollection(String key, Collection<T> data) throws IOException {
        saveCollection(key, data, null);
    }


    public <T> void saveCollection(String key, Collection<T> data, SyncOptions options) throws IOException {
        if (!isWritable())
            throw new IOException("Provider " + getName() + " doesn't support writing");

        String resolved_key = resolveKey(key);

        storeCollection(resolved_key, data, options);

        for(ObjectStore x: listeners) {
            if (x != null)
                x.appendAll(getName(), key, resolved_key, data);
        }

    }


    public <T> T load(String key, Class<T> cls, SyncOptions options) throws IOException {
        if (!isReadable())
            throw new IOException("Provider " + getName() + " doesn't support reading");

        T result;
        // A default is built because the transform branch calls setEnabled on options. A
        // caller-supplied options object is modified in place by that call.
        if(options == null)
            options = SyncOptions.newBuilder().build();

        // matches is evaluated here even when transformation is off, only for the log text.
        AppLog.error(getClass(), getName() + " loading generic object: " + cls.getCanonicalName() + " transformationEnabled? " + transformationEnabled + " hasApplyingRule? " + transformers.matches(cls, key));
        String resolved_key = resolveKey(key);

        // Both the flag and a matching rule are needed; otherwise the else branch loads cls
        // itself.
        if (transformationEnabled && transformers.matches(cls, key)) {

            AppLog.error(getClass(), "Trying to deserialize a transformed object.");

            // load the registered wrapper type and transform it into the requested type
            ClassRegistry.TypeRule rule = transformers.get(cls);
            AppLog.error(getClass(), "transformable generic interface type: " + rule.getTargetClass() + ". Consuming wrapper: " + rule.isEnabled());

            // The rule's flag is copied into the options so loadObject for the wrapper class sees
            // it.
            options.setEnabled(rule.isEnabled());

            // The wrapper class from the rule is loaded, not cls; the loaded object must implement
            // Transformer or the cast fails.
            Transformer x = (Transformer) loadObject(resolved_key,  rule.getTargetClass(), options);
            if (x == null) throw new IOException("Failed to load transformable object");

            // Unchecked cast: transform() has to return an instance of the requested class for
            // callers to use it.
            result = (T) x.transform();

            if (result == null) throw new IOException("Failed to transform object. transform() returned null.");

            // Transform listeners get the wrapper and its result together, for example to cache
            // data only the wrapper holds.
            for(ResultCallback cachers : transformListeners) {
                if (cachers != null)
                    cachers.deliver(x, result);
            }

            // ObjectStore listeners only ever see the transformed result, never the wrapper.
            for(ObjectStore l: listeners) {
                if (l != null)
                    l.store(getName(), key, resolved_key, result);
            }
        }
        else {
            // A null from loadObject is turned into an IOException, so load never returns null.
            result = (T) loadObject(resolved_key, cls, options);

            if (result == null) throw new IOException("Failed to load object " + key);


            for(ObjectStore x: listeners) {
                if (x != null)
                    x.store(getName(), key, resolved_key, result);
            }
        }


        return result;
    }

    public <T> T load(String key, Class<T> cls) throws IOException {
        return load(key, cls, (SyncOptions) null);
    }



    /**
     * Like the other short overloads, this passes null for the missing ids and options; null ids
     * reach loadCollectionObject as its filter.
     */
    public <T> void loadInto(String key, Class<T> cls, Collection<T> data) throws IOException {
        loadInto(key, cls, null, data,null);
    }

    public <T> void loadInto(String key, Class<T> cls, Collection<T> data, SyncOptions options) throws IOException {
        loadInto(key, cls, null, data, options);
    }

    public <T> void loadInto(String key, Class<T> cls, Set<Integer> ids,  Collection<T> data) throws IOException {
        loadInto(key, cls, ids, data, null);
    }

    /**
     * @param ids Set of ids to be loaded
     * @param data Receives collection of the requested type
     * @param options Options used for loading, e.g. a specific Gson instance
     */
    public <T> void loadInto(String key, Class<T> cls, Set<Integer> ids, Collection<T> data, SyncOptions options) throws IOException {

        if (!isReadable())
            throw new IOException("Provider " + getName() + " doesn't support reading");

        if(options == null)
            options = new SyncOptions.SyncOptionsBuilder().build();

        String resolved_key = resolveKey(key);

        // load the registered wrapper type and transform each element into the requested type
        if (transformationEnabled && transformers.matches(cls, key)) {

            AppLog.error(getClass(), "Trying to deserialize a transformed object.");

            // In the transform branch any exception is printed and passed on to the caller as an
            // IOException, like the direct branch, which lets IOException propagate.
            try {
                ClassRegistry.TypeRule rule = transformers.get(cls);

                AppLog.error(getClass(), "transformable generic interface type: " + rule.getTargetClass() + ". Consumes wrapper " + rule.isEnabled());

                options.setEnabled(rule.isEnabled());
                // Wrapper elements are collected here first, then transformed one by one into data
                // in the order loadCollectionObject produced them.
                Collection<? extends Transformer> pending_trans = new ArrayList<>();

                loadCollectionObject(resolved_key, rule.getTargetClass(), ids, pending_trans, options);

                for (Transformer x : pending_trans) {

                    T payload = (T) x.transform();

                    for(ResultCallback cachers : transformListeners) {
                        if (cachers != null)
                            cachers.deliver(x, payload);
                    }

                    data.add(payload);
                }

                // Listeners get the whole data collection, including anything the caller had put
                // in it beforehand.
                for(ObjectStore l : listeners) {
                    if (l != null)
                        l.storeAll(getName(), key, resolved_key, data);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // IOExceptions are rethrown as they are; any other exception, such as a failed
                // cast, is wrapped so IOException stays the only checked exception.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
        else {
            // Elements go straight into the caller's collection without an intermediate list.
            loadCollectionObject(resolved_key, cls, ids, data, options);

            for(ObjectStore x: listeners) {
                if (x != null)
                    x.storeAll(getName(), key, resolved_key, data);
            }
        }

    }

    /**
     * Implementations receive the already resolved key.
     */
    protected abstract <T> T loadObject(String key, Type cls,  SyncOptions options);
    protected abstract <T> void loadCollectionObject(String key, Type cls, Set<Integer> filter, Collection<T> data, SyncOptions options) throws IOException;

    protected abstract <T> void storeObject(String key, T data, SyncOptions options) throws IOException;
    protected abstract <T> void storeCollection(String key, Collection<T> data, SyncOptions options) throws IOException;


    /**
     * Identity by default; subclasses may override it to map caller keys to storage keys.
     */
    public String resolveKey(String key) {
        return key;
    }


    /**
     * Checked at the start of every public load or save, which throws IOException when false.
     */
    public abstract boolean isReadable();
    public abstract boolean isWritable();

    public abstract String getName();
}
