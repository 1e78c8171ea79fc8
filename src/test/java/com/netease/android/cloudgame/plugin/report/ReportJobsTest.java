package com.netease.android.cloudgame.plugin.report;

import static org.junit.Assert.assertEquals;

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

/** Job 145: reports made through the holder are queued in the report database (ncg_report). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ReportJobsTest {

    @Test
    public void reportIsQueuedOnlyWhileTheServiceRuns() throws Exception {
        ServiceLocator.INSTANCE.register("report", ReportPlugin.class);
        ReportDataBase.Companion.init(RuntimeEnvironment.getApplication());
        ReportDao dao = ReportDataBase.Companion.getInstance().getReportDao();

        // A stopped service drops reports; getService starts it again.
        ReportServiceHolder.peekService().stop();
        ReportServiceHolder.peekService().userV2("dropped", null);
        ReportServiceHolder.getService().report("main_tab_click", Collections.singletonMap("tab", "mine"));

        int level = ReportLevel.URGENT.ordinal();
        for (int i = 0; i < 200 && dao.countByLevel(level) == 0; i++) {
            Thread.sleep(10);
        }
        List<ReportData> rows = dao.getByLevel(level);
        assertEquals(1, rows.size());
        assertEquals(Type.user.ordinal(), rows.get(0).getType());
        assertEquals(0, rows.get(0).getFailedCount());
        JSONObject data = new JSONObject(rows.get(0).getData());
        assertEquals("main_tab_click", data.getString("event"));
        assertEquals("mine", data.getString("tab"));
    }
}
