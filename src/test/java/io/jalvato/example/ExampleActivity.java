/*
 * On creation, reports one purchase of two priced products, whose prices of 9000 and 3000 add up
 * to the 12000 KRW total.
 */
package io.jalvato.example;

import android.app.Activity;
import android.os.Bundle;

import io.jalvato.JalvaTo;
import io.jalvato.ecommerce.Product;
import io.jalvato.ecommerce.PurchaseEvent;

/**
 * The app's one screen: it reports a purchase of two products.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product shoes = new Product();
        shoes.put("productID", "shoes-42");
        shoes.put("price", 9000);
        Product socks = new Product();
        socks.put("productID", "socks-7");
        socks.put("price", 3000);
        // getTracker relies on ExampleApp having called JalvaTo.init before any activity is
        // created.
        JalvaTo.getTracker().sendEvent(new PurchaseEvent()
                .addProduct(shoes)
                .addProduct(socks)
                .setTransactionId("order-1001")
                .setCurrency("KRW")
                .setTotalValue(12000));
    }
}
