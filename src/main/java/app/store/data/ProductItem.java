/*
 * A mutable holder for one product on the store page, with public fields that the adapters read
 * directly and accessors for href and product id.
 */
package app.store.data;

/**
 * A product on the store page, from its trending list or one of its sections.
 */
public class ProductItem {
    public String productId;
    public String name;
    public String image;
    public String totalSave;
    public String price1;
    public String price2;
    public String href;
    public String rentalPeriod;
    public String uptoPercent;

    /**
     * A trending product.
     */
    public ProductItem(String productId, String image, String totalSave, String price1, String price2,
                       String href, String name, String rentalPeriod, String uptoPercent) {
        // This constructor takes name after href, unlike the section constructor, and reorders it
        // when delegating. totalSave is set only here, so section products keep it null.
        this(productId, name, image, price1, price2, href, rentalPeriod, uptoPercent);
        this.totalSave = totalSave;
    }

    /**
     * A product in a section.
     */
    public ProductItem(String productId, String name, String image, String price1, String price2,
                       String href, String rentalPeriod, String uptoPercent) {
        this.productId = productId;
        this.name = name;
        this.image = image;
        this.price1 = price1;
        this.price2 = price2;
        this.href = href;
        this.rentalPeriod = rentalPeriod;
        this.uptoPercent = uptoPercent;
    }

    public String getHref() {
        return href;
    }

    public String getProductId() {
        return productId;
    }
}
