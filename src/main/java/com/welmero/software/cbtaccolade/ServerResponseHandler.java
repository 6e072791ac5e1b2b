package com.welmero.software.cbtaccolade;

class ServerResponseHandler implements c.c.a.b.g_2<String> {
    final CBTService service;

    ServerResponseHandler(CBTService service) {
        this.service = service;
    }

    public void a(Exception ex, String response) {
        this.service.vibrator.vibrate(80);
        if (ex != null) {
            this.service.showToast("Unable to establish server connection. Please check the connection.");
            this.service.onResultReceived("ERR:");
        } else {
            this.service.onResultReceived(response);
        }
    }
}
