package app.store.data;

/**
 * Named by StoreCallbacks; the store page has no such items yet.
 */
public class SearchItem {
}
