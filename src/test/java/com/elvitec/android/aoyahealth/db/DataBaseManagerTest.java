/*
 * Writes an account, a fitband row and a step row through DataBaseManager, then reads each one
 * back. The column order used by the inserts and by the position-based reads must therefore agree
 * with the table layout. The step case also checks the -1 result for a missing day and that an
 * update replaces the stored count.
 */
package com.elvitec.android.aoyahealth.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** DataBaseManager's SQL runs against the schema KYDbOpenHelper creates. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    @Test
    public void writesAndReadsBackAccountsFitbandAndSteps() {
        // The shared instance is closed and fetched again, so the test works on a freshly opened
        // one.
        DataBaseManager.getInstance().close();
        DataBaseManager db = DataBaseManager.getInstance();

        AccountTableItem account = new AccountTableItem();
        account.setUserId("42");
        account.setUserName("13800000000");
        account.setNickName("小明");
        account.setToken("tok");
        account.setHeadImg("head.png");
        account.setIsVip("1");
        db.InsertAccountDataItem(account);
        // Read by column position 0-5.
        AccountTableItem read = db.GetAccountListData().get(0);
        // Each getter maps to one column position, so a shifted index fails one of these checks.
        assertEquals("42", read.getUserId());
        assertEquals("13800000000", read.getUserName());
        assertEquals("小明", read.getNickName());
        assertEquals("tok", read.getToken());
        assertEquals("head.png", read.getHeadImg());
        assertEquals("1", read.getIsVip());

        FitbandTableItem band = new FitbandTableItem();
        band.setSport("[1]");
        band.setSleep("[2]");
        band.setPulse("[3]");
        db.InsertFitbandTableItem(band);
        // get(0) is the row just inserted, and sport, sleep and pulse come back as the strings
        // given.
        List<FitbandTableItem> bands = db.GetFitbandListData();
        assertEquals("[1]", bands.get(0).getSport());
        assertEquals("[2]", bands.get(0).getSleep());
        assertEquals("[3]", bands.get(0).getPulse());

        StepTableItem step = new StepTableItem();
        step.setUserId("42");
        step.setUpdateDate("2024-05-01");
        step.setStep("1200");
        // -1 means there is no row yet for that user and date.
        assertEquals(-1, db.getCurrentTodaySteps("42", "2024-05-01"));
        db.InsertStepDataItem(step);
        step.setStep("3400");
        db.updateTodaySteps(step);
        // The result is 3400 and not 1200 + 3400 = 4600, so updateTodaySteps overwrites the day's
        // count.
        assertEquals(3400, db.getCurrentTodaySteps("42", "2024-05-01"));
    }
}
