// Stand-in for the OneSignal SDK's Continue (no push service here): the callback of an
// asynchronous call; none() ignores the answer.
package com.onesignal;

public class Continue<R> {

    public static <R> Continue<R> none() {
        return new Continue<>();
    }

    public void resume(R result) {
    }
}
