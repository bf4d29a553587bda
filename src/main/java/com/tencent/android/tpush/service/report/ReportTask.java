/*
 * Runnable that dispatches on reportType when run: 1 and 2 each call a different static method of
 * a with the stored reporter and context. Any other value passes the tag "SrvMessageManager" and
 * the text "unknown report type" to a.a.h.
 */
package com.tencent.android.tpush.service.report;

import android.content.Context;

class ReportTask implements Runnable {
    final a reporter;

    Context context;

    int reportType;

    public ReportTask(a reporter, Context context, int reportType) {
        super();
        this.reporter = reporter;
        this.context = context;
        this.reportType = reportType;
    }

    @Override
    public void run() {

        // Type 1 passes null as the third argument, and type 2 passes -1L.
        switch (this.reportType) {
        case 1:
            a.access$5600(this.reporter, context, null);
            break;
        case 2:
            a.access$5700(this.reporter, context, -1L);
            break;
        default:
            com.tencent.android.tpush.a.a.h("SrvMessageManager", "unknown report type");
            break;
        }
    }
}
