/*
 * Starts a download of the market package and reports the outcome to one listener. a() hands the
 * object that b_2.q builds for the market package string to c.a.b_2.a, with a new a_2 as handler.
 * a_2.b checks what it receives and gives the listener either an error code or the matching entry.
 * a(a_2) turns such an entry into a SecurityDownloadTask unless a task under the same key exists.
 * The static listener is the only shared state: set it with a(c_2) before calling a(), because
 * each callback skips a null listener and the result is then lost.
 */
package com.huawei.updatesdk.service.market;

import com.huawei.updatesdk.sdk.service.download.bean.DownloadTask;
import com.huawei.updatesdk.service.deamon.download.SecurityDownloadTask;

import java.util.List;

public class MarketDownloadManager
{
    /**
     * One listener for the whole class, replaced by each call to a(c_2).
     */
    private static c_2 a;

    /**
     * Does nothing when e.b() or its e() returns null.
     */
    public static void a(final String s) {
        final com.huawei.updatesdk.service.deamon.download.e downloadManager = com.huawei.updatesdk.service.deamon.download.e.b();
        if (downloadManager != null && downloadManager.e() != null) {
            downloadManager.e().a(s);
        }
    }
    
    // Returns the first entry whose package is the app market itself.
    private static com.huawei.updatesdk.service.b.a.a_2 b(final List<com.huawei.updatesdk.service.b.a.a_2> list) {
        // Gives null both for a null list and when no entry matches.
        if (list == null) {
            return null;
        }
        com.huawei.updatesdk.service.b.a.a_2 appDownloadInfo = null;
        for (final com.huawei.updatesdk.service.b.a.a_2 candidate : list) {
            if ("com.huawei.appmarket".equals(candidate.d())) {
                appDownloadInfo = candidate;
                break;
            }
        }
        return appDownloadInfo;
    }
    
    public static void a() {
        com.huawei.updatesdk.service.c.a.b_2.a(com.huawei.updatesdk.service.b.a.b_2.q("com.huawei.appmarket"), new a_2());
    }
    
    public static void a(final c_2 listener) {
        MarketDownloadManager.a = listener;
    }
    
    /**
     * appDownloadInfo must not be null, since d() is called on it right after the service check.
     */
    public static void a(final com.huawei.updatesdk.service.b.a.a_2 appDownloadInfo) {
        final com.huawei.updatesdk.service.deamon.download.b_2 downloadService = com.huawei.updatesdk.service.deamon.download.e.b().e();
        if (downloadService == null) {
            com.huawei.updatesdk.sdk.a.b.a.a.a_2.a("MarketDownloadManager", "downloadService == NULL");
            return;
        }
        // The lookup key d() is the same value stored into the new task through i(...), so a
        // second call for the same entry finds that task instead of adding another.
        final DownloadTask existingTask = downloadService.b(appDownloadInfo.d());
        if (existingTask == null) {
            final DownloadTask downloadTask = new SecurityDownloadTask();
            downloadTask.a(0);
            downloadTask.g(appDownloadInfo.s());
            downloadTask.f(appDownloadInfo.c());
            downloadTask.i(appDownloadInfo.d());
            downloadTask.b(appDownloadInfo.b());
            downloadTask.a((long) appDownloadInfo.n());
            downloadTask.j(appDownloadInfo.p());
            downloadTask.a(appDownloadInfo.w());
            downloadTask.e(appDownloadInfo.A());
            downloadService.a(downloadTask);
            // The listener hears of the entry only when a new task was submitted.
            if (MarketDownloadManager.a != null) {
                MarketDownloadManager.a.b(appDownloadInfo);
            }
            return;
        }
        // An existing task goes to downloadService.b only when its o() exceeds 4; otherwise the
        // call has no effect.
        if (existingTask.o() > 4) {
            downloadService.b(existingTask);
        }
    }
    
    private static class a_2 implements com.huawei.updatesdk.sdk.service.d.a.d_2
    {
        /**
         * Left empty, so results reach the listener only through b(...).
         */
        @Override
        public void a(final com.huawei.updatesdk.sdk.service.d.a.b_2 request, final com.huawei.updatesdk.sdk.service.d.a.c_2 response) {
        }
        
        @Override
        public void b(final com.huawei.updatesdk.sdk.service.d.a.b_2 request, final com.huawei.updatesdk.sdk.service.d.a.c_2 response) {
            if (!(response instanceof com.huawei.updatesdk.service.b.a.c_2)) {
                if (MarketDownloadManager.a != null) {
                    MarketDownloadManager.a.b(response.j());
                }
                return;
            }
            final com.huawei.updatesdk.service.b.a.c_2 downloadResponse = (com.huawei.updatesdk.service.b.a.c_2)response;
            // Nonzero j() or k() goes to the listener's a(...) with j().
            if (response.j() != 0 || response.k() != 0) {
                if (MarketDownloadManager.a != null) {
                    MarketDownloadManager.a.a(response.j());
                }
                return;
            }
            // Here j() and k() are both 0, so the listener's b(...) gets 0.
            if ((downloadResponse.b == null || downloadResponse.b.size() == 0) && (downloadResponse.c == null || downloadResponse.c.size() == 0)) {
                if (MarketDownloadManager.a != null) {
                    MarketDownloadManager.a.b(response.j());
                }
                return;
            }
            // Only list b is searched; if just c has entries, or nothing in b matches, the
            // listener receives null.
            final com.huawei.updatesdk.service.b.a.a_2 appDownloadInfo = MarketDownloadManager.b(downloadResponse.b);
            if (MarketDownloadManager.a != null) {
                MarketDownloadManager.a.a(appDownloadInfo);
            }
        }
    }
}
