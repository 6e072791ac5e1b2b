/*
 * Turns the outcome of a server request into one call to the test service's result handler,
 * passing either the response text or "ERR:".
 */
package com.welmero.software.cbtaccolade;

class ServerResponseHandler implements com.koushikdutta.async.future.FutureCallback<String> {
    final CBTService service;

    ServerResponseHandler(CBTService service) {
        this.service = service;
    }

    public void onCompleted(Exception ex, String response) {
        this.service.vibrator.vibrate(80);
        // On failure, a toast is shown as well as the "ERR:" result.
        if (ex != null) {
            this.service.showToast("Unable to establish server connection. Please check the connection.");
            this.service.onResultReceived("ERR:");
        } else {
            this.service.onResultReceived(response);
        }
    }
}
