/*
 * Tests PayActivity against the billing classes in com.android.billingclient.api, whose static
 * switches TestStore sets: whether paying succeeds, whether the service is reachable, and which
 * purchases are owned. The store is reset before and after each test, because static state would
 * otherwise carry over to later tests. Results are read from SpStorage's is Purchase and Purchase
 * name keys, the same storage that AppTestBase.subscribe writes.
 */
package com.talmelin.fill.filib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.android.billingclient.api.TestStore;
import com.talmelin.fill.filib.lib.SpStorage;
import com.talmelin.fill.filib.ui.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Subscribing through the stand-in store. */
public class PayTest extends AppTestBase {

    @Before
    @After
    public void resetStore() {
        TestStore.reset();
    }

    /**
     * An absent flag reads as false.
     */
    static boolean purchased() {
        return new SpStorage(RuntimeEnvironment.getApplication()).getBoolean("is Purchase", false);
    }

    @Test
    public void pricesLabelButtonsAndUnpaidFlowToasts() {
        // Without openForPayment the store refuses payment: the buttons still show prices, the
        // year purchase fails with a toast, nothing is stored and the screen stays open.
        PayActivity pay = start(PayActivity.class, null).get();
        assertEquals("Week $0.99", ((Button) pay.findViewById(R.id.week_btn)).getText().toString());
        assertEquals("Month $2.99", ((Button) pay.findViewById(R.id.month_btn)).getText().toString());
        assertEquals("Year $19.99", ((Button) pay.findViewById(R.id.year_btn)).getText().toString());
        pay.findViewById(R.id.year_btn).performClick();
        assertEquals("Sorry, some purchase error", ShadowToast.getTextOfLatestToast());
        assertFalse(purchased());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void purchaseIsStoredAndRestoredAtConnection() {
        TestStore.openForPayment();
        PayActivity pay = start(PayActivity.class, null).get();
        // The month purchase stores the flag and the product id, thanks the user and then closes
        // the screen.
        pay.findViewById(R.id.month_btn).performClick();
        assertTrue(purchased());
        assertEquals("one_month_subs", new SpStorage(pay).getString("Purchase name", null));
        assertEquals(pay.getString(R.string.thank_for_your), ShadowToast.getTextOfLatestToast());
        waitFor(pay::isFinishing);

        // Clears the flag while the store still owns the purchase, so a new PayActivity restores
        // it on connecting and then closes.
        new SpStorage(pay).put("is Purchase", false);
        PayActivity again = start(PayActivity.class, null).get();
        assertTrue(purchased());
        assertEquals(pay.getString(R.string.restore_sku_title), ShadowToast.getTextOfLatestToast());
        waitFor(again::isFinishing);
    }

    @Test
    public void lostConnectionToasts() {
        // With the service lost, opening the screen reports no connection, and tapping a button
        // finds no subscription to pay.
        TestStore.loseService();
        PayActivity pay = start(PayActivity.class, null).get();
        assertEquals(pay.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.week_btn).performClick();
        assertEquals("No subscription to pay", ShadowToast.getTextOfLatestToast());
    }
}
