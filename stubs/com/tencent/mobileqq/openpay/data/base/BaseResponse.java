// Stand-in for the QQ wallet pay SDK: a response handed back from QQ.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode;
    public String retMsg;
}
