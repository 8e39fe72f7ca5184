package app.store.data;

/**
 * A kind of study material on the store page, with the address that lists it.
 */
public class MaterialItem {
    public String name;
    public String url;

    /**
     * url is opened in the web view when the cell is tapped.
     */
    public MaterialItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
