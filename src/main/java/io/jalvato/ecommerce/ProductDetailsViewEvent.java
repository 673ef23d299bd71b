/*
 * Builds the goal event for viewing product details, holding only a product list that
 * getSemanticAttributes sends under products. Unlike the other ecommerce events here, its add
 * methods return void, so calls cannot be chained.
 */
package io.jalvato.ecommerce;

import android.support.annotation.NonNull;

import io.jalvato.internal.ObjectUtils;
import io.jalvato.internal.Param;
import io.jalvato.statistics.events.GoalEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Goal event sent as jalvato.ecommerce.product.viewed. It carries only a product list.
 */
public class ProductDetailsViewEvent extends GoalEvent {

    private List<Product> products = new ArrayList<>();

    /**
     * Copies the given list into this event's own list without the ObjectUtils.isEmpty check; the
     * one-product constructor passes its product through this same path.
     */
    public ProductDetailsViewEvent(@NonNull List<Product> products) {
        super("jalvato.ecommerce.product.viewed");
        this.products.addAll(products);
    }

    public ProductDetailsViewEvent(Product product) {
        this(Collections.singletonList(product));
    }

    public ProductDetailsViewEvent() {
        this(Collections.<Product>emptyList());
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param()
                .put("products", products);
    }

    /**
     * @deprecated Using {@link ProductDetailsViewEvent#addProduct(Product)} for add product information
     */
    @Deprecated
    public void setProduct(Product product) {
        // Adds the product without the isEmpty check that addProduct applies.
        products.add(product);
    }

    /**
     * @deprecated Using {@link ProductDetailsViewEvent#addProducts(List)} for add product informations
     */
    @Deprecated public void setProducts(List<Product> products) {
        this.products.addAll(products);
    }

    public void addProduct(Product product) {
        if (!ObjectUtils.isEmpty(product)) {
            products.add(product);
        }
    }

    public void addProducts(List<Product> products) {
        // Each element is checked on its own, so empty ones are dropped while the rest are still
        // added.
        for (Product product: products) {
            if (!ObjectUtils.isEmpty(product)) {
                this.products.add(product);
            }
        }
    }
}
