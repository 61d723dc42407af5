/*
 * When constructed, this runtime exception captures the main thread's current stack and adopts it
 * as its own. It also writes the stack as JSON feedback to a file, so simply creating an instance
 * records the report. The file goes under FileConstants.ANR_FILE_PATH only when external storage
 * is mounted, and write failures are printed or logged but never thrown.
 */
package com.jalvora.histor.ui.core.common;

import android.os.Environment;
import android.os.Looper;

import com.jalvora.histor.bean.HSFeedBackBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ANRException extends RuntimeException {

    public ANRException() {
        super("应用程序无响应，发生ANR");
        //获取主线的ANR堆栈并输出
        StackTraceElement[] traces = Looper.getMainLooper().getThread().getStackTrace();

            // The stack comes from the main looper's thread, not from whichever thread built this
            // exception.
            this.setStackTrace(traces);

            // One frame per line, in the same order getStackTrace returns them.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0 ; i < traces.length; i++){
                stringBuilder.append(traces[i].toString()).append("\n");
            }
            try {
                // Name from ToolUtils.getLogName for the ANR report type; nothing is written
                // unless storage reports MEDIA_MOUNTED.
                String fileName = ToolUtils.getLogName(RequestConstans.ReportType.ANR);
                // 是否有SDCard
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    try {
                        File fileDir = new File(FileConstants.ANR_FILE_PATH);
                        if (!fileDir.exists()){
                            fileDir.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(new File(fileDir, fileName));
                        HSFeedBackBean.AnrInfo anrInfo = new HSFeedBackBean.AnrInfo();
                        anrInfo.setMessage(stringBuilder.toString());
                        // The base bean comes from FileUtil.write2HSFeedBackBean; the ANR text is
                        // attached, and the whole bean is serialized to JSON.
                        HSFeedBackBean bean = FileUtil.write2HSFeedBackBean();
                        bean.setAnrInfo(anrInfo);
                        String json = FileUtil.bean2Json(bean);
                        fos.write(json.getBytes());
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                // Any other failure in the block is logged under the tag "AnrException" and
                // swallowed, so it never escapes the constructor.
                KLog.d("AnrException",e.getMessage());
            }
    }

}
