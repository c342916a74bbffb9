/*
 * Pushes locally stored stock-in, stock-out and drug use records to a SOAP web service, and
 * removes each record from the local LitePal database once the reply contains a fixed marker text.
 * A start command does nothing when NetUtil reports no network; otherwise it queues uploadAllData
 * on the normal thread pool. Each upload method reads all rows of its table, builds one request
 * per row, and hands each network call to the pool as its own task. A row therefore stays stored,
 * and is sent again on a later start, until a reply confirms it.
 */
package com.calrolix.android.vetdrug.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calrolix.android.vetdrug.base.ThreadManager;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockIn;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblStockOut;
import com.calrolix.android.vetdrug.domain.entitysubmit.TblVeterUseMed;
import com.calrolix.android.vetdrug.net.NetUtil;
import com.calrolix.android.vetdrug.util.PreferencesUtils;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.litepal.crud.DataSupport;

public class UploadService extends Service {
    public Gson mGson;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGson = new GsonBuilder().setPrettyPrinting().create();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The network check happens once per start, before anything is queued; when it fails, rows
        // wait for a later start.
        if (NetUtil.checkNet(this)){
            getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    uploadAllData();
                }
            });

        }


        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The three uploads are started in this order, but each method only queues its per-row calls
     * and does not wait for them.
     */
    private void uploadAllData() {
        uploadStockIn();
        uploadStockOut();
        uploadUseMed();

    }

    /**
     * Stock-in rows carry their own enterprise id and password values; the other two uploads read
     * these from preferences instead.
     */
    private void uploadStockIn() {
        List<TblStockIn> stockIns = DataSupport.findAll(TblStockIn.class);
        if (stockIns!=null&&stockIns.size()>0){
            for (int i = 0 ; i <stockIns.size();i++){
                final TblStockIn stockIn = stockIns.get(i);
                final String soapAction = "http://tempuri.org/syqyrk";
                SoapObject request = new SoapObject("http://tempuri.org/", "syqyrk");

                // Concatenating with an empty string turns the stored values into text, so a null
                // field is sent as the text null.
                request.addProperty("qyid", ""+stockIn.getQyid());
                request.addProperty("qymm", ""+stockIn.getQymm());
                request.addProperty("zsm", stockIn.getZsm());
                request.addProperty("wh", stockIn.getWh());
                request.addProperty("glx", stockIn.getGlx());
                request.addProperty("dw", stockIn.getDw());
                request.addProperty("id", "YOUR_APP_ID");
                // A SOAP 1.1 envelope with dotNet set, which makes ksoap2 encode the body the way
                // ASP.NET services expect.
                final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.bodyOut = request;
                final HttpTransportSE ht = new HttpTransportSE("https://drug-trace-service.example:8000/syzsfw.asmx");
                // The envelope and transport are final so the pool task can use them, and each row
                // gets its own, so tasks never share an envelope.
                getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ht.call(soapAction, envelope);
                                // Any failure here, such as a transport error, a body that is not
                                // a SoapObject, or a missing result property, lands in the catch
                                // below and leaves the row in place for the next upload.
                                SoapObject sb = (SoapObject) envelope.bodyIn;
                                SoapPrimitive property = (SoapPrimitive) sb.getProperty("syqyrkResult");
                                String result = property.toString();
                                // A row is deleted only when the result text is non-empty and
                                // contains the fixed marker; any other reply is logged and the row
                                // is kept.
                                if (!TextUtils.isEmpty(result)&&result.contains("\u6210\u529f")) {
                                    // Only this record's own row is deleted.
                                    stockIn.delete();
                                }
                                LogUtils.e("\u8f6c\u6362\u6210\u529f"+sb.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });


            }
        }
    }

    /**
     * Sends each stored drug use record with the enterprise id and password read from preferences
     * under COMID and PASSWORD, which are read again for every row.
     */
    private void uploadUseMed() {
        List<TblVeterUseMed> veterUseMeds = DataSupport.findAll(TblVeterUseMed.class);
        for (final TblVeterUseMed useMed: veterUseMeds) {
            final String soapAction = "http://tempuri.org/syyzcsy";

            String  qyid = PreferencesUtils.getString(this, "COMID");
            String   qymm = PreferencesUtils.getString(this, "PASSWORD");
            SoapObject request = new SoapObject("http://tempuri.org/", "syyzcsy");
            request.addProperty("id", "YOUR_APP_ID");
            request.addProperty("qyid", qyid);
            request.addProperty("qymm", qymm);
            request.addProperty("zsm", useMed.getZsm());


            request.addProperty("syid", useMed.getSyid());
            // The lx text is mapped to the code 1 or 2; for any other value no lx property is
            // added to the request.
            if (useMed.getLx().equals("\u6cbb\u7597")){
                request.addProperty("lx", "1");
            }else if (useMed.getLx().equals("\u514d\u75ab")){
                request.addProperty("lx", "2");
            }
            request.addProperty("ybmc", useMed.getYbmc());
            request.addProperty("dwmc", useMed.getDwmc());
            request.addProperty("dwsl", useMed.getDwsl());
            request.addProperty("dwrh", useMed.getDwrh());

            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.bodyOut = request;
            final HttpTransportSE ht = new HttpTransportSE("https://drug-trace-service.example:8000/syzsfw.asmx");
          getNormalPool().execute(new Runnable() {
              @Override
              public void run() {
                  try {
                      ht.call(soapAction, envelope);
                          SoapObject sb = (SoapObject) envelope.bodyIn;
                          SoapPrimitive property = (SoapPrimitive) sb.getProperty("syyzcsyResult");
                          String result = property.toString();
                          if (!TextUtils.isEmpty(result)&&result.contains("\u6210\u529f")) {
                              useMed.delete();
                          }
                          LogUtils.e("\u8f6c\u6362\u6210\u529f"+sb.toString());
                  }catch (Exception e){
                      e.printStackTrace();
                  }
              }
          });

        }
    }

    /**
     * Same flow as uploadStockIn against the syqyxs1 operation, but with the enterprise
     * credentials taken from preferences and the xlx, dw and wh fields of each row.
     */
    private void uploadStockOut() {
        List<TblStockOut> stockOuts = DataSupport.findAll(TblStockOut.class);
        if (stockOuts!=null&&stockOuts.size()>0){
            for (int i = 0 ; i <stockOuts.size();i++){
                final TblStockOut stockOut = stockOuts.get(i);
                final String soapAction = "http://tempuri.org/syqyxs1";

                String  qyid = PreferencesUtils.getString(this, "COMID");
                String   qymm = PreferencesUtils.getString(this, "PASSWORD");
                SoapObject request = new SoapObject("http://tempuri.org/", "syqyxs1");
                request.addProperty("qyid", qyid);
                request.addProperty("qymm", qymm);
                request.addProperty("zsm", stockOut.getZsm());
                request.addProperty("xlx", stockOut.getXlx());
                request.addProperty("dw", stockOut.getDw());
                request.addProperty("wh", stockOut.getWh());
                request.addProperty("id", "YOUR_APP_ID");
                final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.bodyOut = request;
                final HttpTransportSE ht = new HttpTransportSE("https://drug-trace-service.example:8000/syzsfw.asmx");
                getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ht.call(soapAction, envelope);
                                SoapObject sb = (SoapObject) envelope.bodyIn;
                                // The result property name is the operation name with Result
                                // appended, the same naming the other two calls read.
                                SoapPrimitive property = (SoapPrimitive) sb.getProperty("syqyxs1Result");
                                String result = property.toString();
                                if (!TextUtils.isEmpty(result)&&result.contains("\u6210\u529f")) {
                                    stockOut.delete();
                                }
                                LogUtils.e("\u8f6c\u6362\u6210\u529f"+sb.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });


            }
        }
    }
    /**
     * Returns the shared normal pool from ThreadManager; both the start command and each per-row
     * call run on it.
     */
    public ThreadManager.ThreadPoolProxy getNormalPool(){
        return ThreadManager.getNormalPool();
    }
}
