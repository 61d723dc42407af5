/*
 * Asks the W100 for the list of one media type and turns the streamed answer into file items for a
 * screen to read. queryData picks the action from the filter and builds the URL from the saved
 * gateway, the saved token and the sort order given to setParam. It then opens a long connection
 * with a fresh frame parser. Each chunk arrives in onProgress: an expiry reply is handled there
 * and goes no further, and everything else goes to the parser, whose finished beans addItems
 * converts and appends to the shared list before notifying the handler. The caller sets the sort
 * order first, then calls queryData, then reads getItems when a match message arrives.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.w100.HSNewListBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

/**
 * W100 counterpart of HSH100QueryDataByFrame: one streamed list request per W100 file type
 * (W_PICTURE, W_MUSIC, W_VIDEO, W_DOCUMENT) on the W100's saved gateway and token. Each finished
 * batch goes into the items and the handler gets W100_QUERY_MATCH_BY_FRAME; a failure sends
 * W100_QUERY_FAIL_BY_FRAME, a broken stream W100_QUERY_FAIL_BY_FRAME_RERESTART (HSFileManager's
 * 3333333, 2222222 and 55555555).
 */
public class HSQueryDataByFrame {

    /**
     * Message codes are sent to the handler as empty messages with no payload; the items
     * themselves are read through getItems.
     */
    static final int W100_QUERY_MATCH_BY_FRAME = 3333333;
    static final int W100_QUERY_FAIL_BY_FRAME = 2222222;
    static final int W100_QUERY_FAIL_BY_FRAME_RERESTART = 55555555;

    private final Handler responseHandler;
    private final Context mContext;
    /**
     * Every batch of every query on this instance is appended here and nothing in this class
     * removes entries; addItems and getItems both lock this list, so a copy never sees an add half
     * done.
     */
    private final ArrayList<HSFileItemForOperation> mItems = new ArrayList<>();
    /**
     * Null until setParam is called; string concatenation then puts the text null into the
     * request.
     */
    private String sortord;

    public HSQueryDataByFrame(Context context, Handler handler) {
        mContext = context;
        responseHandler = handler;
    }

    /** The sort order sent with the request; call before queryData. */
    public void setParam(String sortord) {
        this.sortord = sortord;
    }

