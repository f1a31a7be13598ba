/*
 * Declares the transaction codes used across the API, plus helpers that translate them. The
 * top-level int constants form one numbering space. The nested AppTransCode class defines a
 * second, compact set numbered from 0x0001 and maps the top-level codes onto it. getTransName
 * turns a top-level code into a Chinese display label. The two lookups cover different subsets of
 * the constants, so a code can have a compact mapping, a label, both or neither.
 */
package com.newland.mispos.api;

public class TransCode
{

  /**
   * Parameter, key, blacklist and echo codes. Within this group the parameter-download codes are
   * 14640 to 14642, and the other members take the next values.
   */
  public static final int EMV_PARAM_DOWN = 14641;
  public static final int CAPK_DOWN = 14642;
  public static final int KEK_DOWN = 14643;
  public static final int PARAM_TRANSFER = 14640;
  public static final int BLACK_DOWN = 14644;
  public static final int ECHO = 14649;

  /**
   * Codes from LOGIN to ECASH_LOADING are financial and session transactions. Only some of them
   * have a case in parseAppTransCode and getTransName; the rest pass through the first unchanged
   * and get the unknown label from the second.
   */
  public static final int LOGIN=12336;
  public static final int LOGOUT=12337;
  public static final int BALANCE=12339;
  public static final int SETTLE=12338;
  public static final int SALE=12850;
  public static final int VOID_SALE=12851;
  public static final int AUTHSALE=12848;
  public static final int VOID_AUTHSALE=12849;
  public static final int PREAUTH=12592;
  public static final int VOID_PREAUTH=12593;
  public static final int REFUND=12853;
  public static final int OFFLINE=12852;
  public static final int OFFLINE_SALE=12856;
  public static final int ADJUST=12854;
  public static final int SALE_EC=13110;
  public static final int CLR_WATER=19761;
  public static final int CLR_REVERSAL=19762;
  public static final int BALANCE_EC=19763;
  public static final int ECASH_LOADING=12857;
  public static final int AUTHSALE_NOTICE=12855;

  /**
   * Instalment and account codes; only PAYMENT and ENTRY_ACCOUNT are mapped and named.
   */
  public static final int INSTALMENT=13360;
  public static final int VOID_INSTALMENT=13361;
  public static final int PAYMENT=13363;
  public static final int ENTRY_ACCOUNT=13364;

  /**
   * Terminal parameter read and write. Both are mapped to compact codes 0x0011 and 0x0010
   * respectively.
   */
  public static final int GET_PARAM=17201;
  public static final int SET_PARAM=17202;

  /**
   * Batch-upload and send codes. Of these, OFFLINE_SEND, REVERSAL, ELECSIGN_SEND and STATUS_SEND
   * have mappings and labels, and STATUS_SEND is grouped with the parameter downloads.
   */
  public static final int NOTICE_BATCHUP=23096;
  public static final int FINANCE_BATCHUP=23097;
  public static final int MESSAGE_SWITCH=23089;
  public static final int ONLINE_DETAIL=23090;
  public static final int OFFLINE_DETAIL=23091;
  public static final int SCRIPT=23092;
  public static final int REVERSAL=23093;
  public static final int OFFLINE_SEND=23094;
  public static final int STATUS_SEND=23095;
  public static final int ELECSIGN_SEND=23108;
  public static final int EP_DETAIL=23105;
  public static final int MAG_OFFLINE_BATCHUP=23106;
  public static final int FINISH_BATCHUP=23107;

  //物流通指令
  public static final int LOGISTICS_LOGIN=14384;
  public static final int LOGISTICS_SALE=14385;
  public static final int LOGISTICS_LAST_QUERY=14386;
  public static final int LOGISTICS_ORDER_CONFIRM=14387;
  public static final int LOGISTICS_LOGOUT=14388;
  //打印的指令
  public static final int REPRINT_LAST=16944;
  public static final int REPRINT_WATER=16945;
  public static final int PRINT_SETTLE=16946;
  public static final int PRINT_DETAIL=16947;

  /**
   * Query codes; none of them appear in either translation switch.
   */
  public static final int QUERY_LAST=16688;
  public static final int QUERY_BY_TRACE=16689;
  public static final int QUERY_SETTLEDATA=16690;
  public static final int QUERY_DETAIL=16691;

  /**
   * Only referenced here as a constant; neither switch handles it.
   */
  public static final int TMS_TRIGGER=21588;

  //查询终端固件版本
  public static final int GET_VERSION=23109;
  //固件更新
  public static final int UPDATE_FIRMWARE=23110;

  /**
   * Compact codes that are numbered consecutively from 0x0001, except 0x000d, which is not used.
   * OPEN_DEVICE and CLOSE_DEVICE are never returned by parseAppTransCode, because no top-level
   * code maps to them.
   */
  public static class AppTransCode{

    public static final int LOGIN = 0x0001;
    public static final int BALANCE = 0x0002;
    public static final int SALE = 0x0003;
    public static final int VOID_SALE = 0x0004;
    public static final int OFFLINE_SEND = 0x0005;
    public static final int REVERSAL = 0x0006;
    public static final int PARAMS_DOWNLOAD = 0x0007;
    public static final int GET_VERSION = 0x0008;
    public static final int ELECSIGN_SEND = 0x0009;
    public static final int UPDATE_FIRMWARE = 0x000a;
    public static final int OPEN_DEVICE = 0x000b;
    public static final int CLOSE_DEVICE = 0x000c;
    public static final int PAYMENT = 0X000E;
    public static final int ENTRY_ACCOUNT = 0X000F;
    public static final int SET_PARAM=0x0010;
    public static final int GET_PARAM=0x0011;
    public static final int ECASH_LOADING = 0X0012;
    //物流通指令
    public static final int LOGISTICS_LOGIN=0x0013;
    public static final int LOGISTICS_CONSUME=0x0014;
    public static final int LOGISTICS_SEARCH=0x0015;
    public static final int LOGISTICS_CONFIRM=0x0016;
    public static final int LOGISTICS_LOGOUT=0x0017;


