/*
 * Drives PaySupport, the payment entry point, through each pay code. It pays against a local
 * GameServer, a PlayBilling service bound through Robolectric's shadow, and the LanreVan provider,
 * whose answers each test queues. Every result comes back as a JSON string through callBack into
 * responses. The helpers poll that list, the provider's last request or the billing buy screen
 * while idling the main looper, because the payment work runs off the test thread and posts back.
 * setUp resets the pay module's singletons and starts a new server; order builds the map that
 * startPay and initIabHelper read, and its code chooses the payment path.
 */
package com.meltevia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBilling;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.LanreVan;
import com.meltevia.pay.beans.PurchaseRecord;
import com.meltevia.pay.billing.PurchaseInfo;
import com.meltevia.pay.http.LoadingDialog;
import com.meltevia.pay.handler.IabPayHandler;
import com.meltevia.pay.interfaces.PayCallBack;
import com.meltevia.pay.payment.PayData;
import com.meltevia.pay.payment.PaymentProcessor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaySupportTest {
    private GameServer server;
    private Activity activity;
    private PlayBilling billing;
    /**
     * Responses are appended in arrival order, so response(n) reads the n-th answer whichever path
     * produced it.
     */
    private final List<String> responses = new ArrayList<String>();
    /**
     * Only responses is touched here, so a test can count how many answers reached the game,
     * including none.
     */
    private final PayCallBack callBack = new PayCallBack() {
        @Override
        public void response(String content) {
            responses.add(content);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons first means no helper, dialog or pending order from an earlier
        // test is reused.
        freshApp();
        // Called with no answers before each test; a provider payment with nothing queued then
        // ends with NOT_PAID, as providerFailuresAreReportedAs30000PlusTheirCode shows.
        LanreVan.answerNext();
        // Port 0 lets the server take a free port, which is why every URL comes from
        // server.baseUrl(); "1001" and "secret" match the appId and appKey that order sends and
        // that the signs are built with.
        server = new GameServer(0, "1001", "secret").start();
        // The one product Google Play can sell here; its 0.99 USD is what the Google Play result
        // reports, not the order map's money.
        server.pay.addProduct("gem100", 0.99, "USD");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing = new PlayBilling(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Google Play's billing service answers on this device. */
    private void bindPlay() {
        // Without this binding the SDK finds no billing service and a Google Play payment ends
        // with 2002, which googlePlayUnavailableReports2002 relies on.
        Intent bind = new Intent(PlayBilling.BIND_ACTION).setPackage(PlayBilling.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(PlayBilling.PACKAGE, "Billing"), billing);
    }

    /**
     * The map carries every field any pay path reads, so one builder serves all codes; tests
     * overwrite single keys such as cardChannelCode, money or currency for their case.
     */
    private Map<String, Object> order(int code) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        // baseUrl ends in a slash, which is cut off so the url is given as a game passes it.
        map.put("url", server.baseUrl().substring(0, server.baseUrl().length() - 1));
        map.put("appId", "1001");
        map.put("appKey", "secret");
        map.put("userId", "7");
        map.put("gameOrderId", "g-1");
        map.put("gameZoneId", "z1");
        map.put("roleId", "r1");
        map.put("level", "10");
        map.put("source", "1");
        map.put("advChannel", "2");
        map.put("deviceNo", "dev-1");
        map.put("device", "phone");
        map.put("network", "1");
        map.put("version", "1.0");
        map.put("clientTime", "2024-01-01 10:00:00");
        map.put("model", "Pixel");
        map.put("operatorOs", "android15");
        map.put("productId", "gem100");
        map.put("products", Arrays.asList("gem100"));
        // Taken from the same PlayBilling the test binds, so the key the SDK checks with belongs
        // to the service that answers the purchase.
        map.put("googlePlayKey", billing.publicKey());
        map.put("cardChannelCode", "5");
        map.put("cardType", "11");
        map.put("exInfo", "ex");
        // Provider payments report this money and currency back, for example 12.5 for the code 5
        // wallet; Google Play reports its product's own price instead.
        map.put("money", "12.5");
        map.put("currency", "THB");
        map.put("productName", "100 gems");
        map.put("thirdCardName", "truemoney");
        map.put("phoneNum", "0812345678");
        return map;
    }

    /** initIabHelper with the provider's language, ek, promotion id and product. */
    private void initProvider() throws Exception {
        bindPlay();
        Map<String, Object> map = order(1);
        map.put("language", "th");
        map.put("ek", "provider-key");
        map.put("promotionId", "promo-3");
        // These keys set the provider's product id 5 and promotion "promo-3", which
        // code4SmsPaysThroughTheProvider reads back from Client; without them no provider payment
        // starts.
        map.put("lanreVanProduct", "5");
        PaySupport.initIabHelper(activity, map, callBack);
        // Idling runs the setup work that initIabHelper posts to the main thread before a test
        // starts paying.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds), idling the main looper each round
     * so posted callbacks run. On timeout the error lists the responses seen so far.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out; responses " + responses);
    }

    /** Waits for the n-th response and gives it as JSON. */
    private JSONObject response(final int n) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return responses.size() >= n;
            }
        });
        // n counts from 1, so the n-th response sits at index n - 1.
        return new JSONObject(responses.get(n - 1));
    }

    /** Waits until the provider has been asked by method. */
    private void asked(final String method) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting on the provider's last request proves a request was made even when no
                // callback follows, as in the 201 cases.
                return method.equals(LanreVan.lastRequest().get("method"));
            }
        });
    }

    /** The buyer answers Google Play's open buy screen. */
    private Intent buyScreen() throws Exception {
        final Intent[] data = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // finishBuy stays null until the SDK has opened a buy screen, so the loop waits
                // for that launch and then keeps the intent the buyer's answer carries.
                data[0] = billing.finishBuy();
                return data[0] != null;
            }
        });
        return data[0];
    }

    /**
     * Unlike await, this waits a fixed 20 × 25 ms, half a second, with nothing to wait for, so a
     * test can then assert that no further response or order appeared.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void code1GooglePlayPreChargesBuysPostsAndConsumes() throws Exception {
        bindPlay();
        // answerPaid makes the coming buy screen end with a paid purchase; without it, as in the
        // unpaid test, the product is never owned.
        billing.answerPaid();
        PaySupport.initIabHelper(activity, order(1), callBack);
        shadowOf(Looper.getMainLooper()).idle();
        PaySupport.startPay(activity, order(1), callBack);
        Intent data = buyScreen();
        // 10001 is the request code the SDK starts the buy screen with, and the same code has to
        // be handed back to onActivityResult.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertFalse(PaySupport.onActivityResult(10001, Activity.RESULT_OK, data));
        JSONObject result = response(1);
        assertEquals(200, result.getInt("code"));
        assertEquals(0.99, result.getDouble("money"), 0);
        assertEquals("USD", result.getString("currency"));
        // The server order is marked paid only after the purchase is posted to it, and the result
        // carries that order's number.
        assertEquals("paid", server.pay.order(result.getString("gameOrderId")).get("state"));
        // Consumption follows the result, so the test waits until the product is no longer owned
        // rather than checking at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !billing.owns("gem100");
            }
        });
    }

    @Test
    public void code2CashCardIsChargedByTheServerOnce() throws Exception {
        server.pay.addCard("1111", "2222", 50, "THB");
        Map<String, Object> map = order(2);
        map.put("cardNumber", "1111");
        map.put("cardPassword", "2222");
        PaySupport.startPay(activity, map, callBack);
        JSONObject paid = response(1);
        assertEquals(200, paid.getInt("code"));
        assertEquals(50, paid.getDouble("money"), 0);
        assertEquals("THB", paid.getString("currency"));
        // The card number is kept as the order's serialNo; starting again with the same card gets
        // 1003 from the server, so a card pays only once.
        assertEquals("1111", server.pay.order(paid.getString("gameOrderId")).get("serialNo"));
        PaySupport.startPay(activity, map, callBack);
        assertEquals(1003, response(2).getInt("code"));
    }

    @Test
    public void code2Channel21PaysThroughTheProvider() throws Exception {
        initProvider();
        LanreVan.answerNext(200);
        Map<String, Object> map = order(2);
        map.put("cardChannelCode", "21");
        map.put("cardNumber", "1111");
        map.put("cardPassword", "2222");
        PaySupport.startPay(activity, map, callBack);
        JSONObject result = response(1);
        assertEquals(200, result.getInt("code"));
        Map<String, String> asked = LanreVan.lastRequest();
        assertEquals("payByCashcard", asked.get("method"));
        // The server's order number is sent as the provider's transaction id, tying the provider
        // request to the server order.
        assertEquals(result.getString("gameOrderId"), asked.get("transactionId"));
        assertEquals("1111", asked.get("cardNumber"));
        assertEquals("2222", asked.get("cardPassword"));
        // Channel 21 sends a cash card through the provider's payByCashcard instead of charging it
        // on the server, and the server order records that channel.
        assertEquals("21", server.pay.order(asked.get("transactionId")).get("channel"));
    }

    @Test
    public void code3CardWebGivesTheServersPaymentUrl() throws Exception {
        PaySupport.startPay(activity, order(3), callBack);
        JSONObject result = response(1);
        assertEquals(200, result.getInt("code"));
        // Code 3 makes exactly one server order and answers with a web payment page under
        // pocketgames/ instead of charging anything itself.
        assertTrue(result.getString("paymentUrl").startsWith(server.baseUrl() + "pocketgames/"));
        assertEquals(1, server.pay.orderCount());
    }

    @Test
    public void code4SmsPaysThroughTheProvider() throws Exception {
        initProvider();
        // initProvider's lanreVanProduct and promotionId reached Client before any payment.
        assertEquals(5, Client.getProductId());
        assertEquals("promo-3", Client.getPromotionId());
        LanreVan.answerNext(200);
        PaySupport.startPay(activity, order(4), callBack);
        JSONObject result = response(1);
        assertEquals(200, result.getInt("code"));
        assertEquals("THB", result.getString("currency"));
        assertEquals("payBySMS", LanreVan.lastRequest().get("method"));
        assertEquals(result.getString("gameOrderId"), LanreVan.lastRequest().get("transactionId"));
    }

    @Test
    public void code5WalletQueriesOn201() throws Exception {
        initProvider();
        // The first answer 201 leaves the wallet payment open, so a queryTrans follows, and its
        // 200 ends with success.
        LanreVan.answerNext(201, 200);
        PaySupport.startPay(activity, order(5), callBack);
        JSONObject result = response(1);
        assertEquals(200, result.getInt("code"));
        assertEquals(12.5, result.getDouble("money"), 0);
        Map<String, String> asked = LanreVan.lastRequest();
        assertEquals("queryTrans", asked.get("method"));
        // The wallet's query goes with payType "6"; the offline query in code7OfflineQueriesOn201
        // goes with "10".
        assertEquals("6", asked.get("payType"));
        assertEquals(result.getString("gameOrderId"), asked.get("transactionId"));
    }

    @Test
    public void code6BankPaysThroughTheProvider() throws Exception {
        initProvider();
        LanreVan.answerNext(200);
        PaySupport.startPay(activity, order(6), callBack);
        assertEquals(200, response(1).getInt("code"));
        assertEquals("payByBank", LanreVan.lastRequest().get("method"));
    }

    @Test
    public void code7OfflineQueriesOn201() throws Exception {
        initProvider();
        LanreVan.answerNext(201);
        PaySupport.startPay(activity, order(7), callBack);
        // Only one 201 is queued, so the query gets NOT_PAID from the empty queue and reports
        // 30000 plus that code.
        assertEquals(30000 + LanreVan.NOT_PAID, response(1).getInt("code"));
        Map<String, String> asked = LanreVan.lastRequest();
        assertEquals("queryTrans", asked.get("method"));
        assertEquals("10", asked.get("payType"));
    }

    @Test
    public void googlePlayUnavailableReports2002() throws Exception {
        // With no bindPlay, the billing service cannot be reached.
        PaySupport.startPay(activity, order(1), callBack);
        JSONObject result = response(1);
        assertEquals(2002, result.getInt("code"));
        assertTrue(result.getString("msg").contains("unavailable"));
        // Waiting shows that no second response and no server order follow the failure.
        settle();
        assertEquals(1, responses.size());
        assertEquals(0, server.pay.orderCount());
    }

    @Test
    public void googlePlayUnpaidReports2002AndLeavesTheOrderOpen() throws Exception {
        bindPlay();
        PaySupport.initIabHelper(activity, order(1), callBack);
        shadowOf(Looper.getMainLooper()).idle();
        PaySupport.startPay(activity, order(1), callBack);
        Intent data = buyScreen();
        // A canceled buy screen gives 2002, leaves order SO1 in state created and leaves the
        // product not owned.
        assertFalse(PaySupport.onActivityResult(10001, Activity.RESULT_CANCELED, data));
        assertEquals(2002, response(1).getInt("code"));
        // SO1 is the first order number a fresh server gives out, which several tests rely on.
        assertEquals("created", server.pay.order("SO1").get("state"));
        assertFalse(billing.owns("gem100"));
    }

    @Test
    public void ownedPurchasesArePostedAndConsumedAtSetup() throws Exception {
        bindPlay();
        billing.answerPaid();
        PaySupport.initIabHelper(activity, order(1), callBack);
        shadowOf(Looper.getMainLooper()).idle();
        PaySupport.startPay(activity, order(1), callBack);
        // The purchase is owned by the billing service but no result has reached PaySupport.
        buyScreen(); // paid, but the app ends before the result comes back
        assertTrue(billing.owns("gem100"));
        // Dropping the singletons means the next initIabHelper has to find the owned purchase from
        // the billing service on its own.
        freshApp();

        PaySupport.initIabHelper(activity, order(1), callBack);
        // No startPay follows; this first response comes from setup posting the owned purchase
        // under its original order SO1, which the server then marks paid before the product is
        // consumed.
        JSONObject result = response(1);
        assertEquals(200, result.getInt("code"));
        assertEquals("SO1", result.getString("gameOrderId"));
        assertEquals("paid", server.pay.order("SO1").get("state"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !billing.owns("gem100");
            }
        });
    }

    @Test
    public void signsAreMd5OfTheSignedFieldsThenTheAppKey() throws Exception {
        Map<String, Object> map = order(2);
        map.put("cardNumber", "1111");
        map.put("cardPassword", "2222");
        // fillFromMap on the singleton's pay order gives every processor below the same fields,
        // and the purchase record gives OFFICIALPAY its transaction id SO9.
        PayManager.getInstance().initData().getPayOrder().fillFromMap(map);
        PurchaseRecord record = PayManager.getInstance().getPayData().getPurchaseRecord();
        record.setTransactionId("SO9");
        record.setPurchase(new PurchaseInfo("inapp", "{\"productId\":\"gem100\"}", "sig"));
        // Each case pairs a pay type with its signed fields concatenated in order without
        // separators; CARDWEBPAY, for example, joins 1001, 7, g-1 and z1 with the literals "1",
        // "5", "11", "1".
        String[][] cases = {
                {"PEROFFICIALPAY", "1001" + "7" + "g-1" + "z1" + "gem100" + "1" + "1" + "1"},
                {"OFFICIALPAY", "SO9" + "1" + "1" + "1"},
                {"CARDPAY", "1001" + "7" + "g-1" + "z1" + "1111" + "2222" + "1" + "5" + "11" + "1"},
                {"CARDWEBPAY", "1001" + "7" + "g-1" + "z1" + "1" + "5" + "11" + "1"}};
        for (String[] c : cases) {
            // The processor is abstract; empty onFail and onSuccess are enough because only its
            // requester's params are read.
            PaymentProcessor processor = new PaymentProcessor(PaymentProcessor.PayType.valueOf(c[0])) {
                public void onFail(int code) {
                }

                public void onSuccess(PayData data) {
                }
            };
            // The expected sign is the MD5 of the fields followed by the app key "secret", in
            // lower-case hex padded by %032x to 32 digits, since BigInteger drops leading zeros.
            byte[] digest = MessageDigest.getInstance("MD5").digest((c[1] + "secret").getBytes("UTF-8"));
            assertEquals(c[0], String.format("%032x", new BigInteger(1, digest)),
                    processor.getRequester().getParams().get("sign"));
        }
    }

    @Test
    public void thbGoesInHundredthsOtherCurrenciesInWholeUnits() throws Exception {
        initProvider();
        Map<String, Object> map = order(4);
        map.put("money", "2.10");
        PaySupport.startPay(activity, map, callBack);
        response(1);
        // THB prices go to the provider in hundredths: money 2.10 becomes "210", for both SMS and
        // wallet.
        assertEquals("210", LanreVan.lastRequest().get("price"));
        Map<String, Object> wallet = order(5);
        wallet.put("money", "2.10");
        PaySupport.startPay(activity, wallet, callBack);
        response(2);
        assertEquals("210", LanreVan.lastRequest().get("price"));
        map.put("currency", "USD");
        PaySupport.startPay(activity, map, callBack);
        response(3);
        // Other currencies go in whole units: 2.10 USD becomes "2".
        assertEquals("2", LanreVan.lastRequest().get("price"));
    }

    @Test
    public void providerFailuresAreReportedAs30000PlusTheirCode() throws Exception {
        initProvider();
        PaySupport.startPay(activity, order(6), callBack);
        JSONObject bank = response(1);
        // Nothing is queued, so the bank payment gets NOT_PAID and reports 30000 plus it, still
        // carrying the order's currency and number SO1.
        assertEquals(30000 + LanreVan.NOT_PAID, bank.getInt("code"));
        assertEquals("THB", bank.getString("currency"));
        assertEquals("SO1", bank.getString("gameOrderId"));
        LanreVan.answerNext(5);
        PaySupport.startPay(activity, order(5), callBack);
        // A provider answer of 5 becomes 30005.
        assertEquals(30005, response(2).getInt("code"));
    }

    @Test
    public void a201EndsBankAndSmsSilentlyAndAQueryAnswering201Too() throws Exception {
        initProvider();
        // Four 201s: bank and SMS end on their own 201 without any callback, and the wallet's 201
        // leads to a query that also answers 201, again without a callback.
        LanreVan.answerNext(201, 201, 201, 201);
        PaySupport.startPay(activity, order(6), callBack);
        asked("payByBank");
        PaySupport.startPay(activity, order(4), callBack);
        asked("payBySMS");
        PaySupport.startPay(activity, order(5), callBack);
        asked("queryTrans");
        settle();
        assertEquals(0, responses.size());
        // All three orders were still created on the server, one per startPay.
        assertEquals(3, server.pay.orderCount());
    }

    @Test
    public void withoutTheProvidersKeysProviderPaymentsStartNothing() throws Exception {
        bindPlay();
        PaySupport.initIabHelper(activity, order(1), callBack);
        // order(1) carries no ek or provider keys, so the provider is not ready after init.
        assertFalse(PayManager.getInstance().isLanreVanReady());
        Map<String, Object> card = order(2);
        card.put("cardChannelCode", "21");
        PaySupport.startPay(activity, card, callBack);
        for (int code = 4; code <= 7; code++) {
            PaySupport.startPay(activity, order(code), callBack);
        }
        settle();
        // No callback and no server order: each provider code, and card channel 21, returns before
        // an order is made.
        assertEquals(0, responses.size());
        assertEquals(0, server.pay.orderCount());
    }

    @Test
    public void anUnreadableReplyReports2002AndAClosedServer111111() throws Exception {
        // The portal answers every path with HTML and status 200, as a sign-in network page would.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] page = "<html>sign in to the wifi</html>".getBytes("UTF-8");
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            }
        });
        portal.start();
        Map<String, Object> map = order(3);
        map.put("url", "http://127.0.0.1:" + portal.getAddress().getPort());
        PaySupport.startPay(activity, map, callBack);
        // A body that is not JSON gives 2002.
        assertEquals(2002, response(1).getInt("code"));
        portal.stop(0);
        PaySupport.startPay(activity, map, callBack);
        // Once the portal is stopped the connection is refused, which gives 111111.
        assertEquals(111111, response(2).getInt("code"));
    }

    @Test
    public void overlappingOrdersAreEachAnswered() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            private int count;

            public void handle(HttpExchange ex) throws IOException {
                try {
                    // count is 0 on the first request, so it answers at once; the second waits 500
                    // ms.
                    Thread.sleep(count++ * 500); // the second answers after the first has ended
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // count is already incremented here, so the first body carries code 1004 and the
                // second 1005, telling the two answers apart.
                byte[] body = ("{\"code\":" + (1003 + count) + "}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        slow.start();
        Map<String, Object> map = order(3);
        map.put("url", "http://127.0.0.1:" + slow.getAddress().getPort());
        PaySupport.startPay(activity, map, callBack);
        PaySupport.startPay(activity, map, callBack);
        // Both orders are answered, in start order, so a second startPay neither drops nor
        // replaces the first.
        assertEquals(1004, response(1).getInt("code"));
        assertEquals(1005, response(2).getInt("code"));
        slow.stop(0);
    }

    /** The pay module's singletons outlive a test; this drops them as a fresh app start would. */
    private static void freshApp() throws Exception {
        // Each class keeps its singleton in a static field named instance; reflection sets it to
        // null so the old object is no longer reachable through it.
        for (Class<?> c : new Class<?>[] {PayManager.class, IabPayHandler.class, LoadingDialog.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
