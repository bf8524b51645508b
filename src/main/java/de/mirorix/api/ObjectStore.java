package de.mirorix.api;

import java.util.Collection;

/**
 * Stores objects and collections under a domain and resource.
 *
 */
public interface ObjectStore {

    /**
     * Store a single object in the given resource
     *
     * @param domain the context to store it in
     * @param resource the name of the resource
     * @param format the data format to use
     * @param item the item to store
     */
    public <T> void store (String domain, String resource, String format, T item);

    /**
     * Store a collection in the given resource
     *
     * @param domain the context to store it in
     * @param resource the name of the resource
     * @param format the data format to use
     * @param collection the collection to store
     */
    public <T> void storeAll (String domain, String resource, String format, Collection<T> collection);

    /**
     * Append a single object to the given resource
     *
     * @param domain the context to store it in
     * @param resource the name of the resource
     * @param format the data format to use
     * @param item the item to append
     */
    public <T> void append (String domain, String resource, String format, T item);

    /**
     * Append a collection to the given resource
     *
     * @param domain the context to store it in
     * @param resource the name of the resource
     * @param format the data format to use
     * @param collection the collection to append
     */
    public <T> void appendAll (String domain, String resource, String format, Collection<T> collection);
}
