/*
 * A fragment screen that wires six buttons to sample calls on the SDKTrade singleton: printing,
 * balance query, payment, setting and reading terminal parameters, and a scan. onCreateView
 * inflates the layout and registers the fragment as the one click listener for all six buttons.
 * onClick then dispatches on the clicked view's id to one private method per action. Each action
 * builds its input, either a string parameter map or a list of print beans, and passes it with an
 * anonymous callback. Results are reported through toasts on the application context cached in
 * onCreateView, which is the only state the actions share.
 */
package com.landania.pay.sdks.test;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zendalin.activity.R;
import com.landania.pay.sdks.bean.SDKMposPrintBean;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.SDKTransListener;
import com.landania.pay.sdks.invoke.TradeListener;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.network.HttpsClient;
import com.landania.pay.sdks.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TestPrintFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView and used by every callback's toast, so it is null until the view has
     * been created.
     */
    private Context context;

    private Button btBalance;

    private Button btFukuan;
    private EditText etQrcode;
    private EditText etLeftOffsetImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreateView runs only while the fragment is
        // attached.
        context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.cmbc_test_print, null);
        // This button is looked up in the hosting activity's layout rather than the inflated view,
        // so the activity must already contain it when this fragment's view is created. If it does
        // not, the setOnClickListener call below throws.
        Button btnConsume = (Button) getActivity().findViewById(R.style.TextAppearance_AppCompat_Body1);
        btBalance = (Button) view.findViewById(R.style.TextAppearance_AppCompat_SearchResult_Title);
        btFukuan = (Button) view.findViewById(R.style.TextAppearance_AppCompat_Small);

        Button btSetPara = (Button) view.findViewById(R.style.TextAppearance_AppCompat_Small_Inverse);
        Button btGetPara = (Button) view.findViewById(R.style.TextAppearance_AppCompat_Subhead);

        Button btSaoYiSao = (Button) view.findViewById(R.style.TextAppearance_AppCompat_Subhead_Inverse);

        // The fragment itself listens to all six buttons, so each id registered here needs a
        // matching case in onClick.
        btnConsume.setOnClickListener(this);
        btBalance.setOnClickListener(this);
        btFukuan.setOnClickListener(this);
        btSetPara.setOnClickListener(this);
        btGetPara.setOnClickListener(this);
        btSaoYiSao.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // There is no default case, so clicks from any view id not listed are ignored.
        switch (v.getId()) {
            case R.style.TextAppearance_AppCompat_Body1: //打印
                print();
                break;
            case R.style.TextAppearance_AppCompat_SearchResult_Title:  //查余
                getBalance();
                break;
            case R.style.TextAppearance_AppCompat_Small: //付款
                fukuan();
                break;
            case R.style.TextAppearance_AppCompat_Small_Inverse: //设置终端参数
                setTermPara();
                break;
            case R.style.TextAppearance_AppCompat_Subhead: //获取终端参数
                getTermPara();
                break;
            case R.style.TextAppearance_AppCompat_Subhead_Inverse: //扫一扫
                SaoYiSao();
                break;
        }
    }

    private void testPost() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String requestBody = "http://test.example:8080/mobilePlatform/appserver/pay.do" + "&&&" +
                        "{\"reserve5\":\"\",\"reserve4\":\"\",\"reserve3\":\"\",\"reserve2\":\"\",\"merchantSeq\":\"cmbc20160511134414\",\"reserve1\":\"\",\"version\":\"sdk1.0\",\"reserveJson\":\"{\"tokenId\":\"df1a0a1f-a83c-457b-97fc-d63545f7c896\"}\",\"transDate\":\"20160511\",\"source\":\"Android\",\"securityType\":\"\",\"transTime\":\"134457507\",\"businessContext\":\"29F5712020E89BD66B100F7994E171CCAB0DF50507D87E6859962B8FD4AB0C635A4FA6BA96D9DBB68D6105AFF709907ED4E6EC9827FE501C90AF33E2B383B07924A9795908207E97255888096FF7997792788B1F9BE47CE8D5C2747B52F79EB87CF1EF3592D98260C2D66BFE6CA6E934A7C157BF3DC6E9FDB64AE5A044C88F59D32E2DA7CE618310C09A4B05608FBF7A2DC8EC9F8CFF654D1CA92ED481C05C51218220B5B92C2B482E507768C3E2B78DD24B7F01B6C3CF0E49364D8E8C60472EE7DB47EA0D4D0E178D392EB7CD5E47A66120D3EB0B5E621D3ABA598EE33A71220555F08CF11C62F44FD03E21BD90615C635213E4DC9B9CC1B5B65AC321B2D968CB692A9A2EA1E497C5B432A39B7C302C50578B0D9C38F549BD5D58747A627441170201FE69F7743E8521B5F13A34693B83692843E05F34CB4A7DBD142CD3A31DC3CF24914FE98FA2186B9C594E76FDA51AFE73DCD8CD6294868CCBBE70444C2BE49089231E41B961D0B3A3A1BD18E5679851361ABBD4BF44E8738899D032D0EAB553E161CAD4200470017F24BF61E6CB428B480692D45814AB2598C414FE84DF9F28209D8BCF2ED52C90A169C5E07442E4E66658CDB015AF4E3495B3A0970538EA0C7EB451131BB3A78AEB974121E9551378603DBC42201016C07F58CCD19DA23496AE89EA3D52DD954D5D88BDB7C23B8FE2EF1C11C555BF074D2568C5256A48CCEA19D921C8E6F89BA509A6EA033938942A7572F0A0FA9345E72B018BF498BC4322D8627ABF2775BEE96D6DC9649E6F782641DB8E8371CDE2686D6808DE4553A6858872E65AB272861F8D6A130567864941488CEA095C1B5AE5AD1D1B384758592D506AD50A7AFE2A42B850104C8ACD582F9A3EB19355913047238CB6D96CBDB4578AFA2BD9490B866EFDB99366BB38AC23FB4E72D3BA4C9D77A7F9C737C661FD4671670ECAA94A83A42B0469C95E03F372D63FEDB5FBA09CFDBF82F76808B999796C6DA222C184DAD5182525D8C64F1081293EF968D2B3F06940CA3A1A48958F870E3D8AC2534606B12E2FE4D8840A5AF3EFF576FE2F5D8F61D1341927F6BB790AA46A4A15F8E188C1C61661531B37D8ABED633081F14A038CA9D7F6529AB2AE4F155E8393C9D68CC11F53675CEF0928CA69212BAE17DF2C1330E91297F7728C09149477B836B23FD3C120A2F0CE759057F9A8FD5F78B7FC11E6129D74C1609E5129923B3EB7F432F18D9BE3A38D991891A2154546BB98218AE3D724D5EBB7D95E69CB062AD217161534945B1B2065DE91E231D79C07FACC1AA0EA33B9776B6707BD80075791B91821DAA0BBFCAAF4B2E2E3A322C99271DE4C9139702C550F2F432639E853887D2B7AC53249CBB2806A664CDC7717E52F2217860AB2691B258C31091CFB0973421E89EFC46E07F6EE32C1DC40E2615863D8B7EDA2C47293B6D0A845A6CA7C7509F09BA99A7864C344717E4DFC006DE24D262E5F1EAABE7E52D88DC59A8EE49893168507A961906071\",\"merchantNum\":\"\",\"transCode\":\"\"}";
                String accept = HttpsClient.sendRequest(requestBody.split("&&&")[0], requestBody.split("&&&")[1]);
                LogUtil.e("sdk log", "(requestBody: " + requestBody + ")" + "==" + "response: " + accept);
            }
        }).start();
    }

    /**
     * Passes the application context and the integer 1 straight to the SDK. A success result is
     * ignored, and a failure toasts only the message string, not the error code.
     */
    private void SaoYiSao() {
        SDKTrade.getInstance().SaoYiSao(context, 1, new SDKTransListener() {
            @Override
            public void onTransSucceed(Map<String, String> map) {

            }

            @Override
            public void onTransFailed(int i, String s) {
                ToastUtils.show(context, s);
            }
        });
    }

    /**
     * Sends three string entries: a merchant name, the transaction name SetTermPara and this app's
     * package name. Both outcomes are toasted, and the failure toast includes the error code and
     * message.
     */
    private void setTermPara() {
        HashMap<String, String> paras = new HashMap<>();
        paras.put("merchantName", "测试商户");
        paras.put("transName", "SetTermPara");
        paras.put("packageName", this.getActivity().getPackageName());
        SDKTrade.getInstance().setTermPara(context, paras, new SDKTransListener() {
            @Override
            public void onTransSucceed(Map<String, String> map) {
                ToastUtils.show(context, "成功");
            }

            @Override
            public void onTransFailed(int i, String s) {
                ToastUtils.show(context, "失败 ,errorCode:" + i + " ,message" + s);
            }
        });

    }

    /**
     * Sends only the transaction name and package name. On success it toasts the pinpadSerial,
     * version and model keys of the result map. Any key missing from the map prints as the text
     * null, because string concatenation turns a null value into "null".
     */
    private void getTermPara() {
        Map<String, String> paras = new HashMap<>();
        paras.put("transName", "GetTermPara");
        paras.put("packageName", this.getActivity().getPackageName());
        SDKTrade.getInstance().getTermPara(context, paras, new SDKTransListener() {
            @Override
            public void onTransSucceed(Map<String, String> map) {
                ToastUtils.show(context, "查询成功，pinpadSerial:" + map.get("pinpadSerial") + " ,version:" + map.get("version") + " ,model:" + map.get("model"));
            }

            @Override
            public void onTransFailed(int i, String s) {
                ToastUtils.show(context, "失败 ,errorCode:" + i + " ,message" + s);
            }
        });
    }

    /**
     * Unlike the terminal-parameter calls, this passes the activity rather than the application
     * context to the SDK. Its map mixes named keys (receiveCard, receiveCardHolder, amount) with
     * the numbered keys "000" to "007", with "002" and "003" absent, and every value is a string.
     */
    private void fukuan() {

        HashMap<String, String> paras = new HashMap<>();
        paras.put("packageName", this.getActivity().getPackageName());

        //付款参数
        paras.put("transName", "FuKuan");// 交易名

        paras.put("receiveCard", "6226223300929943");// 转入卡号
        paras.put("receiveCardHolder", "张三");// 持卡人姓名
        paras.put("amount", "11");// 交易金额

        paras.put("000", "02");// 消息类型
        paras.put("001", "000000000000000");// 商户号
        paras.put("004", "E0,N0");// 手机可接受指令
        paras.put("005", "13800000000");// 手机号
        paras.put("006", "11");// 订单号

        paras.put("007", "1");// 小费

        /**
         * 成功界面显示 0-显示界面 ；1-不显示
         */
        paras.put("isShowSuccess", "1");
        // Only the amount key of the result map is read on success; the failure toast shows the
        // code and message.
        SDKTrade.getInstance().fuKuan(this.getActivity(), paras, new SDKTransListener() {
            @Override
            public void onTransSucceed(Map<String, String> map) {
                ToastUtils.show(context, "付款成功！amount:" + map.get("amount"));
            }

            @Override
            public void onTransFailed(int i, String s) {
                ToastUtils.show(context, "付款失败！errorCode:" + i + " ,message" + s);
            }
        });
    }

    /**
     * 查余
     */
    private void getBalance() {
        // Uses the same numbered keys "000" to "006" as fukuan, under the transaction name ChaYu.
        // It has no card, holder, amount or "007" entries.
        HashMap<String, String> paras = new HashMap<>();
        paras.put("packageName", this.getActivity().getPackageName());

        paras.put("000", "02");// 消息类型
        paras.put("001", "000000000000000");// 商户号
        paras.put("004", "E0,N0");// 手机可接受指令
        paras.put("005", "13800000000");// 手机号
        paras.put("006", "11");// 订单号

        paras.put("transName", "ChaYu");// 交易名

        /**
         * 成功界面显示 0-显示界面 ；1-不显示
         */
        paras.put("isShowSuccess", "1");

        SDKTrade.getInstance().getBalance(this.getActivity(), paras, new SDKTransListener() {

            @Override
            public void onTransSucceed(Map<String, String> map) {
                // A successful query is expected to return amount, issBankNo and cardNo in the
                // result map; any of them that is absent shows as null.
                ToastUtils.show(context, "查询成功，amount:" + map.get("amount") + " ,issBankNo:" + map.get("issBankNo") + " ,cardNo:" + map.get("cardNo"));
            }

            @Override
            public void onTransFailed(int i, String s) {
                ToastUtils.show(context, "查询失败 ,errorCode:" + i + " ,message" + s);
            }
        });
    }

    /**
     * 打印
     */
    private void print() {
        // Builds five beans, and the list keeps this order when passed to the SDK. The first three
        // have first argument 0, identical text and trailing int pairs (1,3), (2,3) and (3,1). The
        // last two have first argument 1 with int pairs 100,120 and 100,20.
        ArrayList<SDKMposPrintBean> printList = new ArrayList<SDKMposPrintBean>();
        printList.add(new SDKMposPrintBean(0, "测试测试测试测试测试测试", 0, 0, 1, 3));
        printList.add(new SDKMposPrintBean(0, "测试测试测试测试测试测试", 0, 0, 2, 3));
        printList.add(new SDKMposPrintBean(0, "测试测试测试测试测试测试", 0, 0, 3, 1));

        printList.add(new SDKMposPrintBean(1, "测试测试测试测试", 100, 120, 0, 0));
        printList.add(new SDKMposPrintBean(1, "测试测试测试测试", 100, 20, 0, 0));

        // Printing reports through TradeListener's single onResult(code, message, remark) instead
        // of a success and failure pair, so one toast covers every outcome.
        SDKTrade.getInstance().printList(getActivity(), printList, new TradeListener() {
            @Override
            public void onResult(int i, String s, String s1) {
                ToastUtils.show(context, "errorCode:" + i + " ,errorMessage:" + s + " ,remark:" + s1);
            }
        });

    }
}
