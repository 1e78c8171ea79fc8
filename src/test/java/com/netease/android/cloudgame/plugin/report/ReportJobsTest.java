/*
 * Writes a version-1 schema and one row into the ncg_report database file with raw SQLite, then
 * opens the file through ReportDataBase so that its migration runs. It then sends reports through
 * ReportServiceHolder. The test polls the DAO until two urgent rows exist. It checks that the old
 * row survived with a failed count of zero, and that the new row is a user event whose JSON data
 * holds the event name and its parameter.
 */
package com.netease.android.cloudgame.plugin.report;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import app.report.ReportServiceHolder;
import app.report2.ReportData;
import app.report2.ReportDao;
import app.res2.ServiceLocator;
import com.netease.android.cloudgame.db.ReportDataBase;
import com.netease.android.cloudgame.plugin.account.AccountTestApp;
import com.netease.android.cloudgame.report.ReportLevel;
import com.netease.android.cloudgame.report.Type;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 145: reports made through the holder are queued in the report database (ncg_report); a
 * version 1 queue is migrated with its rows kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ReportJobsTest {

    @Test
    public void reportIsQueuedOnlyWhileTheServiceRuns() throws Exception {
        // A queue left by version 1, before failed_count, holding one client error.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("ncg_report"), null);
        // This table has no failed_count column, so the migration must add that column while
        // keeping the existing row.
        v1.execSQL("CREATE TABLE `table_report_data` (`type` INTEGER NOT NULL, `level` INTEGER NOT NULL, `data` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL)");
        v1.execSQL("CREATE INDEX `index_table_report_data_type` ON `table_report_data` (`type`)");
        v1.execSQL("CREATE INDEX `index_table_report_data_level` ON `table_report_data` (`level`)");
        v1.execSQL("INSERT INTO `table_report_data` (`type`,`level`,`data`,`timestamp`) VALUES (?,?,?,?)",
                new Object[] {Type.clientError.ordinal(), ReportLevel.URGENT.ordinal(), "old", 1L});
        // Version 1 is stored and the raw handle is closed before ReportDataBase.init, so the
        // database layer opens an existing old file rather than an empty one.
        v1.setVersion(1);
        v1.close();

        // The report plugin is registered under "report" before the holder is used below.
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ReportDataBase.Companion.init(RuntimeEnvironment.getApplication());
        ReportDao dao = ReportDataBase.Companion.getInstance().getReportDao();

        // A stopped service drops reports; getService starts it again.
        ReportServiceHolder.peekService().stop();
        // The stopped service is expected to store no row for this call, so only the report call
        // on the next line counts toward the two rows.
        ReportServiceHolder.peekService().userV2("dropped", null);
        ReportServiceHolder.getService().report("main_tab_click", Collections.singletonMap("tab", "mine"));

        // Rows may be written after the calls return, so the loop polls up to 200 times with 10 ms
        // sleeps, about 2 seconds. The size check below then fails with the count it actually
        // found.
        int level = ReportLevel.URGENT.ordinal();
        for (int i = 0; i < 200 && dao.countByLevel(level) < 2; i++) {
            Thread.sleep(10);
        }
        List<ReportData> rows = dao.getByLevel(level);
        assertEquals(2, rows.size());
        // The test expects insert order, so index 0 is the migrated row, and its failed count must
        // default to 0 after the migration.
        assertEquals("old", rows.get(0).getData());
        assertEquals(0, rows.get(0).getFailedCount());
        assertEquals(Type.user.ordinal(), rows.get(1).getType());
        JSONObject data = new JSONObject(rows.get(1).getData());
        assertEquals("main_tab_click", data.getString("event"));
        assertEquals("mine", data.getString("tab"));
    }
}