    /**
     * Translates a top-level code into its compact counterpart. For example, TransCode.SALE
     * (12850) becomes 0x0003. Four different parameter-related inputs all become PARAMS_DOWNLOAD,
     * so the result cannot be mapped back to a unique input.
     */
    public static int parseAppTransCode(int transCode)
    {
      // Starts from the input so that any unmatched code is returned as is. For example, SETTLE
      // (12338) comes back as 12338 rather than failing.
      int appTransCode = transCode;
      switch (transCode)
      {
        case TransCode.LOGIN:
          appTransCode = LOGIN;
          break;
        case TransCode.BALANCE:
          appTransCode = BALANCE;
          break;
        case TransCode.SALE:
          appTransCode = SALE;
          break;
        case TransCode.VOID_SALE:
          appTransCode = VOID_SALE;
          break;
        case TransCode.OFFLINE_SEND:
          appTransCode = OFFLINE_SEND;
          break;
        case TransCode.REVERSAL:
          appTransCode = REVERSAL;
          break;
        // These four cases fall through to one result: 14640, 14641, 14642 and 23095 all yield
        // 0x0007.
        case TransCode.EMV_PARAM_DOWN://14641
        case TransCode.PARAM_TRANSFER://14640
        case TransCode.CAPK_DOWN://14642
        case TransCode.STATUS_SEND://23095
          appTransCode = PARAMS_DOWNLOAD;
          break;
        case TransCode.GET_VERSION:
          appTransCode = GET_VERSION;
          break;
        case TransCode.ELECSIGN_SEND:
          appTransCode = ELECSIGN_SEND;
          break;
        case TransCode.UPDATE_FIRMWARE:
          appTransCode = UPDATE_FIRMWARE;
          break;
        case TransCode.GET_PARAM:
          appTransCode = GET_PARAM;
          break;
        case TransCode.SET_PARAM:
          appTransCode = SET_PARAM;
          break;
        case TransCode.PAYMENT:
          appTransCode=PAYMENT;
          break;
        case TransCode.ENTRY_ACCOUNT:
          appTransCode=ENTRY_ACCOUNT;
          break;
        case TransCode.ECASH_LOADING:
          appTransCode = ECASH_LOADING;
          break;
          //物流通
        case TransCode.LOGISTICS_LOGIN:
          appTransCode = LOGISTICS_LOGIN;
          break;
        case TransCode.LOGISTICS_SALE:
          appTransCode = LOGISTICS_CONSUME;
          break;
        case TransCode.LOGISTICS_LAST_QUERY:
          appTransCode = LOGISTICS_SEARCH;
          break;
        case TransCode.LOGISTICS_ORDER_CONFIRM:
          appTransCode = LOGISTICS_CONFIRM;
          break;
        case TransCode.LOGISTICS_LOGOUT:
          appTransCode = LOGISTICS_LOGOUT;
          break;
        // Unmapped codes leave appTransCode at the input value set above.
        default:
          break;
      }
      return appTransCode;
    }
  }


  /**
   * Returns a Chinese label for a top-level code. It has no default branch, so any code without a
   * case, such as SETTLE, keeps the initial unknown-transaction label.
   */
  public static String getTransName(int transCode)
  {
    String strName = "未知交易";
    switch (transCode)
    {
      case LOGIN:
        strName = "签到";
        break;
      case BALANCE:
        strName = "查询余额";
        break;
      case SALE:
        strName = "消费";
        break;
      case VOID_SALE:
        strName = "消费撤销";
        break;
      case OFFLINE_SEND:
        strName="脱机交易上送";
        break;
      case REVERSAL:
        strName="冲正";
        break;
      case ELECSIGN_SEND:
        strName="电子签名上送";
        break;
      // The same four parameter codes that share PARAMS_DOWNLOAD also share a single label here.
      case EMV_PARAM_DOWN://14641
      case PARAM_TRANSFER://14640
      case CAPK_DOWN://14642
      case STATUS_SEND://23095
        strName="参数下载 ";
        break;
      case GET_VERSION:
        strName="获取终端固件版本";
        break;
      case UPDATE_FIRMWARE:
        strName="固件更新";
        break;
      case GET_PARAM:
        strName="获取参数";
        break;
      case SET_PARAM:
        strName="设置参数";
        break;
      case PAYMENT:
        strName="付款";
        break;
      case ENTRY_ACCOUNT:
        strName="入账";
        break;
      case ECASH_LOADING:
        strName="圈存";
        break;
      case LOGISTICS_LOGIN:
        strName="物流通签到";
        break;
      case LOGISTICS_SALE:
        strName="物流通消费";
        break;
      case LOGISTICS_LAST_QUERY:
        strName="物流通末笔查询";
        break;
      case LOGISTICS_ORDER_CONFIRM:
        strName="物流通末笔确认";
        break;
      case LOGISTICS_LOGOUT:
        strName="物流签退";
        break;
    }
    return strName;
  }
}
