package com.tencent.android.tpush.service.report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's reporter (com.tencent.android.tpush, not served by a registry).
 * There is no push server here: each report ReportTask asks for is kept, in order, as a line
 * "kind:argument" (1: the pending messages, null meaning all of them; 2: the service state since
 * a time, -1 meaning from the start).
 */
public class a {
    final List<String> sent = new ArrayList<>();

    static void access$5600(a reporter, Context context, List<Long> messageIds) {
        reporter.sent.add("1:" + messageIds);
    }

    static void access$5700(a reporter, Context context, long since) {
        reporter.sent.add("2:" + since);
    }
}