    /**
     * Only the four W types map to an action; every other filter returns before any request is
     * made, and no message is sent.
     */
    public void queryData(HSFileManager.FileTypeFilter fileTypeFilter) {
        String action;
        switch (fileTypeFilter) {
            case W_PICTURE:
                action = "get_picture_list";
                break;
            case W_MUSIC:
                action = "get_music_list";
                break;
            case W_VIDEO:
                action = "get_video_list";
                break;
            case W_DOCUMENT:
                action = "get_document_list";
                break;
            default:
                return;
        }
        // Both values default to the empty string when unset; an empty token is still sent, but an
        // empty gateway stops the query below.
        String token = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        String saveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        // Without a gateway nothing is sent.
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }
        // For gateway G, token T, action get_music_list and sort order S the URL is G +
        // FileConstants.NEWFILE + ?access_token=T&action=get_music_list&sortord=S; no value is
        // URL-encoded here.
        String url = saveGateway + FileConstants.NEWFILE + "?access_token=" + token
                + "&action=" + action + "&sortord=" + sortord;
        // A new parser per request, so partial frames of an earlier query are never mixed into
        // this one; it is given the sort order and the three message codes.
        sendRequest(url, new HSParseJsonManagerForFrame(fileTypeFilter, sortord, W100_QUERY_MATCH_BY_FRAME,
                W100_QUERY_FAIL_BY_FRAME, W100_QUERY_FAIL_BY_FRAME_RERESTART));
    }

    private void sendRequest(String url, final HSParseJsonManagerForFrame parseJsonManager) {
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            // Set once the expiry code -1004 has been handled, so a failure reported afterwards
            // for the same stream sends no second message.
            private boolean failed;

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(Buffer source) {
                // Empty reads carry nothing to parse.
                if (source == null || source.size() == 0) {
                    return;
                }
                // ISO-8859-1 keeps a UTF-8 sequence split across chunks intact; the parser
                // decodes each whole frame.
                String chunk = source.readString(Charset.forName("iso-8859-1"));
                try {
                    // Only a chunk that parses as one complete JSON object is checked for the
                    // expiry code; an object with any other code falls through to the parser as
                    // well.
                    JSONObject object = new JSONObject(chunk);
                    // an expired token ends the query; other codes are read by the parser
                    if (object.has("code") && object.getInt("code") == -1004) {
                        failed = true;
                        // A thread without a looper gets one before responseFailureProc runs;
                        // calling quitSafely before loop makes loop deliver the messages already
                        // due on this queue and then return, so the callback thread is not left
                        // blocked.
                        if (Looper.myLooper() == null) Looper.prepare();
                        HSW100Util.responseFailureProc(mContext, object.getInt("code"));
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        // The expiry chunk is never passed to the parser.
                        return;
                    }
                } catch (JSONException e) {
                    // a framed chunk, handed to the parser below
                }
                // The parser keeps the text across chunks and hands back the beans of the frames
                // it has completed, null or empty when none are; it is given the handler as well.
                List<HSNewListBean> beans = parseJsonManager.appendString(responseHandler, chunk);
                if (beans != null && beans.size() > 0) {
                    addItems(beans);
                }
            }

            @Override
            public void onFailure(String error) {
                KLog.e("HSQueryDataByFrame", "onFailure " + error);
                // After a token expiry the failure has already been handled.
                if (failed) {
                    return;
                }
                // A stream cut short, whose error text holds unexpected end of stream, asks for a
                // restart; any other error, a null one included, sends the plain failure.
                if (error != null && error.contains("unexpected end of stream")) {
                    responseHandler.sendEmptyMessage(W100_QUERY_FAIL_BY_FRAME_RERESTART);
                } else {
                    responseHandler.sendEmptyMessage(W100_QUERY_FAIL_BY_FRAME);
                }
            }
        });
    }

    private void addItems(List<HSNewListBean> beans) {
        for (HSNewListBean bean : beans) {
            String path = bean.getPath();
            // The name is the text after the last slash: /a/b/c.jpg gives c.jpg, and a path
            // without a slash is kept whole.
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            // Only isdir equal to 1 marks a directory; any other value is treated as a file.
            boolean isDirectory = bean.getIsdir() == 1;
            HSFileItem record = new HSFileItem();
            record.setFilePath(path);
            record.setFileName(fileName);
            // the device gives seconds
            record.setModifyDate(bean.getMtime() * 1000);
            if (isDirectory) {
                // Directories get menu file type 1 and no extension.
                record.setMenuFileType(1);
            } else {
                // The extension is the text after the last dot, so c.jpg gives jpg, archive.tar.gz
                // gives gz, and a name without a dot yields the whole name.
                record.setExtraName(fileName.substring(fileName.lastIndexOf(".") + 1));
            }
            record.setSelected(false);
            record.setDirectory(isDirectory);
            record.setFileSize(bean.getSize());
            HSFileItemForOperation item = new HSFileItemForOperation();
            item.setFileItem(record);
            // Each add takes the lock on its own, so getItems can copy the list part way through a
            // batch; the match message below goes out only after the whole batch is in.
            synchronized (mItems) {
                mItems.add(item);
            }
        }
        // One message per non-empty batch; the handler reads the new state through getItems.
        responseHandler.sendEmptyMessage(W100_QUERY_MATCH_BY_FRAME);
    }

    /** A copy of the items received so far. */
    public List<HSFileItemForOperation> getItems() {
        synchronized (mItems) {
            // Copied under the lock, so the caller can iterate while more batches arrive.
            return new ArrayList<>(mItems);
        }
    }
}
