package app.store.data;

import java.util.List;

/**
 * A named section of the store page with its products and the address of the whole section.
 */
public class ProductSection {
    public String name;
    public List<ProductItem> products;
    public String url;

    /**
     * products are added to a row's inner list in this order.
     */
    public ProductSection(String name, List<ProductItem> products, String url) {
        this.name = name;
        this.products = products;
        this.url = url;
    }
}
