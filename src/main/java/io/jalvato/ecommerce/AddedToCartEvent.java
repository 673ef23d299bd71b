/*
 * Builds the goal event for a product added to a cart: the products, an optional cart ID, and,
 * through GoalEvent, a total value and currency. Callers construct it, chain add and set calls,
 * and getSemanticAttributes later turns cartId and the product list into a Param.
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
 * Goal event sent as jalvato.ecommerce.product.addedToCart. Every setter returns this, so calls
 * can be chained.
 */
public class AddedToCartEvent extends GoalEvent {

    @Nullable
    private String cartId;

    private List<Product> products = new ArrayList<>();

    /**
     * Copies the given list's elements into this event's own ArrayList, so later changes to the
     * caller's list do not reach it; unlike addProduct, nothing here is filtered by
     * ObjectUtils.isEmpty.
     */
    public AddedToCartEvent(@Nullable String cartId, @NonNull List<Product> products) {
        super("jalvato.ecommerce.product.addedToCart");
        this.cartId = cartId;
        this.products.addAll(products);
    }

    public AddedToCartEvent(@Nullable String cartId, Product product) {
        this(cartId, Collections.singletonList(product));
    }

    public AddedToCartEvent() {
        this(null, Collections.<Product>emptyList());
    }

    public AddedToCartEvent addProduct(Product product) {
        if (!ObjectUtils.isEmpty(product)) {
            products.add(product);
        }

        return this;
    }

    public AddedToCartEvent addProducts(List<Product> products) {
        for (Product product : products) {
            if (!ObjectUtils.isEmpty(product)) {
                this.products.add(product);
            }
        }
        
        return this;
    }

    /**
     * A null argument is ignored and the previous ID is kept, so a cart ID cannot be cleared
     * through this setter; setTotalValue and setCurrency follow the same rule.
     */
    public AddedToCartEvent setCartId(@Nullable String cartId) {
        if (cartId != null) {
            this.cartId = cartId;
        }
        return this;
    }

    public AddedToCartEvent setTotalValue(@Nullable Integer totalValue) {
        if (totalValue != null) {
            super.setValue(totalValue);
        }
        return this;
    }

    public AddedToCartEvent setCurrency(@Nullable String currencyCode) {
        if (currencyCode != null) {
            // Kept as a GoalEvent custom attribute named currency, not among the attributes built
            // in getSemanticAttributes.
            super.setCustomAttribute("currency", currencyCode);
        }
        return this;
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param()
                .maybePut("cartID", cartId)
                .put("products", products);
    }
}
