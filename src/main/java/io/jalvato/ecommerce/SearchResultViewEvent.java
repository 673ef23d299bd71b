/*
 * Builds the goal event for a viewed search result page: the optional query text and the products
 * shown. Callers construct it, chain addProduct, addProducts and setQuery, and
 * getSemanticAttributes gives the Param holding query and products.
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

/**
 * Goal event sent as jalvato.ecommerce.searchResults.viewed. The optional query is sent as
 * query.
 */
public class SearchResultViewEvent extends GoalEvent {

    @Nullable
    private String query;

    private List<Product> products = new ArrayList<>();

    /**
     * Both constructors that take arguments route here; the list is copied into this event's own
     * ArrayList, and its entries skip the ObjectUtils.isEmpty check that addProduct and
     * addProducts apply.
     */
    public SearchResultViewEvent(@Nullable String query, @NonNull List<Product> products) {
        super("jalvato.ecommerce.searchResults.viewed");
        this.query = query;
        this.products.addAll(products);
    }

    public SearchResultViewEvent(@Nullable String query, Product product) {
        this(query, Collections.singletonList(product));
    }

    public SearchResultViewEvent() {
        this(null, Collections.<Product>emptyList());
    }

    public SearchResultViewEvent addProduct(Product product) {
        if (!ObjectUtils.isEmpty(product)) {
            products.add(product);
        }

        return this;
    }

    public SearchResultViewEvent addProducts(List<Product> products) {
        for (Product product : products) {
            if (!ObjectUtils.isEmpty(product)) {
                this.products.add(product);
            }
        }

        return this;
    }

    /**
     * Null leaves the earlier query in place, so a query passed to the constructor survives
     * setQuery(null).
     */
    public SearchResultViewEvent setQuery(@Nullable String query) {
        if (query != null) {
            this.query = query;
        }
        return this;
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param()
                .maybePut("query", query)
                .put("products", products);
    }
}
