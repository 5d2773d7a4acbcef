// Stand-in for Apache Cordova 2.x's CordovaWebView: the plugins only receive it in initialize.
package org.apache.cordova.api;

public class CordovaWebView {
}
