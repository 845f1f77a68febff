package com.oplus.postmanservice.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.postmanservice.common.repair.RepairHistory;
import com.oplus.postmanservice.common.repair.RepairRecordsUtils;
import com.oplus.postmanservice.common.repair.bean.RepairResultFromDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A repair that a task saves through RepairHistory is stored by the records provider
 * (content://com.oplus.postmanservice.provider/RepairRecords) and read back with its time.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairRecordsProviderTest {

    @Test
    public void savedRepairIsReadBackFromTheProvider() {
        long before = System.currentTimeMillis();
        RepairHistory.saveRepairInfo("0401", "SUCCESS");

        RepairResultFromDb found = RepairRecordsUtils.getInstance().queryLastRepairFromResult("0401", "SUCCESS");

        assertEquals("0401", found.getRepairId());
        assertTrue(found.getRepairTime() >= before);
        // a result that was never saved is not found
        assertEquals(-1L, (long) RepairRecordsUtils.getInstance()
                .queryLastRepairFromResult("0402", "SUCCESS").getRepairTime());
    }
}
