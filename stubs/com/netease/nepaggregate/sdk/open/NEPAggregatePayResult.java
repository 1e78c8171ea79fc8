// Stand-in for the maker's aggregate pay SDK: the result of one payment.
package com.netease.nepaggregate.sdk.open;

public final class NEPAggregatePayResult {
    public enum PayCode {
        SUCCESS(2000, "支付成功"),
        ERROR_PARAMETER(4002, "参数错误"),
        ERROR_CHANNEL(4003, "错误支付方式"),
        ERROR_FAIL(4005, "支付失败"),
        ERROR_WX_NOT_INSTALL(4006, "微信未安装"),
        UNKNOWN(4008, "结果未知");

        private final int payCode;
        private final String payDesc;

        PayCode(int payCode, String payDesc) {
            this.payCode = payCode;
            this.payDesc = payDesc;
        }

        public int getPayCode() {
            return payCode;
        }

        public String getPayDesc() {
            return payDesc;
        }
    }

    public final PayCode code;

    public NEPAggregatePayResult(PayCode code) {
        this.code = code;
    }
}
