package com.tencent.android.tpush.service.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {

    @Test
    public void eachReportTypeAsksForItsReportAndAnUnknownOneIsLogged() {
        a reporter = new a();
        for (int type : new int[] {1, 2, 3}) {
            new ReportTask(reporter, RuntimeEnvironment.getApplication(), type).run();
        }
        assertEquals(List.of("1:null", "2:-1"), reporter.sent);
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("SrvMessageManager");
        assertEquals(1, logged.size());
        assertEquals("unknown report type", logged.get(0).msg);
    }
}
