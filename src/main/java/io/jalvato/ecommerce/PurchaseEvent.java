/*
 * Builds the goal event for a completed order: the products, an optional transaction ID and an
 * in-app flag are kept in fields, while the total value and currency go straight to GoalEvent.
 * getSemanticAttributes reads the fields when it is called, so the values set before that call are
 * the ones it includes.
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
 * Goal event sent as jalvato.ecommerce.order.completed. Every setter returns this, so calls can
 * be chained.
 */
public class PurchaseEvent extends GoalEvent {

    @Nullable
    private String transactionId;

    @Nullable
    private Boolean inAppPurchased;

    private List<Product> products = new ArrayList<>();

    /**
     * No constructor takes a transaction ID; it can only be set through setTransactionId. The list
     * is copied, and its entries are not filtered the way addProduct filters them.
     */
    public PurchaseEvent(@NonNull List<Product> products) {
        super("jalvato.ecommerce.order.completed");
        this.products.addAll(products);
    }

    public PurchaseEvent(Product product) {
        this(Collections.singletonList(product));
    }

    public PurchaseEvent() {
        this(Collections.<Product>emptyList());
    }

    public PurchaseEvent addProduct(Product product) {
        if (!ObjectUtils.isEmpty(product)) {
            products.add(product);
        }
        return this;
    }

    public PurchaseEvent addProducts(List<Product> products) {
        for (Product product : products) {
            if (!ObjectUtils.isEmpty(product)) {
                this.products.add(product);
            }
        }

        return this;
    }

    public PurchaseEvent setTransactionId(@Nullable String transactionId) {
        if (transactionId != null) {
            this.transactionId = transactionId;
        }
        return this;
    }

    /**
     * A null argument is ignored, so inAppPurchased stays null until a non-null value arrives and
     * cannot be reset to null afterwards.
     */
    public PurchaseEvent setInAppPurchased(Boolean inAppPurchased) {
        if (inAppPurchased != null) {
            this.inAppPurchased = inAppPurchased;
        }
        return this;
    }

    public PurchaseEvent setTotalValue(@Nullable Integer totalValue) {
        if (totalValue != null) {
            // The total is not stored in this class; GoalEvent.setValue holds it.
            super.setValue(totalValue);
        }
        return this;
    }

    public PurchaseEvent setCurrency(@Nullable String currencyCode) {
        if (currencyCode != null) {
            super.setCustomAttribute("currency", currencyCode);
        }
        return this;
    }

    @Override
    protected Param getSemanticAttributes() {
        return new Param()
                .maybePut("transactionID", transactionId)
                .maybePut("inAppPurchased", inAppPurchased)
                .put("products", products);
    }
}
