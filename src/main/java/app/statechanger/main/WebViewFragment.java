/*
 * Shows a device's web page inside a WebView and reports the load result through toasts.
 * onCreateView builds a /connect URL from ApiClient.serverAddress and passes it to loadPage, which
 * sets up the WebView and starts the load; with no address, nothing is loaded.
 */
package app.statechanger.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velvirel.library.ApiClient;

public class WebViewFragment extends Fragment  {

    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Settings must be applied and the client set before loadUrl at the end, so the first page
     * already uses them.
     */
    private void loadPage(String webUrl,WebView webView){
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network rather than the cache, so the device page reflects its
        // current state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is enabled for every page this WebView loads.
        webSettings.setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Shown after every finished page, including pages reached through links.
                Toast.makeText(WebViewFragment.this.getActivity(), "Sensor Connected at "+url, Toast.LENGTH_LONG).show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, final String description,
                                        final String failingUrl){
                // Shows the failing URL and the error description; the page is not retried.
                Toast.makeText(WebViewFragment.this.getActivity(), failingUrl +" Receive Error " + description, Toast.LENGTH_LONG).show();
            }
        });
        webView.loadUrl(webUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                                    Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        WebView webView = view.findViewById(R.id.web_view);
        if(!ApiClient.serverAddress.isEmpty()){
            this.loadPage("http://"+ApiClient.serverAddress+"/connect",webView);
            Toast.makeText(requireActivity(), "Start Device at IP "+ApiClient.serverAddress, Toast.LENGTH_LONG).show();
        }else{
            // Reached only when the address is empty, so the IP shown in the toast is blank.
            Toast.makeText(requireActivity(), "Device Not Found at IP "+ApiClient.serverAddress, Toast.LENGTH_LONG).show();
        }

return view;
    }





}
