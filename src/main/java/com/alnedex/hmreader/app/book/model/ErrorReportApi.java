/*
 * Fetches the list of error types for a content type and submits a user's error report. Both calls
 * go through RequestManager's queue, and results are delivered to the callback.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.ErrorType;
import com.alnedex.hmreader.app.book.parser.ErrorTypeParser;
import com.alnedex.hmreader.common.config.ApiUrls;

import java.util.List;

public class ErrorReportApi {

    /**
     * errContentType is sent as given. The "errTypes" node of the response is parsed with
     * ErrorTypeParser into the list.
     */
    public void getErrorTypes(int errContentType,ActionCallback<List<ErrorType>> callback){
        RequestManager.getInstance().enqueue(
                Request.newInstance().get().url(ApiUrls.getErrorTypesUrl()).addParams("errContentType",errContentType)
                        .parser(ErrorTypeParser.class)
                        .dataNode("errTypes").callback(callback)
        );
    }

    /**
     * Sends each argument as a POST parameter under its own name. None is checked here, and the
     * Void callback type means no data is read from the response.
     */
    public void submitError(String contactWay, String contentId, String contentType, String chapterId, String chapterName, String errorLocation, String errTypeId, String content,
                            ActionCallback<Void> callback) {
        RequestManager.getInstance().enqueue(
                Request.newInstance().post().url(ApiUrls.getSubmitErrorUrl()).addParams("contactWay", contactWay)
                        .addParams("contentId", contentId)
                        .addParams("contentType", contentType)
                        .addParams("chapterId", chapterId)
                        .addParams("chapterName", chapterName)
                        .addParams("errorLocation", errorLocation)
                        .addParams("errTypeId", errTypeId)
                        .addParams("content", content)
                        .callback(callback)
        );
    }

}
