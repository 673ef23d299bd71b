/*
 * Checks the JSON bodies the SDK posts for goal, ecommerce and sign-in events. sent hands one
 * event to the tracker, waits for the next request and checks its path against the event's
 * category. semantic digs eventData.goal.semanticAttributes out of that body. product builds a
 * Product that holds only productID.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;

import io.jalvato.ecommerce.AddedToCartEvent;
import io.jalvato.ecommerce.Product;
import io.jalvato.ecommerce.ProductDetailsViewEvent;
import io.jalvato.ecommerce.ProductListViewEvent;
import io.jalvato.ecommerce.PurchaseEvent;
import io.jalvato.ecommerce.SearchResultViewEvent;
import io.jalvato.statistics.events.Event;
import io.jalvato.statistics.events.GoalEvent;
import io.jalvato.statistics.events.inapp.SignInEvent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class EventsTest extends SdkTestCase {

    private static Product product(String id) {
        Product product = new Product();
        product.put("productID", id);
        return product;
    }

    /** Sends the event and returns the body of the request that it made. */
    private JSONObject sent(Event event) throws Exception {
        // The request count before sending marks the index where this event's request should sit.
        // The body read is whatever sits at that index, so a request from anything else that
        // arrived first would be read instead.
        int before = server.requests().size();
        JalvaTo.getTracker().sendEvent(event);
        // Polls for up to 400 × 20 ms, about 8 s. If nothing arrives, get(before) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 400 && server.requests().size() == before; i++) {
            Thread.sleep(20);
        }
        JSONObject body = new JSONObject(server.requests().get(before).body);
        assertEquals(EVENTS + event.getCategory(), server.requests().get(before).path);
        return body;
    }

    private JSONObject semantic(Event event) throws Exception {
        return sent(event).getJSONObject("eventData").getJSONObject("goal").getJSONObject("semanticAttributes");
    }

    @Test
    public void startedSdkPostsGoalEventWithAppAndDevice() throws Exception {
        initInstalled();
        JSONObject body = sent(new GoalEvent("level.done").setAction("finish").setLabel("L3")
                .setValue(30).setCustomAttribute("mode", "hard"));

        assertEquals(app.getPackageName(), body.getJSONObject("app").getString("packageName"));
        assertEquals("Android", body.getJSONObject("device").getString("os"));
        JSONObject goal = body.getJSONObject("eventData").getJSONObject("goal");
        // Exactly five keys: category, action, label, value and customAttributes.
        assertEquals(5, goal.length());
        assertEquals("level.done", goal.getString("category"));
        assertEquals("finish", goal.getString("action"));
        assertEquals("L3", goal.getString("label"));
        assertEquals(30, goal.getInt("value"));
        assertEquals("hard", goal.getJSONObject("customAttributes").getString("mode"));
    }

    @Test
    public void ecommerceEventsCarryProductsAndSemanticAttributes() throws Exception {
        initInstalled();
        // Three products are added but the empty one is skipped, so two remain, with p2 at index
        // 1.
        JSONObject purchase = sent(new PurchaseEvent().addProduct(product("p1")).addProduct(new Product())
                .addProduct(product("p2")).setTransactionId("t9").setCurrency("KRW").setTotalValue(12000))
                .getJSONObject("eventData").getJSONObject("goal");
        assertEquals("jalvato.ecommerce.order.completed", purchase.getString("category"));
        assertEquals(12000, purchase.getInt("value"));
        // The currency lands in customAttributes, and the total value becomes the goal's value,
        // not a semantic attribute.
        assertEquals("KRW", purchase.getJSONObject("customAttributes").getString("currency"));
        JSONObject semantic = purchase.getJSONObject("semanticAttributes");
        assertEquals("t9", semantic.getString("transactionID"));
        assertEquals(2, semantic.getJSONArray("products").length());
        assertEquals("p2", semantic.getJSONArray("products").getJSONObject(1).getString("productID"));

        // Each constructor's string goes under its own key: query, productListID or cartID.
        // ProductDetailsViewEvent takes only the product.
        assertEquals("shoes", semantic(new SearchResultViewEvent("shoes", product("p3"))).getString("query"));
        assertEquals("list1", semantic(new ProductListViewEvent("list1", product("p4"))).getString("productListID"));
        assertEquals("p5", semantic(new ProductDetailsViewEvent(product("p5")))
                .getJSONArray("products").getJSONObject(0).getString("productID"));
        assertEquals("cart1", semantic(new AddedToCartEvent("cart1", product("p6"))).getString("cartID"));
    }

    @Test
    public void addProductsCopiesTheGivenListAndSkipsEmptyProducts() throws Exception {
        initInstalled();
        // Arrays.asList gives a fixed-size list, shared here by all five events. Had an event
        // appended p2 to that list rather than to its own, add would throw. Each body holds two
        // products, p1 and p2, since the empty product is skipped.
        List<Product> given = Arrays.asList(product("p1"), new Product());
        ProductDetailsViewEvent details = new ProductDetailsViewEvent();
        details.addProducts(given);
        details.addProduct(product("p2"));
        Event[] events = {details, new PurchaseEvent().addProducts(given).addProduct(product("p2")),
                new AddedToCartEvent().addProducts(given).addProduct(product("p2")),
                new ProductListViewEvent().addProducts(given).addProduct(product("p2")),
                new SearchResultViewEvent().addProducts(given).addProduct(product("p2"))};
        for (Event event : events) {
            assertEquals(2, semantic(event).getJSONArray("products").length());
        }
    }

    @Test
    public void signInSetsUserOnLaterEvents() throws Exception {
        initInstalled();
        JSONObject signIn = sent(new SignInEvent().setUserId("u1").setUserEmail("a@b.c")).getJSONObject("user");
        // This goal event sets no user, so its user block comes from the sign-in before it.
        JSONObject later = sent(new GoalEvent("after")).getJSONObject("user");

        for (JSONObject user : new JSONObject[] {signIn, later}) {
            assertEquals("u1", user.getString("id"));
            assertEquals("a@b.c", user.getString("email"));
        }
    }
}
