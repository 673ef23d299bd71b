package io.jalvato.ecommerce;

import io.jalvato.internal.Param;

/**
 * A product of an e-commerce event. The app puts its fields, e.g. put("productID", "p1").
 */
public class Product extends Param {
}
