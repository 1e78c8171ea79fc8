// Stand-in for the QQ Connect SDK: receives the outcome of a QQ request such as a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
