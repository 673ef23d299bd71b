/*
 * Builds the goal event for a viewed product list: an optional list ID and the products shown.
 * Callers construct it, chain addProduct, addProducts and setListId, and getSemanticAttributes
 * sends listId as productListID together with the list under products.
 */
package io.jalvato.ecommerce;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.jalvato.internal.ObjectUtils;
import io.jalvato.internal.Param;
import io.jalvato.statistics.events.GoalEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductListViewEvent extends GoalEvent {

    @Nullable
    private String listId;

    private List<Product> products = new ArrayList<>();

    /**
     * The product list is copied into this event's own ArrayList with no ObjectUtils.isEmpty
     * filtering; only the add methods apply that check.
     */
    public ProductListViewEvent(@Nullable String listId, @NonNull List<Product> products) {
        super("jalvato.ecommerce.productList.viewed");
        this.listId = listId;
        this.products.addAll(products);
    }

    public ProductListViewEvent(@Nullable String listId, Product product) {
        this(listId, Collections.singletonList(product));
    }

    public ProductListViewEvent() {
        this(null, Collections.<Product>emptyList());
    }

    public ProductListViewEvent addProduct(Product product) {
        if (!ObjectUtils.isEmpty(product)) {
            products.add(product);
        }

        return this;
    }

    public ProductListViewEvent addProducts(List<Product> products) {
        for (Product product : products) {
            if (!ObjectUtils.isEmpty(product)) {
                this.products.add(product);
            }
        }

        return this;
    }

    /**
     * Null is ignored, so an ID set earlier cannot be cleared here.
     */
    public ProductListViewEvent setListId(@Nullable String listId) {
        if (listId != null) {
            this.listId = listId;
        }
        return this;
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param()
                .maybePut("productListID", listId)
                .put("products", products);
    }
}
