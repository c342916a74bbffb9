/*
 * Deletes stock-in and stock-out rows from the local LitePal database whose updatetime is earlier
 * than a cutoff fixed when the service is created. onCreate builds the date format and the cutoff,
 * and each start command queues one purge on the shared normal thread pool.
 */
package com.calrolix.android.vetdrug.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calrolix.android.vetdrug.base.ThreadManager;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockIn;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockOut;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.litepal.crud.DataSupport;

public class CheckService extends Service {
    SimpleDateFormat format;
    Calendar cal;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The cutoff reaches the query as text in this pattern, so the comparison lines up with
        // stored updatetime values written the same way.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // records older than one month are purged
        cal = Calendar.getInstance();
        cal.add(Calendar.MONTH,-1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                checkUploadData();
            }
        });


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Both tables use the same cutoff, computed once in onCreate, so later starts of the same
     * service instance reuse that value.
     */
    private void checkUploadData() {

            DataSupport.deleteAll(TblStockIn.class,"updatetime<?",format.format(cal.getTime()));

            DataSupport.deleteAll(TblStockOut.class,"updatetime<?",format.format(cal.getTime()));

    }
    public ThreadManager.ThreadPoolProxy getNormalPool(){
        return ThreadManager.getNormalPool();
    }
}
