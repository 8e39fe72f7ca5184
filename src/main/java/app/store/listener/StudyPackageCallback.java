package app.store.listener;

/**
 * Told by the application how the request for the customer's study packages ended.
 */
public interface StudyPackageCallback {

    /**
     * The shown application calls this only with true.
     */
    void onPackagesLoaded(boolean loaded);

    /**
     * Called when offline, when the request fails, or when the response cannot be stored.
     */
    void onPackagesFailed();
}
