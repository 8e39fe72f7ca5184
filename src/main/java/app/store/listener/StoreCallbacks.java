package app.store.listener;

import app.store.data.BannerItem;
import app.store.data.CategoryItem;
import app.store.data.MaterialItem;
import app.store.data.ProductItem;
import app.store.data.SearchItem;

/**
 * Taps on the store page's items, handed on by its adapters.
 */
public interface StoreCallbacks {

    void onBannerClick(BannerItem bannerItem);

    /**
     * Passes a MaterialItem, not a CategoryItem.
     */
    void onCategoryClick(MaterialItem materialItem);

    void onSearchItemClick(SearchItem searchItem);

    void onCategoryItemClick(CategoryItem categoryItem);

    void onProductClick(ProductItem productItem);
}
