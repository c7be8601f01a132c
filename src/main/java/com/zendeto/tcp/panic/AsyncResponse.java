/*
 * Single-method callback that receives one string output through processFinish.
 */
package com.zendeto.tcp.panic;

public interface AsyncResponse {

    void processFinish(String output);
}
