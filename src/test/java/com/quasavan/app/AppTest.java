/*
 * Robolectric tests that launch MainActivity and check the OCR path from start to end. One test
 * fetches the home page from the bridge's local server and looks for the Ocr plugin calls. The
 * other posts a base64 PNG as a recognize message through the JavaScript interface, then polls the
 * WebView until the native answer arrives. Each test uses the bridge that launch sets up before it
 * runs.
 */
package com.quasavan.app;

import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.*;
import com.getcapacitor.*;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NoServiceWorkers.class)
public class AppTest {
  // Robolectric has no WebView provider to give a service worker controller.
  @Implements(ServiceWorkerController.class)
  public static class NoServiceWorkers {
    @Implementation
    protected static ServiceWorkerController getInstance() {
      return new ServiceWorkerController() {
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
        public void setServiceWorkerClient(ServiceWorkerClient client) {}
      };
    }
  }

  private Bridge bridge;

  @Before
  public void launch() {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120.0";
    ShadowWebView.setCurrentWebViewPackage(webView);
    // The WebView package is registered before setupActivity, so the activity sees it as the
    // current WebView.
    bridge = Robolectric.setupActivity(MainActivity.class).getBridge();
  }

  @Test
  public void launchServesPageWithOcrPlugin() throws Exception {
    // The proxy answers getUrl with the site root and any other call with an empty map, which
    // getRequestHeaders can return.
    WebResourceRequest home = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
        method.getName().equals("getUrl") ? Uri.parse("https://localhost/") : Map.of());
    String page = new String(bridge.getLocalServer().shouldInterceptRequest(home).getData().readAllBytes());
    assertTrue(page.contains("nativePromise('Ocr', 'recognize'"));
    assertTrue(page.contains("Ocr.recognize({ image"));
  }

  @Test
  public void recognizeResolvesLines() throws Exception {
    byte[] png = getClass().getResourceAsStream("/two-lines.png").readAllBytes();
    ShadowWebView webView = Shadows.shadowOf(bridge.getWebView());
    ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":"
        + "\"1\",\"pluginId\":\"Ocr\",\"methodName\":\"recognize\",\"type\":\"message\",\"options\":"
        + "{\"image\":\"" + Base64.getEncoder().encodeToString(png) + "\"}}");
    String answer = "";
    // Polls at most 3000 times with 10 ms sleeps, about 30 seconds. Each pass drains the main
    // looper so the posted result gets evaluated, and the loop stops once the last script contains
    // fromNative.
    for (int i = 0; i < 3000 && !answer.contains("fromNative"); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
      answer = String.valueOf(webView.getLastEvaluatedJavascript());
    }
    // The %s is filled with each expected text, which is followed by its confidence and height.
    String line = "{\"text\":\"%s\",\"confidence\":0.5,\"h\":0.14";
    assertTrue(answer, answer.contains(String.format("\"lines\":[" + line, "Hello World")));
    // This match needs the closing brace of the previous line object, so together with the check
    // above it also tests line order.
    assertTrue(answer, answer.contains(String.format("}," + line, "Second line 42")));
  }
}
