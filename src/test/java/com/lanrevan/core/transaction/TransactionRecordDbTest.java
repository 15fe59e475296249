/*
 * Round-trips purchase records through TransactionRecordDb on a Robolectric application and checks
 * which rows getPendingRecords gives back. Before each test, setUp stores reference info through
 * Client.setRefInfo, and the first test shows its product id 5 and promotion "promo" copied into
 * each inserted record. Every step opens a new TransactionRecordDb, so each assertion reads what
 * reached the database, not what one object holds. The second test sets one row's uploadflag to
 * "0" directly through TransactionDbHelper, showing that only rows flagged "1" count as pending.
 */
package com.lanrevan.core.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.os.Build;

import com.lanrevan.data.TransactionInfo;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionRecordDbTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The product id and promotion given here are what insertRecord stamps on each row, as the
        // asserted productId "5" and promotionId "promo" show.
        Client.setRefInfo("en", "ek", 5, "promo", new ArrayList());
    }

    @Test
    public void insertedRecordIsPendingUntilDeleted() {
        // The int 2 comes back as the string payType "2", and a fresh row always starts with
        // uploadFlag "1".
        assertTrue(new TransactionRecordDb(app).insertRecord("t1", "gems", "imsi1", "1700000000", 2));
        List pending = new TransactionRecordDb(app).getPendingRecords();
        assertEquals(1, pending.size());
        TransactionInfo info = (TransactionInfo) pending.get(0);
        assertEquals("t1", info.transactionId);
        assertEquals("gems", info.desc);
        assertEquals("5", info.productId);
        assertEquals("promo", info.promotionId);
        assertEquals("imsi1", info.imsi);
        assertEquals("1700000000", info.timestamp);
        assertEquals("100038000", info.sdkVersion);
        assertEquals(Build.VERSION.SDK_INT, info.romVersion);
        assertEquals("2", info.payType);
        assertEquals("1", info.uploadFlag);

        assertTrue(new TransactionRecordDb(app).deleteRecord("t1"));
        // Once the last pending row is deleted, getPendingRecords answers null rather than an
        // empty list.
        assertNull(new TransactionRecordDb(app).getPendingRecords());
    }

    @Test
    public void onlyRowsFlaggedOneArePending() {
        new TransactionRecordDb(app).insertRecord("t1", "gems", "imsi1", "1", 2);
        new TransactionRecordDb(app).insertRecord("t2", "gold", "imsi1", "2", 2);
        ContentValues uploaded = new ContentValues();
        uploaded.put("uploadflag", "0");
        // Writing "0" straight into transRecord marks t1 as already uploaded; t2 keeps the "1"
        // that insertRecord gave it, so it is the only row left pending.
        new TransactionDbHelper(app).getWritableDatabase().update("transRecord", uploaded, "transactionId=?",
                new String[] { "t1" });
        List pending = new TransactionRecordDb(app).getPendingRecords();
        assertEquals(1, pending.size());
        assertEquals("t2", ((TransactionInfo) pending.get(0)).transactionId);
    }
}
