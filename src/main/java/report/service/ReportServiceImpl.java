/*
 * Creates one shared service and one report client on the first getInstance call with a non-null
 * context, then routes work through that client. report maps ReportData to a request and the reply
 * back to a ReportResult via ReportMapper, while check forwards its key unchanged.
 */
package report.service;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import rpc.ReportClient;
import rpc.ReportClientFactory;

import org.json.JSONException;

import model.ReportData;
import model.ReportMapper;
import model.ReportResult;

public class ReportServiceImpl implements ReportService {

    private static ReportService instance = null;
    private static ReportClient client = null;

    public static ReportService getInstance(Context context, String system) {
        if (null == context) {
            return null;
        }

        // The first successful call fixes the client, and later context and system arguments are
        // ignored.
        if (instance == null) {
            client = ReportClientFactory.create(context, system);
            instance = new ReportServiceImpl();
        }

        return instance;
    }

    @Override
    public ReportResult report(ReportData reportData) throws InterruptedException {
        DataReportRequest dataReportRequest = ReportMapper.toRequest(reportData);
        return ReportMapper.toResult(client.report(dataReportRequest));
    }

    @Override
    public boolean check(String securityInfoKey) throws JSONException {
        return client.check(securityInfoKey);
    }

}
