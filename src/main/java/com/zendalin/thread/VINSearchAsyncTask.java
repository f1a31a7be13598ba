/*
 * Looks up a VIN on the server and passes the parsed result to a listener. doInBackground sends
 * the VIN as the vin parameter, parses the JSON array reply with VINItemParser, and records
 * success or failure in isSucc. onPostExecute then calls the listener with isSucc, model and
 * errorMsg.
 */
package com.zendalin.thread;

import android.content.Context;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.VINModel;
import com.zendalin.parser.json.VINItemParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class VINSearchAsyncTask extends BaseTask
{
    /** 要查询的VIN string */
    private String VINStr = "";
    /** 是否查询成功 */
    private boolean isSucc = true;
    /** 错误信息 */
    private String errorMsg = "";
    /** 最终结果 */
    private VINModel model = null;
    /** 上下文环境 */
    private Context context;

    private VINSearchResultListener listener;

    public VINSearchAsyncTask(Context context, String VINStr, VINSearchResultListener listener)
    {
        super();
        this.context = context;
        this.VINStr = VINStr;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected void doInBackground()
    {
        try
        {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("vin", VINStr));
            String vinRetStr = ApiRequest.getVINList(context, params);
            // A reply that is not a JSON array throws a JSONException and is reported as a
            // failure, not passed to the parser.
            final JSONArray jsonArray = new JSONArray(vinRetStr);
            VINItemParser parser = new VINItemParser();
            model = parser.parse(VINStr, jsonArray);
            isSucc = true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            isSucc = false;
        }
        catch (Car273Exception e)
        {
            e.printStackTrace();
            isSucc = false;
        }
    }

    @Override
    protected void onPostExecute()
    {
        // The listener must be non-null, because it is called without a check.
        listener.onResult(isSucc, model, errorMsg);
    }

    public interface VINSearchResultListener
    {
        public void onResult(boolean isSucc, VINModel model, String errMsg);
    }

}
