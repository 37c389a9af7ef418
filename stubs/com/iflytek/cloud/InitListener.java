/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): told once the synthesizer has started.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
