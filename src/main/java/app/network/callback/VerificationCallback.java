/*
 * A callback that receives an ImageVerificationCodeBean once one is available.
 */
package app.network.callback;

import com.prilatia.checkcosmetics.bean.ImageVerificationCodeBean;

public interface VerificationCallback {
    void onVerificationCode(ImageVerificationCodeBean bean);
}
