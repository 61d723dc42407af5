/*
 * Collects request timing records and appends them, one tab-separated line each, to a log file on
 * external storage. A single lazily created instance comes from a holder class. init picks the
 * file name and, when storage is mounted, creates the folder and, for a new file, a header row;
 * writeToFile then formats a record's times on a single background thread and appends its toString
 * line. writeToFile builds its path from the name init set, so init has to run first, and it
 * appends only when that file already exists.
 */
package com.jalvora.histor.network.efficiency;

import android.os.Environment;

import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EfficiencyManager {
    public static final String REQUEST_UNIQUE_NAME="unique_name";
    public static final String SPEED_TEST_TAG="speed_test_tag";
    /**
     * Shared, thread-safe map of in-flight records keyed by string.
     */
    public static ConcurrentHashMap<String,RequestEfficiencyBean> mEfficiencys=new ConcurrentHashMap<>();
    /**
     * Holds whichever record a caller last marked as current; set and read only through the
     * accessors below.
     */
    private RequestEfficiencyBean mCurrentSpeedBean;
    public void setCurrentSpeedBean(RequestEfficiencyBean currentSpeedBean) {
        mCurrentSpeedBean = currentSpeedBean;
    }
    public RequestEfficiencyBean getCurrentSpeedBean(){
        return mCurrentSpeedBean;
    }

    //生成一个 executors
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * The holder class is loaded on first use, so the instance is created lazily without explicit
     * locking.
     */
    public static EfficiencyManager getInstance() {
        return EfficiencyManagerHolder.mInstance;
    }

    private static class EfficiencyManagerHolder{
        private static final EfficiencyManager mInstance = new EfficiencyManager();
    }

    private EfficiencyManager() {
    }

    /**
     * Eighteen tab-separated column names, matching the eighteen fields
     * RequestEfficiencyBean.toString writes in the same order, each followed by a tab.
     */
    public static  final  String TXT_HEADER="connectMode"+"\t"+"connectType"
            +"\t"+"MQTT"+"\t"+"fullRecord"+"\t"+"api"+"\t"+"action"+"\t"
            +"httpStartTime"+"\t"+"MQTTSendTime"+"\t"
            +"MQTTReceiveTime"+"\t"+"httpEndTime"+"\t"
            +"duration(ms)"+"\t"+"result"+"\t"
            +"errorCode"+"\t"+"DevMQTTReceiveTime"+"\t"
            +"DevAppwebSendTime"+"\t"+"DevAppwebReceiveTime"+"\t"
            +"DevMQTTSendTime"+"\t"+"HTTPhttpDataSize"+"\t";
    private  String fileName;
    /**
     * The name and folder come from ToolUtils for the MQTT_Capability report type.
     */
    public void init(){
        fileName=ToolUtils.getLogName(RequestConstans.ReportType.MQTT_Capability);
        String path = ToolUtils.getLogPath(RequestConstans.ReportType.MQTT_Capability);
        // Without mounted external storage nothing is created, and later writeToFile calls find no
        // file and write nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(ToolUtils.getLogPath(RequestConstans.ReportType.MQTT_Capability));
            if (!file.exists()){
                file.mkdirs();
                KLog.e("jwfEfficiencyManager","文件创建成功");
            }else{
                KLog.e("jwfEfficiencyManager","文件已存在");
            }


            File files=new File(path+ File.separator+fileName);
            // The header is written only when the file is new, so an existing log keeps a single
            // header row at its top.
            if (!files.exists()){
                try {
                    files.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream fos=null;
                try {
                    // Opened in append mode so any bytes already present are kept.
                    fos=new FileOutputStream(new File(path+ File.separator+fileName),true);
                    fos.write(TXT_HEADER.getBytes());
                    fos.write("\r\n".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if(fos!=null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * 写入文件中
     */
    public void writeToFile(final RequestEfficiencyBean bean){
        // A single-thread executor runs these writes one at a time in submission order, so lines
        // from different requests never interleave.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos=null;
                try {
                    //将时间戳变成时间格式。
                    bean.setStartFormatTime(ToolUtils.formatTime(bean.getStartTime()));
                    bean.setEndFormatTime(ToolUtils.formatTime(bean.getEndTime()));
                    //写到文件中
                    File file = new File(ToolUtils.getLogPath(RequestConstans.ReportType.MQTT_Capability)+ File.separator+fileName);
                    // Records are appended only to a file init already created; otherwise this
                    // record is skipped.
                    if (file.exists()){
                        fos=new FileOutputStream(file, true);
                        fos.write(bean.toString().getBytes());
                        fos.write("\r\n".getBytes());

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if (fos!=null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    EfficiencyManager.mEfficiencys.remove(bean);
                }


            }
        });

    }

    public static void main(String[] args) {
    }
}
