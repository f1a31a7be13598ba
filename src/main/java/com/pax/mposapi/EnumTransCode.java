/*
 * Lists transaction types with numeric codes and display names; getMessage(int) maps a code back
 * to its name.
 */
package com.pax.mposapi;

/**
 * Description:交易类型枚举 用户识别交易类型
 */
public enum
EnumTransCode {
    Login("签到", 1),
    LeftMoney("查询余额", 2),
    Consume("消费", 3),
    Redo("消费撤销", 4),
    OfflineUpload("脱机交易上送", 5),
    Reverse("冲正", 6),
    ParaDown("参数下载", 7),
    Version("获取终端固件版本", 8),
    ESignUpload("电子签名上送", 9),
    Firmware("固件更新", 10),
    OpenDevice("打开设备", 11),
    CloseDevice("关闭设备", 12),
    /**
     * Codes jump from 12 to 14; 13 has no constant, so getMessage(13) returns the fallback text.
     */
    FuKuan("付款", 14),
    RuZhang("入账", 15),
    SetPara("设置终端参数", 16),
    GetPara("获取终端参数", 17),
    Emark("圈存", 18),//现金圈存
    LOGINWLT("物流通签到", 19),//物流通签到
    CONSUMEWLT("物流通消费", 20),//物流通消费
    QUERYLASTWLT("物流通末笔查询",21),
    ORDERCONFIRMWLT("物流通订单确认",22),
    LOGINOUTWLT("物流通退出登录",23);


    private int code;
    private String message;

    EnumTransCode(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over values(); the codes here are distinct, so at most one constant matches.
     */
    public static String getMessage(int errCode) {
        for (EnumTransCode _enum : EnumTransCode.values()) {
            if (_enum.getCode() == errCode)
                return _enum.getMessage();
        }
        return "未知类型";
    }
}
