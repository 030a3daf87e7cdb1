/*
 * Exercises DBHelper's per-client and per-date queries against the Robolectric application's
 * database, filling it through invoice(). Every argument other than the id, name, day, client and
 * the two amounts is fixed.
 */
package com.norderix.invoicemakerapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norderix.invoicemakerapplication.model.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private void invoice(String id, String name, int day, int clientId, float subTotal, float total) {
        // The month and year are fixed at 5 and 2020, the period that getMonthlySum(5, 2020) and
        // getDailySum(day, 5, 2020) query below, so every invoice falls inside it.
        db.addInvoice(id, name, day, 5, 2020, "", "", "", "", "", "", clientId, subTotal, 0f, total, "", "");
    }

    @Test
    public void perClientSumsAndNamesCountOnlyThatClientsInvoices() {
        invoice("u1", "A-1", 4, 1, 10f, 10.5f);
        invoice("u2", "A-2", 9, 1, 20f, 20.25f);
        invoice("u3", "B-1", 9, 2, 7f, 7f);

        // The expected balance 30.75 is client 1's two totals, 10.5 + 20.25. The expected revenue
        // 30 is its two sub totals, 10 + 20. Client 2's 7 counts in neither.
        assertEquals(30.75f, db.getBalance(1), 0.001f);
        assertEquals(30f, db.getRevenuePerClient(1), 0.001f);
        // Only client 1's invoice names come back, in the order they were added.
        assertEquals(Arrays.asList("A-1", "A-2"), db.getInvoiceNames(1));
        // A client without invoices: the NULL sums read as 0.
        assertEquals(0f, db.getBalance(3), 0f);
        assertEquals(0f, db.getRevenuePerClient(3), 0f);
        assertTrue(db.getInvoiceNames(3).isEmpty());
    }

    @Test
    public void dayAndMonthSumsAreZeroWhereNoInvoiceFalls() {
        invoice("u1", "1", 4, 1, 10f, 10f);
        invoice("u2", "2", 4, 1, 5f, 5f);

        // Both invoices fall on day 4, so that day and the whole month each sum 10 + 5 = 15.
        assertEquals(15.0, db.getDailySum(4, 5, 2020), 0.001);
        assertEquals(15.0, db.getMonthlySum(5, 2020), 0.001);
        // A tolerance of 0 requires an exact zero for a day and a month with no invoices.
        assertEquals(0.0, db.getDailySum(5, 5, 2020), 0.0);
        assertEquals(0.0, db.getMonthlySum(6, 2020), 0.0);
        // The test expects a single entry for the two invoices that share day 4.
        assertEquals(1, db.getDayList(5, 2020).size());
        assertTrue(db.getDayList(6, 2020).isEmpty());
    }
}
