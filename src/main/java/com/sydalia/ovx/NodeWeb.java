package com.sydalia.ovx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydalia.stack.OVXLog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class NodeWeb extends WebView {
	public static WebView data_connect_webview;

	public NodeWeb(Context context) {
		// The WebView is built on the application context so it does not hold the activity, yet
		// the clients still need the activity, so context must be an Activity or the cast fails.
		super(context.getApplicationContext());
		// Only this constructor publishes the instance to the static field; the XML-inflation
		// constructors leave it unchanged.
		data_connect_webview = this;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// This webview client is for API lower than 11
			setWebViewClient(new LegacyWebViewClient((Activity) context));
			setWebChromeClient(new JsAlertChromeClient());

		} else {
			// This is for API 11 and above
			setWebViewClient(new NodeWebViewClient((Activity) context));
			setWebChromeClient(new JsAlertChromeClient());
		}
	}

	public NodeWeb(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
			setWebViewClient(new LegacyWebViewClient((Activity) context));
		} else {
			setWebViewClient(new NodeWebViewClient((Activity) context));
		}
	}

	public NodeWeb(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		// for old devices having API < 11
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
			setWebViewClient(new LegacyWebViewClient((Activity) context));
		} else {
			setWebViewClient(new NodeWebViewClient((Activity) context));
		}
	}

	static final void dispatchMessage(String response) {
		// The message is a query string of the form type=...&data=...&sender=...
		// The dummy host only lets Uri parse the raw query string, so getQueryParameter can split
		// out type, data and sender.
		Uri uri = Uri.parse("http://dummyserver.com?" + response);
		String msgType = uri.getQueryParameter("type");
		String msgBody = uri.getQueryParameter("data");
		String msgSender = uri.getQueryParameter("sender");
		OVXLog.d("INDUS", "Received message from ac_server:" + response);
		if (response == null) {
			// A message URL with no query carries nothing to dispatch.
			return;
		}

		String msgDecoded = URLDecoder.decode(response);
		
		try {
			// msgType is null when the message has no "type" key; the NullPointerException this
			// throws is not an OVXException, so it escapes this catch.
			if (msgType.equals("control")) {

				// Control messages change voice, video and speaker only when voiceProfile is
				// false; otherwise they are dropped.
				if (!OVXView.ovx_instance.voiceProfile) {

					OVXView.ovx_instance.applyControlVoice(msgBody);
					OVXView.ovx_instance.applyControlVideo(msgBody);
					OVXView.ovx_instance.applyControlSpeaker(msgBody);
				}
			} else if (msgType.equals("chat")) {				
				// Chat messages reach the listener only while chat_cond is "enable"; any other
				// type is forwarded unconditionally.
				if (OVXView.ovx_instance.chat_cond != null
						&& OVXView.ovx_instance.chat_cond.equals("enable")) {
					if (OVXView.ovx_instance.callListener != null) {					
							OVXView.ovx_instance.callListener.ovxReceivedData(response);		
					}
				}
			} else {
				if (OVXView.ovx_instance.callListener != null) {					
						OVXView.ovx_instance.callListener.ovxReceivedData(response);		
				}
			}
		} catch (OVXException e) {
			e.printStackTrace();
		}
	}

	



	/**
	 * Client for API levels below 11; it intercepts both in shouldOverrideUrlLoading and in
	 * onPageStarted, since either callback may see the message URL first.
	 */
	final static class LegacyWebViewClient extends WebViewClient {

		/** Weak reference to the hosting activity. */
		protected WeakReference<Activity> mActivityReference;

		public LegacyWebViewClient(Activity activity) {
			OVXLog.d("INDUS", "api level:" + Build.VERSION.SDK_INT);
			mActivityReference = new WeakReference<Activity>(activity);
		}

		
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			
			try {
				Uri uri = Uri.parse(url);

				// Intercept mobile app messages
				OVXLog.d("INDUS","data_connect_webview-shouldOverrideUrlLoading: " + url);
				// A URL starting with "message" is dispatched even when no call is on; for the
				// call host an active call is also required.
				if (url.startsWith("message")||(uri.getHost().equals("callhost.example") && OVXView.ovx_instance.isCallOn())) {
					OVXLog.d("INDUS","URL Host:"+uri.getEncodedQuery());
					dispatchMessage(uri.getEncodedQuery());

					
					return true; // Do not process message
				}
			} catch (Exception e) {
				OVXLog.e("INDUS", "node web error:" + e);
			}

			return false;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (url != null) {
				OVXLog.d("INDUS","data_connect_webview-onpage finished :" + url);

			}
		}

		/** {@inheritDoc} */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				Uri uri = Uri.parse(url);

				// Intercept mobile app messages
				OVXLog.d("INDUS","data_connect_webview-onPageStarted:" + url);
				// about:blank and similar URLs have no host; returning here avoids a
				// NullPointerException on equals below.
				if(uri.getHost()==null){
					//This will happen in case of about:blank url
					return;
				}
				
				// Here, unlike shouldOverrideUrlLoading, both URL forms need an active call, and
				// loading is stopped after dispatch.
				if ((url.startsWith("message")||uri.getHost().equals("callhost.example")) && OVXView.ovx_instance.isCallOn()) {
				
					dispatchMessage(uri.getEncodedQuery());
					view.stopLoading();
				}
			} catch (Exception e) {
				OVXLog.e("INDUS", "node web error:" + e);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			OVXLog.e("INDUS","onReceivedError url: " + failingUrl);
		}
	}

	/*
	 * Webview client used for API 11 and above
	 */
	final static class NodeWebViewClient extends WebViewClient {

		/** Weak reference to the hosting activity. */
		protected WeakReference<Activity> mActivityReference;

		public NodeWebViewClient(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		/**
		 * <p>
		 * Intercepts URLs of the call host while a call is on and dispatches
		 * their query as a message.
		 * </p>
		 * 
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView,
		 *      String)
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			
			try {
				Uri uri = Uri.parse(url);

				// Intercept mobile app messages
				OVXLog.d("INDUS","data_connect_webview-shouldOverrideUrlLoading:" + url);
				// A URL without a host makes getHost() null; the resulting exception is logged and
				// the URL loads normally.
				if ((uri.getHost().equals("callhost.example") && OVXView.ovx_instance.isCallOn())) {
					dispatchMessage(uri.getEncodedQuery());

					
					return true; // Do not process message
				}
			} catch (Exception e) {
				OVXLog.e("INDUS", "node web error:" + e);
			}

			return false;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (url != null) {
				OVXLog.d("INDUS","data_connect_webview-onpage finished :" + url);

			}
		}
	}


	static final class JsAlertChromeClient extends WebChromeClient {

		
		// Receives the alerts raised by the page's javascript
		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			OVXLog.d("LogTag", message);
			// Confirming the result and returning true suppresses the native alert dialog, so page
			// alerts only go to the log.
			result.confirm();
			return true;
		}
	}

}
