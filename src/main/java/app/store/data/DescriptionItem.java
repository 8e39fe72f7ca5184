/*
 * A plain holder filled in one of three shapes by its constructors. A feature sets only title and
 * image, and a description row sets only text. A package sets its id, image, name, prices,
 * discount, href and nested description rows. Fields outside the chosen shape stay null.
 */
package app.store.data;

import java.util.List;

/**
 * A feature (title and image), a description row (text), or a package in the packages grid.
 */
public class DescriptionItem {
    public String title;
    public String image;
    public String text;
    public String productId;
    public String name;
    public String price1;
    public String price2;
    public String uptoPercent;
    public String href;
    public List<DescriptionItem> descriptions;

    public DescriptionItem(String title, String image) {
        this.title = title;
        this.image = image;
    }

    public DescriptionItem(String text) {
        this.text = text;
    }

    /**
     * descriptions is kept by reference and later handed to a PackageAdapter as its list.
     */
    public DescriptionItem(String productId, String image, String name, String price1, String price2,
                           String uptoPercent, String href, List<DescriptionItem> descriptions) {
        this.productId = productId;
        this.image = image;
        this.name = name;
        this.price1 = price1;
        this.price2 = price2;
        this.uptoPercent = uptoPercent;
        this.href = href;
        this.descriptions = descriptions;
    }
}
